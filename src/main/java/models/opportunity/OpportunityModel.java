/*
 * Holds one opportunity record that Gson builds from JSON, with each field filled from the key
 * named in its SerializedName annotation. Most fields can only be read through getters, while
 * customer image URL, location and the two boolean flags also have setters so they can be changed
 * after parsing. getAddress builds a one-line display address from the street address, the
 * location's place, the state and the zip code, skipping blank parts and putting ", " between the
 * rest.
 */
package models.opportunity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import models.newmodels.events.EventLocation;

/**
 * Gson fills these fields by reflection, so renaming a Java field changes nothing, but changing an
 * annotation string changes which JSON key is read.
 */
public class OpportunityModel {

    @SerializedName("ue_id") private String id;
    @SerializedName("ue_name") private String name;
    @SerializedName("ue_status") private String status;
    @SerializedName("ue_post_datetime") private String postDateTime;
    @SerializedName("ue_start_date") private String startDate;
    @SerializedName("ue_end_date") private String endDate;
    @SerializedName("ue_street_address") private String streetAddress;
    @SerializedName("ue_city") private String city;
    @SerializedName("ue_state") private String state;
    @SerializedName("ue_country") private String country;
    @SerializedName("ue_zipcode") private String zipCode;
    @SerializedName("ue_rf_id") private String rfId;
    /**
     * checkIn and enableMap arrive as integers and their getters return them unchanged; checkedIn
     * is read from a separate boolean key.
     */
    @SerializedName("ue_check_in") private int checkIn;
    @SerializedName("ue_check_in_password") private String checkInPassword;
    @SerializedName("ue_additional_details") private String additionalDetails;
    @SerializedName("ue_enable_map") private int enableMap;
    @SerializedName("ue_is_checked_in") private boolean checkedIn;
    /**
     * A missing coordinate key leaves 0.0, which a caller cannot tell apart from a real zero
     * coordinate.
     */
    @SerializedName("ue_latitude") private double latitude;
    @SerializedName("ue_longitude") private double longitude;
    /**
     * Nested objects and arrays stay null when their key is absent from the JSON, so callers of
     * these getters must check for null.
     */
    @SerializedName("actionItem") private ActionItemModel actionItem;
    @SerializedName("scheduledDates") private ArrayList<ScheduledDates> scheduledDates;
    @SerializedName("ue_talent_role") private String talentRole;
    @SerializedName("customer_image_url") private String customerImageUrl;
    @SerializedName("ai_url_name") private String urlName;
    @SerializedName("rateText") private String rate;
    @SerializedName("statusText") private String statusText;
    @SerializedName("rateAdjustments") private String[] rateAdjustments;
    /**
     * Supplies the place part of getAddress; setLocation can replace it after parsing.
     */
    @SerializedName("location") private EventLocation location;
    @SerializedName("hasToTakePushUniversity") private boolean hasToTakePushUniversity;
    @SerializedName("isInfluencer") private boolean isInfluencer;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getPostDateTime() {
        return postDateTime;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getRfId() {
        return rfId;
    }

    public int getCheckIn() {
        return checkIn;
    }

    public String getCheckInPassword() {
        return checkInPassword;
    }

    public String getAdditionalDetails() {
        return additionalDetails;
    }

    public int getEnableMap() {
        return enableMap;
    }

    public boolean isCheckedIn() {
        return checkedIn;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTalentRole() {
        return talentRole;
    }

    public String getCustomerImageUrl() {
        return customerImageUrl;
    }

    public void setCustomerImageUrl(String customerImageUrl) {
        this.customerImageUrl = customerImageUrl;
    }

    public String getUrlName() {
        return urlName;
    }

    public String getRate() {
        return rate;
    }

    public String getStatusText() {
        return statusText;
    }

    public ArrayList<ScheduledDates> getScheduledDates() {
        return scheduledDates;
    }

    public ActionItemModel getActionItem() {
        return actionItem;
    }

    public String[] getRateAdjustments() {
        return rateAdjustments;
    }

    public EventLocation getLocation() {
        return location;
    }

    public void setLocation(EventLocation location) {
        this.location = location;
    }

    public boolean isHasToTakePushUniversity() {
        return hasToTakePushUniversity;
    }

    public void setHasToTakePushUniversity(boolean hasToTakePushUniversity) {
        this.hasToTakePushUniversity = hasToTakePushUniversity;
    }

    public boolean isInfluencer() {
        return isInfluencer;
    }

    public void setInfluencer(boolean influencer) {
        isInfluencer = influencer;
    }

    /**
     * Joins street address, location place, state and zip code in that order, skipping any that is
     * null or blank. Street "12 Main St", place "Springfield", state "IL" and zip "62701" give "12
     * Main St, Springfield, IL, 62701", and all four missing give an empty string. The city field
     * is not read here.
     */
    public String getAddress() {
        StringBuilder stringBuilder = new StringBuilder();
        // Blank means empty after trimming; a value that passes is appended untrimmed.
        if (getStreetAddress() != null && !getStreetAddress().trim().isEmpty()) {
            stringBuilder.append(getStreetAddress());
        }
        if (getLocation() != null && getLocation().getPlace() != null && !getLocation().getPlace().trim().isEmpty()) {
            // Adds ", " only when at least two characters are already present and neither of the
            // last two is a comma. A street ending in "St," therefore has the place appended
            // straight after the comma, and a one-character prefix gets no separator.
            if (stringBuilder.toString().length() > 1 && !stringBuilder.toString().substring(stringBuilder.toString().length()-2).contains(",")) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(getLocation().getPlace());
        }
        if (getState() != null && !getState().trim().isEmpty()) {
            if (stringBuilder.toString().length() > 1 && !stringBuilder.toString().substring(stringBuilder.toString().length()-2).contains(",")) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(getState());
        }
        // The zip code comes last, so nothing is appended after it.
        if (getZipCode() != null && !getZipCode().trim().isEmpty()) {
            if (stringBuilder.toString().length() > 1 && !stringBuilder.toString().substring(stringBuilder.toString().length()-2).contains(",")) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(getZipCode());
        }
        return stringBuilder.toString();
    }
}
