/*
 * Fetches the list of model opportunities from the server into a list held by a singleton, and
 * posts the user's choice for one opportunity back to the server. getOpportunitiesFromServer
 * replaces mOpportunities with the parsed response and then notifies an optional
 * IOportunityReceived listener, after which getmOpportunities hands out the stored list.
 * sendOpportunity builds a JSON body from the item id and status and reports the outcome through
 * an OpportunitySendListener. Each request outcome is also logged as an Answers content view,
 * named by the request URL and carrying a Success attribute.
 */
package opportunities.controller;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import models.opportunity.ActionItemModel;
import models.opportunity.OpportunityModel;

import networkUtils.ServerRequest;

import opportunities.OpportunitiesController;
import opportunities.OpportunitiesStatusEnum;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DialogUtils;

/**
 * A class which is taking care of all opportunites flow
 */
public class OpportunityController {

    /**
     * Null until a fetch parses or getmOpportunities is first called; a fetch assigns a new list
     * object, so references taken earlier keep the old contents.
     */
    private ArrayList<OpportunityModel> mOpportunities;
    private static OpportunityController ourInstance = new OpportunityController();

    public static OpportunityController getInstance() {
        return ourInstance;
    }

    /**
     * Creates an empty list on first use, so callers get an empty list rather than null before any
     * fetch has filled it.
     */
    public ArrayList<OpportunityModel> getmOpportunities()
    {
        if(mOpportunities==null)
            mOpportunities = new ArrayList<>();
        return mOpportunities;
    }

    /**
     * Method which retreive the opportunities from the server
     */
    public void getOpportunitiesFromServer(final Context context, final IOportunityReceived oportunityReceivedListener)
    {
        final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_ModelOpportunities);
        ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_ModelOpportunities, context, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject result) {
                // A null result shows an offline dialog through context and, unlike the parse and
                // timeout paths, does not call the listener.
                if(result==null)
                {
                    DialogUtils.showDialog("Opportunities", "The Internet connection appears to be offline.", context);
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "false - result is null"));
                }
                else
                {
                    Gson gson = new GsonBuilder().create();

                    Type listType = new TypeToken<List<OpportunityModel>>(){}.getType();

                    try {
                        // Reads data.model_opportunities from the response and lets Gson map each
                        // element to OpportunityModel; if either key is missing, the JSONException
                        // leaves the previous list in place.
                        mOpportunities = gson.fromJson(result.getJSONObject("data").getJSONArray("model_opportunities").toString(), listType);

                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "true"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "false\n" + e.getMessage()));
                    } finally {
                        // The finally block notifies the listener whether parsing succeeded or
                        // failed with a JSONException.
                        if (oportunityReceivedListener != null)
                            oportunityReceivedListener.onOportunitiesReceived();
                    }
                }
            }

            @Override
            public void onRequestTimeout() {
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "false - time out"));
                if (oportunityReceivedListener != null)
                    oportunityReceivedListener.onOportunitiesReceived();
            }
        });

        // Issues the GET; the outcome reaches the handler above through onRequestCompleted or
        // onRequestTimeout.
        request.get(false);
    }

    /**
     * Each path through the response handler ends in one listener call: success only when the
     * server reports success, failed for a null result, a false flag or a timeout.
     */
    public void sendOpportunity(Context context, String uEId, OpportunitiesStatusEnum opportunityStatus, final OpportunitiesController.OpportunitySendListener listener)
    {
        final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_saveModelOpportunitySelection);
        JSONObject json = new JSONObject();
        try {
            // The body sent is {"ue_id": uEId, "am_status": the enum's status value}.
            json.put("ue_id", uEId );
            json.put("am_status", opportunityStatus.getStatus());
        } catch (JSONException e) {
            Log.d("OpportunitiesController", "sendOpportunity: Failed to create the json object");
            e.printStackTrace();
            listener.failed("Failed to send your option to server!");
        }

        ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_saveModelOpportunitySelection, context, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject result) {
                if(result==null)
                {
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "false - result is null"));
                    listener.failed("No response from server!");
                }
                else {
                    // optBoolean gives false when the key is missing or not a boolean, so a body
                    // without a success flag counts as a failure, and the whole response is
                    // logged.
                    Boolean success = result.optBoolean("success");
                    if(success == null || !success) {
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "false\n" + result));
                        listener.failed("Failed to save your option!");
                        Log.d("OpportunitiesController", "sendOpportunity: Success = false");
                    } else {
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "true"));
                        listener.success();
                    }
                }
            }

            @Override
            public void onRequestTimeout() {
                // A timeout is logged and reported to listener as a failure.
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "false - time out"));
                listener.failed("No response from server!");
            }
        });

        // The JSON body is attached as raw data before posting.
        request.setmRawData(json);
        request.post(false);
    }

    private class MyDeserializer implements JsonDeserializer<ActionItemModel>
    {

        @Override
        public ActionItemModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return null;
        }
    }

    /**
     * Called once a fetch has finished, either after the response was parsed or after a timeout;
     * it carries no data, and the fetched list is available through getmOpportunities.
     */
    public interface IOportunityReceived
    {
        public void onOportunitiesReceived();
    }
}
