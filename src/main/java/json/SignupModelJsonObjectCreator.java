/*
 * Builds the flat JSON body for a signup request from the three models collected during signup.
 * Personal details, stats and interests, and rate choices are copied under the server's field
 * names. Many keys that the models do not supply are sent as empty strings.
 */
package json;

import models.signup.PersonalInformationModel;
import models.signup.PrivacyPolicyModel;
import models.signup.StatsInterestsModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupModelJsonObjectCreator {

    /**
     * All three arguments must be non-null, and so must the country, state and nearest-city
     * models, because their getters are called directly. A NullPointerException there is not
     * caught by the JSONException handler.
     */
    public JSONObject createJsonObject(PersonalInformationModel personalInformationModel, StatsInterestsModel statsInterestsModel,
                                       PrivacyPolicyModel privacyPolicyModel) {

        // Built fresh on each call, so no state is shared between requests.
        JSONObject object = new JSONObject();

        try {
            // Add values from PersonalInformationModel
            object.put("user_name", personalInformationModel.getUserName());
            object.put("user_password", personalInformationModel.getPassword());
            object.put("model_fname", personalInformationModel.getFirstName());
            object.put("model_lname", personalInformationModel.getLastName());
            object.put("model_email", personalInformationModel.getEmailId());
            // The site URL joins the first and last names with no separator, so "Ann" and "Lee"
            // give "AnnLee"; a null part appears as the text null.
            object.put("model_site_url", personalInformationModel.getFirstName() + personalInformationModel.getLastName());
            object.put("model_address", personalInformationModel.getAddress());
            object.put("model_apartment_number", personalInformationModel.getApartmentNumber());
            // Location choices are sent by their key, not by a display text.
            object.put("model_country", personalInformationModel.getCountryModel().getKey());
            object.put("model_state", personalInformationModel.getStateModel().getKey());
            object.put("model_city2", personalInformationModel.getCurrentCity());
            // model_city carries the nearest-city key, while model_city2 above carries the
            // free-text current city.
            object.put("model_city", personalInformationModel.getNearestCityModel().getKey());
            object.put("model_zipcode", personalInformationModel.getZipCode());
            object.put("model_phone", personalInformationModel.getPhone());
            object.put("model_mobile", personalInformationModel.getMobile());
            object.put("model_fax", personalInformationModel.getFax());
            // Date of birth fields are always sent empty.
            object.put("dob_month", "");
            object.put("dob_day", "");
            object.put("dob_year", "");

            // Add values from StatInterestsModel
            object.put("model_gender", statsInterestsModel.getGenderModel());
            // Gender-specific measurements are sent empty whatever gender was chosen.
            object.put("model_suit_size_id", "");
            object.put("model_neck_size_id", "");
            object.put("model_chest_id", "");
            object.put("model_waist_id", "");
            object.put("model_bust_size_id", "");
            object.put("model_hip_size", "");
            object.put("model_dress_size_id", "");
            object.put("model_bust_cup_id", "");
            // Values are put as the getters return them. JSONObject.put with a null value removes
            // the key instead of storing it, so an unset field is left out of the request rather
            // than sent empty.
            object.put("model_height", statsInterestsModel.getHeightModel());
            object.put("model_weight", statsInterestsModel.getWeight());
            object.put("model_eye_color", statsInterestsModel.getEyeColorModel());
            object.put("model_hair_color_id", statsInterestsModel.getHairColorModel());
            object.put("model_primary_language", statsInterestsModel.getPrimaryLanguageModel());
            object.put("model_second_language", statsInterestsModel.getSecondLanguageModel());
            object.put("model_third_language", statsInterestsModel.getThirdLanguageModel());
            object.put("model_show_size", statsInterestsModel.getShoeSizeModel());
            // Interests, looks and ethnicity are sent empty even though the reader loads option
            // lists for them.
            object.put("model_intrest_ar", "");
            object.put("model_looks_as_ar", "");
            object.put("model_ethnicity_ar", "");
            object.put("model_business_aptitude", statsInterestsModel.getBusinessAptitudeModel());
            object.put("model_sales_aptitude", statsInterestsModel.getSalesAptitudeModel());
            object.put("model_speaking_capability", statsInterestsModel.getSpeakingCapabilitiesModel());
            object.put("model_smoking", "");

            // Add values from PrivacyPolicyModel
            object.put("model_min_hourly_rate", privacyPolicyModel.getMinimumHourlyRateModel());
            object.put("model_work_country", "");
            object.put("model_min_flat_rate", privacyPolicyModel.getMinimumFlatRateModel());
            object.put("model_receive_mail", "");
            object.put("model_receive_sms", "");
            // The source and recruiter fields are left empty.
            object.put("user_comes_from", "");
            object.put("model_recruiter_agent_user_id", "");
            object.put("city", "");
            // Image fields are empty strings; no image data goes into this object.
            object.put("model_headshot_img", "");
            object.put("model_midshot_img", "");
            object.put("model_fullbody_img", "");

        } catch (JSONException e) {
            // After an error the partly filled object is still returned, holding every key put
            // before the failure.
            e.printStackTrace();
        }

        return object;
    }
}
