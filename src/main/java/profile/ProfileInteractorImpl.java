/*
 * Loads a model's profile from the server and turns the JSON reply into an ordered list of
 * PMProfileItem form rows kept in a cached PMModelProfile. It also validates edited rows and posts
 * them back. get and volleyGet build the list: get sends a ServerRequest, and volleyGet sends a
 * Volley POST carrying the stored token. Both then call getCitiesForState, which fills the
 * "Nearest City" row from a second request and calls the listener again. saveProfile and
 * volleySaveProfile make gender-specific rows mandatory based on the selected gender and collect
 * empty mandatory rows into one message. If nothing is missing, they post every keyed row under
 * "model". The fields mModelProfile, nearestCities and modelProfileJson are shared across calls,
 * so a load must finish building rows before getCitiesForState can run.
 */
package profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quaviren.pushmodels.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import models.PMModelProfile;
import models.PMProfileItem;

import networkApi.VolleySingleton;

import networkUtils.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

import utils.NetworkUtils;
import utils.PreferenceUtils;

/**
 * Holds the cached profile and the rows built from the last reply, so one instance should serve
 * both loading and saving. The shared copy comes from staticInstance(). An instance made with the
 * public constructor keeps its own separate cache.
 */
public class ProfileInteractorImpl implements ProfileInteractor {

    /**
     * Created on the first call to staticInstance() and returned by every later call.
     */
    private static ProfileInteractorImpl staticInstance = null;

    /**
     * Cached result of the last successful row build. While it is non-null, get and volleyGet hand
     * it straight to the listener without a request. A Reload type sets it back to null, and
     * volleyGet also clears it when the birth date fails to parse.
     */
    PMModelProfile mModelProfile;
    /**
     * The "Nearest City" select row from the most recent load. getCitiesForState writes its
     * options, value, mandatory flag and loading flag, so it must already be set before that
     * method is called.
     */
    PMProfileItem nearestCities;
    /**
     * Replaced by a new list on each load, so rows from an earlier reply are not carried into the
     * next one.
     */
    ArrayList<PMProfileItem> profileItems;
    /**
     * Headshot URL read from commonGenderFields.headshotUrl and also passed to the profile model
     * through setProfileHeadshot.
     */
    protected String profileHeadshot;
    /**
     * Reset to false at the start of each save. It becomes true as soon as any mandatory row is
     * found empty, and in that case the save request is not sent.
     */
    private boolean showFaildMessage;
    /**
     * The "model" object from the last reply. getCitiesForState reads model_city from it later to
     * restore the saved nearest city, so it must outlive the load callback.
     */
    JSONObject modelProfileJson;

    /**
     * Every field starts out null or false. A get or volleyGet has to run before getCitiesForState
     * or the save methods have rows to work on.
     */
    public ProfileInteractorImpl() {

    }

    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards.
     */
    public static ProfileInteractorImpl staticInstance() {
        if (staticInstance == null) {
            staticInstance = new ProfileInteractorImpl();
        }

        return staticInstance;
    }

