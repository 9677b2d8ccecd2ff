/*
 * Collects the physical stats and interests a user enters while signing up. Single choices are
 * kept as ProfileItemModel fields with get/set pairs. The multi-choice answers (interests, looks,
 * ethnicities) are lists changed through add and remove methods. The birth date is stored as three
 * separate integers. getDateString turns those integers into a yyyy-MM-dd string, treating the
 * stored month as zero-based, and returns an empty string until all three parts are set.
 */
package models.signup;

import java.util.ArrayList;
import java.util.List;

public class StatsInterestsModel {
    /**
     * Each selection is null until its setter is called.
     */
    private ProfileItemModel genderModel, waistModel, heightModel, eyeColorModel,
            hairColorModel, primaryLanguageModel, secondLanguageModel, thirdLanguageModel, shoeSizeModel,
            businessAptitudeModel, salesAptitudeModel, speakingCapabilitiesModel,
            bustSizeModel, hipSizeModel, dressSizeModel, bustCupModel, suitSizeModel, neckSizeModel, chestSizeModel;
    /**
     * -1 marks a date part as not yet chosen, and getDateString relies on that; weight has no such
     * marker and starts at 0.
     */
    private int day = -1, month = -1, year = -1, weight;
    private String smoke;
    private List<ProfileItemModel> interestsList, looksList, ethnicitiesList;

    /**
     * The three lists are created empty here, so add and remove work from the start and the
     * getters never return null.
     */
    public StatsInterestsModel() {
        interestsList = new ArrayList<>();
        looksList = new ArrayList<>();
        ethnicitiesList = new ArrayList<>();
    }

