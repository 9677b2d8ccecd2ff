/*
 * Converts a flat JSON object into a list of ProfileItemModel pairs, one per key, with the key as
 * the item's key and getString's text as its value; for example {"1":"Red"} gives one item with
 * key 1 and value Red. A null object gives an empty list.
 */
package json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import models.signup.ProfileItemModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupProfileItemJsonObjectReader {

    public List<ProfileItemModel> readJsonObject(JSONObject object) {
        List<ProfileItemModel> requiredList = new ArrayList<>();

        if (object != null) {
            // Iterate over all keys of the object
            Iterator<?> keys = object.keys();

            while(keys.hasNext()) {
                String key = (String)keys.next();

                try {
                    String value = object.getString(key);

                    // Create new profile item model for adding to the required list of profile items
                    ProfileItemModel profileItemModel = new ProfileItemModel();
                    profileItemModel.setKey(key);
                    profileItemModel.setValue(value);

                    requiredList.add(profileItemModel);

                } catch (JSONException e) {
                    // A key whose value getString cannot read is skipped, and the loop goes on
                    // with the remaining keys.
                    e.printStackTrace();
                }
            }
        }

        return requiredList;
    }
}
