/*
 * Holds the state of a multi-screen model sign-up in one shared instance and sends it to the
 * server. Screens store chosen spinner positions, multi-select positions and three models
 * (personal info, stats and interests, privacy policy) through getters and setters. The network
 * methods then read those models to build requests. Most server calls come in two forms: one
 * through ServerRequest with a handler, and one through the shared Volley queue with an optional
 * ProgressDialog that is shown before queueing and dismissed in both the response and error
 * listeners. Required sign-up lookup data is fetched once and cached. The cities calls store their
 * results into that cached model, so it must be loaded before cities are requested, and then they
 * notify the registered cities listener. clear() resets the selections between sign-ups and leaves
 * the cached lookup data in place.
 */
package com.quaviren.pushmodels.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import callbacks.OnRequiredSignupInformationReceived;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quaviren.pushmodels.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import json.RequiredSignupInformationJsonObjectReader;
import json.SignupProfileItemJsonObjectReader;

import models.signup.PersonalInformationModel;
import models.signup.PrivacyPolicyModel;
import models.signup.ProfileItemModel;
import models.signup.RequiredSignupInformationModel;
import models.signup.StatsInterestsModel;

import networkApi.SignupModelRequest;
import networkApi.VolleySingleton;

import networkUtils.ServerRequest;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DialogUtils;
import utils.Utils;

/**
 * Implements the required-information callback so the ServerRequest path can hand its parsed
 * result back through onRequiredSignupInformationReceivedSuccess, which stores it in the cache
 * field.
 */
public class SignupController implements OnRequiredSignupInformationReceived {

    /**
     * Replaced on every getStaticInstance call. Dialogs, toasts and requests therefore use the
     * Context passed most recently, and callbacks that run later read this field when they run,
     * not the value it had when the request started.
     */
    private Context context;
    /**
     * Lookup data from the server. It stays null until a fetch succeeds, and both fetch methods
     * skip the network while it is non-null. The cities methods write their lists into it, so they
     * need it to be loaded first.
     */
    private RequiredSignupInformationModel requiredSignupInformationModel;
    /**
     * The single shared instance created by getStaticInstance. It lives as long as the class stays
     * loaded, so sign-up selections survive moving between screens.
     */
    private static SignupController signupStaticInstance;

    /**
     * Called at the end of a completed cities response, whether that response succeeded or not. It
     * is not called on a timeout, on a Volley error, or when the ServerRequest result is null.
     */
    private IGetCitiesResponse citiesRequestListener;

    private PersonalInformationModel personalInfo;
    private StatsInterestsModel statsInterestsModel;
    private PrivacyPolicyModel privacyPolicyModel;
    /**
     * Work cities the user picked. It is null until first set and becomes an empty list after
     * clear(). signupModel joins their keys and treats null the same as an empty list.
     */
    private ArrayList<ProfileItemModel> selectedWorkCities;

    /**
     * Spinner positions for single-choice fields. -1 means nothing has been chosen yet, while the
     * two notification positions start at 0. clear() puts every one of these back to the same
     * starting values.
     */
    private int selectedGenderPosition = -1,
            selectedWaistSizePosition = -1,
            selectedHeightPosition = -1,
            selectedEyeColorPosition = -1,
            selectedHairColorPosition = -1,
            selectedPrimaryLanguagePosition = -1,
            selectedSecondLanguagePosition = -1,
            selectedThirdLanguagePosition = -1,
            selectedShoeSizePosition = -1,
            selectedBusinessAptitudePosition = -1,
            selectedSalesAptitudePosition = -1,
            selectedSpeakingCapabilitiesPosition = -1,
            selectedSmokePosition = -1,
            selectedCountryPosition = -1,
            selectedStatePosition = -1,
            selectedNearestCityPosition = -1,
            selectedBustSizePosition = -1,
            selectedHipSizePosition = -1,
            selectedDressSizePosition = -1,
            selectedBustCupPosition = -1,
            selectedSuitSizePosition = -1,
            selectedNeckSizePosition = -1,
            selectedChestSizePosition = -1,
            selectedMinimumHourlyRatePosition = -1,
            selectedMinimumFlatRatePosition = -1,
            selectedHowHearAboutUsPosition = -1,
            selectedRecruiterNamePosition = -1,
            selectedEmailNotificationPosition = 0,
            selectedSMSNotificationPosition = 0;

    /**
     * Positions of the items chosen in the multi-select lists. They are changed by value through
     * the add/remove methods below or replaced wholesale by the setters.
     */
    private List<Integer> selectedInterestsPositions,
            selectedLooksPositions,
            selectedEthnicitiesPositions;

    /**
     * Private so instances come only from getStaticInstance. The instance starts with empty stats
     * and privacy models and empty multi-select lists, while personalInfo, selectedWorkCities and
     * the required-info cache stay null until something sets them.
     */
    private SignupController(Context context){
        this.context = context;
        statsInterestsModel = new StatsInterestsModel();
        privacyPolicyModel = new PrivacyPolicyModel();
        if (selectedInterestsPositions == null)
            selectedInterestsPositions = new ArrayList<>();
        if (selectedLooksPositions == null)
            selectedLooksPositions = new ArrayList<>();
        if (selectedEthnicitiesPositions == null)
            selectedEthnicitiesPositions = new ArrayList<>();
    }

    /**
     * Creates the instance on the first call and reuses it afterwards. The context is swapped in
     * on every call, so callers pass the Activity that later dialogs must attach to.
     */
    public static SignupController getStaticInstance(Context context) {
        if (signupStaticInstance == null) {
            signupStaticInstance = new SignupController(context);
        }
        signupStaticInstance.context = context;
        return signupStaticInstance;
    }

