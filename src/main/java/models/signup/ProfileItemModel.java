package models.signup;

import java.io.Serializable;

/**
 * One choice of a signup list: the key sent to the server and the value shown to the user. It is
 * Serializable because whole lists and single picks travel in intent extras.
 */
public class ProfileItemModel implements Serializable {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
