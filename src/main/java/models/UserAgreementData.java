package models;

import com.google.gson.annotations.SerializedName;

/**
 * The model's W9 answers, filled on the form and sent by W9FormData.saveDocument, and whether the
 * user agreement was accepted. The keys are the ones the save requests use, so the stored answers
 * of the work form read into the same fields. A non-empty company marks a business filer.
 */
public class UserAgreementData {

    @SerializedName("model_fname")
    private String firstName;
    @SerializedName("model_lname")
    private String lastName;
    @SerializedName("model_address")
    private String streetAddress;
    @SerializedName("model_state")
    private String state;
    @SerializedName("model_city2")
    private String city;
    @SerializedName("model_zipcode")
    private String zip;
    @SerializedName("model_country")
    private String country;
    @SerializedName("model_social_number")
    private String ssn;
    @SerializedName("model_company_name")
    private String company;
    @SerializedName("model_company_number")
    private String companyPhoneNo;
    /**
     * 1 or 0, as sent and as stored on the server.
     */
    @SerializedName("model_certification_option2")
    private int secondCertification;
    @SerializedName("model_agreement")
    private int agreement;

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

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSsn() {
        return ssn;
    }

    public void setSsn(String ssn) {
        this.ssn = ssn;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompanyPhoneNo() {
        return companyPhoneNo;
    }

    public void setCompanyPhoneNo(String companyPhoneNo) {
        this.companyPhoneNo = companyPhoneNo;
    }

    public boolean isSecondCertification() {
        return secondCertification == 1;
    }

    public void setSecondCertification(boolean secondCertification) {
        this.secondCertification = secondCertification ? 1 : 0;
    }

    public boolean isAgreed() {
        return agreement == 1;
    }

    public void setAgreed(boolean agreed) {
        this.agreement = agreed ? 1 : 0;
    }
}
