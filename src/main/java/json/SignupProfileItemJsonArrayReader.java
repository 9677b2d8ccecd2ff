package json;

import java.util.ArrayList;
import java.util.List;

import models.signup.ProfileItemModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupProfileItemJsonArrayReader {

    /**
     * Each element is an object of key and value pairs, e.g. [{"en":"English"},{"es":"Spanish"}];
     * every pair becomes one item, in array order. A null array gives an empty list, and an element
     * that is not an object is logged and skipped.
     */
    public List<ProfileItemModel> readJsonArray(JSONArray array) {
        List<ProfileItemModel> requiredList = new ArrayList<>();

        if (array != null) {
            SignupProfileItemJsonObjectReader objectReader = new SignupProfileItemJsonObjectReader();

            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject object = array.getJSONObject(i);
                    requiredList.addAll(objectReader.readJsonObject(object));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return requiredList;
    }
}
