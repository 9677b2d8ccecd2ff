/*
 * Carries one event place string, which Gson fills from the place key; it has no setter.
 */
package models.newmodels.events;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EventLocation implements Serializable {

  public EventLocation() {

  }

  @SerializedName("place")
  private String place;


  public String getPlace() {
    return place;
  }
}
