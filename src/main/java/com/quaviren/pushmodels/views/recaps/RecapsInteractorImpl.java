/*
 * Loads event recap questions, saved answers and image URLs from the server into one mixed list.
 * Lets the user add or remove images in that list, then validates the answers and posts them with
 * local images as a multipart upload. get and volleyGet fetch and parse the same response shape
 * and hand the list to mListener; addImage and removeImage edit that list and resend it to
 * mListener. submitRecap reads the same shared recaps list, so it needs a prior successful load,
 * and reports through mSendRecapsListener. canAddImage allows adding while fewer than eight images
 * are in the list.
 */
package com.quaviren.pushmodels.views.recaps;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.EventsController;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import models.EventsModel;
import models.ImageModel;
import models.PMRecap;
import models.newmodels.events.UserEvent;

import networkApi.VolleySingleton;

import networkUtils.ServerRequest;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.PreferenceUtils;

// Interactor
public class RecapsInteractorImpl implements RecapsInteractor {

    /**
     * Receives the loaded list or a load error; addImage and removeImage also report their result
     * through it.
     */
    OnRecapsReceived mListener;
    /**
     * Receives the outcome of submitRecap, including local validation errors that never reach the
     * server.
     */
    OnRecapsSent mSendRecapsListener;
    PMRecap mImageRecap;
    /**
     * Image-type PMRecap placed after the questions to mark where the image section starts; its
     * canAddImage flag is refreshed after each load, add and remove.
     */
    private PMRecap mAddImageHeaderRecap;
    /**
     * Shared list of mixed types: question PMRecaps in server order, then the image header, then
     * one ImageModel per server image, then images added with addImage. It is null until the first
     * response arrives, and each response replaces it.
     */
    ArrayList<Object> recaps;
    private int mNumberOfImagesFromServer;
    int downloadedImageCount = 0;

    public RecapsInteractorImpl(OnRecapsReceived listener, OnRecapsSent sendRecapsListener) {
        mListener = listener;
        mSendRecapsListener = sendRecapsListener;
    }

