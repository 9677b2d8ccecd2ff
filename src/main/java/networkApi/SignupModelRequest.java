/*
 * Sends the signup form to the server as one multipart/form-data request and hands the parsed JSON
 * reply to a signup listener. The constructor reads the personal-information, stats/interests and
 * privacy-policy models from a shared controller and fills a MultipartEntityBuilder once, through
 * buildMultipartEntity. Volley then asks for the content type and the body, and each of these
 * builds its own entity from that builder. Choice-type fields send the selected model's key and
 * are left out when nothing was chosen. List fields send their keys joined by commas.
 */
package networkApi;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quaviren.pushmodels.controllers.SignupController;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import models.signup.PersonalInformationModel;
import models.signup.PrivacyPolicyModel;
import models.signup.ProfileItemModel;
import models.signup.StatsInterestsModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a raw Request, so responses travel as Object. On success, the JSONObject from
 * parseNetworkResponse reaches the SignupListener through deliverResponse, not through a Volley
 * Response.Listener.
 */
public class SignupModelRequest extends Request {
    /**
     * Shared controller obtained from the context; it supplies the three form models and the
     * selected work cities.
     */
    private SignupController signupController;
    private PersonalInformationModel personalInformation;
    private StatsInterestsModel statsInterests;
    private PrivacyPolicyModel privacyPolicy;
    /**
     * Filled once during construction. getBodyContentType and getBody each call build() on it, so
     * both reflect exactly the parts added in buildMultipartEntity.
     */
    private MultipartEntityBuilder multipartEntityBuilder;
    private SignupController.SignupListener signupListener;

    /**
     * Creates a new request with the given method.
     *
     * @param context       The context in which this request will run
     * @param method        the request {@link Method} to use
     * @param url           URL to fetch the string at
     * @param listener      Listener notified with the parsed signup response
     * @param errorListener Error listener, or null to ignore errors
     */
    public SignupModelRequest(Context context, int method, String url, SignupController.SignupListener listener, Response.ErrorListener errorListener) {
        // Only the error listener goes to Volley; success is routed through signupListener in
        // deliverResponse.
        super(method, url, errorListener);
        // Text values are copied into the builder during construction, so later edits to the
        // controller's models do not reach this request. Image parts are File references, and
        // those files are only read when the body is written.
        signupController = SignupController.getStaticInstance(context);
        personalInformation = signupController.getPersonalInfo();
        statsInterests = signupController.getStatsInterestsModel();
        privacyPolicy = signupController.getPrivacyPolicyModel();
        this.signupListener = listener;
        multipartEntityBuilder = MultipartEntityBuilder.create();
        // Must run after the three model fields are assigned, because buildMultipartEntity
        // dereferences each of them. A null model from the controller throws a
        // NullPointerException here.
        buildMultipartEntity();
    }

