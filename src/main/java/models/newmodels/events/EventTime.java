package models.newmodels.events;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One time slot of an event, filled by Gson from an "eventtime" entry. The times are the raw
 * strings of the server, shaped "h:mm:ss AM".
 */
public class EventTime implements Serializable {

    @SerializedName("ed_start_time")
    private String startTime;
    @SerializedName("ed_end_time")
    private String endTime;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