    /**
     * Gets the profile in one of three ways: from the cache, as an offline failure, or through a
     * ServerRequest whose handler builds the rows. After a network load, this method does not
     * report success itself; onProfileReceivedSuccessfull comes from getCitiesForState, which can
     * call it more than once as the city list loads.
     */
    @Override
    public void get(final Context context, final OnProfileReceived listener, final GetProfileType type) {

        // Only the Reload type changes anything here: clearing the cache forces the network path
        // below. Every other type is content with a cached profile.
        switch (type) {
            case GetProfileType_Reload:
                mModelProfile = null;
                break;
            default:
                break;
        }

        // A cached profile is returned synchronously, before any connectivity check, so callers
        // get the same object again until a reload.
        if (mModelProfile != null) {
            listener.onProfileReceivedSuccessfull(mModelProfile);
            return;
        }

        // Fails before building a request when the device is offline, using the app's string
        // resource as the message.
        if (!NetworkUtils.isOnline(context)) {
            listener.onProfileFailed(context.getResources().getString(R.string.no_internet_connection));
            return;
        }

        //get profile data
        final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_ModelProfileData);
        // The handler below receives the parsed reply or a timeout. All row building happens
        // inside onRequestCompleted, so nothing is cached until the reply arrives.
        ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_ModelProfileData, context, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject result) {

                // A null result is counted as a failure: an Answers content-view event records it
                // under the request URL, and the listener gets a generic message.
                if (result == null) {
                    Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url)
                            .putCustomAttribute("Success", "false - result is null"));
                    listener.onProfileFailed("An error occurred while getting profile details");
                    return;
                }

                try {
                    // getBoolean throws JSONException when "success" is missing or not a boolean.
                    // That exception falls through to the catch at the end, which reports the
                    // failure.
                    Boolean success = result.getBoolean("success");

                    if (success) {

                        // optJSONObject yields null rather than throwing when "data" is absent,
                        // and that case is routed to the failure branch further down.
                        JSONObject jsonData = result.optJSONObject("data");

                        if (jsonData != null) {

                            // Stored in a field rather than a local because getCitiesForState
                            // later reads model_city from it.
                            modelProfileJson = jsonData.optJSONObject("model");

                            // The option sets for select and combo rows come from three groups:
                            // fields for every gender, female-only fields and male-only fields.
                            // The user's current choices come from the "model" object.
                            JSONObject formPossibleValues = jsonData.optJSONObject("formPossibleValues");
                            JSONObject commonGenderJson = formPossibleValues.optJSONObject("commonGenderFields");
                            JSONObject femaleJson = formPossibleValues.optJSONObject("femaleSpecificFields");
                            JSONObject maleJson = formPossibleValues.optJSONObject("maleSpecificFields");

                            // Marketing settings hold the two notification choices used near the
                            // end of the row list.
                            JSONObject modelMarketingJson = jsonData.optJSONObject("modelMarketing");

                            // When the block is absent it becomes an empty object. The later
                            // getString calls for the notification keys then throw JSONException,
                            // which the catch reports as a failure.
                            if (modelMarketingJson == null) {
                                modelMarketingJson = new JSONObject();
                            }


                            // Rows are built only when the reply carries a "model" object;
                            // otherwise the listener gets a failure.
                            if (modelProfileJson != null) {
                                // Assigned before any row is built, so the cache field points at
                                // this object while the rows are still being added.
                                mModelProfile = PMModelProfile.getInstance();
                                profileItems = new ArrayList<>();

                                //set headshot url to a public attr
                                profileHeadshot = commonGenderJson.getString("headshotUrl");

                                // The headshot image row goes first, at index 0. saveProfile's
                                // validation loop starts at index 1, so this row is never checked
                                // as mandatory.
                                PMProfileItem headshot = new PMProfileItem("", "model_profile_photo", PMProfileItem.ProfileItemType.ProfileItemType_Image, profileHeadshot, PMProfileItem.TextColor.TextColor_Default);
                                profileItems.add(headshot);

                                // Each getString throws JSONException when its key is missing, and
                                // one missing key abandons the whole build through the catch
                                // below. The order of add calls is the order the rows appear in
                                // the list.
                                PMProfileItem fName = new PMProfileItem("First Name:", "model_fname", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_fname"), PMProfileItem.TextColor.TextColor_Default);
                                profileItems.add(fName);

                                PMProfileItem lName = new PMProfileItem("Last Name:", "model_lname", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_lname"), PMProfileItem.TextColor.TextColor_Default);
                                profileItems.add(lName);

                                PMProfileItem email = new PMProfileItem("Email-id:", "model_email", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_email"), PMProfileItem.TextColor.TextColor_Default);
                                profileItems.add(email);

                                PMProfileItem personalPageName = new PMProfileItem("Pick Your Personal Page Name:", "model_site_url", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_site_url"), PMProfileItem.TextColor.TextColor_Default);
                                profileItems.add(personalPageName);

                                // Address rows use the red text colour and are marked optional, so
                                // saving does not require them.
                                PMProfileItem address = new PMProfileItem("Current Street Address:", "model_address", PMProfileItem.ProfileItemType.ProfileItemType_TextArea, modelProfileJson.getString("model_address"), PMProfileItem.TextColor.TextColor_Red);
                                address.setMandatory(false);
                                profileItems.add(address);

                                PMProfileItem apartment = new PMProfileItem("Appartment number:", "model_apartment_number", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_apartment_number"), PMProfileItem.TextColor.TextColor_Red);
                                apartment.setMandatory(false);
                                profileItems.add(apartment);

                                /**
                                 * Set country item
                                 */
                                PMProfileItem country = new PMProfileItem("Country:", "model_country", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONObject("model_country"), PMProfileItem.TextColor.TextColor_Red);
                                // Options come from the country map, and the saved country is then
                                // marked as selected. The checked option index used for the state
                                // row below depends on this selection being made first.
                                country.setCountry(PMProfileItem.Country.COUNTRY_SELECTOR);
                                country.setSelectedValues(modelProfileJson.getString("model_country"));
                                // Attaches state lists to country options by position: the i-th
                                // key of model_state supplies the children of the i-th country
                                // option. The order of keys in the two objects therefore decides
                                // which states belong to which country. For example, the second
                                // state set goes to the second country option.
                                Iterator<?> keys = commonGenderJson.getJSONObject("model_state").keys();

                                int i = 0;
                                while (keys.hasNext()) {
                                    String key = (String) keys.next();

                                    country.getPossibleOptions().get(i).setChildFromJson(commonGenderJson.getJSONObject("model_state").getJSONObject(key));
                                    i++;
                                }
                                profileItems.add(country);
                                /**
                                 * Get the states array for the selected country
                                 */

                                //Set state item
                                PMProfileItem state = new PMProfileItem("State/Province:", "model_state", PMProfileItem.ProfileItemType.ProfileItemType_Select, PMProfileItem.TextColor.TextColor_Red);
                                // The state row offers the children of whichever country option is
                                // checked. This works only because the country's selected value
                                // was set above; changing that order would pick the wrong child
                                // list.
                                state.setPossibleOptions(country.getPossibleOptions().get(country.getCheckedOptionIndex()).getChildren());

                                // Kept in a local because three state rows and the later
                                // nearest-city request all use the same saved state value.
                                String localSelectedState = modelProfileJson.getString("model_state");

                                state.setSelectedValues(localSelectedState);
                                state.setCountry(PMProfileItem.Country.STATE);

                                // Links the state row to the country row as its child item before
                                // the state row is added to the list.
                                country.setChildrenItem(state);
                                profileItems.add(state);

                                //Set United States item
                                PMProfileItem stateUS = new PMProfileItem("State/Province:", "model_state", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONObject("model_state").getJSONObject("USA"), PMProfileItem.TextColor.TextColor_Red);
                                // The US and Canadian state rows are built from the "USA" and
                                // "Canada" state sets but are not added to the list directly. They
                                // are attached later as child items of the city-selection row.
                                stateUS.setSelectedValues(localSelectedState);

                                //Set Canada item
                                PMProfileItem stateCA = new PMProfileItem("State/Province:", "model_state", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONObject("model_state").getJSONObject("Canada"), PMProfileItem.TextColor.TextColor_Red);
                                stateCA.setSelectedValues(localSelectedState);

                                // Free-text current city, shown in red like the other address
                                // rows.
                                PMProfileItem city = new PMProfileItem("Current City:", "model_city2", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_city2"), PMProfileItem.TextColor.TextColor_Red);
                                profileItems.add(city);

                                // Created with no options. getCitiesForState fills them once the
                                // state's city list arrives, and the row stays in a field so that
                                // callback can reach it.
                                nearestCities = new PMProfileItem("Nearest City:", "model_city", PMProfileItem.ProfileItemType.ProfileItemType_Select, PMProfileItem.TextColor.TextColor_Default);
                                profileItems.add(nearestCities);

                                // Zip and phone rows use the default colour and remain mandatory,
                                // unlike mobile and fax below.
                                PMProfileItem zip = new PMProfileItem("Zip Code:", "model_zipcode", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_zipcode"), PMProfileItem.TextColor.TextColor_Default);
                                profileItems.add(zip);

                                PMProfileItem phone = new PMProfileItem("Phone:", "model_phone", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_phone"), PMProfileItem.TextColor.TextColor_Default);
                                profileItems.add(phone);

                                PMProfileItem mobile = new PMProfileItem("Mobile:", "model_mobile", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_mobile"), PMProfileItem.TextColor.TextColor_Default);
                                mobile.setMandatory(false);
                                profileItems.add(mobile);

                                PMProfileItem fax = new PMProfileItem("Fax:", "model_fax", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_fax"), PMProfileItem.TextColor.TextColor_Default);
                                fax.setMandatory(false);
                                profileItems.add(fax);

                                // The birth date is passed as the raw string from the reply.
                                // volleyGet parses and reformats it instead.
                                PMProfileItem birthDate = new PMProfileItem("Birth Date:", "model_birth_date", PMProfileItem.ProfileItemType.ProfileItemType_DateNumber, modelProfileJson.getString("model_birth_date"), PMProfileItem.TextColor.TextColor_Default);

                                profileItems.add(birthDate);

                                // GENDER_SELECTOR marks the one row that the save methods read to
                                // decide whether the male or female measurement rows become
                                // mandatory.
                                PMProfileItem gender = new PMProfileItem("Gender:", "model_gender", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONObject("model_gender"), PMProfileItem.TextColor.TextColor_Default);
                                gender.setSelectedValue(modelProfileJson.getString("model_gender"));
                                gender.setGender(PMProfileItem.Gender.GENDER_SELECTOR);
                                profileItems.add(gender);

                                // Female measurement rows start optional. At save time they become
                                // mandatory only when the gender row selects "Female".
                                PMProfileItem bust = new PMProfileItem("Bust Size:", "model_bust_size_id", PMProfileItem.ProfileItemType.ProfileItemType_Select, femaleJson.getJSONObject("model_bust_size_id"), PMProfileItem.TextColor.TextColor_Default);
                                bust.setSelectedValue(modelProfileJson.getString("model_bust_size_id"));
                                bust.setGender(PMProfileItem.Gender.FEMALE);
                                bust.setMandatory(false);
                                profileItems.add(bust);

                                PMProfileItem hip = new PMProfileItem("Hip Size:", "model_hip_size", PMProfileItem.ProfileItemType.ProfileItemType_Select, femaleJson.getJSONObject("model_hip_size"), PMProfileItem.TextColor.TextColor_Default);
                                hip.setSelectedValue(modelProfileJson.getString("model_hip_size"));
                                hip.setGender(PMProfileItem.Gender.FEMALE);
                                hip.setMandatory(false);
                                profileItems.add(hip);

                                PMProfileItem dressSize = new PMProfileItem("Dress Size:", "model_dress_size_id", PMProfileItem.ProfileItemType.ProfileItemType_Select, femaleJson.getJSONObject("model_dress_size_id"), PMProfileItem.TextColor.TextColor_Default);
                                dressSize.setGender(PMProfileItem.Gender.FEMALE);
                                dressSize.setSelectedValue(modelProfileJson.getString("model_dress_size_id"));
                                dressSize.setMandatory(false);
                                profileItems.add(dressSize);


                                PMProfileItem bustCup = new PMProfileItem("Bust Cup:", "model_bust_cup_id", PMProfileItem.ProfileItemType.ProfileItemType_Select, femaleJson.getJSONObject("model_bust_cup_id"), PMProfileItem.TextColor.TextColor_Default);
                                bustCup.setSelectedValue(modelProfileJson.getString("model_bust_cup_id"));
                                bustCup.setGender(PMProfileItem.Gender.FEMALE);
                                bustCup.setMandatory(false);
                                profileItems.add(bustCup);

                                // Male measurement rows start optional. At save time they become
                                // mandatory when the gender row selects "Male" or has no
                                // selection.
                                PMProfileItem suitSize = new PMProfileItem("Suit Size:", "model_suit_size_id", PMProfileItem.ProfileItemType.ProfileItemType_Select, maleJson.getJSONObject("model_suit_size_id"), PMProfileItem.TextColor.TextColor_Default);
                                suitSize.setSelectedValue(modelProfileJson.getString("model_suit_size_id"));
                                suitSize.setGender(PMProfileItem.Gender.MALE);
                                suitSize.setMandatory(false);
                                profileItems.add(suitSize);

                                PMProfileItem neckSize = new PMProfileItem("Neck Size:", "model_neck_size_id", PMProfileItem.ProfileItemType.ProfileItemType_Select, maleJson.getJSONObject("model_neck_size_id"), PMProfileItem.TextColor.TextColor_Default);
                                neckSize.setSelectedValue(modelProfileJson.getString("model_neck_size_id"));
                                neckSize.setGender(PMProfileItem.Gender.MALE);
                                neckSize.setMandatory(false);
                                profileItems.add(neckSize);

                                PMProfileItem chest = new PMProfileItem("Chest:", "model_chest_id", PMProfileItem.ProfileItemType.ProfileItemType_Select, maleJson.getJSONObject("model_chest_id"), PMProfileItem.TextColor.TextColor_Default);
                                chest.setSelectedValue(modelProfileJson.getString("model_chest_id"));
                                chest.setGender(PMProfileItem.Gender.MALE);
                                chest.setMandatory(false);
                                profileItems.add(chest);

                                // Waist, height, eye colour and the primary language rows stay
                                // mandatory for every gender because they carry no gender tag.
                                PMProfileItem waist = new PMProfileItem("Waist:", "model_waist_id", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONObject("model_waist_id"), PMProfileItem.TextColor.TextColor_Default);
                                waist.setSelectedValue(modelProfileJson.getString("model_waist_id"));
                                profileItems.add(waist);

                                PMProfileItem height = new PMProfileItem("Height:", "model_height_id", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONObject("model_height_id"), PMProfileItem.TextColor.TextColor_Default);
                                height.setSelectedValue(modelProfileJson.getString("model_height_id"));
                                profileItems.add(height);

                                // Weight is free text rather than a select, even though it sits
                                // among the select-based body measurements.
                                PMProfileItem weight = new PMProfileItem("Weight:", "model_weight", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_weight"), PMProfileItem.TextColor.TextColor_Default);
                                weight.setMandatory(false);
                                profileItems.add(weight);

                                PMProfileItem eyeColor = new PMProfileItem("Eye Color:", "model_eye_color", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONObject("model_eye_color"), PMProfileItem.TextColor.TextColor_Default);
                                eyeColor.setSelectedValue(modelProfileJson.getString("model_eye_color"));
                                profileItems.add(eyeColor);

                                PMProfileItem hairColor = new PMProfileItem("Hair Color:", "model_hair_color_id", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONObject("model_hair_color_id"), PMProfileItem.TextColor.TextColor_Default);
                                hairColor.setSelectedValue(modelProfileJson.getString("model_hair_color_id"));
                                hairColor.setMandatory(false);
                                profileItems.add(hairColor);

                                // All three language rows draw their options from the same
                                // model_language array. Each row reads its own saved choice from
                                // the model object.
                                PMProfileItem primaryLanguage = new PMProfileItem("Primary Language:", "model_primary_language", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONArray("model_language"), PMProfileItem.TextColor.TextColor_Default);
                                primaryLanguage.setSelectedValue(modelProfileJson.getString("model_primary_language"));
                                profileItems.add(primaryLanguage);

                                PMProfileItem secondLanguage = new PMProfileItem("Second Language:", "model_second_language", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONArray("model_language"), PMProfileItem.TextColor.TextColor_Default);
                                secondLanguage.setSelectedValue(modelProfileJson.getString("model_second_language"));
                                secondLanguage.setMandatory(false);
                                profileItems.add(secondLanguage);

                                PMProfileItem thirdLanguage = new PMProfileItem("Third Language:", "model_third_language", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONArray("model_language"), PMProfileItem.TextColor.TextColor_Default);
                                thirdLanguage.setSelectedValue(modelProfileJson.getString("model_third_language"));
                                thirdLanguage.setMandatory(false);
                                profileItems.add(thirdLanguage);

                                PMProfileItem shoeSize = new PMProfileItem("Shoe Size:", "model_show_size", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONObject("model_show_size"), PMProfileItem.TextColor.TextColor_Default);
                                shoeSize.setSelectedValue(modelProfileJson.getString("model_show_size"));
                                shoeSize.setMandatory(false);
                                profileItems.add(shoeSize);

                                // Combo rows can hold several selected values, so they use
                                // setSelectedValues with the stored string instead of
                                // setSelectedValue.
                                PMProfileItem interestedIn = new PMProfileItem("What are you interested in doing :", "model_intrest", PMProfileItem.ProfileItemType.ProfileItemType_Combo, commonGenderJson.getJSONObject("model_intrest_ar"), PMProfileItem.TextColor.TextColor_Default);
                                interestedIn.setSelectedValues(modelProfileJson.getString("model_intrest"));
                                profileItems.add(interestedIn);


                                PMProfileItem lookAs = new PMProfileItem("How would you describe your look:", "model_looks_as", PMProfileItem.ProfileItemType.ProfileItemType_Combo, commonGenderJson.getJSONArray("model_looks_as_ar"), PMProfileItem.TextColor.TextColor_Default);
                                lookAs.setSelectedValues(modelProfileJson.getString("model_looks_as"));
                                profileItems.add(lookAs);

                                PMProfileItem ethnicity = new PMProfileItem("Ethnicity:", "model_ethnicity", PMProfileItem.ProfileItemType.ProfileItemType_Combo, commonGenderJson.getJSONArray("model_ethnicity_ar"), PMProfileItem.TextColor.TextColor_Default);
                                ethnicity.setSelectedValues(modelProfileJson.getString("model_ethnicity"));
                                profileItems.add(ethnicity);

                                /**
                                 * Get business aptitude fields
                                 */
                                PMProfileItem bussinessAptitude = new PMProfileItem("Business Aptitude:", "model_business_aptitude", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONArray("model_business_aptitude"), PMProfileItem.TextColor.TextColor_Default);
                                bussinessAptitude.setSelectedValue(modelProfileJson.getString("model_business_aptitude"));
                                profileItems.add(bussinessAptitude);

                                /**
                                 * Get sales aptitude fields
                                 */
                                PMProfileItem salesAptitude = new PMProfileItem("Sales Aptitude:", "model_sales_aptitude", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONArray("model_sales_aptitude"), PMProfileItem.TextColor.TextColor_Default);
                                salesAptitude.setSelectedValue(modelProfileJson.getString("model_sales_aptitude"));
                                profileItems.add(salesAptitude);

                                PMProfileItem publicSpeeking = new PMProfileItem("Public speaking capabilities:", "model_speaking_capability", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONArray("model_speaking_capability"), PMProfileItem.TextColor.TextColor_Default);
                                publicSpeeking.setSelectedValue(modelProfileJson.getString("model_speaking_capability"));
                                profileItems.add(publicSpeeking);

                                // Smoking is a radio row whose value comes straight from the model
                                // object, with no option list.
                                PMProfileItem smoking = new PMProfileItem("Smoke:", "model_smoking", PMProfileItem.ProfileItemType.ProfileItemType_Radio, modelProfileJson.getString("model_smoking"), PMProfileItem.TextColor.TextColor_Default);
                                profileItems.add(smoking);

                                PMProfileItem minHourlyRate = new PMProfileItem("Minimum Hourly Rate:", "model_min_hourly_rate", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONArray("model_min_hourly_rate"), PMProfileItem.TextColor.TextColor_Default);
                                minHourlyRate.setSelectedValue(modelProfileJson.getString("model_min_hourly_rate"));
                                profileItems.add(minHourlyRate);

                                PMProfileItem minFlatRate = new PMProfileItem("Minimum Flat Rate:", "model_min_flat_rate", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONArray("model_min_flat_rate"), PMProfileItem.TextColor.TextColor_Default);
                                minFlatRate.setSelectedValue(modelProfileJson.getString("model_min_flat_rate"));
                                profileItems.add(minFlatRate);

                                // Missing cover-city data only logs a message. The row below is
                                // still built, with a null options object.
                                JSONObject jsonCities = null;
                                try {
                                    jsonCities = commonGenderJson.getJSONObject("model_cover_city");
                                } catch (Exception e) {
                                    Log.d("ProfileInteractorImpl", "get: JSON ERROR: There is no city");
                                }
                                // This row points at nearestCities and is not added to the list
                                // itself. It is reachable through the city-selection row's item
                                // reference.
                                PMProfileItem nearestCity = new PMProfileItem("Cities in which you have the ability to work:", "model_cover_city", PMProfileItem.ProfileItemType.ProfileItemType_Combo, jsonCities, PMProfileItem.TextColor.TextColor_Default);
                                nearestCity.setMandatory(false);
                                nearestCity.setItemReference(nearestCities);
                                nearestCity.setSelectedValuesFromJsonObject(jsonCities, true);

                                // The empty key means both save methods leave this row out of the
                                // posted JSON, since only rows with a non-empty key are sent.
                                PMProfileItem selectCities = new PMProfileItem("Please select the cities in which you have the ability to work:", "", PMProfileItem.ProfileItemType.ProfileItemCityToWork, commonGenderJson.getJSONObject("model_country"), PMProfileItem.TextColor.TextColor_Default);
                                selectCities.setMandatory(false);
                                // Linking the cover-city row here, plus the US and Canada state
                                // rows as children, gives the city-selection row everything it
                                // needs.
                                selectCities.setItemReference(nearestCity);
                                selectCities.setChildrenItem(stateUS);
                                selectCities.setChildrenItem(stateCA);

                                profileItems.add(selectCities);

                                // Both notification choices come from the marketing block, so a
                                // missing block makes these getString calls throw and abandons the
                                // load.
                                PMProfileItem emailNotification = new PMProfileItem("Email Notification:\n(By selecting \"Yes\" you are requesting to receive daily activity updates to be sent to your email account we have on file)", "model_receive_mail", PMProfileItem.ProfileItemType.ProfileItemType_Radio, modelMarketingJson.getString("model_receive_mail"), PMProfileItem.TextColor.TextColor_Default);
                                profileItems.add(emailNotification);


                                PMProfileItem smsNotification = new PMProfileItem("SMS Notification:\n(By selecting \"Yes\" you are requesting to receive daily activity updates to be sent to your mobile phone we have on file via SMS)", "model_receive_sms", PMProfileItem.ProfileItemType.ProfileItemType_Radio, modelMarketingJson.getString("model_receive_sms"), PMProfileItem.TextColor.TextColor_Default);
                                profileItems.add(smsNotification);


                                // The items are handed to the model before the cancel/save row is
                                // added to the same list.
                                mModelProfile.setItems(profileItems);

                                // Its key "model_cancel_save" is not empty, so the save methods
                                // include this row's save value in the posted JSON.
                                PMProfileItem cancelSave = new PMProfileItem("", "model_cancel_save", PMProfileItem.ProfileItemType.ProfileItemType_CancelSaveButtons, null);
                                cancelSave.setMandatory(false);
                                profileItems.add(cancelSave);
                                mModelProfile.setProfileHeadshot(profileHeadshot);

                                // Starts the nearest-city request for the saved state. This call
                                // is what first reports the finished profile to the listener, with
                                // the city row marked as loading.
                                getCitiesForState(context, localSelectedState, listener);

                                // The success event is logged only after the city request is under
                                // way, so a JSONException during row building never records
                                // success.
                                Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url)
                                        .putCustomAttribute("Success", "true"));
                            } else {
                                // The reply had "data" but no "model" object, so no rows are built
                                // and the cache stays as set before.
                                listener.onProfileFailed("An error occured while getting profile details");
                            }

                        }
                        else {
                            // "success" was true but "data" was missing. The listener is told
                            // first, then the analytics event is logged.
                            listener.onProfileFailed("An error occurred while getting profile details");
                            Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url)
                                    .putCustomAttribute("Success", "false\nAn error occurred while getting profile details"));

                        }
                    } else {
                        // The server reported failure. The analytics event records it and the
                        // listener gets the generic message.
                        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url)
                                .putCustomAttribute("Success", "false\n" + "An error occurred while getting profile details"));
                        listener.onProfileFailed("An error occurred while getting profile details");

                    }

                } catch (JSONException e) {
                    // Any missing key or wrong JSON type during row building lands here. The
                    // listener gets a failure and the exception message is sent to analytics.
                    listener.onProfileFailed("An error occured while getting profile details");
                    Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url)
                            .putCustomAttribute("Success", "false\n" + e.getMessage()));

                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestTimeout() {
                // On timeout the analytics event is sent and the listener is told of the failure.
                Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url)
                        .putCustomAttribute("Success", "false - time out"));
                listener.onProfileFailed("An error occurred while getting profile details");

            }
        });


        // Sends the request; the result arrives later through the handler above.
        request.get(false);
    }

    /**
     * Volley version of the load: it POSTs to the profile endpoint with the stored token in the
     * query string and shows an optional progress dialog. Its row list has no headshot row, no
     * cover-city row, no SMS row and no cancel/save row. It also reformats the birth date and
     * sends no analytics events.
     */
    public void volleyGet(final Context context, final OnProfileReceived listener, final GetProfileType type, final ProgressDialog progressDialog) {

        if (progressDialog!=null) {
            progressDialog.show();
        }

        // Falls back to an empty string when no token has been stored, which produces a query of
        // "?token=" with nothing after it.
        String userToken = PreferenceUtils.getPreferenceValue(context, "pref_token", "");

        String baseUrl = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_ModelProfileData);

        // The %1$s placeholder takes the token. For example, a base URL ending in "/profile" and a
        // token "abc" give ".../profile?token=abc".
        String url = String.format(baseUrl+"?token=%1$s", userToken);

        // The URL is built before the cache check, but it is used only when the request is
        // actually sent.
        switch (type) {
            case GetProfileType_Reload:
                mModelProfile = null;
                break;
            default:
                break;
        }

        // Each early return dismisses the dialog before calling the listener, so the dialog shown
        // above is closed on this path too.
        if (mModelProfile != null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            listener.onProfileReceivedSuccessfull(mModelProfile);
            return;
        }

        // The offline path also closes the dialog before reporting the no-connection message.
        if (!NetworkUtils.isOnline(context)) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            listener.onProfileFailed(context.getResources().getString(R.string.no_internet_connection));
            return;
        }

        // Request a JSON response from the provided URL.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                new Response.Listener<JSONObject>() {
                    // Volley delivers the parsed JSON body here on success. The dialog is closed
                    // first so every branch below leaves it dismissed.
                    @Override
                    public void onResponse(JSONObject jsonObjectRespone) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // A null body is reported as a failure with no further parsing.
                        if (jsonObjectRespone == null) {
                            listener.onProfileFailed("An error occured while getting profile details");
                            return;
                        }

                        try {
                            // A missing or non-boolean "success" throws JSONException into the
                            // catch below. A false value returns early with a failure.
                            Boolean success = jsonObjectRespone.getBoolean("success");

                            if(!success){
                                listener.onProfileFailed("An error occured while getting profile details");
                                return;
                            }


                            // The same "data", "model" and "formPossibleValues" layout is read as
                            // in get, but the marketing block is not consulted.
                            JSONObject jsonData = jsonObjectRespone.optJSONObject("data");

                            if (jsonData != null) {

                                modelProfileJson = jsonData.optJSONObject("model");

                                JSONObject formPossibleValues = jsonData.optJSONObject("formPossibleValues");
                                JSONObject commonGenderJson = formPossibleValues.optJSONObject("commonGenderFields");
                                JSONObject femaleJson = formPossibleValues.optJSONObject("femaleSpecificFields");
                                JSONObject maleJson = formPossibleValues.optJSONObject("maleSpecificFields");

                                // Rows are built only when a "model" object exists; the cache
                                // object is assigned before the first row is added.
                                if (modelProfileJson != null) {
                                    mModelProfile = PMModelProfile.getInstance();
                                    profileItems = new ArrayList<>();

                                    PMProfileItem fName = new PMProfileItem("First Name:", "model_fname", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_fname"), PMProfileItem.TextColor.TextColor_Default);
                                    profileItems.add(fName);

                                    PMProfileItem lName = new PMProfileItem("Last Name:", "model_lname", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_lname"), PMProfileItem.TextColor.TextColor_Default);
                                    profileItems.add(lName);

                                    PMProfileItem email = new PMProfileItem("Email-id:", "model_email", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_email"), PMProfileItem.TextColor.TextColor_Default);
                                    profileItems.add(email);

                                    PMProfileItem personalPageName = new PMProfileItem("Pick Your Personal Page Name:", "model_site_url", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_site_url"), PMProfileItem.TextColor.TextColor_Default);
                                    profileItems.add(personalPageName);

                                    PMProfileItem address = new PMProfileItem("Current Street Address:", "model_address", PMProfileItem.ProfileItemType.ProfileItemType_TextArea, modelProfileJson.getString("model_address"), PMProfileItem.TextColor.TextColor_Red);
                                    address.setMandatory(false);
                                    profileItems.add(address);

                                    PMProfileItem apartment = new PMProfileItem("Appartment number:", "model_apartment_number", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_apartment_number"), PMProfileItem.TextColor.TextColor_Red);
                                    apartment.setMandatory(false);
                                    profileItems.add(apartment);

                                    // Country options get their state children by position,
                                    // pairing the i-th model_state key with the i-th country
                                    // option, exactly as in get.
                                    PMProfileItem country = new PMProfileItem("Country:", "model_country", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONObject("model_country"), PMProfileItem.TextColor.TextColor_Red);
                                    country.setCountry(PMProfileItem.Country.COUNTRY_SELECTOR);
                                    country.setSelectedValues(modelProfileJson.getString("model_country"));
                                    Iterator<?> keys = commonGenderJson.getJSONObject("model_state").keys();

                                    int i = 0;
                                    while (keys.hasNext()) {
                                        String key = (String) keys.next();

                                        country.getPossibleOptions().get(i).setChildFromJson(commonGenderJson.getJSONObject("model_state").getJSONObject(key));
                                        i++;
                                    }
                                    profileItems.add(country);
                                    /**
                                     * Get the states array for the selected country
                                     */

                                    PMProfileItem state = new PMProfileItem("State/Province:", "model_state", PMProfileItem.ProfileItemType.ProfileItemType_Select, PMProfileItem.TextColor.TextColor_Red);
                                    // Depends on the country selection made above to pick the
                                    // child state list of the checked country option.
                                    state.setPossibleOptions(country.getPossibleOptions().get(country.getCheckedOptionIndex()).getChildren());

                                    String localSelectedState = modelProfileJson.getString("model_state");

                                    state.setSelectedValues(localSelectedState);
                                    state.setCountry(PMProfileItem.Country.STATE);

                                    country.setChildrenItem(state);
                                    profileItems.add(state);

                                    // The US and Canadian state rows are attached only to the
                                    // city-selection row further down, not to the list itself.
                                    PMProfileItem stateUS = new PMProfileItem("State/Province:", "model_state", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONObject("model_state").getJSONObject("USA"), PMProfileItem.TextColor.TextColor_Red);
                                    stateUS.setSelectedValues(localSelectedState);

                                    PMProfileItem stateCA = new PMProfileItem("State/Province:", "model_state", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONObject("model_state").getJSONObject("Canada"), PMProfileItem.TextColor.TextColor_Red);
                                    stateCA.setSelectedValues(localSelectedState);

                                    // Same red-coloured current-city text row as in get, added
                                    // inline without a local variable.
                                    profileItems.add(new PMProfileItem("Current City:", "model_city2", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_city2"), PMProfileItem.TextColor.TextColor_Red));

                                    // The nearest-city row starts empty and is kept in the field
                                    // so getCitiesForState can fill it.
                                    nearestCities = new PMProfileItem("Nearest City:", "model_city", PMProfileItem.ProfileItemType.ProfileItemType_Select, PMProfileItem.TextColor.TextColor_Default);
                                    profileItems.add(nearestCities);

                                    PMProfileItem zip = new PMProfileItem("Zip Code:", "model_zipcode", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_zipcode"), PMProfileItem.TextColor.TextColor_Default);
                                    profileItems.add(zip);

                                    PMProfileItem phone = new PMProfileItem("Phone:", "model_phone", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_phone"), PMProfileItem.TextColor.TextColor_Default);
                                    profileItems.add(phone);

                                    PMProfileItem mobile = new PMProfileItem("Mobile:", "model_mobile", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_mobile"), PMProfileItem.TextColor.TextColor_Default);
                                    mobile.setMandatory(false);
                                    profileItems.add(mobile);

                                    PMProfileItem fax = new PMProfileItem("Fax:", "model_fax", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_fax"), PMProfileItem.TextColor.TextColor_Default);
                                    fax.setMandatory(false);
                                    profileItems.add(fax);

                                    // Parsing reads just the leading year-month-day pattern in the
                                    // default time zone. Text that does not match throws
                                    // ParseException, which is handled by its own catch below.
                                    String dateStr = modelProfileJson.getString("model_birth_date");

                                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);

                                    // Date.toString renders a form like "Thu May 17 00:00:00
                                    // <zone> 1990" for "1990-05-17". That display string, not the
                                    // original value, is stored in the birth-date row.
                                    String simpleDateStr = date.toString();

                                    PMProfileItem birthDate = new PMProfileItem("Birth Date:", "model_birth_date", PMProfileItem.ProfileItemType.ProfileItemType_DateNumber, simpleDateStr, PMProfileItem.TextColor.TextColor_Default);

                                    profileItems.add(birthDate);

                                    // The gender row is tagged as the selector that the save
                                    // methods read to choose between the male and female
                                    // measurement rows.
                                    PMProfileItem gender = new PMProfileItem("Gender:", "model_gender", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONObject("model_gender"), PMProfileItem.TextColor.TextColor_Default);
                                    gender.setSelectedValue(modelProfileJson.getString("model_gender"));
                                    gender.setGender(PMProfileItem.Gender.GENDER_SELECTOR);
                                    profileItems.add(gender);

                                    // The female and male measurement rows are built the same way
                                    // as in get: optional at first, with their mandatory flag set
                                    // at save time.
                                    PMProfileItem bust = new PMProfileItem("Bust Size:", "model_bust_size_id", PMProfileItem.ProfileItemType.ProfileItemType_Select, femaleJson.getJSONObject("model_bust_size_id"), PMProfileItem.TextColor.TextColor_Default);
                                    bust.setSelectedValue(modelProfileJson.getString("model_bust_size_id"));
                                    bust.setGender(PMProfileItem.Gender.FEMALE);
                                    bust.setMandatory(false);
                                    profileItems.add(bust);

                                    PMProfileItem hip = new PMProfileItem("Hip Size:", "model_hip_size", PMProfileItem.ProfileItemType.ProfileItemType_Select, femaleJson.getJSONObject("model_hip_size"), PMProfileItem.TextColor.TextColor_Default);
                                    hip.setSelectedValue(modelProfileJson.getString("model_hip_size"));
                                    hip.setGender(PMProfileItem.Gender.FEMALE);
                                    hip.setMandatory(false);
                                    profileItems.add(hip);

                                    PMProfileItem dressSize = new PMProfileItem("Dress Size:", "model_dress_size_id", PMProfileItem.ProfileItemType.ProfileItemType_Select, femaleJson.getJSONObject("model_dress_size_id"), PMProfileItem.TextColor.TextColor_Default);
                                    dressSize.setGender(PMProfileItem.Gender.FEMALE);
                                    dressSize.setSelectedValue(modelProfileJson.getString("model_dress_size_id"));
                                    dressSize.setMandatory(false);
                                    profileItems.add(dressSize);


                                    PMProfileItem bustCup = new PMProfileItem("Bust Cup:", "model_bust_cup_id", PMProfileItem.ProfileItemType.ProfileItemType_Select, femaleJson.getJSONObject("model_bust_cup_id"), PMProfileItem.TextColor.TextColor_Default);
                                    bustCup.setSelectedValue(modelProfileJson.getString("model_bust_cup_id"));
                                    bustCup.setGender(PMProfileItem.Gender.FEMALE);
                                    bustCup.setMandatory(false);
                                    profileItems.add(bustCup);

                                    PMProfileItem suitSize = new PMProfileItem("Suit Size:", "model_suit_size_id", PMProfileItem.ProfileItemType.ProfileItemType_Select, maleJson.getJSONObject("model_suit_size_id"), PMProfileItem.TextColor.TextColor_Default);
                                    suitSize.setSelectedValue(modelProfileJson.getString("model_suit_size_id"));
                                    suitSize.setGender(PMProfileItem.Gender.MALE);
                                    suitSize.setMandatory(false);
                                    profileItems.add(suitSize);

                                    PMProfileItem neckSize = new PMProfileItem("Neck Size:", "model_neck_size_id", PMProfileItem.ProfileItemType.ProfileItemType_Select, maleJson.getJSONObject("model_neck_size_id"), PMProfileItem.TextColor.TextColor_Default);
                                    neckSize.setSelectedValue(modelProfileJson.getString("model_neck_size_id"));
                                    neckSize.setGender(PMProfileItem.Gender.MALE);
                                    neckSize.setMandatory(false);
                                    profileItems.add(neckSize);

                                    PMProfileItem chest = new PMProfileItem("Chest:", "model_chest_id", PMProfileItem.ProfileItemType.ProfileItemType_Select, maleJson.getJSONObject("model_chest_id"), PMProfileItem.TextColor.TextColor_Default);
                                    chest.setSelectedValue(modelProfileJson.getString("model_chest_id"));
                                    chest.setGender(PMProfileItem.Gender.MALE);
                                    chest.setMandatory(false);
                                    profileItems.add(chest);

                                    PMProfileItem waist = new PMProfileItem("Waist:", "model_waist_id", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONObject("model_waist_id"), PMProfileItem.TextColor.TextColor_Default);
                                    waist.setSelectedValue(modelProfileJson.getString("model_waist_id"));
                                    profileItems.add(waist);

                                    PMProfileItem height = new PMProfileItem("Height:", "model_height_id", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONObject("model_height_id"), PMProfileItem.TextColor.TextColor_Default);
                                    height.setSelectedValue(modelProfileJson.getString("model_height_id"));
                                    profileItems.add(height);

                                    PMProfileItem weight = new PMProfileItem("Weight:", "model_weight", PMProfileItem.ProfileItemType.ProfileItemType_Text, modelProfileJson.getString("model_weight"), PMProfileItem.TextColor.TextColor_Default);
                                    weight.setMandatory(false);
                                    profileItems.add(weight);

                                    PMProfileItem eyeColor = new PMProfileItem("Eye Color:", "model_eye_color", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONObject("model_eye_color"), PMProfileItem.TextColor.TextColor_Default);
                                    eyeColor.setSelectedValue(modelProfileJson.getString("model_eye_color"));
                                    profileItems.add(eyeColor);

                                    PMProfileItem hairColor = new PMProfileItem("Hair Color:", "model_hair_color_id", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONObject("model_hair_color_id"), PMProfileItem.TextColor.TextColor_Default);
                                    hairColor.setSelectedValue(modelProfileJson.getString("model_hair_color_id"));
                                    hairColor.setMandatory(false);
                                    profileItems.add(hairColor);

                                    // As in get, the three language rows share the model_language
                                    // option array.
                                    PMProfileItem primaryLanguage = new PMProfileItem("Primary Language:", "model_primary_language", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONArray("model_language"), PMProfileItem.TextColor.TextColor_Default);
                                    primaryLanguage.setSelectedValue(modelProfileJson.getString("model_primary_language"));
                                    profileItems.add(primaryLanguage);

                                    PMProfileItem secondLanguage = new PMProfileItem("Second Language:", "model_second_language", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONArray("model_language"), PMProfileItem.TextColor.TextColor_Default);
                                    secondLanguage.setSelectedValue(modelProfileJson.getString("model_second_language"));
                                    secondLanguage.setMandatory(false);
                                    profileItems.add(secondLanguage);

                                    PMProfileItem thirdLanguage = new PMProfileItem("Third Language:", "model_third_language", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONArray("model_language"), PMProfileItem.TextColor.TextColor_Default);
                                    thirdLanguage.setSelectedValue(modelProfileJson.getString("model_third_language"));
                                    thirdLanguage.setMandatory(false);
                                    profileItems.add(thirdLanguage);

                                    PMProfileItem shoeSize = new PMProfileItem("Shoe Size:", "model_show_size", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONObject("model_show_size"), PMProfileItem.TextColor.TextColor_Default);
                                    shoeSize.setSelectedValue(modelProfileJson.getString("model_show_size"));
                                    shoeSize.setMandatory(false);
                                    profileItems.add(shoeSize);

                                    PMProfileItem interestedIn = new PMProfileItem("What are you interested in doing :", "model_intrest", PMProfileItem.ProfileItemType.ProfileItemType_Combo, commonGenderJson.getJSONObject("model_intrest_ar"), PMProfileItem.TextColor.TextColor_Default);
                                    interestedIn.setSelectedValues(modelProfileJson.getString("model_intrest"));
                                    profileItems.add(interestedIn);


                                    PMProfileItem lookAs = new PMProfileItem("How would you describe your look:", "model_looks_as", PMProfileItem.ProfileItemType.ProfileItemType_Combo, commonGenderJson.getJSONArray("model_looks_as_ar"), PMProfileItem.TextColor.TextColor_Default);
                                    lookAs.setSelectedValues(modelProfileJson.getString("model_looks_as"));
                                    profileItems.add(lookAs);

                                    PMProfileItem ethnicity = new PMProfileItem("Ethnicity:", "model_ethnicity", PMProfileItem.ProfileItemType.ProfileItemType_Combo, commonGenderJson.getJSONArray("model_ethnicity_ar"), PMProfileItem.TextColor.TextColor_Default);
                                    ethnicity.setSelectedValues(modelProfileJson.getString("model_ethnicity"));
                                    profileItems.add(ethnicity);

                                    /**
                                     * Get business aptitude fields
                                     */
                                    PMProfileItem bussinessAptitude = new PMProfileItem("Business Aptitude:", "model_business_aptitude", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONArray("model_business_aptitude"), PMProfileItem.TextColor.TextColor_Default);
                                    bussinessAptitude.setSelectedValue(modelProfileJson.getString("model_business_aptitude"));
                                    profileItems.add(bussinessAptitude);

                                    /**
                                     * Get sales aptitude fields
                                     */
                                    PMProfileItem salesAptitude = new PMProfileItem("Sales Aptitude:", "model_sales_aptitude", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONArray("model_sales_aptitude"), PMProfileItem.TextColor.TextColor_Default);
                                    salesAptitude.setSelectedValue(modelProfileJson.getString("model_sales_aptitude"));
                                    profileItems.add(salesAptitude);

                                    PMProfileItem publicSpeeking = new PMProfileItem("Public speaking capabilities:", "model_speaking_capability", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONArray("model_speaking_capability"), PMProfileItem.TextColor.TextColor_Default);
                                    publicSpeeking.setSelectedValue(modelProfileJson.getString("model_speaking_capability"));
                                    profileItems.add(publicSpeeking);

                                    PMProfileItem smoking = new PMProfileItem("Smoke:", "model_smoking", PMProfileItem.ProfileItemType.ProfileItemType_Radio, modelProfileJson.getString("model_smoking"), PMProfileItem.TextColor.TextColor_Default);
                                    profileItems.add(smoking);

                                    PMProfileItem minHourlyRate = new PMProfileItem("Minimum Hourly Rate:", "model_min_hourly_rate", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONArray("model_min_hourly_rate"), PMProfileItem.TextColor.TextColor_Default);
                                    minHourlyRate.setSelectedValue(modelProfileJson.getString("model_min_hourly_rate"));
                                    profileItems.add(minHourlyRate);

                                    PMProfileItem minFlatRate = new PMProfileItem("Minimum Flat Rate:", "model_min_flat_rate", PMProfileItem.ProfileItemType.ProfileItemType_Select, commonGenderJson.getJSONArray("model_min_flat_rate"), PMProfileItem.TextColor.TextColor_Default);
                                    minFlatRate.setSelectedValue(modelProfileJson.getString("model_min_flat_rate"));
                                    profileItems.add(minFlatRate);

                                    try {
                                        commonGenderJson.getJSONObject("model_cover_city");
                                    } catch (Exception e) {
                                        Log.d("ProfileInteractorImpl", "get: JSON ERROR: There is no city");
                                    }

                                    // Unlike in get, this city-selection row gets no item
                                    // reference. Only the US and Canadian state rows are attached
                                    // to it.
                                    PMProfileItem selectCities = new PMProfileItem("Please select the cities in which you have the ability to work:", "", PMProfileItem.ProfileItemType.ProfileItemCityToWork, commonGenderJson.getJSONObject("model_country"), PMProfileItem.TextColor.TextColor_Default);
                                    selectCities.setMandatory(false);
                                    selectCities.setChildrenItem(stateUS);
                                    selectCities.setChildrenItem(stateCA);

                                    profileItems.add(selectCities);

                                    // Here the email choice is read from the model object rather
                                    // than a marketing block, and no SMS row follows.
                                    PMProfileItem emailNotification = new PMProfileItem("Select Yes to receive daily activity updates on your email account:",
                                            "model_receive_mail",
                                            PMProfileItem.ProfileItemType.ProfileItemType_Radio,
                                            modelProfileJson.getString("model_receive_mail"),
                                            PMProfileItem.TextColor.TextColor_Default);

                                    profileItems.add(emailNotification);


                                    // The headshot URL is set on the model after the items, since
                                    // this list has no headshot row of its own.
                                    mModelProfile.setItems(profileItems);

                                    profileHeadshot = commonGenderJson.getString("headshotUrl");
                                    mModelProfile.setProfileHeadshot(profileHeadshot);

                                    // As in get, the first success callback comes from the city
                                    // request, with the nearest-city row marked as loading.
                                    getCitiesForState(context, localSelectedState, listener);
                                } else {
                                    listener.onProfileFailed("An error occured while getting profile details");
                                }

                            } else {
                                listener.onProfileFailed("An error occured while getting profile details");
                            }

                        } catch (JSONException e) {
                            listener.onProfileFailed("An error occured while getting profile details");
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                            mModelProfile = null;
                            listener.onProfileFailed("An error occured while getting profile details");
                        }

                    }
                },
                new Response.ErrorListener() {
                    // Network or HTTP errors from Volley close the dialog and report the generic
                    // failure message.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        listener.onProfileFailed("An error occured while getting profile details");
                    }
                }
        );

        // The request is added to the queue owned by VolleySingleton, which sends it
        // asynchronously.
        VolleySingleton.getInstance(context).addToRequestQueue(jsonRequest);

    }

    /**
     * Fills the nearest-city row for a state value. It needs nearestCities, mModelProfile and
     * modelProfileJson from a prior load. On the normal path the listener is called twice: once
     * right away with the row marked as loading, and again when the city request ends with a
     * reply, error data or timeout.
     */
    @Override
    public void getCitiesForState(final Context context, String stateAbr, final OnProfileReceived listener) {

        // A null state clears the row's options and makes it optional, then returns without
        // calling the listener.
        if (stateAbr == null) {
            nearestCities.setValue("No city");
            nearestCities.setMandatory(false);
            nearestCities.setPossibleValuesExt(null);
            return;
        }

        // When offline, only the row's text changes and no listener call is made, so the caller
        // hears nothing from this path.
        if (!NetworkUtils.isOnline(context)) {
            nearestCities.setValue("No internet connection");
            Log.d("ProfileInteractorImpl", "getCitiesForState: No internet connection");
            return;
        }

        // The loading flag goes on before the listener is notified, so the profile first shown
        // already reflects that cities are pending.
        nearestCities.setLoading(true);
        listener.onProfileReceivedSuccessfull(mModelProfile);

        //Load nearest cities for the selected state
        final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_States);
        // The handler updates the same nearestCities object that the listener already received,
        // then calls the listener again on most completion paths.
        ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_States, context, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject result) {

                // A null reply puts an error message in the row, makes it optional and ends
                // loading, but does not call the listener.
                if (result == null) {
                    Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url)
                            .putCustomAttribute("Success", "false - result is null"));
                    nearestCities.setValue("Error, please try again later!");
                    nearestCities.setMandatory(false);
                    nearestCities.setLoading(false);
                    Log.d("ProfileInteractorImpl", "onRequestCompleted: result = null");
                    return;
                }

                try {
                    // optBoolean treats a missing or non-boolean "success" as false, so such
                    // replies take the no-city branch.
                    Boolean success = result.optBoolean("success");

                    if (success != null && success) {

                        JSONObject jsonData = result.optJSONObject("data");

                        if (jsonData != null) {
                            Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url)
                                    .putCustomAttribute("Success", "true"));

                            // The city options come from the reply's "data" object. They must be
                            // in place before the saved city is selected from them on the next
                            // line.
                            nearestCities.setPossibleValuesExt(jsonData);
                            // Restores the saved city from the last loaded model JSON, so
                            // modelProfileJson must still hold that object. A missing model_city
                            // key throws into the catch below, which ends the loading state and
                            // calls the listener again.
                            nearestCities.setSelectedValue(modelProfileJson.getString("model_city"));
                            // Loading ends before the second listener call, so the refreshed view
                            // shows the finished list.
                            nearestCities.setLoading(false);
                            listener.onProfileReceivedSuccessfull(mModelProfile);
                        } else {
                            // Missing "data" ends loading and sets an error text, but the listener
                            // is not called on this path.
                            Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url)
                                    .putCustomAttribute("Success", "false - data is null"));
                            nearestCities.setLoading(false);
                            nearestCities.setValue("Error, please try again later!");
                            nearestCities.setMandatory(false);
                        }
                    } else {

                        // A failed reply clears the options, makes the row optional and selects
                        // "No city". The listener is then called so the loading state disappears
                        // from view.
                        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url)
                                .putCustomAttribute("Success", "false\n" + result));
                        nearestCities.setValue("No city to choose");
                        nearestCities.setMandatory(false);
                        nearestCities.setLoading(false);
                        nearestCities.setPossibleValuesExt(null);

                        nearestCities.setSelectedValue("No city");
                        listener.onProfileReceivedSuccessfull(mModelProfile);

                        Log.d("ProfileInteractorImpl.", "onRequestCompleted: success = false");

                    }

                    // Logged after every branch that does not throw.
                    Log.d("ProfileInt", "onRequestCompleted: States load complete");

                } catch (JSONException e) {
                    // On a JSON error, loading is turned off and the listener is called again with
                    // whatever the row already holds.
                    nearestCities.setLoading(false);
                    listener.onProfileReceivedSuccessfull(mModelProfile);
                    Log.d("ProfileIntque.}", "onRequestCompleted: Error");
                    e.printStackTrace();
                    Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url)
                            .putCustomAttribute("Success", "false\n" + e.getMessage()));
                }

            }

            // A timeout ends loading and notifies the listener without changing the row's value or
            // options.
            @Override
            public void onRequestTimeout() {
                Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url)
                        .putCustomAttribute("Success", "false - time out"));
                nearestCities.setLoading(false);
                listener.onProfileReceivedSuccessfull(mModelProfile);
            }
        });

        // The state value is sent as the "state" parameter of the city request, for example the
        // value "CA" under the name "state".
        request.addParametersToUrl("state", stateAbr);
        request.get(false);

    }

    /**
     * Validates the rows of the given model, then posts them through ServerRequest. Results arrive
     * through OnProfileSaved, but a null reply or a timeout only logs analytics and does not call
     * the listener.
     */
    @Override
    public void saveProfile(final Context context, PMModelProfile model, final OnProfileSaved listener) {
        // Reset first so a failed earlier validation does not block this save.
        showFaildMessage = false;

        // A null model returns silently without any listener call.
        if (model == null) {
            return;
        }

        int itemsSize = model.getItems().size();

        ArrayList<PMProfileItem> items = model.getItems();

        //Get personal page name
        String modelName = null;

        // Scans every row for the personal page name. The loop does not stop early, so if several
        // rows share the key, the last one wins.
        for (int i = 0; i < itemsSize; i++) {
            if (items.get(i).getKey().equals("model_site_url")) {
                modelName = items.get(i).getValue();
            }
        }


        // Reporting the missing page name does not end the method: validation and the request
        // still follow, so the listener can receive another callback after this one.
        if (modelName == null) {
            listener.onProfilSaveFaild("Unable to validate Page Name ");
            Log.d("ProfileInteractorImpl", "saveProfile: Unable to validate Page Name ");
        }

        JSONObject json = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            // The header line goes first. Each empty mandatory row then adds "\t <name>\n", giving
            // for example "Please Complete the Following Fields: \n\t Height:\n".
            StringBuilder failes = new StringBuilder();
            failes.append("Please Complete the Following Fields: \n");

            // Starts as female. It changes only when the loop reaches the gender selector row, so
            // measurement rows placed after that row see the chosen gender.
            boolean male = false;
            //Validate mandatory fields
            for (int i = 1; i < itemsSize; i++) {
                // The loop starts at index 1, leaving row 0 unchecked. The cover-city row becomes
                // mandatory only when its referenced row has options, and reaching that row ends
                // the loop, so rows after it are not validated.
                if (items.get(i).getKey() != null && items.get(i).getKey().equals("model_cover_city")) {
                    if (items.get(i).getItemReference().getPossibleOptions() != null) {
                        items.get(i).setMandatory(true);
                    } else {
                        items.get(i).setMandatory(false);
                    }
                    break;
                }

                /**
                 * Determine if the model is Male or Female
                 */
                if (items.get(i).getGender() != null) {
                    //Check gender
                    if (items.get(i).getGender().equals(PMProfileItem.Gender.GENDER_SELECTOR)) {
                        // No selection counts as male. A selected key of "Male" sets male and
                        // "Female" clears it, while any other key leaves the flag as it was.
                        if (items.get(i).getSelectedItem() == null
                                || items.get(i).getSelectedItem().getKey().equals("Male")) {
                            male = true;
                        }
                        else if(items.get(i).getSelectedItem().getKey().equals("Female")){
                            male = false;
                        }
                    }

                    /**
                     * Check if Male specific fields are needed
                     */
                    if (items.get(i).getGender() != null && items.get(i).getGender().equals(PMProfileItem.Gender.MALE)) {
                        // For the three male measurement keys, the mandatory flag follows the
                        // current gender: suit, neck and chest sizes are required only for male.
                        switch (items.get(i).getKey()) {
                            case "model_suit_size_id":
                            case "model_neck_size_id":
                            case "model_chest_id":

                                if (male) {
                                    items.get(i).setMandatory(true);
                                } else {
                                    items.get(i).setMandatory(false);
                                }

                                break;
                        }
                    }

                    /**
                     * Check if Female specific fields is required
                     */
                    if (items.get(i).getGender() != null && items.get(i).getGender().equals(PMProfileItem.Gender.FEMALE)) {
                        // For the four female measurement keys, the flag is the reverse: these
                        // sizes are required only when the gender is not male.
                        switch (items.get(i).getKey()) {
                            case "model_bust_size_id":
                            case "model_hip_size":
                            case "model_dress_size_id":
                            case "model_bust_cup_id":
                                if (!male) {
                                    items.get(i).setMandatory(true);
                                } else {
                                    items.get(i).setMandatory(false);
                                }

                                break;
                        }
                    }
                }

                // The same save value is used for this check and for the JSON built below.
                String value = items.get(i).getValueForSave();


                // An empty value or the string "0" counts as missing, so a select left at a "0"
                // option fails validation just like blank text.
                if (items.get(i).isMandatory() && (value.length() < 1 || value.equals("0"))) {
                    failes.append("\t " + items.get(i).getName() + "\n");
                    showFaildMessage = true;

                }
            }

            // Any missing mandatory row produces one combined failure, and no request is sent.
            if (showFaildMessage) {
                listener.onProfilSaveFaild(failes.toString());
                return;
            }


            // The second pass starts at index 0 and writes every row with a non-empty key into one
            // flat object. If two rows share a key, the later row's value replaces the earlier
            // one.
            for (int i = 0; i < itemsSize; i++) {
                String value = items.get(i).getValueForSave();

                if (items.get(i).getKey().length()>0) {
                    json.put(items.get(i).getKey(), value);
                }

            }

            // The body takes the form {"model": {key: value, ...}}.
            jsonData.put("model", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is kept only for the analytics events; the request itself is identified by its
        // request type.
        final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_SaveProfileData);
        ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_SaveProfileData, context, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject result) {
                // A null reply is logged to analytics, but the listener is not called.
                if (result == null) {
                    Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url)
                            .putCustomAttribute("Success", "false - result is null"));
                    Log.d("ProfileInteractorImpl", "onRequestCompleted: result = null");
                } else {
                    // A missing "success" value counts as false and leads to the error-message
                    // branch.
                    Boolean success = result.optBoolean("success");

                    if (success != null && success) {
                        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url)
                                .putCustomAttribute("Success", "true"));
                        // Success calls the listener first and then shows a short "Profile saved!"
                        // toast on the given context.
                        listener.onProfileSaved();
                        Toast.makeText(context, "Profile saved!", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        JSONObject data;
                        String message = "";

                        try {
                            // The server's explanation is read from data.message. A missing "data"
                            // or "message" key throws here and leaves data null.
                            data = result.getJSONObject("data");

                            message = data.getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                            data = null;
                            Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url)
                                    .putCustomAttribute("Success", "false\n" + e.getMessage()));
                        }

                        // Only a non-empty server message is passed on. Otherwise the listener
                        // receives a fixed fallback text.
                        if (data != null && !message.isEmpty()) {
                            listener.onProfilSaveFaild(message);
                            Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url)
                                    .putCustomAttribute("Success", "false\n" + message));
                        }
                        else {
                            listener.onProfilSaveFaild("Something went wrong. Profile wasn't updated.");
                            Log.d("ProfileInteractorImpl", "onRequestCompleted: success = false");
                            Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url)
                                    .putCustomAttribute("Success", "false - Something went wrong. Profile wasn't updated."));
                        }
                    }
                }
                // Logged after every completion path, including failures.
                Log.d("ProfileInteractorImpl", "onRequestCompleted: Profile Saved!");
            }

            // A timeout records an analytics event only; the listener gets no callback.
            @Override
            public void onRequestTimeout() {
                Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url)
                        .putCustomAttribute("Success", "false - time out"));
            }
        });
        // The body built above is attached raw and sent by the POST call that follows.
        request.setmRawData(jsonData);
        request.post(true);
    }

    /**
     * Volley version of the save: the token from preferences goes into the query string, and the
     * validated JSON is sent as the POST body. Unlike saveProfile, validation starts at row 0, and
     * a failure message is read from the top-level "message" key.
     */
    public void volleySaveProfile(final Context context, PMModelProfile model, final ProgressDialog progressDialog, final OnProfileSaved listener) {

        if (progressDialog!=null) {
            progressDialog.dismiss();
        }

        // An absent token becomes an empty string, so the URL ends with "?token=".
        String userToken = PreferenceUtils.getPreferenceValue(context, "pref_token", "");

        String baseUrl = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_SaveProfileData)+"?token=%1$s";

        // For example, a base URL ending in "/save" and a token "abc" give ".../save?token=abc".
        String url = String.format(baseUrl, userToken);

        showFaildMessage = false;

        // A null model returns without calling the listener. The URL and token have already been
        // read at this point.
        if (model == null) {
            return;
        }

        int itemsSize = model.getItems().size();

        ArrayList<PMProfileItem> items = model.getItems();

        //Get personal page name
        String modelName = null;

        // Keeps the last row whose key is model_site_url as the page name, the same way as in
        // saveProfile.
        for (int i = 0; i < itemsSize; i++) {
            if (items.get(i).getKey().equals("model_site_url")) {
                modelName = items.get(i).getValue();
            }
        }


        // As in saveProfile, this failure report does not stop the rest of the method.
        if (modelName == null) {
            listener.onProfilSaveFaild("Unable to validate Page Name ");
            Log.d("ProfileInteractorImpl", "saveProfile: Unable to validate Page Name ");
        }

        JSONObject json = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            StringBuilder failes = new StringBuilder();
            failes.append("Please Complete the Following Fields: \n");

            // Starts as female and is updated only when the gender selector row is reached during
            // the loop.
            boolean male = false;

            //Validate mandatory fields
            for (int i = 0; i < itemsSize; i++) {
                // This loop starts at index 0, so the first row is validated too. Reaching the
                // cover-city row sets its flag from its referenced row's options and ends
                // validation.
                if (items.get(i).getKey()!=null && items.get(i).getKey().equals("model_cover_city")) {
                    if (items.get(i).getItemReference().getPossibleOptions() != null) {
                        items.get(i).setMandatory(true);
                    }
                    else {
                        items.get(i).setMandatory(false);
                    }
                    break;
                }

                /**
                 * Determine if the model is Male or Female
                 */
                if (items.get(i).getGender()!=null) {
                    //Check gender
                    if (items.get(i).getGender().equals(PMProfileItem.Gender.GENDER_SELECTOR)) {
                        // No selection or "Male" sets male; "Female" clears it; any other key
                        // leaves the flag unchanged.
                        if (items.get(i).getSelectedItem() == null || items.get(i).getSelectedItem().getKey().equals("Male")) {
                            male = true;
                        } else if (items.get(i).getSelectedItem().getKey().equals("Female")) {
                            male = false;
                        }
                    }

                    /**
                     * Check if Male specific fields are needed
                     */
                    if (items.get(i).getGender().equals(PMProfileItem.Gender.MALE)) {
                        // Suit, neck and chest sizes are required only when the current gender is
                        // male.
                        switch (items.get(i).getKey()) {
                            case "model_suit_size_id":
                            case "model_neck_size_id":
                            case "model_chest_id":

                                if (male) {
                                    items.get(i).setMandatory(true);
                                } else {
                                    items.get(i).setMandatory(false);
                                }

                                break;
                        }
                    }

                    /**
                     * Check if Female specific fields is required
                     */
                    if (items.get(i).getGender().equals(PMProfileItem.Gender.FEMALE)) {
                        // Bust size, hip size, dress size and bust cup are required only when the
                        // current gender is not male.
                        switch (items.get(i).getKey()) {
                            case "model_bust_size_id":
                            case "model_hip_size":
                            case "model_dress_size_id":
                            case "model_bust_cup_id":
                                if (!male) {
                                    items.get(i).setMandatory(true);
                                } else {
                                    items.get(i).setMandatory(false);
                                }

                                break;
                        }
                    }
                }

                String value = items.get(i).getValueForSave();

                // Empty or "0" values in mandatory rows are added to the combined message.
                if (items.get(i).isMandatory() && (value.length() < 1 || value.equals("0"))) {
                    failes.append("\t " + items.get(i).getName() + "\n");
                    showFaildMessage = true;
                }
            }

            // On any missing field the listener gets the combined list and no request is queued.
            if (showFaildMessage) {
                listener.onProfilSaveFaild(failes.toString());
                return;
            }


            // Every row with a non-empty key becomes one entry in the flat "model" object posted
            // below.
            for (int i = 0; i < itemsSize; i++) {
                String value = items.get(i).getValueForSave();

                if (items.get(i).getKey().length()>0) {
                    json.put(items.get(i).getKey(), value);
                }
            }

            jsonData.put("model", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Request a JSON response from the provided URL.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                jsonData,
                new Response.Listener<JSONObject>() {
                    // The dialog is closed before the reply is examined. A null reply then leads
                    // to no listener call.
                    @Override
                    public void onResponse(JSONObject jsonObjectRespone) {
                        if(progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        if (jsonObjectRespone!=null) {
                            Boolean success = jsonObjectRespone.optBoolean("success");

                            // A missing "success" counts as false.
                            if (success != null && success) {
                                //Handle success save
                                listener.onProfileSaved();
                            }
                            else {
                                // optString gives an empty string when "message" is absent, so the
                                // listener can receive an empty failure text.
                                listener.onProfilSaveFaild(jsonObjectRespone.optString("message"));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A Volley error dismisses the dialog and reports a failure to the listener.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Handle failed save
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        listener.onProfilSaveFaild("Something went wrong. Profile wasn't updated.");

                    }
                }
        );
        // The request joins the shared Volley queue, and its listeners above handle the reply or
        // error.
        VolleySingleton.getInstance(context).addToRequestQueue(jsonRequest);

    }

}
