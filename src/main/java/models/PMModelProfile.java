/*
 * Keeps one process-wide profile, reached through getInstance because the constructor is private.
 * It holds the list of profile items plus the headshot and square-shot strings. The item list
 * starts null, so setItems must be called before addItem can add anything.
 */
package models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Singleton holding the profile items.
 */
public class PMModelProfile {
    private static final PMModelProfile INSTANCE = new PMModelProfile();
    ArrayList<PMProfileItem> items;
    JSONObject response;
    private String profileHeadshot;
    private String profileSquareShot;

    public static PMModelProfile getInstance() {
        return INSTANCE;
    }

    private PMModelProfile() {

    }

    public ArrayList<PMProfileItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<PMProfileItem> items) {
        this.items = items;
    }

    /**
     * Before setItems the item is dropped with only an error log, and no list is created here.
     */
    public void addItem(PMProfileItem i) {
        if (items == null) {
            Log.e("PMModelProfile", "addItem: The items are not  yet set!");
        } else {
            items.add(i);
        }

    }

    public String getProfileHeadshot() {
        return profileHeadshot;
    }

    public void setProfileHeadshot(String profileHeadshot) {
        this.profileHeadshot = profileHeadshot;
    }

    public String getProfileSquareShot() {
        return profileSquareShot;
    }

    public void setProfileSquareShot(String profileSquareShot) {
        this.profileSquareShot = profileSquareShot;
    }
}
