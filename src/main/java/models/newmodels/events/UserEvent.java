/*
 * Holds one user event as read from JSON: Gson fills each field from the key in its annotation,
 * and the class adds a few derived answers on top of that raw data. isToday and isPast classify
 * the event against the current system time, and isPast calls isToday, so both depend on the dates
 * the parser filled in. getAddress joins street, location place, state and zip code into one line.
 * Equality and hashing use only the id. setAllValuesDefault replaces most fields with empty but
 * non-null values.
 */
package models.newmodels.events;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Java serialization of an instance also serializes every non-null nested object, so EventTime,
 * EventLocation, EventImage, the share message models and InfluencerDetails must be Serializable
 * too, or writing the event fails.
 */
public class UserEvent implements Serializable {
    /**
     * Each annotation names the JSON key Gson reads, so a Java field can be renamed freely.
     * Changing an annotation value makes that field stay at its default after parsing, with no
     * error.
     */
    @SerializedName("ue_id")
    private String id;
    @SerializedName("ue_name")
    private String name;
    @SerializedName("ue_status")
    private String status;

    /**
     * How these Date fields are parsed depends on the date format set on the Gson instance that
     * reads the JSON. A text that does not match that format makes parsing fail instead of leaving
     * the field null.
     */
    @SerializedName("ue_post_datetime")
    private Date postDateTime;
    @SerializedName("ue_start_date")
    private Date startDate;
    @SerializedName("ue_end_date")
    private Date endDate;
    @SerializedName("ue_street_address")
    private String streetAddress;
    @SerializedName("ue_venue")
    private String venue;
    @SerializedName("ue_city")
    private String city;
    @SerializedName("ue_state")
    private String state;
    @SerializedName("ue_country")
    private String country;
    @SerializedName("ue_zipcode")
    private String zipCode;
    @SerializedName("ue_rf_id")
    private String rfId;
    /**
     * This and the other int flags (forceRecapOnCheckOut, isCheckedIn, enableMap) are stored and
     * returned as the raw numbers. Nothing in this class reads their meaning.
     */
    @SerializedName("ue_check_in")
    private int chekIn;
    @SerializedName("ue_check_in_password")
    private String checkInPassword;
    @SerializedName("ue_force_recap_on_checkout")
    private int forceRecapOnCheckOut;
    @SerializedName("ue_is_checked_in")
    private int isCheckedIn;
    @SerializedName("ue_latitude")
    private double latitude;
    @SerializedName("ue_longitude")
    private double longitude;
    @SerializedName("ue_additional_details")
    private String additionalDetails;
    @SerializedName("ue_enable_map")
    private int enableMap;
    /**
     * Stays null when the key is missing from the JSON, until setEventTimes or setAllValuesDefault
     * assigns a list.
     */
    @SerializedName("eventtime")
    private ArrayList<EventTime> eventTimes;
    @SerializedName("location")
    private EventLocation location;
    @SerializedName("customer_image_url")
    private String customerImageUrl;
    @SerializedName("instructions")
    private String instructions;
    @SerializedName("booking_manager")
    private String bookingManager;
    @SerializedName("onsite_contact")
    private String onsiteContact;
    @SerializedName("require_recap")
    private boolean requireRecap;
    @SerializedName("images")
    private ArrayList<EventImage> images;
    @SerializedName("confirmation_status")
    private boolean confirmationStatus;
    @SerializedName("facebookShareMessage")
    private FacebookShareMessageModel facebookShareMessage;
    @SerializedName("twitterShareMessage")
    private TwitterShareMessageModel twitterShareMessage;
    @SerializedName("hasToTakeTests")
    private boolean hasToTakeTests;
    @SerializedName("eventRate")
    private String eventRate;
    /**
     * The Java name differs from the JSON key "ratingIsRequired", so a search for the key finds
     * only this annotation.
     */
    @SerializedName("ratingIsRequired")
    private boolean isRatingRequired;
    @SerializedName("isInfluencer")
    private boolean isInfluencer;
    @SerializedName("influencerSpecificDetails")
    private InfluencerDetails influencerDetails;
    @SerializedName("ue_talent_role")
    private String talentRole;

