package models.opportunity;

import com.google.gson.annotations.SerializedName;

/**
 * One scheduled day of an opportunity, as Gson reads it from "scheduledDates".
 */
public class ScheduledDates {

    @SerializedName("ed_id") private String id;
    @SerializedName("ed_date") private String date;
    @SerializedName("ed_start_time") private String startTime;
    @SerializedName("ed_end_time") private String endTime;
}
