package models;

import com.google.gson.annotations.SerializedName;

/**
 * One titled part of the user agreement. The text holds HTML as received.
 */
public class Section {

    @SerializedName("title")
    private String title;

    @SerializedName("text")
    private String text;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
