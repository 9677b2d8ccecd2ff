/*
 * Singleton that fetches a W9 form definition from the server once and caches it, and posts the
 * model's W9 details and user-agreement choice back. getW9Form answers from the cache after the
 * first good response; only a response containing "data" is cached, so failed loads are retried on
 * the next call. saveDocument sends the fields held in modelData, which callers fill through
 * getModelData or setModelData beforehand. Each request records its URL and outcome as an Answers
 * content-view event and reports back through IW9FormHandler or ISaveUserAgreement.
 */
package com.quaviren.pushmodels.controllers;

import android.content.Context;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quaviren.pushmodels.models.FormData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import models.UserAgreementData;

import networkUtils.ServerRequest;

import org.json.JSONObject;

public class W9FormData {

    /**
     * Shared instance created lazily by getInstance.
     */
    private static W9FormData instance;
    private Gson gson;
    /**
     * Cached parsed form; it stays null until a response with "data" arrives and nothing in this
     * class clears it.
     */
    private FormData w9Form;

    /**
     * The model's entered details read by saveDocument; it starts as an empty UserAgreementData.
     */
    private UserAgreementData modelData;


    private W9FormData()
    {
        gson = new GsonBuilder().create();
        modelData = new UserAgreementData();
    }

    public static W9FormData getInstance()
    {
        if(instance == null)
            instance = new W9FormData();
        return instance;
    }

    public UserAgreementData getModelData() {
        return modelData;
    }

    public void setModelData(UserAgreementData modelData) {
        this.modelData = modelData;
    }

    /**
     * completion may be null, in which case the form is still fetched and cached. The url string
     * serves only as the analytics content name; the request itself is chosen by its request type.
     */
    public void getW9Form(Context context, final IW9FormHandler completion)
    {

        if(w9Form != null)
        {
            if(completion != null)
            {
                completion.onSuccess(w9Form);
            }
        }
        else
        {
            final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_getW9Form2);
            ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_getW9Form2, context, new ServerRequest.ServerRequestHandler() {
                @Override
                public void onRequestCompleted(JSONObject jsonObject) {
                    if(jsonObject.has("data"))
                    {
                        // The whole response object, not only its "data" value, is deserialized
                        // into FormData.
                        w9Form = gson.fromJson(jsonObject.toString(),FormData.class);
                        if(completion != null)
                        {
                            completion.onSuccess(w9Form);
                        }
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "true"));
                    }
                    else
                    {
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "false\n" + jsonObject.toString()));
                        if(completion != null)
                        {
                            completion.onFailed("No data received");
                        }
                    }
                }

                @Override
                public void onRequestTimeout() {
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "false - time out"));
                    if(completion != null)
                    {
                        completion.onFailed("No data received");
                    }

                }
            });
            request.get(false);
        }
    }

    /**
     * Success is decided by the response's "success" flag, which optBoolean treats as false when
     * absent; "message" is passed on, or an empty string when missing. Unlike getW9Form,
     * completion is called without a null check here.
     */
    public void saveDocument(Context context, final ISaveUserAgreement completion)
        {
        final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_saveW9Form);
        ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_saveW9Form, context, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject jsonObject) {
                if(jsonObject.optBoolean("success"))
                {
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "true"));
                    completion.onRequestReceived(true,jsonObject.optString("message"));
                }
                else
                {
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "false\n" + jsonObject.toString()));
                    completion.onRequestReceived(false,jsonObject.optString("message"));
                }
            }

            @Override
            public void onRequestTimeout() {
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "false - time out"));
                completion.onRequestReceived(false,"Failed to save the user agreement. Please check the internet connection and try again!");

            }
            });
        request.addParametersToBody("model_fname", modelData.getFirstName());
        request.addParametersToBody("model_lname", modelData.getLastName());
        request.addParametersToBody("model_address", modelData.getStreetAddress());
        request.addParametersToBody("model_state", modelData.getState());
        request.addParametersToBody("model_city2", modelData.getCity());
        request.addParametersToBody("model_zipcode", modelData.getZip());
        request.addParametersToBody("model_social_number", modelData.getSsn());
        // The second-certification choice is sent as 1 or 0, not as a boolean.
        request.addParametersToBody("model_certification_option2", modelData.isSecondCertification()?1:0);

        // A non-empty company name marks the filer as a company (model_individual 0) and adds the
        // company name and number. A null or empty name marks an individual (1) and sends no
        // company fields.
        if(modelData.getCompany() != null && !modelData.getCompany().isEmpty()) {
            request.addParametersToBody("model_individual", 0);
            request.addParametersToBody("model_company_name",modelData.getCompany());
            request.addParametersToBody("model_company_number", modelData.getCompanyPhoneNo());
        } else {
            request.addParametersToBody("model_individual", 1);
        }
        request.post(true);
    }
    /**
     * Any completed response is reported as true with an empty message, whatever it contains; the
     * timeout path also passes true, and only its message is non-empty.
     */
    public void saveUserAgreement(Context context, boolean isAgreed, final ISaveUserAgreement completion)
    {
        final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_saveUserAgreement);
        ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_saveUserAgreement, context, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject jsonObject) {

                completion.onRequestReceived(true, "");
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "true"));
            }

            @Override
            public void onRequestTimeout() {
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "false - time out"));
                completion.onRequestReceived(true,"Failed to save the user agreement. Please check the internet connection and try again!");
            }
        });


        // Agreeing sends 1 plus the current time, formatted in the device's default time zone on a
        // 24-hour clock with US-locale digits. Declining sends 0 and no time.
        if(isAgreed)
        {
            request.addParametersToBody("model_agreement", 1);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date now = new Date();

            request.addParametersToBody("model_agreement_date", formatter.format(now));
        }
        else
        {
            request.addParametersToBody("model_agreement", 0);
        }
        request.post(true);
    }

    /**
     * Callback for getW9Form: onSuccess receives the cached or freshly parsed form; onFailed
     * receives "No data received" when the response lacks "data" or the request times out.
     */
    public interface IW9FormHandler
    {
        void onSuccess(FormData pRequestReceived);
        void onFailed(String pFailReason);
    }
    /**
     * In saveDocument the boolean carries the save outcome; saveUserAgreement passes true on both
     * of its paths.
     */
    public interface ISaveUserAgreement
    {
        void onRequestReceived(boolean isAgreed, String pFailReason);
    }

}
