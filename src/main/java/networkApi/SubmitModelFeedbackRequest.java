package networkApi;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * POSTs the model's feedback as a JSON body (message, and ue_id when an event was chosen) and
 * hands the JSON reply to the listener. A reply that is not JSON reaches the error listener.
 */
public class SubmitModelFeedbackRequest extends JsonObjectRequest {

    public SubmitModelFeedbackRequest(String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, body, listener, errorListener);
    }
}