    /**
     * Resets the existing instance in place rather than discarding it, and does nothing when no
     * instance exists yet. The cached required-info model, the cities listener and the privacy
     * policy model are left as they are, so a later sign-up reuses the lookup data without
     * fetching it again.
     */
    public static void clear(){

        if (signupStaticInstance != null){
            signupStaticInstance.setSelectedCountryPosition(-1);
            signupStaticInstance.setSelectedStatePosition(-1);
            signupStaticInstance.setSelectedNearestCityPosition(-1);
            signupStaticInstance.setSelectedBusinessAptitudePosition(-1);
            signupStaticInstance.setSelectedBustCupPosition(-1);
            signupStaticInstance.setSelectedBustSizePosition(-1);
            signupStaticInstance.setSelectedChestSizePosition(-1);
            signupStaticInstance.setSelectedCountryPosition(-1);
            signupStaticInstance.setSelectedDressSizePosition(-1);
            signupStaticInstance.setSelectedEyeColorPosition(-1);
            signupStaticInstance.setSelectedGenderPosition(-1);
            signupStaticInstance.setSelectedHairColorPosition(-1);
            signupStaticInstance.setSelectedHeightPosition(-1);
            signupStaticInstance.setSelectedHipSizePosition(-1);
            signupStaticInstance.setSelectedHowHearAboutUsPosition(-1);
            signupStaticInstance.setSelectedMinimumFlatRatePosition(-1);
            signupStaticInstance.setSelectedMinimumHourlyRatePosition(-1);
            signupStaticInstance.setSelectedNearestCityPosition(-1);
            signupStaticInstance.setSelectedNeckSizePosition(-1);
            signupStaticInstance.setSelectedEmailNotificationPosition(0);
            signupStaticInstance.setSelectedSMSNotificationPosition(0);
            signupStaticInstance.setSelectedPrimaryLanguagePosition(-1);
            signupStaticInstance.setSelectedRecruiterNamePosition(-1);
            signupStaticInstance.setSelectedSalesAptitudePosition(-1);
            signupStaticInstance.setSelectedSecondLanguagePosition(-1);
            signupStaticInstance.setSelectedShoeSizePosition(-1);
            signupStaticInstance.setSelectedSmokePosition(-1);
            signupStaticInstance.setSelectedSpeakingCapabilitiesPosition(-1);
            signupStaticInstance.setSelectedStatePosition(-1);
            signupStaticInstance.setSelectedSuitSizePosition(-1);
            signupStaticInstance.setSelectedThirdLanguagePosition(-1);
            signupStaticInstance.setSelectedWaistSizePosition(-1);

            // Fresh lists are assigned instead of clearing the old ones. A list a caller obtained
            // earlier from a getter keeps its old contents and is no longer linked to the
            // controller.
            signupStaticInstance.setSelectedWorkCities(new ArrayList<>());

            signupStaticInstance.setSelectedInterestsPositions(new ArrayList<>());
            signupStaticInstance.setSelectedLooksPositions(new ArrayList<>());
            signupStaticInstance.setSelectedEthnicitiesPositions(new ArrayList<>());

            // personalInfo is replaced with a new empty model only when one was already set. When
            // it is null it stays null.
            if (signupStaticInstance.getPersonalInfo() != null)
                signupStaticInstance.setPersonalInfo(new PersonalInformationModel());

            // The stats model is reset field by field: the day, month and year go to -1, the
            // weight goes to 0 and the gender is cleared. Any other stats fields keep their
            // values.
            if (signupStaticInstance.getStatsInterestsModel() != null){
                signupStaticInstance.getStatsInterestsModel().setDay(-1);
                signupStaticInstance.getStatsInterestsModel().setMonth(-1);
                signupStaticInstance.getStatsInterestsModel().setYear(-1);
                signupStaticInstance.getStatsInterestsModel().setWeight(0);
                signupStaticInstance.getStatsInterestsModel().setGenderModel(null);
            }
        }
    }

    /**
     * May return null until a screen sets it. signupModel reads this model first, so a null here
     * ends that call in its NullPointerException catch.
     */
    public PersonalInformationModel getPersonalInfo() {
        return personalInfo;
    }

    public void setPersonalInfo(PersonalInformationModel personalInfo) {
        this.personalInfo = personalInfo;
    }

    public StatsInterestsModel getStatsInterestsModel() {
        return statsInterestsModel;
    }

    public void setStatsInterestsModel(StatsInterestsModel statsInterestsModel) {
        this.statsInterestsModel = statsInterestsModel;
    }

    public PrivacyPolicyModel getPrivacyPolicyModel() {
        return privacyPolicyModel;
    }

    public void setPrivacyPolicyModel(PrivacyPolicyModel privacyPolicyModel) {
        this.privacyPolicyModel = privacyPolicyModel;
    }

    /**
     * Null until one of the required-info fetches succeeds.
     */
    public RequiredSignupInformationModel getRequiredSignupInformationModel() {
        return requiredSignupInformationModel;
    }

    public int getSelectedGenderPosition() {
        return selectedGenderPosition;
    }

    public void setSelectedGenderPosition(int selectedGenderPosition) {
        this.selectedGenderPosition = selectedGenderPosition;
    }

    public int getSelectedWaistSizePosition() {
        return selectedWaistSizePosition;
    }

    public void setSelectedWaistSizePosition(int selectedWaistSizePosition) {
        this.selectedWaistSizePosition = selectedWaistSizePosition;
    }

    public int getSelectedHeightPosition() {
        return selectedHeightPosition;
    }

    public void setSelectedHeightPosition(int selectedHeightPosition) {
        this.selectedHeightPosition = selectedHeightPosition;
    }

    public int getSelectedEyeColorPosition() {
        return selectedEyeColorPosition;
    }

    public void setSelectedEyeColorPosition(int selectedEyeColorPosition) {
        this.selectedEyeColorPosition = selectedEyeColorPosition;
    }

    public int getSelectedHairColorPosition() {
        return selectedHairColorPosition;
    }

    public void setSelectedHairColorPosition(int selectedHairColorPosition) {
        this.selectedHairColorPosition = selectedHairColorPosition;
    }

