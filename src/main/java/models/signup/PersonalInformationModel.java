/*
 * Holds what the user enters in the first signup step as plain strings, plus three
 * ProfileItemModel picks for country, state and nearest city. Each field has one getter and one
 * setter, and the setters store their argument as given, with no checks, trimming or conversion.
 * Nothing in the class compares or combines fields, so matching the two passwords, required fields
 * and formats is left to whoever fills or reads it.
 */
package models.signup;

/**
 * What the first signup step collects. Every field stays null until set; the three photo fields
 * hold absolute file paths.
 */
public class PersonalInformationModel {
    /**
     * Contact and login entries; confirmPassword is kept as a separate field from password, not
     * derived from it.
     */
    private String userName, password, confirmPassword, firstName, lastName, emailId, personalPage,
            address, apartmentNumber, currentCity, zipCode, phone, mobile, fax;
    /**
     * Paths of the three photos taken or picked in this step, one per shot.
     */
    private String headShotUri, midShotUri, bodyShotUri;
    /**
     * Whole list entries rather than strings, so a reader has the picked item itself, not only its
     * shown text.
     */
    private ProfileItemModel countryModel, stateModel, nearestCityModel;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        // Stored exactly as typed; the class keeps no other form of it.
        this.password = password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        // Nothing here checks it against password.
        this.confirmPassword = confirmPassword;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getPersonalPage() {
        return personalPage;
    }

    public void setPersonalPage(String personalPage) {
        this.personalPage = personalPage;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getApartmentNumber() {
        return apartmentNumber;
    }

    public void setApartmentNumber(String apartmentNumber) {
        this.apartmentNumber = apartmentNumber;
    }

    public String getCurrentCity() {
        return currentCity;
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getHeadShotUri() {
        return headShotUri;
    }

    public void setHeadShotUri(String headShotUri) {
        // Any string is accepted; an empty string is not turned into null.
        this.headShotUri = headShotUri;
    }

    public String getMidShotUri() {
        return midShotUri;
    }

    public void setMidShotUri(String midShotUri) {
        this.midShotUri = midShotUri;
    }

    public String getBodyShotUri() {
        return bodyShotUri;
    }

    public void setBodyShotUri(String bodyShotUri) {
        this.bodyShotUri = bodyShotUri;
    }

    public ProfileItemModel getCountryModel() {
        return countryModel;
    }

    public void setCountryModel(ProfileItemModel countryModel) {
        // Setting a new country does not clear stateModel or nearestCityModel; each pick is kept
        // until set again.
        this.countryModel = countryModel;
    }

    public ProfileItemModel getStateModel() {
        return stateModel;
    }

    public void setStateModel(ProfileItemModel stateModel) {
        this.stateModel = stateModel;
    }

    public ProfileItemModel getNearestCityModel() {
        return nearestCityModel;
    }

    public void setNearestCityModel(ProfileItemModel nearestCityModel) {
        // Replaces any earlier pick; passing null clears it.
        this.nearestCityModel = nearestCityModel;
    }
}
