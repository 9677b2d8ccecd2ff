/*
 * Sends the user's choice on an opportunity to the server and reports the result through
 * OpportunitySendListener. Both send methods post the same JSON body, with ue_id and am_status,
 * where am_status is the status string from OpportunitiesStatusEnum. sendOpportunity goes through
 * the project's ServerRequest helper. volleySendOpportunity builds the URL itself, adds the saved
 * token, queues a Volley request and can show a progress dialog while it waits. A single eager
 * instance is shared through getInstance.
 */
package opportunities;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import networkApi.VolleySingleton;

import networkUtils.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

import utils.PreferenceUtils;

public class OpportunitiesController {

    private static final OpportunitiesController INSTANCE = new OpportunitiesController();

    private OpportunitiesController(){}

    public static OpportunitiesController getInstance(){
        return INSTANCE;
    }

    /**
     * Success needs a non-null reply whose success field is true; a null reply, or any other
     * success value, calls failed with a message.
     */
    public void sendOpportunity(Context context,String ueId, OpportunitiesStatusEnum status, OpportunitySendListener listener) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("ue_id", ueId);
            jsonBody.put("am_status",status.getStatus());
        } catch (JSONException error) {
            Log.d("OpportunitiesController", "sendOpportunity: Faild to create the json object");
            error.printStackTrace();
            listener.failed("Faild to send your option to server!");
        }


        ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_saveModelOpportunitySelection,
                context, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject json) {
                if (json == null){
                    listener.failed("No response from server!");
                    Log.d("OpportunitiesController", "onRequestCompleted: No response from server .sendOpportunity");
                } else {
                    // optBoolean yields false when the key is missing or is not a boolean, so such
                    // replies take the failed branch.
                    Boolean isSuccess = json.optBoolean("success");
                    if (isSuccess != null && isSuccess) {
                        listener.success();
                        Log.d("OpportunitiesController", "onRequestCompleted: Succes  .sendOpportunity(...).new ServerRequestHandler() {...}");
                    } else {
                        listener.failed("Faild to save your option!");
                        Log.d("OpportunitiesController", "sendOpportunity: Succes = false");
                    }
                }
            }

            @Override
            public void onRequestTimeout() {

            }
        });

        request.setmRawData(jsonBody);
        request.post(false);
    }

    public void volleySendOpportunity(Context context,String ueId, OpportunitiesStatusEnum status, final OpportunitySendListener listener, final ProgressDialog progressDialog) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("ue_id", ueId);
            jsonBody.put("am_status",status.getStatus());
        } catch (JSONException error) {
            error.printStackTrace();
        }

        // An empty token is used when none has been saved.
        String token = PreferenceUtils.getPreferenceValue(context,"pref_token","");
        String requestAPIname = ServerRequest.mApiURL +ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_saveModelOpportunitySelection);
        // The URL is the API base, then the request name, then the token as a query parameter:
        // with base B, name N and token t it reads BN?token=t.
        String address = String.format(requestAPIname+"?token=%1$s",token);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, address, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed on both the response path and the error path, so it does
                // not stay up once Volley answers.
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
                if (response == null){
                    listener.failed("No response from server!");
                } else {
                    Boolean isSuccess = response.optBoolean("success");
                    if (isSuccess != null) {
                        if (isSuccess) {
                            listener.success();
                        } else {
                            listener.failed("Failed to save your option!");
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Any network or HTTP error reports the same failure message; the VolleyError itself
            // is not passed on.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                listener.failed("Failed to save your option!");
            }
        });

        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Result callback for the send methods; failed carries a short, readable reason.
     */
    public interface OpportunitySendListener {
        void success();
        void failed(String errorMessage);

    }
}
