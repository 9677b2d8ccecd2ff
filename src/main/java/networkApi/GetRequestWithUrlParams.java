/*
 * Builds a GET URL whose query string is made from a map of parameters, on top of a Volley string
 * request whose constructor passes its arguments straight through.
 */
package networkApi;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GetRequestWithUrlParams extends StringRequest {
    private Map<String, String> mParams;

    public GetRequestWithUrlParams(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * Values are UTF-8 form-encoded, but keys are appended as given. Null values are left out, so
     * {a: "x y", b: null} gives base?a=x+y. Parameter order follows the HashMap's iteration order,
     * not insertion order.
     */
    public static String getUrlWithParams(String urlBase, HashMap<String, String> params) {
        StringBuilder urlPart = new StringBuilder();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value != null) {
                try {
                    String encodedValue = URLEncoder.encode(String.valueOf(value), "UTF-8");
                    if (urlPart.length() > 0) {
                        urlPart.append("&");
                    }
                    urlPart.append(key).append("=").append(encodedValue);
                } catch (UnsupportedEncodingException e) {
                    // skip this parameter
                }
            }
        }

        // The "?" is added even when no parameter was written, so an empty map yields the base
        // followed by "?".
        return urlBase + "?" + urlPart.toString();
    }
}
