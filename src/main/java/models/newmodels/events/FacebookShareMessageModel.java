/*
 * Holds the Facebook share texts for past and upcoming booked events plus a profile page value,
 * all filled by Gson from the JSON keys named in each SerializedName.
 */
package models.newmodels.events;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * With no setters, the fields are set by deserialization, which writes them directly.
 */
public class FacebookShareMessageModel implements Serializable {

  @SerializedName("fbBookedUpcomingEventsTitle")
  private String upcomingEventsTitle;

  @SerializedName("fbBookedUpcomingEventsDescription")
  private String upcomingEventsDescription;

  @SerializedName("fbBookedPastEventsTitle")
  private String pastEventsTitle;

  @SerializedName("fbProfilePage")
  private String fbProfilePage;

  @SerializedName("fbBookedPastEventsDescription")
  private String pastEventsDescrpition;

  public String getUpcomingEventsTitle() {
    return upcomingEventsTitle;
  }

  public String getUpcomingEventsDescription() {
    return upcomingEventsDescription;
  }

  public String getPastEventsTitle() {
    return pastEventsTitle;
  }

  public String getPastEventsDescrpition() {
    return pastEventsDescrpition;
  }

  public String getFbProfilePage() {
    return fbProfilePage;
  }
}
