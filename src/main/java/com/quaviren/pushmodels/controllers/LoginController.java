/*
 * Signs users in, requests password resets and registers or removes the device's push token
 * against the server, posting JSON through the shared Volley queue or the ServerRequest helper.
 * getStaticInstance keeps one cached instance and rebinds its Context on every call, so callbacks
 * use whichever Context was supplied last. A successful login parses the response's data object
 * into userModel, writes several of its fields to preferences and then calls addOneSignalToken.
 * deleteLoginDataFromSharedPreferences clears the same five keys that
 * saveLoginDataToSharedPreferences writes. Each request's outcome is logged as an Answers
 * content-view event named by its URL, and login problems are shown in an alert whose button is
 * centred.
 */
package com.quaviren.pushmodels.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.gson.Gson;

import models.newmodels.events.LoginUserModel;

import networkApi.VolleySingleton;

import networkUtils.ServerRequest;
import networkUtils.ServerRequest.ServerRequestCall;

import org.json.JSONException;
import org.json.JSONObject;

import utils.PreferenceUtils;
import utils.Utils;

public class LoginController {

    /**
     * Filled only by a successful login response, so getUserModel returns null until one arrives.
     */
    private LoginUserModel userModel;
    /**
     * Created on the first getStaticInstance call and reused by later calls.
     */
    private static LoginController instance;
    /**
     * Set to "success" or "failed" by the login response handler. It is not reset when volleyLogin
     * starts, so a response that throws before assigning it leaves the previous login's value in
     * place.
     */
    private String result                             = null;
    /**
     * Set true just before the input checks in volleyLogin, and false only when the username is
     * empty.
     */
    private static boolean mStateOk;
    /**
     * Used for preferences, the request queue and alert dialogs; setmContext replaces it each time
     * getStaticInstance runs.
     */
    private Context mContext;
    private Gson gson;

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public LoginController(Context context)
    {
        mContext = context;
        gson = new Gson();
    }

    /**
     * Unlike the constructor, this reuses the cached object and swaps in the caller's Context, so
     * a long-lived instance does not keep showing dialogs on an old screen.
     */
    public static LoginController getStaticInstance(Context context)
    {
        if(instance == null)
            instance = new LoginController(context);

        instance.setmContext(context);

        return instance;
    }

    public LoginUserModel getUserModel() {
        return userModel;
    }

    public interface  LoginControllerCompletionHandler{
        void onLoginCompleted(JSONObject loginResult);
    }

    public interface ForgotPasswordRequestCompletionHandler{
        void onRequestComplete(boolean success, String feedbackMessage);
    }

