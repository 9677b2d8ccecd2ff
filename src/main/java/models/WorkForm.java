package models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The W9 work form: its title and intro (HTML as received), the certification options and the
 * model's stored answers.
 */
public class WorkForm {

    @SerializedName("title")
    private String title;

    @SerializedName("intro")
    private String intro;

    @SerializedName("certifications")
    private List<Certification> certifications;

    @SerializedName("model")
    private UserAgreementData model;

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public List<Certification> getCertifications() {
        return certifications;
    }

    public UserAgreementData getModel() {
        return model;
    }
}
