/*
 * Holds one saved event: its id, check-in password and save time as strings, plus a coordinate
 * pair, each exposed through a plain getter and setter.
 */
package models;

public class SavedEventModel {

    private String mId;
    private String mCheckInPassword;
    private String mTimeSaved;
    /**
     * Latitude and longitude are not set by the constructor, so they read 0.0 until their setters
     * are called.
     */
    private double mLatitude;
    private double mLongitude;

    public SavedEventModel(String id, String checkInPassword, String timeSaved) {
        this.mId = id;
        this.mCheckInPassword = checkInPassword;
        // The time is kept as given, as a string, with no parsing or format check.
        this.mTimeSaved = timeSaved;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmCheckInPassword() {
        return mCheckInPassword;
    }

    public void setmCheckInPassword(String mCheckInPassword) {
        this.mCheckInPassword = mCheckInPassword;
    }

    public String getmTimeSaved() {
        return mTimeSaved;
    }

    public void setmTimeSaved(String mTimeSaved) {
        this.mTimeSaved = mTimeSaved;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public double getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }
}