    /**
     * Leaves every field null, zero or false. Gson can use this constructor before it assigns the
     * fields named in the JSON.
     */
    public UserEvent() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public Date getPostDateTime() {
        return postDateTime;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getVenue() {
        return venue;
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

    public int getChekIn() {
        return chekIn;
    }

    public String getCheckInPassword() {
        return checkInPassword;
    }

    public int getForceRecapOnCheckOut() {
        return forceRecapOnCheckOut;
    }

    /**
     * Returns the int flag, not a boolean, despite the "is" prefix. Its setter is setIsCheckedIn.
     */
    public int isCheckedIn() {
        return isCheckedIn;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAdditionalDetails() {
        return additionalDetails;
    }

    public int getEnableMap() {
        return enableMap;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes entries changes
     * this event.
     */
    public ArrayList<EventTime> getEventTimes() {
        return eventTimes;
    }

    public EventLocation getLocation() {
        return location;
    }

    public String getCustomerImageUrl() {
        return customerImageUrl;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getBookingManager() {
        return bookingManager;
    }

    public String getOnsiteContact() {
        return onsiteContact;
    }

    public boolean isRequireRecap() {
        return requireRecap;
    }

    public ArrayList<EventImage> getImages() {
        return images;
    }

    public boolean isConfirmationStatus() {
        return confirmationStatus;
    }

    public FacebookShareMessageModel getFacebookShareMessage() {
        return facebookShareMessage;
    }

    public TwitterShareMessageModel getTwitterShareMessage() {
        return twitterShareMessage;
    }

    public boolean isHasToTakeTests() {
        return hasToTakeTests;
    }

    public String getEventRate() {
        return eventRate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPostDateTime(Date postDateTime) {
        this.postDateTime = postDateTime;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setRfId(String rfId) {
        this.rfId = rfId;
    }

    public void setChekIn(int chekIn) {
        this.chekIn = chekIn;
    }

    public void setCheckInPassword(String checkInPassword) {
        this.checkInPassword = checkInPassword;
    }

    public void setForceRecapOnCheckOut(int forceRecapOnCheckOut) {
        this.forceRecapOnCheckOut = forceRecapOnCheckOut;
    }

    public void setIsCheckedIn(int isCheckedIn) {
        this.isCheckedIn = isCheckedIn;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAdditionalDetails(String additionalDetails) {
        this.additionalDetails = additionalDetails;
    }

    public void setEnableMap(int enableMap) {
        this.enableMap = enableMap;
    }

    public void setEventTimes(ArrayList<EventTime> eventTimes) {
        this.eventTimes = eventTimes;
    }

    public void setLocation(EventLocation location) {
        this.location = location;
    }

    public void setCustomerImageUrl(String customerImageUrl) {
        this.customerImageUrl = customerImageUrl;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setBookingManager(String bookingManager) {
        this.bookingManager = bookingManager;
    }

    public void setOnsiteContact(String onsiteContact) {
        this.onsiteContact = onsiteContact;
    }

    public void setRequireRecap(boolean requireRecap) {
        this.requireRecap = requireRecap;
    }

    public void setImages(ArrayList<EventImage> images) {
        this.images = images;
    }

    public void setConfirmationStatus(boolean confirmationStatus) {
        this.confirmationStatus = confirmationStatus;
    }

    public void setFacebookShareMessage(FacebookShareMessageModel facebookShareMessage) {
        this.facebookShareMessage = facebookShareMessage;
    }

    public void setTwitterShareMessage(TwitterShareMessageModel twitterShareMessage) {
        this.twitterShareMessage = twitterShareMessage;
    }

    public void setHasToTakeTests(boolean hasToTakeTests) {
        this.hasToTakeTests = hasToTakeTests;
    }

    public void setEventRate(String eventRate) {
        this.eventRate = eventRate;
    }

    public boolean isRatingRequired() {
        return isRatingRequired;
    }

    public void setRatingRequired(boolean ratingRequired) {
        isRatingRequired = ratingRequired;
    }

    public boolean isInfluencer() {
        return isInfluencer;
    }

    public void setInfluencer(boolean influencer) {
        isInfluencer = influencer;
    }

    public InfluencerDetails getInfluencerDetails() {
        return influencerDetails;
    }

    public void setInfluencerDetails(InfluencerDetails influencerDetails) {
        this.influencerDetails = influencerDetails;
    }

    public String getTalentRole() {
        return talentRole;
    }

    public void setTalentRole(String talentRole) {
        this.talentRole = talentRole;
    }

    /**
     * Compares only the calendar day of startDate with today's, both in the default time zone, and
     * ignores the time of day.
     */
    public boolean isToday() {
        Calendar current = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Calendar given = Calendar.getInstance();

        // startDate must be non-null here: Calendar.setTime reads the date's time, so a null start
        // date throws NullPointerException.
        given.setTime(startDate);


        // Year, month and day of month must all match. For example, a start of 23:30 yesterday
        // gives false at 00:10 today, while a start of 23:59 today gives true at 00:01 today.
        if (given.get(Calendar.YEAR) == current.get(Calendar.YEAR)
                && given.get(Calendar.MONTH) == current.get(Calendar.MONTH)
                && given.get(Calendar.DATE) == current.get(Calendar.DATE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses endDate to decide whether the event is over, and uses startDate through isToday as an
     * exception.
     */
    public boolean isPast() {
        Calendar current = Calendar.getInstance();
        Calendar given = Calendar.getInstance();

        // An event with no end date always counts as past, and the method returns before any time
        // comparison.
        if (endDate != null) {
            given.setTime(endDate);
        } else {
            given.setTime(new Date(2016, 10, 10));
            return true;
        }

        // The end must be strictly before now and the start must not fall on today. For example,
        // an event that started this morning and ended an hour ago gives false, because isToday is
        // true. One that ended yesterday gives true. isToday needs a non-null startDate here.
        if (given.getTimeInMillis() < current.getTimeInMillis() && !isToday())
            return true;
        else
            return false;
    }

    /**
     * Identity is the id alone; every other field is ignored. Two events whose ids are both null
     * are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UserEvent) {
            String otherId = ((UserEvent) obj).getId();
            return otherId == null ? this.getId() == null : otherId.equals(this.getId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Matches equals: both use only the id, and a null id hashes to 0, like the
        // null-equals-null case.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Lists the fields up to eventRate. isRatingRequired, isInfluencer, influencerDetails and
        // talentRole are not included.
        return "UserEvent{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", status='" + status + '\'' +
                ", postDateTime=" + postDateTime +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", streetAddress='" + streetAddress + '\'' +
                ", venue='" + venue + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", country='" + country + '\'' +
                ", zipCode='" + zipCode + '\'' +
                ", rfId='" + rfId + '\'' +
                ", chekIn=" + chekIn +
                ", checkInPassword='" + checkInPassword + '\'' +
                ", forceRecapOnCheckOut=" + forceRecapOnCheckOut +
                ", isCheckedIn=" + isCheckedIn +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", additionalDetails='" + additionalDetails + '\'' +
                ", enableMap=" + enableMap +
                ", eventTimes=" + eventTimes +
                ", location=" + location +
                ", customerImageUrl='" + customerImageUrl + '\'' +
                ", instructions='" + instructions + '\'' +
                ", bookingManager='" + bookingManager + '\'' +
                ", onsiteContact='" + onsiteContact + '\'' +
                ", requireRecap=" + requireRecap +
                ", images=" + images +
                ", confirmationStatus=" + confirmationStatus +
                ", facebookShareMessage=" + facebookShareMessage +
                ", twitterShareMessage=" + twitterShareMessage +
                ", hasToTakeTests=" + hasToTakeTests +
                ", eventRate='" + eventRate + '\'' +
                '}';
    }

    /**
     * Replaces the fields with empty strings, zeros, empty lists and new nested objects, so
     * callers can read them without null checks. requireRecap, confirmationStatus, hasToTakeTests,
     * isRatingRequired, isInfluencer, influencerDetails and talentRole keep their current values.
     */
    public void setAllValuesDefault() {
        id = "";
        name = "";
        status = "";
        // All three dates get the same fixed value from the deprecated year/month/day Date
        // constructor, so isPast and isToday return values based on that date instead of failing
        // on null.
        postDateTime = new Date(1990, 1, 1);
        startDate = new Date(1990, 1, 1);
        endDate = new Date(1990, 1, 1);
        streetAddress = "";
        venue = "";
        city = "";
        state = "";
        country = "";
        zipCode = "";
        rfId = "";
        chekIn = 0;
        checkInPassword = "";
        forceRecapOnCheckOut = 0;
        isCheckedIn = 0;
        latitude = 0.0;
        longitude = 0.0;
        additionalDetails = "";
        enableMap = 0;
        // Each call creates new, separate objects, so lists or nested models that a caller
        // obtained earlier are no longer linked to this event.
        eventTimes = new ArrayList<>();
        location = new EventLocation();
        customerImageUrl = "";
        instructions = "";
        bookingManager = "";
        onsiteContact = "";

        images = new ArrayList<>();
        facebookShareMessage = new FacebookShareMessageModel();
        twitterShareMessage = new TwitterShareMessageModel();
        eventRate = "";

    }

    /**
     * Adds the non-blank parts in the order street, location place, state, zip code, and returns
     * an empty string when all are blank or null. Each part is added as it is, untrimmed. City and
     * country are never included.
     */
    public String getAddress() {
        StringBuilder stringBuilder = new StringBuilder();

        if (getStreetAddress() != null && !getStreetAddress().trim().isEmpty()) {
            stringBuilder.append(getStreetAddress());
        }
        if (getLocation() != null && getLocation().getPlace() != null && !getLocation().getPlace().trim().isEmpty()) {
            // A ", " separator is added only when the text built so far has at least two
            // characters and its last two contain no comma. Example: "12 Main St" then place
            // "Springfield" gives "12 Main St, Springfield". If the street ends in "St," the place
            // is added directly, giving "12 Main St,Springfield". A one-character street also gets
            // no separator.
            if (stringBuilder.toString().length() > 1) {
                String subAddress = stringBuilder.toString().substring(stringBuilder.toString().length() - 2);
                if (!subAddress.contains(",")) {
                    stringBuilder.append(", ");
                }
            }
            stringBuilder.append(getLocation().getPlace());
        }
        if (getState() != null && !getState().trim().isEmpty()) {
            if (stringBuilder.toString().length() > 1) {
                String subAddress = stringBuilder.toString().substring(stringBuilder.toString().length() - 2);
                if (!subAddress.contains(",")) {
                    stringBuilder.append(", ");
                }
            }
            stringBuilder.append(getState());
        }

        // The zip code uses the same separator rule, so it follows the state as "Ohio, 43004".
        // When it is the only non-blank part, the result is just the zip code.
        if (getZipCode() != null && !getZipCode().trim().isEmpty()) {
            if (stringBuilder.toString().length() > 1) {
                String subAddress = stringBuilder.toString().substring(stringBuilder.toString().length() - 2);
                if (!subAddress.contains(",")) {
                    stringBuilder.append(", ");
                }
            }
            stringBuilder.append(getZipCode());
        }
        return stringBuilder.toString();
    }
}
