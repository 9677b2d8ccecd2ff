/*
 * Wraps a JSON object and reads the two Twitter share texts from it by key through the inherited
 * getField.
 */
package models;

import org.json.JSONObject;

public class TwitterShareMessage extends BaseModel {

  public TwitterShareMessage() {

  }

  public TwitterShareMessage(JSONObject json) {
    super(json);
  }


  public String getTwitterBookedPastEvents() {
    return getField("twitterBookedPastEvents");
  }

  public String getTwitterBookedUpcomingEvents() {
    return getField("twitterBookedUpcomingEvents");
  }
}