    public ProfileItemModel getGenderModel() {
        return genderModel;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setGenderModel(ProfileItemModel genderModel) {
        this.genderModel = genderModel;
    }

    public ProfileItemModel getWaistModel() {
        return waistModel;
    }

    public void setWaistModel(ProfileItemModel waistModel) {
        this.waistModel = waistModel;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getSmoke() {
        return smoke;
    }

    public void setSmoke(String smoke) {
        this.smoke = smoke;
    }

    public ProfileItemModel getHeightModel() {
        return heightModel;
    }

    public void setHeightModel(ProfileItemModel heightModel) {
        this.heightModel = heightModel;
    }

    public ProfileItemModel getEyeColorModel() {
        return eyeColorModel;
    }

    public void setEyeColorModel(ProfileItemModel eyeColorModel) {
        this.eyeColorModel = eyeColorModel;
    }

    public ProfileItemModel getHairColorModel() {
        return hairColorModel;
    }

    public void setHairColorModel(ProfileItemModel hairColorModel) {
        this.hairColorModel = hairColorModel;
    }

    public ProfileItemModel getPrimaryLanguageModel() {
        return primaryLanguageModel;
    }

    public void setPrimaryLanguageModel(ProfileItemModel primaryLanguageModel) {
        this.primaryLanguageModel = primaryLanguageModel;
    }

    public ProfileItemModel getSecondLanguageModel() {
        return secondLanguageModel;
    }

    public void setSecondLanguageModel(ProfileItemModel secondLanguageModel) {
        this.secondLanguageModel = secondLanguageModel;
    }

    public ProfileItemModel getThirdLanguageModel() {
        return thirdLanguageModel;
    }

    public void setThirdLanguageModel(ProfileItemModel thirdLanguageModel) {
        this.thirdLanguageModel = thirdLanguageModel;
    }

    public ProfileItemModel getShoeSizeModel() {
        return shoeSizeModel;
    }

    public void setShoeSizeModel(ProfileItemModel shoeSizeModel) {
        this.shoeSizeModel = shoeSizeModel;
    }

    public ProfileItemModel getBusinessAptitudeModel() {
        return businessAptitudeModel;
    }

    public void setBusinessAptitudeModel(ProfileItemModel businessAptitudeModel) {
        this.businessAptitudeModel = businessAptitudeModel;
    }

    public ProfileItemModel getSalesAptitudeModel() {
        return salesAptitudeModel;
    }

    public void setSalesAptitudeModel(ProfileItemModel salesAptitudeModel) {
        this.salesAptitudeModel = salesAptitudeModel;
    }

    public ProfileItemModel getSpeakingCapabilitiesModel() {
        return speakingCapabilitiesModel;
    }

    public void setSpeakingCapabilitiesModel(ProfileItemModel speakingCapabilitiesModel) {
        this.speakingCapabilitiesModel = speakingCapabilitiesModel;
    }

    public ProfileItemModel getBustSizeModel() {
        return bustSizeModel;
    }

    public void setBustSizeModel(ProfileItemModel bustSizeModel) {
        this.bustSizeModel = bustSizeModel;
    }

    public ProfileItemModel getHipSizeModel() {
        return hipSizeModel;
    }

    public void setHipSizeModel(ProfileItemModel hipSizeModel) {
        this.hipSizeModel = hipSizeModel;
    }

    public ProfileItemModel getDressSizeModel() {
        return dressSizeModel;
    }

    public void setDressSizeModel(ProfileItemModel dressSizeModel) {
        this.dressSizeModel = dressSizeModel;
    }

    public ProfileItemModel getBustCupModel() {
        return bustCupModel;
    }

    public void setBustCupModel(ProfileItemModel bustCupModel) {
        this.bustCupModel = bustCupModel;
    }

    public ProfileItemModel getSuitSizeModel() {
        return suitSizeModel;
    }

    public void setSuitSizeModel(ProfileItemModel suitSizeModel) {
        this.suitSizeModel = suitSizeModel;
    }

    public ProfileItemModel getNeckSizeModel() {
        return neckSizeModel;
    }

    public void setNeckSizeModel(ProfileItemModel neckSizeModel) {
        this.neckSizeModel = neckSizeModel;
    }

    public ProfileItemModel getChestSizeModel() {
        return chestSizeModel;
    }

    public void setChestSizeModel(ProfileItemModel chestSizeModel) {
        this.chestSizeModel = chestSizeModel;
    }

    /**
     * Returns the live list, so changes made through it bypass the add and remove methods.
     */
    public List<ProfileItemModel> getInterestsList() {
        return interestsList;
    }

    public List<ProfileItemModel> getLooksList() {
        return looksList;
    }

    public List<ProfileItemModel> getEthnicitiesList() {
        return ethnicitiesList;
    }

    /**
     * There is no duplicate check: adding the same item twice stores it twice.
     */
    public void addInterestToList(ProfileItemModel interestModel) {
        interestsList.add(interestModel);
    }

    /**
     * Removes only the first element that equals the argument, and does nothing if there is none.
     */
    public void removeInterestFromList(ProfileItemModel interestModel) {
        interestsList.remove(interestModel);
    }

    public void addLookToList(ProfileItemModel lookModel) {
        looksList.add(lookModel);
    }

    public void removeLookFromList(ProfileItemModel lookModel) {
        looksList.remove(lookModel);
    }

    public void addEthnicityToList(ProfileItemModel interestModel) {
        ethnicitiesList.add(interestModel);
    }

    public void removeEthnicityFromList(ProfileItemModel interestModel) {
        ethnicitiesList.remove(interestModel);
    }

    /**
     * For day 5, month 0 and year 1990 this returns "1990-01-05"; for day 25, month 11 and year
     * 2001 it returns "2001-12-25".
     */
    public String getDateString() {
        String dateString = "";
        // If any part is still -1, the empty string is returned.
        if (day > -1 && month > -1 && year > -1) {
            dateString = year + "-";
            // The month is stored zero-based, so it is raised by one for printing and lowered
            // again below. Without that later decrement, each call would shift the stored month
            // forward.
            month++;
            // A month below 10 after the increment gets a leading zero, giving "01" to "09".
            if (month < 10) {
                dateString += "0" + month + "-";
            } else {
                dateString += month + "-";
            }
            month--;
            // The day gets the same padding, while the year is printed as it stands with no
            // padding.
            if (day < 10) {
                dateString += "0" + day;
            } else {
                dateString += day;
            }
        }
        return dateString;
    }
}
