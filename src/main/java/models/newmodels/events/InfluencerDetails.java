/*
 * Describes an influencer's target market and post types as Gson reads them from JSON, with a
 * getter and setter for each of the five fields, and it implements Serializable, so Java
 * serialization can write the whole object.
 */
package models.newmodels.events;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class InfluencerDetails implements Serializable{

  public InfluencerDetails(){

  }

  @SerializedName("industryType")
  private String industryType;

  @SerializedName("targetMarketGender")
  private String targetMarketGender;

  /**
   * The age range is kept as one string, not as separate numbers.
   */
  @SerializedName("targetMarketAgeRange")
  private String targetMarketAgeRange;

  @SerializedName("targetMarketWebsite")
  private String targetMarketWebsite;

  /**
   * Gson fills this list from a JSON array of strings; the getter returns this same list, so
   * callers that change it change this model.
   */
  @SerializedName("typeOfPosts")
  private ArrayList<String> typeOfPosts;

  public String getIndustryType() {
    return industryType;
  }

  public void setIndustryType(String industryType) {
    this.industryType = industryType;
  }

  public String getTargetMarketGender() {
    return targetMarketGender;
  }

  public void setTargetMarketGender(String targetMarketGender) {
    this.targetMarketGender = targetMarketGender;
  }

  public String getTargetMarketAgeRange() {
    return targetMarketAgeRange;
  }

  public void setTargetMarketAgeRange(String targetMarketAgeRange) {
    this.targetMarketAgeRange = targetMarketAgeRange;
  }

  public ArrayList<String> getTypeOfPosts() {
    return typeOfPosts;
  }

  public void setTypeOfPosts(ArrayList<String> typeOfPosts) {
    this.typeOfPosts = typeOfPosts;
  }

  public String getTargetMarketWebsite() {
    return targetMarketWebsite;
  }

  public void setTargetMarketWebsite(String targetMarketWebsite) {
    this.targetMarketWebsite = targetMarketWebsite;
  }
}
