package utils;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quaviren.pushmodels.views.event.EventsViewFragment;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import models.PossibleValuesModel;

public class Utils {

    private static final String TAG = "Utils";
    private static final String GENERIC_ERROR_MESSAGE = "Something went wrong. Please try again later.";

    /**
     * The server's message from the error reply body: data.message when present, else the top-level
     * message. Without a readable reply it is a generic text.
     */
    public static String getErrorMessage(VolleyError error) {
        NetworkResponse response = error != null ? error.networkResponse : null;
        if (response != null && response.data != null) {
            try {
                String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                JSONObject json = new JSONObject(body);
                JSONObject data = json.optJSONObject("data");
                if (data != null && data.optString("message").length() > 0) {
                    return data.optString("message");
                }
                if (json.optString("message").length() > 0) {
                    return json.optString("message");
                }
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "getErrorMessage: unknown charset", e);
            } catch (JSONException e) {
                Log.d(TAG, "getErrorMessage: reply is not JSON", e);
            }
        }
        return GENERIC_ERROR_MESSAGE;
    }

    /**
     * One option per key of the object, in the object's key order: the key is the option key and
     * the label (HTML decoded, like PMProfileItem.getPossibleValuesFromArray) is its value. A null
     * object gives null. With showNone false, a "none" entry (empty key or label "None") is left
     * out, since it cannot be chosen alongside other values.
     */
    public static LinkedList<PossibleValuesModel> getPossibleValuesFromJSONObject(JSONObject jsonObject, boolean showNone) {
        if (jsonObject == null) {
            return null;
        }
        LinkedList<PossibleValuesModel> list = new LinkedList<>();
        for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
            String key = it.next();
            String readableValue = null;
            try {
                readableValue = Html.fromHtml(jsonObject.getString(key)).toString();
            } catch (Exception e) {
                Log.d(TAG, "getPossibleValuesFromJSONObject: Unable to parse the value of " + key, e);
            }
            if (readableValue == null) {
                continue;
            }
            if (!showNone && (key.length() == 0 || readableValue.trim().equalsIgnoreCase("none"))) {
                continue;
            }
            list.add(new PossibleValuesModel(key, readableValue));
        }
        return list;
    }

    /**
     * A new image file name such as "IMG_20240131_154501_3f2a9c1e.jpg": the time plus a random
     * part, so two names made in the same second differ.
     */
    public static String getUniqueImageFilename() {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String random = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        return "IMG_" + stamp + "_" + random + ".jpg";
    }

    /**
     * Hides the soft keyboard of the activity's focused view; context must be an Activity.
     */
    public static void hideKeyboard(Context context) {
        EventsViewFragment.hideKeyboard(context);
    }
}
