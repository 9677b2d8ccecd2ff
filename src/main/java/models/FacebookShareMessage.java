/*
 * Exposes four share texts from one JSON object, a title and a description for past booked events
 * and for upcoming booked events. They are read through BaseModel.getField, so a missing key gives
 * null rather than an exception.
 */
package models;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookShareMessage extends BaseModel {
    public FacebookShareMessage() {
        super();
    }

    public FacebookShareMessage(JSONObject obj) {
        super(obj);
    }

    public FacebookShareMessage(JSONArray arr, int i) {
        super(arr, i);
    }

    public String getFbBookedPastEventsTitle() {
        return getField("fbBookedPastEventsTitle");
    }

    public String getFbBookedPastEventsDescription() {
        return getField("fbBookedPastEventsDescription");
    }

    public String getFbBookedUpcomingEventsDescription() {
        return getField("fbBookedUpcomingEventsDescription");
    }

    public String getFbBookedUpcomingEventsTitle() {
        return getField("fbBookedUpcomingEventsTitle");
    }
}
