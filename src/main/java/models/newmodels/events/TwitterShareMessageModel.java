/*
 * Holds the two Twitter share texts, for upcoming and past booked events, read by Gson from the
 * same keys TwitterShareMessage looks up by name.
 */
package models.newmodels.events;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TwitterShareMessageModel implements Serializable {

  public TwitterShareMessageModel(){

  }

  @SerializedName("twitterBookedUpcomingEvents")
  private String bookedUpcomingEvents;

  @SerializedName("twitterBookedPastEvents")
  private String bookedPastEvents;

  public String getBookedUpcomingEvents() {
    return bookedUpcomingEvents;
  }

  public String getBookedPastEvents() {
    return bookedPastEvents;
  }
}