    public int getSelectedPrimaryLanguagePosition() {
        return selectedPrimaryLanguagePosition;
    }

    public void setSelectedPrimaryLanguagePosition(int selectedPrimaryLanguagePosition) {
        this.selectedPrimaryLanguagePosition = selectedPrimaryLanguagePosition;
    }

    public int getSelectedSecondLanguagePosition() {
        return selectedSecondLanguagePosition;
    }

    public void setSelectedSecondLanguagePosition(int selectedSecondLanguagePosition) {
        this.selectedSecondLanguagePosition = selectedSecondLanguagePosition;
    }

    public int getSelectedThirdLanguagePosition() {
        return selectedThirdLanguagePosition;
    }

    public void setSelectedThirdLanguagePosition(int selectedThirdLanguagePosition) {
        this.selectedThirdLanguagePosition = selectedThirdLanguagePosition;
    }

    public int getSelectedShoeSizePosition() {
        return selectedShoeSizePosition;
    }

    public void setSelectedShoeSizePosition(int selectedShoeSizePosition) {
        this.selectedShoeSizePosition = selectedShoeSizePosition;
    }

    public int getSelectedBusinessAptitudePosition() {
        return selectedBusinessAptitudePosition;
    }

    public void setSelectedBusinessAptitudePosition(int selectedBusinessAptitudePosition) {
        this.selectedBusinessAptitudePosition = selectedBusinessAptitudePosition;
    }

    public int getSelectedSalesAptitudePosition() {
        return selectedSalesAptitudePosition;
    }

    public void setSelectedSalesAptitudePosition(int selectedSalesAptitudePosition) {
        this.selectedSalesAptitudePosition = selectedSalesAptitudePosition;
    }

    public int getSelectedSpeakingCapabilitiesPosition() {
        return selectedSpeakingCapabilitiesPosition;
    }

    public void setSelectedSpeakingCapabilitiesPosition(int selectedSpeakingCapabilitiesPosition) {
        this.selectedSpeakingCapabilitiesPosition = selectedSpeakingCapabilitiesPosition;
    }

    public int getSelectedSmokePosition() {
        return selectedSmokePosition;
    }

    public void setSelectedSmokePosition(int selectedSmokePosition) {
        this.selectedSmokePosition = selectedSmokePosition;
    }

    public int getSelectedMinimumHourlyRatePosition() {
        return selectedMinimumHourlyRatePosition;
    }

    public void setSelectedMinimumHourlyRatePosition(int selectedMinimumHourlyRatePosition) {
        this.selectedMinimumHourlyRatePosition = selectedMinimumHourlyRatePosition;
    }

    public int getSelectedMinimumFlatRatePosition() {
        return selectedMinimumFlatRatePosition;
    }

    public void setSelectedMinimumFlatRatePosition(int selectedMinimumFlatRatePosition) {
        this.selectedMinimumFlatRatePosition = selectedMinimumFlatRatePosition;
    }

    public int getSelectedCountryPosition() {
        return selectedCountryPosition;
    }

    public void setSelectedCountryPosition(int selectedCountryPosition) {
        this.selectedCountryPosition = selectedCountryPosition;
    }

    public int getSelectedStatePosition() {
        return selectedStatePosition;
    }

    public void setSelectedStatePosition(int selectedStatePosition) {
        this.selectedStatePosition = selectedStatePosition;
    }

    public int getSelectedNearestCityPosition() {
        return selectedNearestCityPosition;
    }

    public void setSelectedNearestCityPosition(int selectedNearestCityPosition) {
        this.selectedNearestCityPosition = selectedNearestCityPosition;
    }

    public int getSelectedBustSizePosition() {
        return selectedBustSizePosition;
    }

    public void setSelectedBustSizePosition(int selectedBustSizePosition) {
        this.selectedBustSizePosition = selectedBustSizePosition;
    }

    public int getSelectedHipSizePosition() {
        return selectedHipSizePosition;
    }

    public void setSelectedHipSizePosition(int selectedHipSizePosition) {
        this.selectedHipSizePosition = selectedHipSizePosition;
    }

    public int getSelectedDressSizePosition() {
        return selectedDressSizePosition;
    }

    public void setSelectedDressSizePosition(int selectedDressSizePosition) {
        this.selectedDressSizePosition = selectedDressSizePosition;
    }

    public int getSelectedBustCupPosition() {
        return selectedBustCupPosition;
    }

    public void setSelectedBustCupPosition(int selectedBustCupPosition) {
        this.selectedBustCupPosition = selectedBustCupPosition;
    }

    public int getSelectedSuitSizePosition() {
        return selectedSuitSizePosition;
    }

    public void setSelectedSuitSizePosition(int selectedSuitSizePosition) {
        this.selectedSuitSizePosition = selectedSuitSizePosition;
    }

    public int getSelectedNeckSizePosition() {
        return selectedNeckSizePosition;
    }

    public void setSelectedNeckSizePosition(int selectedNeckSizePosition) {
        this.selectedNeckSizePosition = selectedNeckSizePosition;
    }

    public int getSelectedChestSizePosition() {
        return selectedChestSizePosition;
    }

    public int getSelectedHowHearAboutUsPosition() {
        return selectedHowHearAboutUsPosition;
    }

    public void setSelectedHowHearAboutUsPosition(int selectedHowHearAboutUsPosition) {
        this.selectedHowHearAboutUsPosition = selectedHowHearAboutUsPosition;
    }

    public int getSelectedRecruiterNamePosition() {
        return selectedRecruiterNamePosition;
    }

    public void setSelectedRecruiterNamePosition(int selectedRecruiterNamePosition) {
        this.selectedRecruiterNamePosition = selectedRecruiterNamePosition;
    }

    public void setSelectedChestSizePosition(int selectedChestSizePosition) {
        this.selectedChestSizePosition = selectedChestSizePosition;
    }

    public int getSelectedEmailNotificationPosition() {
        return selectedEmailNotificationPosition;
    }

