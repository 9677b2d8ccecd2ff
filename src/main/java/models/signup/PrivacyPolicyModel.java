/*
 * Holds the signup answers for rates, notifications and referral. Each pick from a list is kept as
 * a ProfileItemModel and the two notification settings as strings. Every field has a plain getter
 * and setter, and no value is checked.
 */
package models.signup;

public class PrivacyPolicyModel {
    /**
     * These selections stay null until their setter runs, so readers must handle a question that
     * was never answered.
     */
    private ProfileItemModel minimumHourlyRateModel, minimumFlatRateModel;
    /**
     * Both notification settings start as "Yes" and keep that value unless a setter is called.
     */
    private String activityEmailNotification = "Yes", activitySMSNotification = "Yes";
    private ProfileItemModel howHearAboutUsModel, recruiterNameModel;

    public ProfileItemModel getMinimumHourlyRateModel() {
        return minimumHourlyRateModel;
    }

    public void setMinimumHourlyRateModel(ProfileItemModel minimumHourlyRateModel) {
        this.minimumHourlyRateModel = minimumHourlyRateModel;
    }

    public ProfileItemModel getMinimumFlatRateModel() {
        return minimumFlatRateModel;
    }

    public void setMinimumFlatRateModel(ProfileItemModel minimumFlatRateModel) {
        this.minimumFlatRateModel = minimumFlatRateModel;
    }

    public String getActivityEmailNotification() {
        return activityEmailNotification;
    }

    public void setActivityEmailNotification(String activityEmailNotification) {
        this.activityEmailNotification = activityEmailNotification;
    }

    public ProfileItemModel getHowHearAboutUsModel() {
        return howHearAboutUsModel;
    }

    public void setHowHearAboutUsModel(ProfileItemModel howHearAboutUsModel) {
        this.howHearAboutUsModel = howHearAboutUsModel;
    }

    public ProfileItemModel getRecruiterNameModel() {
        return recruiterNameModel;
    }

    public void setRecruiterNameModel(ProfileItemModel recruiterNameModel) {
        this.recruiterNameModel = recruiterNameModel;
    }

    public String getActivitySMSNotification() {
        return activitySMSNotification;
    }

    public void setActivitySMSNotification(String activitySMSNotification) {
        this.activitySMSNotification = activitySMSNotification;
    }
}
