/*
 * Turns the signup options JSON into a RequiredSignupInformationModel that holds one list of
 * ProfileItemModel per profile field. The input is split into five top-level sections. The common,
 * female and male sections are then opened field by field, and states sit one level deeper under
 * model_state, keyed by USA and Canada. Fields sent as JSON objects go through
 * SignupProfileItemJsonObjectReader, which makes one item per key and value, and JSON arrays go
 * through SignupProfileItemJsonArrayReader. Every lookup runs before any setter, so a single
 * missing or wrongly shaped key leaves the returned model with no lists set.
 */
package json;

import java.util.List;

import models.signup.ProfileItemModel;
import models.signup.RequiredSignupInformationModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequiredSignupInformationJsonObjectReader {

    /**
     * Never returns null. A null object, or any JSONException, still yields the model created
     * below with none of its setters called. For example, input without howFindUs fails at the
     * first lookup, so callers cannot tell a parse failure from empty input by the return value
     * alone.
     */
    public RequiredSignupInformationModel readJsonObject(JSONObject object) {
        // Created before parsing so that the same instance is returned whether parsing succeeds,
        // fails or is skipped.
        RequiredSignupInformationModel requiredSignupInformationModel = new RequiredSignupInformationModel();

        // Create all required types of readers
        SignupProfileItemJsonObjectReader readerObj = new SignupProfileItemJsonObjectReader();
        // Which reader a field uses must match its JSON shape, because getJSONObject and
        // getJSONArray each throw JSONException when the value has the other shape.
        SignupProfileItemJsonArrayReader readerAr = new SignupProfileItemJsonArrayReader();

        // List of profile items for all the required information
        List<ProfileItemModel> genderList = null;
        // These stay null until parsing succeeds, and none reaches the model unless every lookup
        // below passes.
        List<ProfileItemModel> waistList = null;
        List<ProfileItemModel> bustSizeList = null;
        List<ProfileItemModel> hipSizeList = null;
        List<ProfileItemModel> heightList = null;
        List<ProfileItemModel> suitSizeList = null;
        List<ProfileItemModel> neckSizeList = null;
        List<ProfileItemModel> chestList = null;
        List<ProfileItemModel> eyeColorList = null;
        List<ProfileItemModel> hairColorList = null;
        List<ProfileItemModel> languageList = null;
        List<ProfileItemModel> shoeSizeList = null;
        List<ProfileItemModel> interestsList = null;
        List<ProfileItemModel> looksAsList = null;
        List<ProfileItemModel> ethnicityList = null;
        List<ProfileItemModel> businessAptitudesList = null;
        List<ProfileItemModel> salesAptitudesList = null;
        List<ProfileItemModel> speakingCapabilitiesList = null;
        List<ProfileItemModel> minimumHourlyRatesList = null;
        List<ProfileItemModel> minimumFlatRatesList = null;
        List<ProfileItemModel> countriesList = null;
        List<ProfileItemModel> statesList_USA = null;
        List<ProfileItemModel> statesList_Canada = null;
        List<ProfileItemModel> dressSizeList = null;
        List<ProfileItemModel> bustCupList = null;
        List<ProfileItemModel> recruitingAgentsList = null;
        List<ProfileItemModel> howFindUsList = null;


        // A null object skips parsing entirely and goes straight to the return.
        if (object != null) {
            try {
                // Retrieve JSON objects
                JSONObject jsonCommonGenderObj = object.getJSONObject("commonGenderFields");
                // All five sections are required. A missing key or a non-object value throws
                // JSONException, which jumps to the catch before any list is built.
                JSONObject jsonFemaleObj = object.getJSONObject("femaleSpecificFields");
                JSONObject jsonMaleObj = object.getJSONObject("maleSpecificFields");
                JSONObject jsonRecruitingObj = object.getJSONObject("recruitingAgents");
                JSONObject jsonHowFindUsObj = object.getJSONObject("howFindUs");

                // Retrieve JSON objects from jsonCommonGenderObj
                JSONObject jsonCountriesObj = jsonCommonGenderObj.getJSONObject("model_country");
                // States are grouped by country, so this object only holds the per-country objects
                // and gets no list of its own.
                JSONObject jsonStatesObj = jsonCommonGenderObj.getJSONObject("model_state");
                // Only the USA and Canada keys are read; any other country under model_state is
                // ignored.
                JSONObject jsonStates_USAObj = jsonStatesObj.getJSONObject("USA");
                JSONObject jsonStates_CanadaObj = jsonStatesObj.getJSONObject("Canada");
                JSONObject jsonGendersObj = jsonCommonGenderObj.getJSONObject("model_gender");
                JSONObject jsonWaistObj = jsonCommonGenderObj.getJSONObject("model_waist_id");
                JSONObject jsonHeightObj = jsonCommonGenderObj.getJSONObject("model_height_id");
                JSONObject jsonEyeColorObj = jsonCommonGenderObj.getJSONObject("model_eye_color");
                JSONObject jsonHairColorObj = jsonCommonGenderObj.getJSONObject("model_hair_color_id");
                // Language, looks-as, ethnicity, aptitude, speaking capability and rate fields are
                // arrays; the other common fields are objects.
                JSONArray jsonLanguageAr = jsonCommonGenderObj.getJSONArray("model_language");
                JSONObject jsonShoeSizeObj = jsonCommonGenderObj.getJSONObject("model_show_size");
                JSONObject jsonInterestsObj = jsonCommonGenderObj.getJSONObject("model_intrest_ar");
                JSONArray jsonLookAsAr = jsonCommonGenderObj.getJSONArray("model_looks_as_ar");
                JSONArray jsonEthnicityAr = jsonCommonGenderObj.getJSONArray("model_ethnicity_ar");
                JSONArray jsonBusinessAptitudesAr = jsonCommonGenderObj.getJSONArray("model_business_aptitude");
                JSONArray jsonSalesAptitudeAr = jsonCommonGenderObj.getJSONArray("model_sales_aptitude");
                JSONArray jsonSpeakingCapabilityAr = jsonCommonGenderObj.getJSONArray("model_speaking_capability");
                JSONArray jsonMinHourlyRateAr = jsonCommonGenderObj.getJSONArray("model_min_hourly_rate");
                JSONArray jsonMinFlatRateAr = jsonCommonGenderObj.getJSONArray("model_min_flat_rate");

                // Retrieve JSON objects from jsonFemaleObj
                JSONObject jsonBustSizeObj = jsonFemaleObj.getJSONObject("model_bust_size_id");
                // The female-only and male-only fields are all required, whatever gender the user
                // later chooses.
                JSONObject jsonHipSizeObj = jsonFemaleObj.getJSONObject("model_hip_size");
                JSONObject jsonDressSizeObj = jsonFemaleObj.getJSONObject("model_dress_size_id");
                JSONObject jsonBustCupObj = jsonFemaleObj.getJSONObject("model_bust_cup_id");

                // Retrieve JSON Objects from jsonMaleObj
                JSONObject jsonSuitSizeObj = jsonMaleObj.getJSONObject("model_suit_size_id");
                JSONObject jsonNeckSizeObj = jsonMaleObj.getJSONObject("model_neck_size_id");
                JSONObject jsonChestObj = jsonMaleObj.getJSONObject("model_chest_id");

                // Create required profile item lists
                countriesList = readerObj.readJsonObject(jsonCountriesObj);
                // Both state lists come from the same reader and are stored in the model under the
                // literal keys USA and Canada below.
                statesList_USA = readerObj.readJsonObject(jsonStates_USAObj);
                statesList_Canada = readerObj.readJsonObject(jsonStates_CanadaObj);
                genderList = readerObj.readJsonObject(jsonGendersObj);
                waistList = readerObj.readJsonObject(jsonWaistObj);
                heightList = readerObj.readJsonObject(jsonHeightObj);
                eyeColorList = readerObj.readJsonObject(jsonEyeColorObj);
                hairColorList = readerObj.readJsonObject(jsonHairColorObj);
                languageList = readerAr.readJsonArray(jsonLanguageAr);
                shoeSizeList = readerObj.readJsonObject(jsonShoeSizeObj);
                interestsList = readerObj.readJsonObject(jsonInterestsObj);
                looksAsList = readerAr.readJsonArray(jsonLookAsAr);
                ethnicityList = readerAr.readJsonArray(jsonEthnicityAr);
                businessAptitudesList = readerAr.readJsonArray(jsonBusinessAptitudesAr);
                salesAptitudesList = readerAr.readJsonArray(jsonSalesAptitudeAr);
                speakingCapabilitiesList = readerAr.readJsonArray(jsonSpeakingCapabilityAr);
                minimumHourlyRatesList = readerAr.readJsonArray(jsonMinHourlyRateAr);
                minimumFlatRatesList = readerAr.readJsonArray(jsonMinFlatRateAr);
                bustSizeList = readerObj.readJsonObject(jsonBustSizeObj);
                hipSizeList = readerObj.readJsonObject(jsonHipSizeObj);
                dressSizeList = readerObj.readJsonObject(jsonDressSizeObj);
                bustCupList = readerObj.readJsonObject(jsonBustCupObj);
                suitSizeList = readerObj.readJsonObject(jsonSuitSizeObj);
                neckSizeList = readerObj.readJsonObject(jsonNeckSizeObj);
                chestList = readerObj.readJsonObject(jsonChestObj);
                // Recruiting agents and how-find-us options are read straight from their top-level
                // sections, not from the common section.
                recruitingAgentsList = readerObj.readJsonObject(jsonRecruitingObj);
                howFindUsList = readerObj.readJsonObject(jsonHowFindUsObj);

                // Update RequiredSignUpInformationModel object
                requiredSignupInformationModel.setGendersList(genderList);
                // Setters run only after every list is built. That gives the all-or-nothing result
                // when parsing fails.
                requiredSignupInformationModel.setWaistsList(waistList);
                requiredSignupInformationModel.setHeightsList(heightList);
                requiredSignupInformationModel.setEyeColorsList(eyeColorList);
                requiredSignupInformationModel.setHairColorsList(hairColorList);
                requiredSignupInformationModel.setLanguagesList(languageList);
                requiredSignupInformationModel.setShoeSizesList(shoeSizeList);
                requiredSignupInformationModel.setBusinessAptitudesList(businessAptitudesList);
                requiredSignupInformationModel.setSalesAptitudesList(salesAptitudesList);
                requiredSignupInformationModel.setSpeakingCapabilitiesList(speakingCapabilitiesList);
                requiredSignupInformationModel.setMinimumHourlyRatesList(minimumHourlyRatesList);
                requiredSignupInformationModel.setMinimumFlatRatesList(minimumFlatRatesList);

                requiredSignupInformationModel.setCountriesList(countriesList);
                // The country name passed here is the key under which the model stores each state
                // list.
                requiredSignupInformationModel.setStatesList("USA", statesList_USA);
                requiredSignupInformationModel.setStatesList("Canada", statesList_Canada);

                requiredSignupInformationModel.setInterestsList(interestsList);
                requiredSignupInformationModel.setLooksList(looksAsList);
                requiredSignupInformationModel.setEthnicitiesList(ethnicityList);

                requiredSignupInformationModel.setBustSizesList(bustSizeList);
                requiredSignupInformationModel.setHipSizesList(hipSizeList);
                requiredSignupInformationModel.setDressSizesList(dressSizeList);
                requiredSignupInformationModel.setBustCupsList(bustCupList);

                requiredSignupInformationModel.setSuitSizesList(suitSizeList);
                requiredSignupInformationModel.setNeckSizesList(neckSizeList);
                requiredSignupInformationModel.setChestSizesList(chestList);

                requiredSignupInformationModel.setRecruitingAgentsList(recruitingAgentsList);
                requiredSignupInformationModel.setHowFindUsList(howFindUsList);

            } catch (JSONException e) {
                // The error is only printed. The method does not rethrow and still returns the
                // model without its lists.
                e.printStackTrace();
            }
        }

        return requiredSignupInformationModel;
    }
}