    @Override
    protected void deliverResponse(Object response) {
        Log.d("response", "deliver");
        // response is the JSONObject produced by parseNetworkResponse.
        signupListener.onSignupResponseReceived(response);
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        // The bytes are decoded with the charset named in the Content-Type header; Volley falls
        // back to ISO-8859-1 when none is given. A body that is not a JSON object, such as a JSON
        // array or plain text, ends as a ParseError for the error listener.
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // With a null cache entry, Volley does not store this response in its cache.
            return Response.success(new JSONObject(jsonString), null);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public String getBodyContentType() {
        // Builds an entity only to read its Content-Type header, which names multipart/form-data
        // together with the boundary fixed in buildMultipartEntity.
        return multipartEntityBuilder.build().getContentType().getValue();
    }

    private void buildMultipartEntity() {
        // Each image is optional: a null or empty path leaves that part out. Otherwise the path is
        // wrapped as a File, which is read only when the body is written.
        String headShotImageLocation = personalInformation.getHeadShotUri();
        String midShotImageLocation = personalInformation.getMidShotUri();
        String fullBodyShotImageLocation = personalInformation.getBodyShotUri();
        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The body and the content type come from separate build() calls, and the library
        // generates a new random boundary for each build unless one is set. A fixed boundary keeps
        // the header and the body on the same boundary.
        multipartEntityBuilder.setLaxMode().setBoundary("xx")
                .setCharset(Charset.forName("UTF-8"));
        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        if (headShotImageLocation != null && !headShotImageLocation.isEmpty()) {
            File headShotImageFile = new File(headShotImageLocation);
            // Each image part is tagged image/jpeg and given an empty file name, whatever the file
            // actually contains.
            multipartEntityBuilder.addBinaryBody("model_headshot_img", headShotImageFile, ContentType.create("image/jpeg"), "");
            Log.v("poza", "head shot file created");
        }
        if (midShotImageLocation != null && !midShotImageLocation.isEmpty()) {
            File midShotImageFile = new File(midShotImageLocation);
            multipartEntityBuilder.addBinaryBody("model_midshot_img", midShotImageFile, ContentType.create("image/jpeg"), "");
            Log.v("poza", "mid shot file created");
        }
        if (fullBodyShotImageLocation != null && !fullBodyShotImageLocation.isEmpty()) {
            File fullBodyShotImageFile = new File(fullBodyShotImageLocation);
            multipartEntityBuilder.addBinaryBody("model_fullbody_img", fullBodyShotImageFile, ContentType.create("image/jpeg"), "");
            Log.v("poza", "body shot file created");
        }
        // Parts added without utf8Text get the library's default text/plain content type instead.
        ContentType utf8Text = ContentType.create("text/plain", Charset.forName("UTF-8"));
        // These free-text fields are added without a null check, unlike the model-backed choices
        // below.
        multipartEntityBuilder.addTextBody("user_name", personalInformation.getUserName(), utf8Text);
        multipartEntityBuilder.addTextBody("user_password", personalInformation.getPassword(), utf8Text);
        multipartEntityBuilder.addTextBody("model_fname", personalInformation.getFirstName(), utf8Text);
        multipartEntityBuilder.addTextBody("model_lname", personalInformation.getLastName(), utf8Text);
        multipartEntityBuilder.addTextBody("model_email", personalInformation.getEmailId(), utf8Text);
        multipartEntityBuilder.addTextBody("model_site_url", personalInformation.getPersonalPage(), utf8Text);
        multipartEntityBuilder.addTextBody("model_address", personalInformation.getAddress(), utf8Text);
        multipartEntityBuilder.addTextBody("model_apartment_number", personalInformation.getApartmentNumber(), utf8Text);
        // The selected model's key is sent, not its display text. With no country chosen, the
        // field is absent.
        if (personalInformation.getCountryModel() != null) {
            multipartEntityBuilder.addTextBody("model_country", personalInformation.getCountryModel().getKey());
        }
        if (personalInformation.getStateModel() != null) {
            multipartEntityBuilder.addTextBody("model_state", personalInformation.getStateModel().getKey());
        }
        // model_city2 carries the city typed by the user, while model_city below carries the key
        // of the chosen nearest-city model.
        multipartEntityBuilder.addTextBody("model_city2", personalInformation.getCurrentCity(), utf8Text);
        if (personalInformation.getNearestCityModel() != null) {
            multipartEntityBuilder.addTextBody("model_city", personalInformation.getNearestCityModel().getKey());
        }
        multipartEntityBuilder.addTextBody("model_zipcode", personalInformation.getZipCode());
        multipartEntityBuilder.addTextBody("model_phone", personalInformation.getPhone());
        multipartEntityBuilder.addTextBody("model_mobile", personalInformation.getMobile());
        multipartEntityBuilder.addTextBody("model_fax", personalInformation.getFax());

        // The birth date goes as the string the stats model already formatted.
        multipartEntityBuilder.addTextBody("model_birth_date", statsInterests.getDateString());
        if (statsInterests.getGenderModel() != null) {
            multipartEntityBuilder.addTextBody("model_gender", statsInterests.getGenderModel().getKey());
        }
        // The size fields depend on the gender key. "male" in any case adds suit, neck and chest
        // sizes; "female" adds bust, hip, dress and cup. Any other key, or no gender, sends none
        // of these. Waist and height below are sent for every gender when chosen.
        if (statsInterests.getGenderModel() != null && statsInterests.getGenderModel().getKey().equalsIgnoreCase("male")) {
            if (statsInterests.getSuitSizeModel() != null) {
                multipartEntityBuilder.addTextBody("model_suit_size_id", statsInterests.getSuitSizeModel().getKey());
            }
            if (statsInterests.getNeckSizeModel() != null) {
                multipartEntityBuilder.addTextBody("model_neck_size_id", statsInterests.getNeckSizeModel().getKey());
            }
            if (statsInterests.getChestSizeModel() != null) {
                multipartEntityBuilder.addTextBody("model_chest_id", statsInterests.getChestSizeModel().getKey());
            }

        } else if (statsInterests.getGenderModel() != null && statsInterests.getGenderModel().getKey().equalsIgnoreCase("female")) {
            if (statsInterests.getBustSizeModel() != null) {
                multipartEntityBuilder.addTextBody("model_bust_size_id", statsInterests.getBustSizeModel().getKey());
            }
            if (statsInterests.getHipSizeModel() != null) {
                multipartEntityBuilder.addTextBody("model_hip_size", statsInterests.getHipSizeModel().getKey());
            }
            if (statsInterests.getDressSizeModel() != null) {
                multipartEntityBuilder.addTextBody("model_dress_size_id", statsInterests.getDressSizeModel().getKey());
            }
            if (statsInterests.getBustCupModel() != null) {
                multipartEntityBuilder.addTextBody("model_bust_cup_id", statsInterests.getBustCupModel().getKey());
            }
        }
        if (statsInterests.getWaistModel() != null) {
            multipartEntityBuilder.addTextBody("model_waist_id", statsInterests.getWaistModel().getKey());
        }
        if (statsInterests.getHeightModel() != null) {
            multipartEntityBuilder.addTextBody("model_height_id", statsInterests.getHeightModel().getKey());
        }

        // Unlike the choices around it, weight is added without a check and converted with
        // String.valueOf.
        multipartEntityBuilder.addTextBody("model_weight", String.valueOf(statsInterests.getWeight()));
        if (statsInterests.getEyeColorModel() != null) {
            multipartEntityBuilder.addTextBody("model_eye_color", statsInterests.getEyeColorModel().getKey());
        }
        if (statsInterests.getHairColorModel() != null) {
            multipartEntityBuilder.addTextBody("model_hair_color_id", statsInterests.getHairColorModel().getKey());
        }
        if (statsInterests.getPrimaryLanguageModel() != null) {
            multipartEntityBuilder.addTextBody("model_primary_language", statsInterests.getPrimaryLanguageModel().getKey());
        }
        if (statsInterests.getSecondLanguageModel() != null) {
            multipartEntityBuilder.addTextBody("model_second_language", statsInterests.getSecondLanguageModel().getKey());
        }
        if (statsInterests.getThirdLanguageModel() != null) {
            multipartEntityBuilder.addTextBody("model_third_language", statsInterests.getThirdLanguageModel().getKey());
        }
        if (statsInterests.getShoeSizeModel() != null) {
            multipartEntityBuilder.addTextBody("model_show_size", statsInterests.getShoeSizeModel().getKey());
        }

        // The three lists must be non-null. Each becomes its keys joined by commas with no
        // trailing comma; for example, keys 3, 7 and 9 become "3,7,9". An empty list sends an
        // empty string.
        List<ProfileItemModel> interestsList = statsInterests.getInterestsList();
        List<ProfileItemModel> looksList = statsInterests.getLooksList();
        List<ProfileItemModel> ethnicitiesList = statsInterests.getEthnicitiesList();
        String interestsString = "";
        String looksString = "";
        String ethnicityString = "";
        for (int i = 0; i < interestsList.size(); i++) {
            ProfileItemModel itemModel = interestsList.get(i);
            if (i < interestsList.size() - 1) {
                interestsString += itemModel.getKey() + ",";
            } else {
                interestsString += itemModel.getKey();
            }
        }

        for (int i = 0; i < looksList.size(); i++) {
            ProfileItemModel itemModel = looksList.get(i);
            if (i < looksList.size() - 1) {
                looksString += itemModel.getKey() + ",";
            } else {
                looksString += itemModel.getKey();
            }
        }

        for (int i = 0; i < ethnicitiesList.size(); i++) {
            ProfileItemModel itemModel = ethnicitiesList.get(i);
            if (i < ethnicitiesList.size() - 1) {
                ethnicityString += itemModel.getKey() + ",";
            } else {
                ethnicityString += itemModel.getKey();
            }
        }
        //the interests, looks and ethnicity are sent as strings containing the keys separated by comma
        multipartEntityBuilder.addTextBody("model_intrest_ar", interestsString);
        multipartEntityBuilder.addTextBody("model_looks_as_ar", looksString);
        multipartEntityBuilder.addTextBody("model_ethnicity_ar", ethnicityString);

        if (statsInterests.getBusinessAptitudeModel() != null) {
            multipartEntityBuilder.addTextBody("model_business_aptitude", statsInterests.getBusinessAptitudeModel().getKey());
        }
        if (statsInterests.getSalesAptitudeModel() != null) {
            multipartEntityBuilder.addTextBody("model_sales_aptitude", statsInterests.getSalesAptitudeModel().getKey());
        }
        if (statsInterests.getSpeakingCapabilitiesModel() != null) {
            multipartEntityBuilder.addTextBody("model_speaking_capability", statsInterests.getSpeakingCapabilitiesModel().getKey());
        }
        if (statsInterests.getSmoke() != null) {
            // The smoking answer is lowercased before sending, so "Yes" goes out as "yes".
            multipartEntityBuilder.addTextBody("model_smoking", statsInterests.getSmoke().toLowerCase());
        }

        //privacy stuff
        if (privacyPolicy.getMinimumHourlyRateModel() != null) {
            // Both rate fields are optional choices, sent by key only when selected.
            multipartEntityBuilder.addTextBody("model_min_hourly_rate", privacyPolicy.getMinimumHourlyRateModel().getKey());
        }
        if (privacyPolicy.getMinimumFlatRateModel() != null) {
            multipartEntityBuilder.addTextBody("model_min_flat_rate", privacyPolicy.getMinimumFlatRateModel().getKey());
        }
        // The notification preferences are sent as the strings the privacy model returns, without
        // a null check.
        multipartEntityBuilder.addTextBody("model_receive_mail", privacyPolicy.getActivityEmailNotification());
        multipartEntityBuilder.addTextBody("model_receive_sms", privacyPolicy.getActivitySMSNotification());

        if (privacyPolicy.getHowHearAboutUsModel() != null) {
            multipartEntityBuilder.addTextBody("user_comes_from", privacyPolicy.getHowHearAboutUsModel().getKey());
        }

        // The comparison is exact and case-sensitive, unlike the gender check: only the key
        // "Recruiting Agent" qualifies.
        if (privacyPolicy.getHowHearAboutUsModel() != null && privacyPolicy.getHowHearAboutUsModel().getKey().equals("Recruiting Agent")) {
            // the recruiter is only sent when the user came through a recruiting agent
            if (privacyPolicy.getRecruiterNameModel() != null) {
                multipartEntityBuilder.addTextBody("model_recruiter_agent_user_id", privacyPolicy.getRecruiterNameModel().getKey());
            }
        }
        String finalString = "";
        // Work cities come from the controller rather than from the three models. A null list
        // still sends "city", as an empty string. Otherwise the same comma-join rule applies, so
        // keys 4 and 12 become "4,12".
        ArrayList<ProfileItemModel> locationsWork = signupController.getSelectedWorkCities();
        if (locationsWork != null) {
            for (int i = 0; i < locationsWork.size(); i++) {
                ProfileItemModel itemModel = locationsWork.get(i);
                if (i < locationsWork.size() - 1) {
                    finalString += itemModel.getKey() + ",";
                } else {
                    finalString += itemModel.getKey();
                }
            }
        }
        multipartEntityBuilder.addTextBody("city", finalString);

    }


    @Override
    public byte[] getBody() throws AuthFailureError {
        // Each call writes a fresh build of the same builder. An IOException, such as an
        // unreadable image file, is reported as an AuthFailureError so the request fails.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            // A fresh entity is built and streamed on every call. FileBody parts read their image
            // files at this point, so a file removed after construction fails here.
            multipartEntityBuilder.build().writeTo(os);
        } catch (IOException e) {
            e.printStackTrace();
            throw new AuthFailureError("Could not write multipart body", e);
        }
        // The whole multipart body, images included, is held in memory as one byte array.
        return os.toByteArray();
    }

}