    /**
     * Posts the recap request through ServerRequest; when userEvent is null the body carries no
     * event or model id at all.
     */
    @Override
    public void get(final Context context, final UserEvent userEvent) {
        final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_RecapEvent);
        ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_RecapEvent, context, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject response) {
                // The list is replaced before parsing, so after a failed or malformed response
                // recaps is an empty list, not the earlier one, and a later submitRecap fails its
                // picture check.
                recaps = new ArrayList<>();
                try {
                    // A missing "success" key throws JSONException and ends in the catch, which
                    // reports the generic message.
                    if (response != null && response.getBoolean("success") == true) {

                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "true"));

                        // Questions are required: a missing "data" or "questions" key throws and
                        // is reported as a generic failure.
                        JSONArray array = response.getJSONObject("data").getJSONArray("questions");
                        for (int i = 0; i < array.length(); i++) {
                            PMRecap recap = new PMRecap(array.getJSONObject(i));
                            recaps.add(recap);
                        }

                        // Answers are optional. For each question the answer array is scanned for
                        // the first entry whose ma_rq_id equals the question id, and questions
                        // with no match keep their defaults.
                        JSONArray answers = response.getJSONObject("data").optJSONArray("answers");
                        if (answers != null) {
                            for (int i = 0; i < recaps.size(); i++) {

                                PMRecap recap = (PMRecap) recaps.get(i);
                                JSONObject obj = null;

                                // Linear scan per question, so the work is questions times
                                // answers: 10 questions and 10 answers make up to 100 comparisons.
                                for (int k = 0; k < answers.length(); k++) {
                                    String tmp = answers.getJSONObject(k).getString("ma_rq_id");
                                    if (tmp.equals(recap.getID())) {
                                        obj = answers.getJSONObject(k);
                                        break;
                                    }
                                }
                                if (obj == null) {
                                    continue;
                                }
                                // Checkbox and percentage answers arrive as one ma_answer string
                                // that PMRecap turns into its own selections; every other type
                                // stores the string as its value.
                                if (recap.getType().equals(PMRecap.PMRecapType.PMRecapType_checkbox)) {
                                    recap.setSelectedValues(obj.getString("ma_answer"));
                                } else if (recap.getType().equals(PMRecap.PMRecapType.PMRecapType_percentage)) {
                                    recap.setSelectedValuesForPercentage(obj.getString("ma_answer"));
                                } else {
                                    PMRecap tmp = (PMRecap) recaps.get(i);
                                    tmp.setValue(obj.getString("ma_answer"));
                                }
                            }
                        }

                        // The header is added even when no images come back, so the image section
                        // always follows the questions.
                        mAddImageHeaderRecap = new PMRecap("", "", PMRecap.PMRecapType.PMRecapType_image);
                        recaps.add(mAddImageHeaderRecap);
                        JSONArray photos = response.getJSONObject("data").optJSONArray("images");
                        if (photos != null) {
                            mNumberOfImagesFromServer = photos.length();
                            for (int i = 0; i < photos.length(); i++) {
                                // Each relative mrd_document path is joined to the image base URL
                                // on the API host.
                                ImageModel photoUrl = new ImageModel(ServerRequest.onApiHost(ServerRequest.IMAGE_BASE_URL) + photos.getJSONObject(i).getString("mrd_document"));
                                photoUrl.setContext(context);
                                recaps.add(photoUrl);
                            }
                        }

                        // Evaluated after the server images are in the list, so they count toward
                        // the limit of eight.
                        mAddImageHeaderRecap.setCanAddImage(canAddImage());

                        mListener.onRecapsReceived(recaps);

                    } else {

                        // If "message" is missing, getString throws here before the listener is
                        // called, and the catch reports the generic message instead.
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "false - " + (response == null ? "response is null": response.getString("message"))));

                        mListener.onRecapsFailed(response == null ? context.getString(R.string.smth_went_wrong) : response.getString("message"));
                    }

                } catch (JSONException e) {
                    mListener.onRecapsFailed(context.getString(R.string.smth_went_wrong));

                    e.printStackTrace();
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "false\n" + e.getMessage()));

                }
            }

            @Override
            public void onRequestTimeout() {
                // A timeout is logged and reported through onRecapsFailed.
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "false - time out"));
                mListener.onRecapsFailed(context.getString(R.string.smth_went_wrong));


            }
        });
        // ue_id and ue_rf_id are both filled from userEvent.getId(); the model id comes from
        // stored preferences, with "" passed as the default.
        if (userEvent != null) {
            request.addParametersToBody("ue_id", userEvent.getId());
            request.addParametersToBody("ue_rf_id", userEvent.getId());
            request.addParametersToBody("model_user_id", PreferenceUtils.getPreferenceValue(context, "pref_model_id", ""));
        }
        request.post(false);
    }

    /**
     * Same fetch and parse as get, but sent directly on the shared Volley queue as a JSON body,
     * with a progress dialog shown until either listener runs. Unlike get, it takes ue_id and
     * ue_rf_id from separate EventsModel fields and logs nothing to Answers.
     */
    public void volleyGet(final Context context, EventsModel event, final ProgressDialog progressDialog) {

    if (progressDialog != null)
        progressDialog.show();
        JSONObject json = new JSONObject();
        // A JSONException while filling the body is only printed, so the request still goes out
        // with whatever keys were set.
        if (event != null) {
        try {
            json.put("ue_id", event.ue_id());
            json.put("ue_rf_id", event.ue_rf_id());
            json.put("model_user_id", PreferenceUtils.getPreferenceValue(context,"pref_model_id",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_RecapEvent);
    String token = PreferenceUtils.getPreferenceValue(context, "pref_token", "");
    // The token travels in the query string: with token "abc" the url becomes the recap endpoint
    // followed by "?token=abc".
    url = String.format(url + "?token=%1$s", token);
    JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, json,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Dismissed before parsing, so the dialog closes on both success and failure
                    // responses.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                            // Replaced before parsing, as in get.
                            recaps = new ArrayList<>();
                            try {
                                // Parsing below matches get step for step: questions, matched
                                // answers, image header, server images, then the canAddImage flag.
                                // A change to the response shape needs the same change in both
                                // places.
                                if (response != null && response.getBoolean("success") == true) {
                                    JSONArray array = response.getJSONObject("data").getJSONArray("questions");
                                    for (int i = 0; i < array.length(); i++) {
                                        PMRecap recap = new PMRecap(array.getJSONObject(i));
                                        recaps.add(recap);
                                    }

                                    JSONArray answers = response.getJSONObject("data").optJSONArray("answers");
                                    if (answers != null) {
                                        for (int i = 0; i < recaps.size(); i++) {

                                            PMRecap recap = (PMRecap) recaps.get(i);
                                            JSONObject obj = null;

                                            for (int k = 0; k < answers.length(); k++) {
                                                String tmp = answers.getJSONObject(k).getString("ma_rq_id");
                                                if (tmp.equals(recap.getID())) {
                                                    obj = answers.getJSONObject(k);
                                                    break;
                                                }
                                            }
                                            if (obj == null) {
                                                continue;
                                            }
                                            if (recap.getType().equals(PMRecap.PMRecapType.PMRecapType_checkbox)) {
                                                recap.setSelectedValues(obj.getString("ma_answer"));
                                            } else if (recap.getType().equals(PMRecap.PMRecapType.PMRecapType_percentage)) {
                                                recap.setSelectedValuesForPercentage(obj.getString("ma_answer"));
                                            } else {
                                                PMRecap tmp = (PMRecap) recaps.get(i);
                                                tmp.setValue(obj.getString("ma_answer"));
                                            }
                                        }
                                    }

                                    mAddImageHeaderRecap = new PMRecap("", "", PMRecap.PMRecapType.PMRecapType_image);
                                    recaps.add(mAddImageHeaderRecap);
                                    JSONArray photos = response.getJSONObject("data").optJSONArray("images");
                                    if (photos != null) {
                                        mNumberOfImagesFromServer = photos.length();
                                        for (int i = 0; i < photos.length(); i++) {
                                            ImageModel photoUrl = new ImageModel(ServerRequest.onApiHost(ServerRequest.IMAGE_BASE_URL) + photos.getJSONObject(i).getString("mrd_document"));
                                            photoUrl.setContext(context);
                                            recaps.add(photoUrl);
                                        }
                                    }

                                    mAddImageHeaderRecap.setCanAddImage(canAddImage());

                                    mListener.onRecapsReceived(recaps);

                                } else {
                                    // As in get, a missing "message" key throws and ends in the
                                    // generic failure.
                                    mListener.onRecapsFailed(response == null ? context.getString(R.string.smth_went_wrong) : response.getString("message"));
                                }

                            } catch (JSONException e) {
                                mListener.onRecapsFailed(context.getString(R.string.smth_went_wrong));

                                e.printStackTrace();

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The dialog is dismissed and the listener is told of the Volley
                            // error.
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            mListener.onRecapsFailed(context.getString(R.string.smth_went_wrong));
                        }
                    });
            // The request is queued asynchronously; the listeners run once Volley delivers the
            // result.
            VolleySingleton.getInstance(context).addToRequestQueue(jsObjRequest);
    }



    /**
     * Appends the image at the end of the list, after the server images, then refreshes the header
     * flag and resends the whole list. Before a response has built the list it does nothing and
     * sends no callback. The eight-image limit is not enforced here, only reported through
     * canAddImage.
     */
    @Override
    public void addImage(ImageModel recap) {
        if (recaps != null) {
            for (int i = 0; i < recaps.size(); i++) {
                if (recaps.get(i) instanceof PMRecap) {
                    PMRecap currentRecap = (PMRecap) recaps.get(i);
                    if (currentRecap.getType() == PMRecap.PMRecapType.PMRecapType_image) {
                    }
                }
            }
            recaps.add(recap);
            if (mAddImageHeaderRecap != null) {
                mAddImageHeaderRecap.setCanAddImage(canAddImage());
            }
            mListener.onRecapsReceived(recaps);
        }
    }

    /**
     * Validates every question locally and, only when all pass, builds question and answer JSON
     * plus a multipart body of local images and posts them. Validation errors go to
     * onSendRecapsFailed without contacting the server. When recaps is null, nothing is sent and
     * no callback fires.
     */
    @Override
    public void submitRecap(final Context context, final EventsModel event, final boolean shouldCheckoutOnSave) {
        final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_EventSendRecaps);
        ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_EventSendRecaps, context, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject result) {
                // A null result is reported as a connection failure.
                if (result == null) {
                    mSendRecapsListener.onSendRecapsFailed("No Internet Connextion!");
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "false - result is null"));
                } else {
                    // optBoolean yields false when "success" is absent, so such replies take the
                    // failure branch with optString's empty message.
                    Boolean success = result.optBoolean("success");
                    if (success == null)
                        mSendRecapsListener.onSendRecapsFailed("No internet Connextion!");
                    else if (success) {
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "true"));
                        // The listener hears of success before any checkout starts; the checkout
                        // then runs with a handler that ignores its callbacks.
                        mSendRecapsListener.onRecapsSent(result.optString("message"));

                        if (shouldCheckoutOnSave) {
                            EventsController eventsController = new EventsController(context);
                            eventsController.checkOut(event, new EventsController.EventsControllerCompletionHandler() {
                                @Override
                                public boolean onEventsListGenerated() {
                                    return false;
                                }

                                @Override
                                public void onCheckInComplete() {

                                }

                                @Override
                                public void onCheckOutComplete() {

                                }
                            });
                        }
                    }
                    else {
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "false\n" + result.optString("message")));
                        mSendRecapsListener.onSendRecapsFailed(result.optString("message"));
                    }
                }
            }

            @Override
            public void onRequestTimeout() {
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "false - time out"));
                mSendRecapsListener.onSendRecapsFailed(context.getString(R.string.smth_went_wrong));
            }
        });

        if (recaps != null) {
            JSONObject answerJson;
            JSONObject questionJSon;

            answerJson = new JSONObject();
            questionJSon = new JSONObject();

            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            // Image part numbering starts one past the count of all ImageModels in the list,
            // server images included: with 2 server images and 1 local image, the local upload is
            // named upload_document4.
            int imageCount = localImageCount() + 1;
            boolean canSaveAnswers = true;
            boolean atLeastOnePictureUploaded = false;

            StringBuilder saveErrorMessage = new StringBuilder();
            // Each failed question adds a tab-indented line to this message, and the whole message
            // is sent if validation fails.
            saveErrorMessage.append("Please answer to the following questions:\n ");

            // validate the answers before sending them
            for (int j = 0; j < recaps.size(); j++) {
                if (recaps.get(j) instanceof PMRecap) {
                    PMRecap recap = (PMRecap) recaps.get(j);
                    if (recap != null && recap.getType() != null) {
                        try {
                            switch (recap.getType()) {
                                // Percentage parts must add up to exactly 100. Empty parts are
                                // skipped and non-numeric parts only print a stack trace, so parts
                                // "40" and "abc" sum to 40 and fail with "sum is :40%".
                                case PMRecapType_percentage:
                                    int sum = 0;
                                    for (PMRecap pr : recap.getRecapsForPercentage()) {
                                        if (pr != null && pr.getValue() != null && ((String) pr.getValue()).length() > 0) {
                                            try {
                                                int intValue = Integer.parseInt((String) pr.getValue());
                                                sum += intValue;

                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    if (sum != 100) {
                                        saveErrorMessage.append("\t " + recap.rq_question() + " - sum is :" + sum + "%\n");
                                        canSaveAnswers = false;
                                    }
                                    break;
                                // These types fail when the value is null or its string is empty.
                                // Their values also go into answerJson here, and the second pass
                                // writes the same strings again.
                                case PMRecapType_textarea:
                                case PMRecapType_text:
                                case PMRecapType_radio:
                                case PMRecapType_select:
                                    if (recap.getValue() == null || recap.getValue().toString().length() < 1) {
                                        saveErrorMessage.append("\t " + recap.rq_question() + "\n");
                                        canSaveAnswers = false;
                                    }
                                    if (recap.getValue() != null) {
                                        answerJson.put(recap.getID(), recap.getValue().toString());
                                    }
                                    break;
                                // Other types, including checkbox, seek and the image header, pass
                                // without checks.
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (recaps.get(j) instanceof ImageModel) {
                    // Any ImageModel counts, so a server image alone satisfies the picture
                    // requirement.
                    atLeastOnePictureUploaded = true;
                }
            }

            if (atLeastOnePictureUploaded == false) {
                saveErrorMessage.append("**Pleas append at least one picture! \n");
                canSaveAnswers = false;
            }

            if (canSaveAnswers == false) {
                mSendRecapsListener.onSendRecapsFailed(saveErrorMessage.toString());
            } else {

                // Second pass, run only after validation: every PMRecap adds its question text
                // keyed by its id, and the shape of its answer depends on its type.
                for (int j = 0; j < recaps.size(); j++) {
                    if (recaps.get(j) instanceof PMRecap) {
                        PMRecap recap = (PMRecap) recaps.get(j);
                        // create JSON objects
                        try {
                            questionJSon.put(recap.getID(), recap.rq_question());

                            switch (recap.getType()) {
                                case PMRecapType_textarea:
                                case PMRecapType_text:
                                case PMRecapType_radio:
                                case PMRecapType_select:
                                case PMRecapType_seek:
                                    // Plain types send their value as a string, or "" when unset.
                                    answerJson.put(recap.getID(), recap.getValue() == null ? "" : recap.getValue().toString());
                                    break;
                                case PMRecapType_checkbox:
                                    // Checkbox selections go out as an object keyed by position:
                                    // selections A and B become {"0":"A","1":"B"}.
                                    JSONObject jCheckboxes = new JSONObject();
                                    if (recap.getSelectedValues() != null) {
                                        for (int k = 0; k < recap.getSelectedValues().size(); k++) {
                                            jCheckboxes.put(Integer.toString(k), recap.getSelectedValues().get(k).toString());
                                        }
                                    }
                                    answerJson.put(recap.getID(), jCheckboxes);
                                    break;
                                case PMRecapType_percentage:
                                    // Percentage parts go out as an object keyed by each part's
                                    // question text, with the part's value as a string or "" when
                                    // unset.
                                    JSONObject jMultiple = new JSONObject();

                                    if (recap.getRecapsForPercentage() != null) {
                                        for (PMRecap aRecap : recap.getRecapsForPercentage()) {
                                            jMultiple.put(aRecap.rq_question(), aRecap.getValue() == null ? "" : aRecap.getValue().toString());
                                        }
                                    }
                                    answerJson.put(recap.getID(), jMultiple);
                                    break;

                                default:
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (recaps.get(j) instanceof ImageModel) {
                        ImageModel feedbackRecap = (ImageModel) recaps.get(j);
                        // Only images of local type are uploaded; other ImageModels add nothing to
                        // the request.
                        if (feedbackRecap.getType() == ImageModel.ImageType.ImageType_local) {
                            try {
                                // The image is read through the content resolver from its Uri and
                                // fully decoded to a Bitmap before the stream is closed.
                                InputStream stream = context.getContentResolver().openInputStream(feedbackRecap.getUri());
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                Bitmap bi = BitmapFactory.decodeStream(stream);
                                if (stream != null) {
                                    try {
                                        stream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // An undecodable image or a missing file ends the whole submission
                                // with the generic message, and nothing is posted.
                                if (bi == null) {
                                    mSendRecapsListener.onSendRecapsFailed(context.getString(R.string.smth_went_wrong));
                                    return;
                                }
                                // Every upload is re-encoded as JPEG at quality 50 and named
                                // image.jpg, whatever its source format.
                                bi.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                                byte[] data = bos.toByteArray();
                                ByteArrayBody contentBody = new ByteArrayBody(data, "image.jpg");
                                multipartEntity.addPart("upload_document" + imageCount, contentBody);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                mSendRecapsListener.onSendRecapsFailed(context.getString(R.string.smth_went_wrong));
                                return;
                            }

                            // The counter advances once for every local image.
                            imageCount++;
                        }
                    }
                }
                // Answers and questions go as JSON objects alongside the multipart image parts;
                // here the token is sent in the body, unlike the query string used by volleyGet.
                request.addParametersToBody("answer", answerJson);
                request.addParametersToBody("question", questionJSon);
                request.addParametersToBody("token", PreferenceUtils.getPreferenceValue(context, "pref_token", ""));
                request.addParametersToBody("modelUserID", PreferenceUtils.getPreferenceValue(context, "pref_model_id", ""));
                request.addParametersToBody("ue_id", event.ue_id());
                request.setMultipartEntity(multipartEntity);

                request.post(true);
            }
        }
    }


    /**
     * Removes the image from the list by equals, refreshes the header flag and resends the list.
     * Unlike addImage it has no null guard, so it needs a successful load before it is called.
     */
    @Override
    public void removeImage(ImageModel recap) {
        recaps.remove(recap);
        mAddImageHeaderRecap.setCanAddImage(canAddImage());
        mListener.onRecapsReceived(recaps);
    }

    /**
     * Counts every ImageModel in the list, whether it came from the server or from addImage, and
     * returns 0 before any load.
     */
    private int localImageCount() {
        if (recaps == null) {
            return 0;
        }
        int localCount = 0;
        for (Object object : recaps) {
            if (object instanceof ImageModel) {
                localCount += 1;
            }
        }
        return localCount;
    }

    /**
     * Adding is allowed while fewer than eight ImageModels are in the list: with 7 it returns
     * true, with 8 false.
     */
    @Override
    public boolean canAddImage() {
        return localImageCount() < 8;
    }

    public interface SubmitRecapListener {
        void onRecapSubmitted(JSONObject jsonObject);
    }
}
