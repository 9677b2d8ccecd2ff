/*
 * Carries the option lists a signup form offers, one list of ProfileItemModel per question, filled
 * through setters and read back through getters. States and cities depend on an earlier pick, so
 * they are kept in maps keyed by country code and by state code; each country's states or each
 * state's cities can be stored once and fetched again later. The smoking answer uses a fixed
 * two-value array instead of a list. Java serialization of this object also needs every stored
 * List and ProfileItemModel to be serializable.
 */
package models.signup;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequiredSignupInformationModel implements Serializable {
    /**
     * Each flat list is null until its setter runs. The setter keeps the caller's list object
     * itself, so later changes the caller makes to that list show up here.
     */
    private List<ProfileItemModel> gendersList,  heightsList, eyeColorsList, hairColorsList, languagesList,
            shoeSizesList, businessAptitudesList, salesAptitudesList, speakingCapabilitiesList, minimumHourlyRatesList,
            minimumFlatRatesList, countriesList, interestsList, looksList, ethnicitiesList, bustSizesList, hipSizesList,
            dressSizesList, bustCupsList, suitSizesList, neckSizesList, chestSizesList, waistsList, recruitingAgentsList,
            howFindUsList;
    /**
     * Both maps are created in the constructor, so the keyed setters and getters never meet a null
     * map.
     */
    private Map<String, List<ProfileItemModel>> statesByCountryMap, citiesByStateMap;
    private String[] smokeArray;

    /**
     * Sets the fixed smoking choices and creates the two empty lookup maps; none of the flat lists
     * are created here.
     */
    public RequiredSignupInformationModel() {
        smokeArray = new String[]{"Yes", "No"};
        statesByCountryMap = new HashMap<>();
        citiesByStateMap = new HashMap<>();
    }

    public List<ProfileItemModel> getGendersList() {
        return gendersList;
    }

    public void setGendersList(List<ProfileItemModel> gendersList) {
        this.gendersList = gendersList;
    }

    public List<ProfileItemModel> getHeightsList() {
        return heightsList;
    }

    public void setHeightsList(List<ProfileItemModel> heightsList) {
        this.heightsList = heightsList;
    }

    public List<ProfileItemModel> getEyeColorsList() {
        return eyeColorsList;
    }

    public void setEyeColorsList(List<ProfileItemModel> eyeColorsList) {
        this.eyeColorsList = eyeColorsList;
    }

    public List<ProfileItemModel> getHairColorsList() {
        return hairColorsList;
    }

    public void setHairColorsList(List<ProfileItemModel> hairColorsList) {
        this.hairColorsList = hairColorsList;
    }

    public List<ProfileItemModel> getLanguagesList() {
        return languagesList;
    }

    public void setLanguagesList(List<ProfileItemModel> languagesList) {
        this.languagesList = languagesList;
    }

    public List<ProfileItemModel> getShoeSizesList() {
        return shoeSizesList;
    }

    public void setShoeSizesList(List<ProfileItemModel> shoeSizesList) {
        this.shoeSizesList = shoeSizesList;
    }

    public List<ProfileItemModel> getBusinessAptitudesList() {
        return businessAptitudesList;
    }

    public void setBusinessAptitudesList(List<ProfileItemModel> businessAptitudesList) {
        this.businessAptitudesList = businessAptitudesList;
    }

    public List<ProfileItemModel> getSalesAptitudesList() {
        return salesAptitudesList;
    }

    public void setSalesAptitudesList(List<ProfileItemModel> salesAptitudesList) {
        this.salesAptitudesList = salesAptitudesList;
    }

    public List<ProfileItemModel> getSpeakingCapabilitiesList() {
        return speakingCapabilitiesList;
    }

    public void setSpeakingCapabilitiesList(List<ProfileItemModel> speakingCapabilitiesList) {
        this.speakingCapabilitiesList = speakingCapabilitiesList;
    }

    public List<ProfileItemModel> getMinimumHourlyRatesList() {
        return minimumHourlyRatesList;
    }

    public void setMinimumHourlyRatesList(List<ProfileItemModel> minimumHourlyRatesList) {
        this.minimumHourlyRatesList = minimumHourlyRatesList;
    }

    public List<ProfileItemModel> getMinimumFlatRatesList() {
        return minimumFlatRatesList;
    }

    public void setMinimumFlatRatesList(List<ProfileItemModel> minimumFlatRatesList) {
        this.minimumFlatRatesList = minimumFlatRatesList;
    }

    public List<ProfileItemModel> getCountriesList() {
        return countriesList;
    }

    public void setCountriesList(List<ProfileItemModel> countriesList) {
        this.countriesList = countriesList;
    }

    /**
     * A second call with the same country code replaces the earlier list; HashMap also accepts a
     * null code as a key.
     */
    public void setStatesList(String countryCode, List<ProfileItemModel> statesList) {
        statesByCountryMap.put(countryCode, statesList);
    }

    /**
     * Returns null when no list has been stored for that country code, so null means the states
     * have not been set yet.
     */
    public List<ProfileItemModel> getStatesList (String countryCode) {
        return statesByCountryMap.get(countryCode);
    }

    /**
     * Follows the same rule as setStatesList, with the state code as the key: a later call for the
     * same code replaces the earlier list.
     */
    public void setCitiesList(String stateCode, List<ProfileItemModel> citiesList) {
        citiesByStateMap.put(stateCode, citiesList);
    }

    /**
     * Null when no cities have been stored for the given state code.
     */
    public List<ProfileItemModel> getCitiesList (String stateCode) {
        return citiesByStateMap.get(stateCode);
    }

    public List<ProfileItemModel> getInterestsList() {
        return interestsList;
    }

    public void setInterestsList(List<ProfileItemModel> interestsList) {
        this.interestsList = interestsList;
    }

    public List<ProfileItemModel> getLooksList() {
        return looksList;
    }

    public void setLooksList(List<ProfileItemModel> looksList) {
        this.looksList = looksList;
    }

    public List<ProfileItemModel> getEthnicitiesList() {
        return ethnicitiesList;
    }

    public void setEthnicitiesList(List<ProfileItemModel> ethnicitiesList) {
        this.ethnicitiesList = ethnicitiesList;
    }

    public List<ProfileItemModel> getBustSizesList() {
        return bustSizesList;
    }

    public void setBustSizesList(List<ProfileItemModel> bustSizesList) {
        this.bustSizesList = bustSizesList;
    }

    public List<ProfileItemModel> getHipSizesList() {
        return hipSizesList;
    }

    public void setHipSizesList(List<ProfileItemModel> hipSizesList) {
        this.hipSizesList = hipSizesList;
    }

    public List<ProfileItemModel> getDressSizesList() {
        return dressSizesList;
    }

    public void setDressSizesList(List<ProfileItemModel> dressSizesList) {
        this.dressSizesList = dressSizesList;
    }

    public List<ProfileItemModel> getBustCupsList() {
        return bustCupsList;
    }

    public void setBustCupsList(List<ProfileItemModel> bustCupsList) {
        this.bustCupsList = bustCupsList;
    }

    public List<ProfileItemModel> getSuitSizesList() {
        return suitSizesList;
    }

    public void setSuitSizesList(List<ProfileItemModel> suitSizesList) {
        this.suitSizesList = suitSizesList;
    }

    public List<ProfileItemModel> getNeckSizesList() {
        return neckSizesList;
    }

    public void setNeckSizesList(List<ProfileItemModel> neckSizesList) {
        this.neckSizesList = neckSizesList;
    }

    public List<ProfileItemModel> getChestSizesList() {
        return chestSizesList;
    }

    public void setChestSizesList(List<ProfileItemModel> chestSizesList) {
        this.chestSizesList = chestSizesList;
    }

    public List<ProfileItemModel> getRecruitingAgentsList() {
        return recruitingAgentsList;
    }

    public void setRecruitingAgentsList(List<ProfileItemModel> recruitingAgentsList) {
        this.recruitingAgentsList = recruitingAgentsList;
    }

    public List<ProfileItemModel> getHowFindUsList() {
        return howFindUsList;
    }

    public void setHowFindUsList(List<ProfileItemModel> howFindUsList) {
        this.howFindUsList = howFindUsList;
    }

    public List<ProfileItemModel> getWaistsList() {
        return waistsList;
    }

    public void setWaistsList(List<ProfileItemModel> waistsList) {
        this.waistsList = waistsList;
    }

    /**
     * Returns the same array instance on every call, so writing into it changes the choices for
     * all later callers.
     */
    public String[] getSmokeArray() {
        return smokeArray;
    }
}