    /**
     * Requires API 17 because it calls Activity.isDestroyed. The request is built first, then an
     * empty username or password is rejected with an alert, and only inputs that pass both checks
     * are queued. The completion handler is called only from the success listener, never from the
     * error listener or the input checks.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void volleyLogin(final String username, final String password, final ProgressDialog loginProgressDialog,
                            final LoginControllerCompletionHandler loginCompletionHandler){

        // Shows the progress dialog only when it belongs to an Activity that is neither finishing
        // nor destroyed, because showing a window on a dead Activity raises an exception.
        if (
                loginProgressDialog.getContext() instanceof Activity && !((Activity) loginProgressDialog.getContext()).isFinishing()
                        && !((Activity)loginProgressDialog.getContext()).isDestroyed())
        {
            loginProgressDialog.show();
        }

        // Base API URL plus the endpoint name for the login request type; the same string also
        // names the Answers events.
        final String requestUrl = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequestCall.PMServerRequestType_Login);

        JSONObject params = new JSONObject();

        // A failing put is only printed, and the request is still sent with whatever fields were
        // already added.
        try {
            params.put("username", username);
            params.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, params,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getBoolean throws JSONException when "success" is missing or not a
                            // boolean. That skips to the catch, so the dialog is not dismissed
                            // there and result keeps its earlier value.
                            if(response.getBoolean("success")) {
                                // Gson maps the "data" object, re-serialised as a string, onto
                                // LoginUserModel.
                                userModel = gson.fromJson(response.get("data").toString(), LoginUserModel.class);
                                PreferenceUtils.writePreferenceValue(mContext, "modelFirstName", userModel.getModelFirstName());
                                // Writes token, status, username, id and registration date; the
                                // "username" and "modelFirstName" keys written nearby are separate
                                // and are not cleared on logout.
                                saveLoginDataToSharedPreferences(userModel);
                                // add onesignal token to the server to start receiving push notification
                                addOneSignalToken();

                                result = "success";

                                PreferenceUtils.writePreferenceValue(mContext,"username",username);
                                // The touch flag is stored per user under the username plus
                                // "touchId", so user "demo" uses key "demotouchId". Unless the
                                // stored text already contains "touchId = true", it is set to
                                // "touchId = false": a missing value becomes false, while an
                                // enabled flag survives a new login.
                                String touchId =  PreferenceUtils.getPreferenceValue(mContext, username + "touchId", "");

                                    if(!(touchId.contains("touchId = true"))){
                                        PreferenceUtils.writePreferenceValue(mContext, username + "touchId","touchId = false");
                                    }

                                // Copies the country from the login data into the W9FormData
                                // singleton's model data.
                                W9FormData.getInstance().getModelData().setCountry(userModel.getModelCountry());

                                Answers.getInstance().logContentView(new ContentViewEvent()
                                        .putContentName(requestUrl)
                                        .putCustomAttribute("Success", "true"));
                            }
                            else{
                                result = "failed";
                                Answers.getInstance().logContentView(new ContentViewEvent()
                                        .putContentName(requestUrl)
                                        .putCustomAttribute("Success", "false\n" + response.opt("message")));
                            }

                            // Reached only when the "success" check did not throw; a failed login
                            // is dismissed here and again in the block below.
                            loginProgressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName(requestUrl)
                                    .putCustomAttribute("Success", "false\n" + e.getMessage()));
                        }

                        // A rejected login always shows the same credentials message, whatever
                        // text the server sent in "message".
                        if("failed".equals(result))
                        {
                            loginProgressDialog.dismiss();
                            showAlertDialog(mContext, "Log in", "Invalid username or password!");
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName(requestUrl)
                                    .putCustomAttribute("Success", "false\n" + result));
                        }
                        else if (response == null){
                            loginProgressDialog.dismiss();
                            showAlertDialog(mContext, "Log in", "Unable to establish connection");
                        }

                        // The handler receives the raw response for both successful and rejected
                        // logins, so callers must read "success" themselves.
                        loginCompletionHandler.onLoginCompleted(response);


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the dialog is dismissed and an alert shown, but
                // loginCompletionHandler is not called.
                loginProgressDialog.dismiss();
                String errorMessage = Utils.getErrorMessage(error);
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(requestUrl)
                        .putCustomAttribute("Success", "false\n" + errorMessage));
                showAlertDialog(mContext, "Log in", errorMessage);
            }
        });
        // These checks run after the request is built but before it is queued, so empty input
        // sends nothing to the server.
        mStateOk = true;
        if (username.length() == 0)
        {
            loginProgressDialog.dismiss();
            showAlertDialog(mContext, "Log in", "Please insert an username!");
            mStateOk = false;
            return;
        }
        if (password.length() == 0)
        {
            loginProgressDialog.dismiss();
            showAlertDialog(mContext, "Log in", "Please insert a password!");
            return;
        }



        // Queuing starts the request; the listeners above run later on the main thread.
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }


    /**********************************************************************************************
     *  Save/Delete user's login data to shared preferences
     *********************************************************************************************/
    // Save user's login data to shared preferences
    private void saveLoginDataToSharedPreferences(LoginUserModel userModel)
    {
        // These five keys are exactly the ones removed by deleteLoginDataFromSharedPreferences.
        PreferenceUtils.writePreferenceValue(mContext, "pref_token", userModel.getUserToken());
        PreferenceUtils.writePreferenceValue(mContext, "pref_user_status", userModel.getUserStatus());
        PreferenceUtils.writePreferenceValue(mContext, "pref_username", userModel.getUserName());
       PreferenceUtils.writePreferenceValue(mContext, "pref_model_id", userModel.getUserId());
        PreferenceUtils.writePreferenceValue(mContext, "pref_registration_date", userModel.getUserRegistrationDate());

    }

    /*******************************************************************************************************************
     * Delete user's login data from shared preferences
     *******************************************************************************************************************/
    public void deleteLoginDataFromSharedPreferences()
    {
        // Only the five login keys are removed; "username", "modelFirstName" and the per-user
        // touch flag stay stored.
        PreferenceUtils.deletePreference(mContext, "pref_token");
        PreferenceUtils.deletePreference(mContext, "pref_user_status");
        PreferenceUtils.deletePreference(mContext, "pref_username");
        PreferenceUtils.deletePreference(mContext, "pref_model_id");
        PreferenceUtils.deletePreference(mContext, "pref_registration_date");
    }

