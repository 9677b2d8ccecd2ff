/*
 * Holds the form data Gson reads from JSON: a list of sections and a WorkForm object.
 */
package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class W9Form {

    /**
     * The JSON key userAgreement fills the field named sections, which the getter and setter
     * expose under the userAgreement name.
     */
    @Expose
    @SerializedName("userAgreement")
    private List<Section> sections;

    @SerializedName("workForm")
    private WorkForm workForm;

    public List<Section> getUserAgreement() {
        return sections;
    }

    public void setUserAgreement(List<Section> value) {
        this.sections = value;
    }

    public WorkForm getWorkForm() {
        return workForm;
    }

    public void setWorkForm(WorkForm workForm) {
        this.workForm = workForm;
    }

}
