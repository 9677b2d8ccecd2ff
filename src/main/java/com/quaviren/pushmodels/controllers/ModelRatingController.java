/*
 * Keeps the rating details for one model in a single shared instance: IDs, feedback, a
 * booking-agent rating, a Push-agency rating, the sharing platforms and a positive-rating label.
 * Screens fill the fields through the setters, saveModelRatingsAndFeedback posts them, and
 * getRatingsData reads them back from the server into the same fields. getCustomLabels stores
 * positiveRating and passes two label names on to NewEventsController. getPlatforms hands the
 * fetched platform list only to its callback, so canShareOnPlatforms sees just what setPlatforms
 * stored. Each network call reports through IPlatforms or ISaveModelRating and logs an Answers
 * content-view event named by the request URL with its outcome.
 */
package com.quaviren.pushmodels.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quaviren.pushmodels.controllers.new_controllers.NewEventsController;
import com.quaviren.pushmodels.models.Platform;

import java.util.ArrayList;

import networkApi.VolleySingleton;

import networkUtils.ServerRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.PreferenceUtils;
import utils.Utils;

public class ModelRatingController {

    public static final String MODEL_FIRST_NAME = "modelFirstName";
    /**
     * Created on the first getInstance call and reused afterwards, so every field survives from
     * one screen to the next until it is overwritten or resetController runs.
     */
    private static ModelRatingController instance;
    private String modelId;
    private String ueId;
    private String modelFeedback;
    /**
     * Sent to the server unscaled, and read back from it as a whole number by getRatingsData.
     */
    private float bookingAgentRating;
    /**
     * Held on the scale the app shows, which is half the server's scale;
     * saveModelRatingsAndFeedback doubles it and getRatingsData halves it.
     */
    private float pushAgencyRating;
    /**
     * Only stored and returned here; none of the network methods reads or sets it.
     */
    private boolean isRatingRequired;
    /**
     * Filled from the first entry of the custom-labels response by getCustomLabels.
     */
    private String positiveRating;

    /**
     * Starts empty rather than null; setPlatforms swaps in the caller's list reference, which
     * canShareOnPlatforms then reads.
     */
    private ArrayList<Platform> platforms = new ArrayList<>();

    private ModelRatingController() {
    }

    public static ModelRatingController getInstance() {
        if (instance == null) {
            instance = new ModelRatingController();
        }
        return instance;
    }

    public float getBookingAgentRating() {
        return bookingAgentRating;
    }

    public void setBookingAgentRating(float bookingAgentRating) {
        this.bookingAgentRating = bookingAgentRating;
    }

    public float getPushAgencyRating() {
        return pushAgencyRating;
    }

    public void setPushAgencyRating(float pushAgencyRating) {
        this.pushAgencyRating = pushAgencyRating;
    }

    public String getModelFeedback() {
        return modelFeedback;
    }

