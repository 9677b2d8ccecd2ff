package models.opportunity;

import com.google.gson.annotations.SerializedName;

/**
 * What the model can do next with an opportunity, e.g. "apply", "takeTest" or, once a required
 * test is passed, "testFinished".
 */
public class ActionItemModel {

    @SerializedName("type") private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
