/*
 * Plain holder for a name and its text conditions, which Gson fills from the JSON keys "name" and
 * "text" given in the SerializedName annotations.
 */
package models;

import com.google.gson.annotations.SerializedName;

public class Certification {

    @SerializedName("name")
    private String name;
    @SerializedName("text")
    private TextConditions textConditions;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TextConditions getTextConditions() {
        return textConditions;
    }

    public void setTextConditions(TextConditions textConditions) {
        this.textConditions = textConditions;
    }

}