    public void setSelectedEmailNotificationPosition(int selectedEmailNotificationPosition) {
        this.selectedEmailNotificationPosition = selectedEmailNotificationPosition;
    }

    /**
     * Appends with no duplicate check, so adding the same position twice stores it twice and needs
     * two removes.
     */
    public void addSelectedInterestPosition(int position){
        selectedInterestsPositions.add(position);
    }

    /**
     * Wrapping the int in an Integer selects List.remove(Object), which removes by value, instead
     * of remove(int), which removes by index. For example, with [5, 2], removing position 2 gives
     * [5], whereas remove(2) as an index would throw. Only the first matching entry is removed,
     * and a missing value changes nothing.
     */
    public void removeSelectedInterestPosition(int position){
        selectedInterestsPositions.remove(new Integer(position));
    }

    public void addSelectedLookPosition(int position){
        selectedLooksPositions.add(position);
    }

    /**
     * Removes by value, not by index, for the same reason as removeSelectedInterestPosition. Only
     * the first match is removed.
     */
    public void removeSelectedLookPosition(int position){
        selectedLooksPositions.remove(new Integer(position));
    }

    public void addSelectedEthnicityPosition(int position){
        selectedEthnicitiesPositions.add(position);
    }

    /**
     * Removes by value through the Integer overload, and only the first occurrence.
     */
    public void removeSelectedEthnicityPosition(int position){
        selectedEthnicitiesPositions.remove(new Integer(position));
    }

    /**
     * Returns the live list, so a caller's changes show up in the controller until clear() swaps
     * in a new list.
     */
    public List<Integer> getSelectedInterestsPositions(){
        return selectedInterestsPositions;
    }

    public List<Integer> getSelectedLooksPositions(){
        return selectedLooksPositions;
    }

    public List<Integer> getSelectedEthnicitiesPositions(){
        return selectedEthnicitiesPositions;
    }

    public void setSelectedInterestsPositions(List<Integer> selectedInterestsPositions){
        this.selectedInterestsPositions = selectedInterestsPositions;
    }

    public void setSelectedLooksPositions(List<Integer> selectedLooksPositions){
        this.selectedLooksPositions = selectedLooksPositions;
    }

    public void setSelectedEthnicitiesPositions(List<Integer> selectedEthnicitiesPositions){
        this.selectedEthnicitiesPositions = selectedEthnicitiesPositions;
    }

    /**
     * Fetches the lookup data through ServerRequest, and only when nothing is cached. A "success"
     * of true parses "data" and passes it to onRequiredSignupInformationReceivedSuccess, which
     * caches it. Any other success value stores and logs nothing. A null result shows the offline
     * dialog, and a timeout is only logged.
     */
    public void getRequiredSignupInformation() {

        // Used only as the content name in the analytics events logged by the handler below.
        final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_getRequiredSignUpInformation) ;

        if (requiredSignupInformationModel == null) {
            ServerRequest signupRequest = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_getRequiredSignUpInformation, context, new ServerRequest.ServerRequestHandler() {

                @Override
                public void onRequestCompleted(JSONObject result) {

                    // A null result is treated as no connection: the failure is logged, a dialog
                    // is shown, and parsing is skipped.
                    if (result == null) {
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "false - result is null"));
                        DialogUtils.showDialog( "Sign Up", "The Internet connection appears to be offline.", context);
                        return;
                    }

                    RequiredSignupInformationJsonObjectReader reader = new RequiredSignupInformationJsonObjectReader();

                    if (result != null) {
                        //Check reply contains success tag
                        try {
                            // getString throws JSONException when "success" is missing. That lands
                            // in the catch below, which logs the exception message.
                            String success = result.getString("success");

                            // Compared case-insensitively, so "TRUE" also counts as success.
                            if (success.equalsIgnoreCase("true")) {
                                Answers.getInstance().logContentView(new ContentViewEvent()
                                        .putContentName(url)
                                        .putCustomAttribute("Success", "true"));
                                // A missing or non-object "data" also throws JSONException and is
                                // logged instead of cached.
                                RequiredSignupInformationModel requiredSignupInformation = reader.readJsonObject(result.getJSONObject("data"));
                                onRequiredSignupInformationReceivedSuccess(requiredSignupInformation);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName(url)
                                    .putCustomAttribute("Success", "false\n" + e.getMessage()));
                        }
                    }
                }