    /**
     * Builds a one-button alert and shows it only for a live Activity Context. Any other Context
     * type builds the dialog but never shows it.
     */
    private void showAlertDialog(Context context, String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        // Activity.isDestroyed exists only from API 17, so older devices check isFinishing alone.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            if(context instanceof Activity && !((Activity)context).isDestroyed() && !((Activity) context).isFinishing()) {
                alertDialog.show();
            }
        } else if (context instanceof Activity && !((Activity) context).isFinishing()){
            alertDialog.show();
        }

        // getButton returns null until the dialog has been shown, so the centring is skipped
        // whenever showing was suppressed. The cast assumes the button sits in a LinearLayout.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if(positiveButton != null){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            positiveButton.setLayoutParams(layoutParams);
        }
    }

    /**
     * requestMethod selects the contact field, matched case-insensitively: "E-mail" sends
     * user_email and "SMS" sends user_phone_number. Any other value sends no contact field but
     * still sends the method, lowercased, so "E-mail" becomes "e-mail". The progress dialog is
     * shown without checking the Activity state.
     */
    public void volleyForgotPassword(String requestMethod, String contactValue, String newPassword,String confirmPassword,
                                     final ProgressDialog loginProgressDialog,
                                     final ForgotPasswordRequestCompletionHandler forgotPasswordRequestCompletionHandler)
    {
        loginProgressDialog.show();

        final String requestUrl = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequestCall.PMServerRequestType_forgotPassword);

        JSONObject params = new JSONObject();

        try {
            if(requestMethod.equalsIgnoreCase("E-mail")){
                params.put("user_email", contactValue);
            }
            else if(requestMethod.equalsIgnoreCase("SMS")){
                params.put("user_phone_number", contactValue);
            }
            params.put("method", requestMethod.toLowerCase());
            params.put("new_password", newPassword);
            params.put("confirm_password", confirmPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, params,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Dismissed before parsing, so the dialog closes even when the response
                        // lacks the expected fields.
                        loginProgressDialog.dismiss();

                        try {
                            // If "success" or "message" is missing, getBoolean or getString throws
                            // before the handler runs, so the caller gets no callback and only the
                            // failure is logged.
                            forgotPasswordRequestCompletionHandler.onRequestComplete(response.getBoolean("success"), response.getString("message"));
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName(requestUrl)
                                    .putCustomAttribute("Success", response.getBoolean("success") + "\n" + response.getString("message")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName(requestUrl)
                                    .putCustomAttribute("Success", "false\n" + e.getMessage()));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(requestUrl)
                        .putCustomAttribute("Success", "false\n" + Utils.getErrorMessage(error)));
                loginProgressDialog.dismiss();
                // The handler receives Volley's own error message, while the Answers event uses
                // the text from Utils.getErrorMessage.
                forgotPasswordRequestCompletionHandler.onRequestComplete(false, error.getMessage());
            }
        });

        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Sends the push token saved under "onesignaltoken", or an empty string if none was stored, as
     * "pushNotificationToken". It runs after each successful login, and its result or timeout is
     * only logged.
     */
    public void addOneSignalToken(){

       // The request itself is addressed by its ServerRequestCall type; this URL only names the
       // Answers events.
       final String requestUrl = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequestCall.PMServerRequestType_addOneSignalToken);
        String token = PreferenceUtils.getPreferenceValue(mContext, "onesignaltoken","");
        ServerRequest request = new ServerRequest(ServerRequestCall.PMServerRequestType_addOneSignalToken, mContext, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject result) {
                Log.v("OneSignal", "result is: " + result);

                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(requestUrl)
                        .putCustomAttribute("Success", result == null ? "result is null" : result.toString()));
            }

            @Override
            public void onRequestTimeout() {

                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(requestUrl)
                        .putCustomAttribute("Success", "false - time out"));

                Log.v("OneSignal", "time out");
            }
        });

        request.addParametersToBody("pushNotificationToken", token);


        request.post(false);
    }


    /**
     * Mirrors addOneSignalToken with the same preference key and body field, but targets the
     * removal endpoint.
     */
    public void removeOneSignalToken(){

        final String requestUrl = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequestCall.PMServerRequestType_removeOneSignalToken);
        String token = PreferenceUtils.getPreferenceValue(mContext, "onesignaltoken","");
        ServerRequest request = new ServerRequest(ServerRequestCall.PMServerRequestType_removeOneSignalToken, mContext, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject result) {
                Log.v("OneSignal", "result is: " + result);

                // A null result is logged as the literal "null" so the event attribute is never
                // empty.
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(requestUrl)
                        .putCustomAttribute("Success", result == null ? "null" : result.toString()));
            }

            @Override
            public void onRequestTimeout() {
                Log.v("OneSignal", "time out");
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(requestUrl)
                        .putCustomAttribute("Success", "false - time out"));
            }
        });

        // The field name matches the one used when the token was added.
        request.addParametersToBody("pushNotificationToken", token);

        request.post(false);
    }


}
