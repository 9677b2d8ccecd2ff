package models;

import com.google.gson.annotations.SerializedName;

/**
 * The wording of one certification option: a title and a body that holds HTML as received.
 */
public class TextConditions {

    @SerializedName("title")
    private String title;

    @SerializedName("body")
    private String body;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