                @Override
                public void onRequestTimeout() {
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "false - time out"));
                }
            });

            // Issues the GET, and results come back through the handler above. Because the cache
            // is filled only in the handler, two calls made before the first reply both send a
            // request.
            signupRequest.get(true);
        }
    }

    /**
     * Volley version of the lookup fetch. It returns at once, without showing the dialog, when the
     * data is already cached.
     */
    public  void volleyGetRequiredSignupInformation(final ProgressDialog  progressDialog){
        if (requiredSignupInformationModel != null)
            return;

        // The dialog is shown before queueing. Both the response and error listeners dismiss it,
        // so it closes however the request ends.
        if (progressDialog != null)
            progressDialog.show();

        final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_getRequiredSignUpInformation);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Request.Method.GET, url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject result) {

                // Created before any checks and used only in the success branch.
                RequiredSignupInformationJsonObjectReader reader = new RequiredSignupInformationJsonObjectReader();

                // Dismissed before parsing so the dialog closes even when parsing throws.
                if (progressDialog != null)
                    progressDialog.dismiss();

                if (result != null) {
                    //Check reply contains success tag
                    try {
                        String success = result.getString("success");

                        // "true" parses and caches the data. "false" logs the server's "message",
                        // which optString turns into an empty string when absent. Any other value
                        // falls through both branches and leaves nothing logged or cached.
                        if (success.equalsIgnoreCase("true")) {
                            RequiredSignupInformationModel requiredSignupInformation = reader.readJsonObject(result.getJSONObject("data"));
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success","true"));
                            // Assigned directly here rather than through
                            // onRequiredSignupInformationReceivedSuccess; both paths end with the
                            // same field set.
                            requiredSignupInformationModel = requiredSignupInformation;
                        } else if (success.equalsIgnoreCase("false")) {
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName(url)
                                    .putCustomAttribute("Success", "false\n" + result.optString("message")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "false\n" + e.getMessage()));
                    }
                }else{
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "false - result is null"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Logs the failure with the text Utils.getErrorMessage builds from the Volley
                // error. Nothing is cached, so a later call tries again.
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "false\n" + Utils.getErrorMessage(error)));

                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });

        // Queued on the shared Volley queue, and the listeners above run when the reply or error
        // arrives.
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds and posts the sign-up from personalInfo, statsInterestsModel, privacyPolicyModel,
     * selectedWorkCities and up to three photos. A NullPointerException anywhere while reading
     * these values skips post() and shows a toast instead. On a successful reply a dialog explains
     * that approval is pending and finishes the Activity when its button is tapped.
     */
    public void signupModel() {

        final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_signUpModel);

        ServerRequest signupRequest = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_signUpModel, context, new ServerRequest.ServerRequestHandler() {

            @Override
            public void onRequestCompleted(JSONObject result) {
                Log.d("signup","ok");

                // A null result is treated as no connection, logged, and answered with the offline
                // dialog.
                if (result == null) {
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "false - result is null"));
                    DialogUtils.showDialog( "Sign Up", "The Internet connection appears to be offline.", context);

                    return;
                }

                if (result != null) {
                    //Check reply contains success tag
                    try {
                        // A missing "success" throws JSONException and is logged by the catch
                        // below without any dialog.
                        String success = result.getString("success");

                        if (success.equalsIgnoreCase("true")) {
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName(url)
                                    .putCustomAttribute("Success", "true"));

                            // The success text comes from a string resource, so it follows the
                            // app's localisation rather than the server reply.
                            String message = context.getResources().getString(R.string.pending_approval_description);

                            AlertDialog alertDialog = new AlertDialog.Builder(context)
                                    .setTitle("Signup successful")
                                    .setMessage(message)
                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The screen is closed only when the stored context is
                                            // an Activity. With any other Context the dialog just
                                            // closes.
                                            if (context instanceof Activity){
                                                ((Activity) context).finish();
                                            }
                                        }
                                    })
                                    .create();

                            // Touching outside the dialog does not close it.
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();

                        } else if (success.equalsIgnoreCase("false")) {

                            // On this path the failure text is read from data.message. The Volley
                            // path reads "message" from the top level instead.
                            JSONObject data = result.optJSONObject("data");
                            String message = data.optString("message");

                            AlertDialog alertDialog = new AlertDialog.Builder(context)
                                    .setTitle("Signup failed")
                                    .setMessage(message)
                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();

                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();

                            // The server's message is logged alongside the failure flag, so the
                            // analytics entry shows the server's reason.
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName(url)
                                    .putCustomAttribute("Success", "false\n" + message));
                            return;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "false\n" + e.getMessage()));
                    }
                }
            }

            @Override
            public void onRequestTimeout() {
                // A timeout is logged and reported with its own dialog. No retry is made.
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "false - time out"));

                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle("Signup failed")
                        .setMessage("The request has timed out")
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
        //Add all the parameters to the request

        try {
            // Every personalInfo read below throws when personalInfo is null, so a sign-up started
            // before personal info is set ends in the toast at the bottom.
            signupRequest.addParametersToBody("user_name", personalInfo.getUserName());
            signupRequest.addParametersToBody("user_password", personalInfo.getPassword());
            signupRequest.addParametersToBody("model_fname", personalInfo.getFirstName());
            signupRequest.addParametersToBody("model_lname", personalInfo.getLastName());
            signupRequest.addParametersToBody("model_email", personalInfo.getEmailId());
            signupRequest.addParametersToBody("model_site_url", personalInfo.getPersonalPage());
            signupRequest.addParametersToBody("model_address", personalInfo.getAddress());
            signupRequest.addParametersToBody("model_apartment_number", personalInfo.getApartmentNumber());
            // Country, state and nearest city send the key of the chosen item. model_city2 carries
            // the free-text current city, while model_city carries the nearest-city key.
            signupRequest.addParametersToBody("model_country", personalInfo.getCountryModel().getKey());
            signupRequest.addParametersToBody("model_state", personalInfo.getStateModel().getKey());
            signupRequest.addParametersToBody("model_city2", personalInfo.getCurrentCity());
            signupRequest.addParametersToBody("model_city", personalInfo.getNearestCityModel().getKey());
            signupRequest.addParametersToBody("model_zipcode", personalInfo.getZipCode());
            signupRequest.addParametersToBody("model_phone", personalInfo.getPhone());
            signupRequest.addParametersToBody("model_mobile", personalInfo.getMobile());
            signupRequest.addParametersToBody("model_fax", personalInfo.getFax());
            signupRequest.addParametersToBody("model_birth_date", statsInterestsModel.getDateString());
            // The gender model is required: if it is unset, this line throws and the whole request
            // falls back to the toast.
            signupRequest.addParametersToBody("model_gender", statsInterestsModel.getGenderModel().getKey());

            // The gender key picks the measurement set, compared without regard to case. "male"
            // adds the suit, neck and chest ids, "female" adds the bust size, hip, dress and bust
            // cup ids, and any other key adds neither. Integer.valueOf sends each key as a number,
            // for example a key of "12" becomes 12.
            if (statsInterestsModel.getGenderModel().getKey().equalsIgnoreCase("male")) {
                signupRequest.addParametersToBody("model_suit_size_id", Integer.valueOf(statsInterestsModel.getSuitSizeModel().getKey()));
                signupRequest.addParametersToBody("model_neck_size_id", Integer.valueOf(statsInterestsModel.getNeckSizeModel().getKey()));
                signupRequest.addParametersToBody("model_chest_id", Integer.valueOf(statsInterestsModel.getChestSizeModel().getKey()));
            } else if (statsInterestsModel.getGenderModel().getKey().equalsIgnoreCase("female")) {
                signupRequest.addParametersToBody("model_bust_size_id", Integer.valueOf(statsInterestsModel.getBustSizeModel().getKey()));
                signupRequest.addParametersToBody("model_hip_size", Integer.valueOf(statsInterestsModel.getHipSizeModel().getKey()));
                signupRequest.addParametersToBody("model_dress_size_id", Integer.valueOf(statsInterestsModel.getDressSizeModel().getKey()));
                signupRequest.addParametersToBody("model_bust_cup_id", Integer.valueOf(statsInterestsModel.getBustCupModel().getKey()));
            }
            // These measurements are sent for every gender and must all be set.
            signupRequest.addParametersToBody("model_waist_id", Integer.valueOf(statsInterestsModel.getWaistModel().getKey()));
            signupRequest.addParametersToBody("model_height", Integer.valueOf(statsInterestsModel.getHeightModel().getKey()));
            signupRequest.addParametersToBody("model_weight", statsInterestsModel.getWeight());
            signupRequest.addParametersToBody("model_eye_color", Integer.valueOf(statsInterestsModel.getEyeColorModel().getKey()));
            signupRequest.addParametersToBody("model_hair_color_id", Integer.valueOf(statsInterestsModel.getHairColorModel().getKey()));
            signupRequest.addParametersToBody("model_primary_language", statsInterestsModel.getPrimaryLanguageModel().getKey());
            // The second and third languages are optional and are left out of the body when unset,
            // while the primary language is required.
            if (statsInterestsModel.getSecondLanguageModel() != null)
                signupRequest.addParametersToBody("model_second_language", statsInterestsModel.getSecondLanguageModel().getKey());
            if (statsInterestsModel.getThirdLanguageModel() != null)
                signupRequest.addParametersToBody("model_third_language", statsInterestsModel.getThirdLanguageModel().getKey());
            // The shoe size key is sent as an integer under this parameter name.
            signupRequest.addParametersToBody("model_show_size", Integer.valueOf(statsInterestsModel.getShoeSizeModel().getKey()));

            // These lists come from the stats model itself, not from the selected positions this
            // controller tracks.
            List<ProfileItemModel> interests = statsInterestsModel.getInterestsList();
            List<ProfileItemModel> looks = statsInterestsModel.getLooksList();
            List<ProfileItemModel> ethnicities = statsInterestsModel.getEthnicitiesList();

            // Each list is joined into comma-separated keys with no trailing comma. For example,
            // keys 3, 7 and 9 give "3,7,9", one key gives just that key, and an empty list gives
            // "".
            String interestsValue = "";
            String looksValue = "";
            String ethnicitiesValue = "";
            for (int i = 0; i < interests.size(); i++) {
                ProfileItemModel interest = interests.get(i);
                if (i < interests.size() - 1) {
                    interestsValue += interest.getKey() + ",";
                } else {
                    interestsValue += interest.getKey();
                }
            }
            for (int i = 0; i < looks.size(); i++) {
                ProfileItemModel look = looks.get(i);
                if (i < looks.size() - 1) {
                    looksValue += look.getKey() + ",";
                } else {
                    looksValue += look.getKey();
                }
            }
            for (int i = 0; i < ethnicities.size(); i++) {
                ProfileItemModel ethnicity = ethnicities.get(i);
                if (i < ethnicities.size() - 1) {
                    ethnicitiesValue += ethnicity.getKey() + ",";
                } else {
                    ethnicitiesValue += ethnicity.getKey();
                }
            }
            signupRequest.addParametersToBody("model_intrest_ar", interestsValue);
            signupRequest.addParametersToBody("model_looks_as_ar", looksValue);
            signupRequest.addParametersToBody("model_ethnicity_ar", ethnicitiesValue);

            signupRequest.addParametersToBody("model_business_aptitude", statsInterestsModel.getBusinessAptitudeModel().getKey());
            signupRequest.addParametersToBody("model_sales_aptitude", statsInterestsModel.getSalesAptitudeModel().getKey());
            signupRequest.addParametersToBody("model_speaking_capability", statsInterestsModel.getSpeakingCapabilitiesModel().getKey());
            // The smoking answer is lower-cased before sending, for example "Yes" becomes "yes".
            signupRequest.addParametersToBody("model_smoking", statsInterestsModel.getSmoke().toLowerCase());
            // Both rate keys are converted to integers, so the rate models must be set with
            // numeric keys.
            signupRequest.addParametersToBody("model_min_hourly_rate", Integer.valueOf(privacyPolicyModel.getMinimumHourlyRateModel().getKey()));
            signupRequest.addParametersToBody("model_min_flat_rate", Integer.valueOf(privacyPolicyModel.getMinimumFlatRateModel().getKey()));
            // The email and SMS choices are passed exactly as the privacy model returns them.
            signupRequest.addParametersToBody("model_receive_mail", privacyPolicyModel.getActivityEmailNotification());
            signupRequest.addParametersToBody("model_receive_sms", privacyPolicyModel.getActivitySMSNotification());
            signupRequest.addParametersToBody("user_comes_from", privacyPolicyModel.getHowHearAboutUsModel().getKey());
            // The recruiter id is added only when the how-did-you-hear key equals exactly
            // "Recruiting Agent". This check is case-sensitive, unlike the gender check above.
            if (privacyPolicyModel.getHowHearAboutUsModel().getKey().equals("Recruiting Agent"))
                signupRequest.addParametersToBody("model_recruiter_agent_user_id", privacyPolicyModel.getRecruiterNameModel().getKey());

            // Work cities use the same comma join. A null list leaves the value as "", so "city"
            // is always sent.
            String workingCitiesString = "";
            if (selectedWorkCities != null){
                for (int i = 0; i < selectedWorkCities.size(); i++) {
                    ProfileItemModel workCity = selectedWorkCities.get(i);
                    if (i < selectedWorkCities.size() - 1) {
                        workingCitiesString += workCity.getKey() + ",";
                    } else {
                        workingCitiesString += workCity.getKey();
                    }
                }
            }

            signupRequest.addParametersToBody("city", workingCitiesString);
            // Collects the photo parts. It is attached to the request only after all the images
            // have been read.
            MultipartEntity multipartEntity = new MultipartEntity();

            // Unlike the mid and body shots, the headshot path is used without an emptiness check.
            // A null path makes the File constructor throw NullPointerException and ends in the
            // toast. A file that cannot be opened only prints the stack trace, and the request is
            // sent without this part.
            InputStream headShotInputStream = null;
            try {
                headShotInputStream = context.getContentResolver().openInputStream(Uri.fromFile(new File(personalInfo.getHeadShotUri())));
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The image is decoded and re-encoded as JPEG at quality 100, so every upload is
                // JPEG whatever the source format was. If decodeStream cannot decode the data it
                // returns null, and the compress call then throws into the NullPointerException
                // catch.
                BitmapFactory.decodeStream(headShotInputStream).compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] data = byteArrayOutputStream.toByteArray();
                // Every part uses the same file name, so the server tells the parts apart by field
                // name.
                ByteArrayBody byteBody = new ByteArrayBody(data, "image.jpg");
                multipartEntity.addPart("model_headshot_img", byteBody);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Runs in finally, so the stream is closed whether reading succeeded or threw.
                ImageController.closeQuietly(headShotInputStream);
            }

            // The mid shot is optional and is added only when its path is non-null and non-empty.
            if (personalInfo.getMidShotUri() != null && !personalInfo.getMidShotUri().isEmpty()) {
                InputStream inputStream = null;
                try {
                    inputStream = context.getContentResolver().openInputStream(Uri.fromFile(new File(personalInfo.getMidShotUri())));
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    BitmapFactory.decodeStream(inputStream).compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byte[] data = byteArrayOutputStream.toByteArray();
                    ByteArrayBody byteBody = new ByteArrayBody(data, "image.jpg");
                    multipartEntity.addPart("model_midshot_img", byteBody);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    ImageController.closeQuietly(inputStream);
                }
            }

            // The body shot follows the same optional rule and is sent under the full-body field
            // name.
            if (personalInfo.getBodyShotUri() != null && !personalInfo.getBodyShotUri().isEmpty()) {
                InputStream inputStream = null;
                try {
                    inputStream = context.getContentResolver().openInputStream(Uri.fromFile(new File(personalInfo.getBodyShotUri())));
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    BitmapFactory.decodeStream(inputStream).compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byte[] data = byteArrayOutputStream.toByteArray();
                    ByteArrayBody byteBody = new ByteArrayBody(data, "image.jpg");
                    multipartEntity.addPart("model_fullbody_img", byteBody);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    ImageController.closeQuietly(inputStream);
                }
            }

            // The entity must be attached before post(), which sends the request with the body
            // parameters added above.
            signupRequest.setMultipartEntity(multipartEntity);
            signupRequest.post(true);
        }catch (NullPointerException e){
            e.printStackTrace();
            Toast.makeText(context, "Something went wrong.Please fill all your data and try again", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Volley version of the sign-up. This method adds no fields itself: it gives
     * SignupModelRequest the context, the URL and a SignupListener, and handles only the reply.
     * The progress dialog is shown first and closed in both listeners.
     */
    public void volleySignupModel(final ProgressDialog  progressDialog){

        if (progressDialog != null)
            progressDialog.show();

        final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_signUpModel);

        SignupModelRequest stringRequest = new SignupModelRequest(context, Request.Method.POST, url, new SignupListener() {
            @Override
            public void onSignupResponseReceived(Object response) {

                if (progressDialog != null)
                    progressDialog.dismiss();

                // Only JSONObject responses are handled. A null response or any other type just
                // closes the dialog with no message.
                if (response != null) {
                    if (response instanceof JSONObject) {

                        JSONObject result = (JSONObject) response;

                        // optString returns "" for a missing key, so a reply without "success"
                        // matches neither branch and shows nothing.
                        String success = result.optString("success");
                        // On this path the failure text is read from the top-level "message".
                        String message = result.optString("message");

                        if (success.equalsIgnoreCase("true")) {

                            Log.d("signup","success");
                            String dialogMessage = context.getResources().getString(R.string.pending_approval_description);

                            AlertDialog alertDialog = new AlertDialog.Builder(context)
                                    .setTitle("Signup successful")
                                    .setMessage(dialogMessage)
                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The Activity is finished only when the context is an
                                            // Activity, the same as on the ServerRequest path.
                                            if (context instanceof Activity){
                                                ((Activity) context).finish();
                                            }
                                        }
                                    })
                                    .create();

                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();

                        }else if (success.equalsIgnoreCase("false")){
                            Log.d("signup","failed");

                            AlertDialog alertDialog = new AlertDialog.Builder(context)
                                    .setTitle("Signup failed")
                                    .setMessage(message)
                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();

                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error closes the dialog and shows the same generic toast that
                // signupModel shows for missing data.
                Log.d("error","error");

                if (progressDialog != null)
                    progressDialog.dismiss();
                Toast.makeText(context, "Something went wrong.Please fill all your data and try again", Toast.LENGTH_SHORT).show();

            }
        });

        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }


    /**
     * Callback SignupModelRequest uses to pass its parsed reply. The reply is typed as Object and
     * handled above only when it is a JSONObject.
     */
    public interface SignupListener {
        void onSignupResponseReceived(Object response);
    }


    /**
     * Asks the server for the cities of a state and stores the returned list in the cached
     * required-info model under that state's key. That cache must already be loaded. Afterwards
     * the cities listener is notified so the screen can read the new list.
     */
    public void getCitiesForState(ProfileItemModel state){

        final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_getCitiesForSignupState);

        ServerRequest citiesRequest = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_getCitiesForSignupState, context, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject result) {
                Log.d("cities","ok");

                // A null result shows the offline dialog and returns before the listener is
                // called.
                if (result == null) {
                    DialogUtils.showDialog( "Sign Up", "The Internet connection appears to be offline.", context);
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "false - result is null"));
                    return;
                }

                try {
                    // getBoolean accepts either a JSON boolean or the string "true" in any case. A
                    // missing "success" throws into the catch below.
                    if (result != null && result.getBoolean("success")) {

                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "true"));
                        SignupProfileItemJsonObjectReader reader = new SignupProfileItemJsonObjectReader();
                        List<ProfileItemModel> citiesList = reader.readJsonObject(result.getJSONObject("data"));
                        // Filed under the state's key, so a later lookup with the same key finds
                        // this list, and fetching the same state again replaces it.
                        requiredSignupInformationModel.setCitiesList(state.getKey(), citiesList);
                    }
                } catch (JSONException e) {
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "false\n" + e.getMessage()));
                    e.printStackTrace();
                }

                // Called after success, after a false "success" and after a JSON error alike, so
                // the listener must check for itself whether a list was stored.
                if (citiesRequestListener != null) {
                    citiesRequestListener.onCitiesResponese();
                }
            }

            @Override
            public void onRequestTimeout() {
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "false - time out"));
                // A timeout shows a toast but does not notify the listener.
                Toast.makeText(context, "Loading the cities failed...", Toast.LENGTH_SHORT).show();
            }
        });

        citiesRequest.addParametersToUrl("state", state.getKey());
        citiesRequest.get(true);
    }

    /**
     * Volley version of the cities fetch. It puts the state key in the query string itself and
     * stores the result the same way getCitiesForState does.
     */
    public void volleyGetCitiesForState(ProfileItemModel state,final ProgressDialog progressDialog){

        if (progressDialog != null)
            progressDialog.show();

        // Used only as the analytics content name, without the query string.
        final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_getCitiesForSignupState);

        String url1 = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_getCitiesForSignupState);
        // Appends the state as a query parameter. For example, a key of 7 gives the cities
        // endpoint followed by "?state=7". The key is inserted as-is.
        String stringUrl = String.format(url1 + "?state=%1$s", state.getKey());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, stringUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("cities","ok");

                // Dismissed before parsing so the dialog closes even if parsing throws.
                if (progressDialog != null)
                    progressDialog.dismiss();

                if (response != null) {

                    SignupProfileItemJsonObjectReader reader = new SignupProfileItemJsonObjectReader();

                    try {

                        // A missing "success" throws JSONException and is logged. A string "true"
                        // counts as true.
                        if (response.getBoolean("success")) {
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName(url)
                                    .putCustomAttribute("Success", "true"));
                            List<ProfileItemModel> citiesList = reader.readJsonObject(response.getJSONObject("data"));
                            // Requires the cached required-info model to be loaded, as on the
                            // ServerRequest path.
                            requiredSignupInformationModel.setCitiesList(state.getKey(), citiesList);
                        }else{
                            // A refused request logs the whole response text and shows a toast.
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName(url)
                                    .putCustomAttribute("Success", "false\n" + response));

                            Toast.makeText(context, "Loading the cities failed...", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "false\n" + e.getMessage()));
                        e.printStackTrace();
                    }
                }else{
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "false - result is null"));
                }

                // Called after every response, including null and failed ones, but not from the
                // error listener below.
                if (citiesRequestListener != null) {
                    citiesRequestListener.onCitiesResponese();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("cities","error");

                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "false\n" + Utils.getErrorMessage(error)));

                if (progressDialog != null)
                    progressDialog.dismiss();

                // Errors are logged and shown as a toast, and the cities listener is not notified.
                Toast.makeText(context, "Loading the cities failed...", Toast.LENGTH_SHORT).show();

            }
        });

        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Implemented by the screen waiting for cities. It is called after a completed cities response
     * so the screen can re-read the cached lists.
     */
    public interface IGetCitiesResponse {
        void onCitiesResponese();
    }

    /**
     * Failure leaves the cache as it was, so a later fetch tries again.
     */
    @Override
    public void onRequiredSignupInformationReceivedFailed() {
    }

    /**
     * Called by getRequiredSignupInformation after a successful parse. Once the cache is set, both
     * fetch methods stop calling the server.
     */
    @Override
    public void onRequiredSignupInformationReceivedSuccess(RequiredSignupInformationModel requiredSignupInformation) {

        requiredSignupInformationModel = requiredSignupInformation;
    }

    public void signUpModel(ProgressDialog dialog) {
    }

    public IGetCitiesResponse getCitiesRequestListener() {
        return citiesRequestListener;
    }

    /**
     * Only one listener is kept, and setting a new one replaces the previous one.
     */
    public void setCitiesRequestListener(IGetCitiesResponse citiesRequestListener) {
        this.citiesRequestListener = citiesRequestListener;
    }

    /**
     * Null until set, and an empty list after clear(). The list is returned as-is, not copied.
     */
    public ArrayList<ProfileItemModel> getSelectedWorkCities() {
        return selectedWorkCities;
    }

    public void setSelectedWorkCities(ArrayList<ProfileItemModel> selectedWorkCities) {
        this.selectedWorkCities = selectedWorkCities;
    }

    public int getSelectedSMSNotificationPosition() {
        return selectedSMSNotificationPosition;
    }

    public void setSelectedSMSNotificationPosition(int selectedSMSNotificationPosition) {
        this.selectedSMSNotificationPosition = selectedSMSNotificationPosition;
    }

    /**
     * Builds the dialog from the context passed as an argument rather than the stored field, and
     * its OK button only closes the dialog.
     */
    private void showAlertDialog(Context context, String title, String message){

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(title);
        adb.setMessage(message);
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
            }
        });
        adb.create().show();
    }
}