    public void setModelFeedback(String modelFeedback) {
        this.modelFeedback = modelFeedback;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getUeId() {
        return ueId;
    }

    public void setUeId(String ueId) {
        this.ueId = ueId;
    }

    public ArrayList<Platform> getPlatforms() {
        return platforms;
    }

    public void setPlatforms(ArrayList<Platform> platforms) {
        this.platforms = platforms;
    }

    public boolean isRatingRequired() {
        return isRatingRequired;
    }

    public void setRatingRequired(boolean isRatingRequired) {
        this.isRatingRequired = isRatingRequired;
    }

    public String getPositiveRating() {
        return positiveRating;
    }

    public void setPositiveRating(String positiveRating) {
        this.positiveRating = positiveRating;
    }

    /**
     * Clears only the feedback and both ratings; the IDs, platform list, isRatingRequired and
     * positiveRating carry over to the next rating.
     */
    public void resetController() {
        setBookingAgentRating(0F);
        setModelFeedback(null);
        setPushAgencyRating(0F);
    }

    /**
     * Below API 11 it uses the older android.text clipboard, otherwise a plain-text ClipData
     * labelled "Copied text"; the version check is why the NewApi lint warning is suppressed. Any
     * exception, such as a null service or a failed cast, gives false instead of propagating.
     */
    @SuppressLint("NewApi")
    public boolean copyToClipboard(Context context, String text) {
        try {
            if (Build.VERSION.SDK_INT < 11) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied text", text);
                clipboard.setPrimaryClip(clip);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows a blocking progress dialog, sends a Volley GET with the stored token, and turns each
     * entry of the response's "data" array into a Platform passed to the callback; the list is not
     * kept in the platforms field.
     */
    public void getPlatforms(Context context, final IPlatforms completion) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        // Same address as url but without the token query; this is the name logged to Answers, so
        // the token never appears in the events.
        final String url1 = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_getOnlinePlatforms);
        String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_getOnlinePlatforms);
        // The token is appended as it is stored; with no stored token the query ends as "?token=".
        url = url + "?token=" + PreferenceUtils.getPreferenceValue(context, "pref_token", "");
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before parsing so the dialog closes whichever way the response turns
                // out.
                if (progressDialog != null)
                    progressDialog.dismiss();
                ArrayList<Platform> platforms = new ArrayList<>();
                if (response != null) {
                    try {
                        // A missing "data" key or a missing field in any entry throws
                        // JSONException, and the callback then gets false along with the platforms
                        // parsed up to that point, e.g. two of three if the third has no "logo".
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            Platform platform = new Platform();
                            platform.setName(array.getJSONObject(i).getString("name"));
                            // Only the text "yes", in any letter case, enables a platform; any
                            // other value leaves it disabled.
                            if (array.getJSONObject(i).getString("enabled").equalsIgnoreCase("yes"))
                                platform.setEnabled(true);
                            else
                                platform.setEnabled(false);
                            // The server sends a relative logo path, which is joined to the host
                            // for uploaded files to make a full address.
                            platform.setLogo(ServerRequest.onApiHost(ServerRequest.UPLOADED_FILES_URL) + array.getJSONObject(i).getString("logo"));
                            platform.setUrl(array.getJSONObject(i).getString("feedback_url"));
                            platforms.add(platform);
                        }
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url1)
                                .putCustomAttribute("Success", "true"));      // track server request with answers
                        completion.onPlatformsReceived(true, platforms);
                    } catch (JSONException e) {
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url1)
                                .putCustomAttribute("Success", "false\n" + e.getMessage()));      // track server request with answers
                        completion.onPlatformsReceived(false, platforms);
                        e.printStackTrace();
                    }
                } else {
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url1)
                            .putCustomAttribute("Success", "false - result is null"));      // track server request with answers
                    completion.onPlatformsReceived(false, platforms);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url1)
                        .putCustomAttribute("Success", "false\n" + Utils.getErrorMessage(error)));      // track server request with answers

                // On a network error the callback always gets an empty list, and here the dialog
                // is dismissed after the callback rather than before.
                completion.onPlatformsReceived(false, new ArrayList<Platform>());
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(objectRequest);

    }


    /**
     * Posts the fields currently held, so the setters must be called first; the outcome comes
     * later through the callback.
     */
    public void saveModelRatingsAndFeedback(Context context, @NonNull final ISaveModelRating completion) {

        final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_saveModelRating);

        ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_saveModelRating, context, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject result) {

                if (result != null) {

                    try {
                        // Both "success" and "message" must be present; if either is missing the
                        // callback gets false with "Error. ". The server's own flag and message
                        // are forwarded as they are.
                        boolean success = result.getBoolean("success");
                        String message = result.getString("message");
                        completion.onRatingSent(success, message);

                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", success + "\n" + message));      // track server request with answers
                    } catch (JSONException e) {
                        e.printStackTrace();

                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "false\n" + e.getMessage()));      // track server request with answers

                        completion.onRatingSent(false, "Error. ");
                    }

                } else {

                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "false - result is null"));      // track server request with answers

                    // A null result is reported to the user as a connection problem, with the same
                    // message the timeout path uses.
                    completion.onRatingSent(false, "Could not send to server. Please check your internet connection and try again.");

                }
            }

            @Override
            public void onRequestTimeout() {

                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "false - time out"));      // track server request with answers

                completion.onRatingSent(false, "Could not send to server. Please check your internet connection and try again.");
            }
        });

        request.addParametersToBody("model_id", getModelId());
        request.addParametersToBody("ue_id", getUeId());
        request.addParametersToBody("feedback", getModelFeedback());
        request.addParametersToBody("booking_agent_rating", getBookingAgentRating());
        // Doubled for the server's scale, e.g. 3.5 stars is sent as 7.0; getRatingsData divides by
        // two to get back to 3.5.
        request.addParametersToBody("push_agency_rating", getPushAgencyRating() * 2);

        request.post(true);

    }

    /**
     * Fetches label texts and reports through ISaveModelRating, so "success" here means the labels
     * were stored, not that a rating was sent.
     */
    public void getCustomLabels(final Context context, final ISaveModelRating completion) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_getCustomLabels);

        ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_getCustomLabels, context, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject result) {

                // The dialog is dismissed only while the context is an Activity that is not
                // finishing, and on API 17 and up also not destroyed, since isDestroyed exists
                // only from that level. For a context that is not an Activity, completion leaves
                // the dialog showing, whereas the timeout path dismisses it without these checks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (context instanceof Activity) {
                        if (!((Activity) context).isDestroyed() && !((Activity) context).isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                } else {
                    if (context instanceof Activity) {
                        if (!((Activity) context).isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                }

                // A response without "data" counts as a failure, and the whole result is logged to
                // show what came back.
                if (result != null && result.has("data")) {
                    try {
                        // Only the first entry of "data" is read, and an empty array throws. The
                        // three values are stored in order, so if "eventDetailsReceipts" is
                        // missing, positiveRating and the photos name have already been updated
                        // when failure is reported.
                        positiveRating = result.getJSONArray("data").getJSONObject(0).getString("positiveRating");
                        NewEventsController.getInstance(context).setPhotosName(result.getJSONArray("data").getJSONObject(0).getString("eventDetailsPhotos"));
                        NewEventsController.getInstance(context).setReceiptsName(result.getJSONArray("data").getJSONObject(0).getString("eventDetailsReceipts"));
                        completion.onRatingSent(true, "Success");
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "true"));      // track server request with answers

                    } catch (JSONException e) {

                        e.printStackTrace();
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "false\n" + e.getMessage()));      // track server request with answers
                        completion.onRatingSent(false, "Failed");

                    }

                } else {

                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "false\n" + ((result == null) ? "result is null" : result.toString())));      // track server request with answers
                    completion.onRatingSent(false, "Failed");

                }
            }

            @Override
            public void onRequestTimeout() {

                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "false - time out"));      // track server request with answers
                progressDialog.dismiss();
                completion.onRatingSent(false, "Failed");
            }
        });

        request.get(false);
    }

    /**
     * True only when the stored list holds at least one enabled platform; an empty list gives
     * false.
     */
    public boolean canShareOnPlatforms() {

        if (platforms.size() == 0) {
            return false;
        } else {

            int i = 0;
            for (Platform platform : platforms) {
                if (platform.isEnabled())
                    i++;
            }

            return i > 0;
        }
    }

    /**
     * Loads an existing rating and overwrites modelFeedback, bookingAgentRating and
     * pushAgencyRating with it; the callback's message says whether that worked.
     */
    public void getRatingsData(final Context context, final String modelId, final ISaveModelRating completion) {

        final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_getModelFeedback);

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        ServerRequest serverRequest = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_getModelFeedback, context, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject result) {

                // Dismissed first, without the Activity-state checks that getCustomLabels makes.
                progressDialog.dismiss();
                if (result == null) {
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "false - result is null"));      // track server request with answers
                    completion.onRatingSent(false, "Rating couldn't be received!");
                    return;
                }
                try {
                    // Fields are set one after another, so if a later key is missing, the feedback
                    // already set stays while failure is reported.
                    modelFeedback = result.getString("message");
                    // Read as an int, so a fractional booking-agent rating from the server comes
                    // back truncated, e.g. 3.5 becomes 3.
                    bookingAgentRating = result.getInt("ratingForBookingAgent");
                    // Halves the doubled server scale sent by saveModelRatingsAndFeedback. The
                    // division is done in float so a half star is kept.
                    pushAgencyRating = result.getInt("ratingForPushAgency") / 2F;
                    completion.onRatingSent(true, "Rating successfully received!");
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "true"));      // track server request with answers
                } catch (JSONException e) {
                    e.printStackTrace();
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "false\n" + e.getMessage()));      // track server request with answers
                    completion.onRatingSent(false, "Rating couldn't be received!");
                }
            }

            @Override
            public void onRequestTimeout() {

                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "false - time out"));      // track server request with answers
                progressDialog.dismiss();

                completion.onRatingSent(false, "Rating couldn't be received!");

            }
        });

        // The modelId argument goes out as the ue_id URL parameter; the modelId and ueId fields
        // are neither read nor changed.
        serverRequest.addParametersToUrl("ue_id", modelId);
        serverRequest.get(false);

    }

    /**
     * success is true only when every entry parsed; on failure the list may hold part of the
     * entries or none.
     */
    public interface IPlatforms {
        void onPlatformsReceived(boolean success, ArrayList<Platform> platforms);
    }

    /**
     * Shared by the save, label and rating-fetch calls; message is text meant for the user, or the
     * server's own message when saving.
     */
    public interface ISaveModelRating {
        void onRatingSent(boolean success, String message);
    }


}
