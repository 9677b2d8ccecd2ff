/*
 * Holds the text of a user agreement as Gson fills it from JSON, each field bound to its JSON key
 * by SerializedName. Most getters turn the stored HTML into plain text on every call with
 * Html.fromHtml, while the setters store the raw string; the title and the sections list come back
 * as stored.
 */
package models;

import android.text.Html;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserAgreement {

    @SerializedName("title")
    private String title;

    @SerializedName("intro")
    private String intro;

    @SerializedName("definitionsTitle")
    private String definitionsTitle;

    @SerializedName("assignmentDescription")
    private String assignmentDescription;

    @SerializedName("assignmentDocuments")
    private String assignmentDocuments;

    @SerializedName("brandAmbassador")
    private String brandAmbassador;

    @SerializedName("campaign")
    private String campaign;

    @SerializedName("client")
    private String client;

    @SerializedName("event")
    private String event;

    @SerializedName("electronicallySignedAndPrintedName")
    private String electronicallySignedAndPrintedName;

    /**
     * Only this field carries Expose, which matters to Gson just when the parser is built to skip
     * fields without it.
     */
    @Expose
    @SerializedName("sections")
    private List<Section> sections;

    /**
     * The title is returned as stored, with no HTML conversion, unlike the other text getters.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Html.fromHtml parses the stored markup and toString drops the styling, so a stored <b>Hi</b>
     * comes back as Hi; the field itself keeps the markup.
     */
    public String getIntro() {
        return Html.fromHtml(intro).toString();
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getDefinitionsTitle() {
        return Html.fromHtml(definitionsTitle).toString();
    }

    public void setDefinitionsTitle(String definitionsTitle) {
        this.definitionsTitle = definitionsTitle;
    }

    public String getAssignmentDescription() {
        return Html.fromHtml(assignmentDescription).toString();
    }

    public void setAssignmentDescription(String assignmentDescription) {
        this.assignmentDescription = assignmentDescription;
    }

    public String getAssignmentDocuments() {
        return Html.fromHtml(assignmentDocuments).toString();
    }

    public void setAssignmentDocuments(String assignmentDocuments) {
        this.assignmentDocuments = assignmentDocuments;
    }

    public String getBrandAmbassador() {
        return Html.fromHtml(brandAmbassador).toString();
    }

    public void setBrandAmbassador(String brandAmbassador) {
        this.brandAmbassador = brandAmbassador;
    }

    public String getCampaign() {
        return Html.fromHtml(campaign).toString();
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public String getClient() {
        return Html.fromHtml(client).toString();
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getEvent() {
        return Html.fromHtml(event).toString();
    }

    public void setEvent(String event) {
        this.event = event;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    public String getElectronicallySignedAndPrintedName() {
        return Html.fromHtml(electronicallySignedAndPrintedName).toString();
    }

    /**
     * Stores the raw value; the getter above converts it to plain text when read.
     */
    public void setElectronicallySignedAndPrintedName(String value) {
        this.electronicallySignedAndPrintedName = value;
    }

}
