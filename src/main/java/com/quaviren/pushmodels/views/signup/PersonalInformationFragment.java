/*
 * Runs the personal-information step of sign-up. It fills a form from the PersonalInformationModel
 * kept on the SignupController, then writes the typed text back into that model in onPause and
 * onStop. Head, mid and body shots go through a camera-or-gallery chooser and then a uCrop crop.
 * Both steps come back through onActivityResult: first under the shot's request code, then under
 * UCrop.REQUEST_CROP, with currentPhotoType telling which shot is being cropped. Country, state
 * and nearest city are picked in SelectItemsActivity; each choice is stored as a list position on
 * the controller and restored into the labels in onResume. The Next button runs validate and then
 * hands control to SignUpActivity.
 */
package com.quaviren.pushmodels.views.signup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviren.pushmodels.Activities.SignUpActivity;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.SelectItemsType;
import com.quaviren.pushmodels.controllers.SignupController;
import com.quaviren.pushmodels.views.CustomActionBar;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import models.signup.PersonalInformationModel;
import models.signup.ProfileItemModel;

import utils.Comparators;

/**
 * Serves as the action bar listener and as the SignUpActivity listener. Both pairs of left and
 * right callbacks end in onLeftButtonClicked and onRightButtonClicked, so all left and right entry
 * points behave the same.
 */
public class PersonalInformationFragment extends Fragment implements CustomActionBar.ActionBarEventListener, SignUpActivity.ISignupActivityListener {


    /**
     * Taken from SignupController.getStaticInstance in onCreateView. Being transient, it is left
     * out of any Java serialization of this object.
     */
    private transient SignupController signupController;
    /**
     * The same object the controller returns from getPersonalInfo after onCreateView. Text fields
     * are copied into it by saveUserIntroducedData, while shot paths and selections are written by
     * the photo and picker flows.
     */
    private PersonalInformationModel personalInformation;

    /**
     * The three shot codes double as startActivityForResult request codes and as the tag passed to
     * createChooserDialog, so each result can be matched back to its image view.
     */
    private static final int MID_SHOT_PICTURE = 132;
    private static final int HEAD_SHOT_PICTURE = 131;
    private static final int BODY_SHOT_PICTURE = 130;
    /**
     * The CROP_ codes are never sent as request codes. The crop result always arrives under
     * UCrop.REQUEST_CROP, so one of these is kept in currentPhotoType to remember which shot was
     * being cropped.
     */
    private static final int CROP_BODY_SHOT_PICTURE = 135;
    private static final int CROP_HEAD_SHOT_PICTURE = 136;
    private static final int CROP_MID_SHOT_PICTURE = 137;
    /**
     * Used by getRealPathFromURI when it asks for write access, and checked in
     * onRequestPermissionsResult to choose the per-permission toasts.
     */
    private static final int REQUEST_CODE_STORAGE_PERMISSION = 134;

    /**
     * Set just before a crop starts and read when the crop result arrives. Its default of 0
     * matches no crop case, so a crop result with no prior pick changes nothing.
     */
    private int currentPhotoType;

    private EditText userNameEditText, passwordEditText, confirmPasswordEditText, firstNameEditText, lastNameEditText, emailEditText, personalPageEditText, currentAddressEditText, apartmentNumberEditText;

    private EditText currentCityEditText, zipCodeEditText, phoneEditText, mobileEditText, faxEditText;

    private TextView countrySelectionTextView, stateSelectionTextView, nearestCitiSelectionTextView;

    private LinearLayout countryContainer, stateContainer, nearestCityContainer;

    private ImageView headShotImageView, midShotImageView, bodyShotImageView;

    private TextView rightTextView, leftTextView;

    /**
     * Title labels of the reusable cell layouts. Each is found inside its own container because
     * every cell uses the same child ids.
     */
    private TextView userNameTextView, passwordTextView, confirmPasswordTextView, firstNameTextView, lastNameTextView,
            emailTextView, personalPageTextView, personalPageNoteTextView, currentAddressTextView, apartmentNumberTextView, countryTextView, stateTextView, currentCityTextView,
            currentCityNoteTextView, nearestCityTextView,  zipTextView, phoneTextView,
            mobileTextView, faxTextView;

    /**
     * Created lazily in onResume or setStateValue and handed to the controller's requests. onPause
     * dismisses it and sets it to null, so the next onResume builds a new one for the current
     * activity.
     */
    private ProgressDialog progressDialog;

    /**
     * Static, so one value is shared by all instances and survives the fragment being recreated.
     * It holds the last head shot path whose file existed before a new pick. That path is the
     * fallback for display and validation, and it is what a cancelled head shot pick restores.
     */
    private static String previousHeadShotImageUrl;

    /** The mid or body shot path from before its pick, put back when the pick is cancelled. */
    private String shotPathBeforePick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root layout parameters from the XML are not applied and
        // the view is returned detached for the framework to attach.
        View view = inflater.inflate(R.layout.signup_personal_information, null);
        signupController = SignupController.getStaticInstance(getActivity());

        leftTextView = view.findViewById(R.id.signup_personal_information_left_button);
        rightTextView = view.findViewById(R.id.signup_personal_information_right_button);

        // Every text row is an included layout with the same child id signup_edit_text. The lookup
        // goes through the row's container first; a search from the root would return the first
        // row's EditText for every field.
        userNameEditText = view.findViewById(R.id.signup_username_container).findViewById(R.id.signup_edit_text);
        passwordEditText = view.findViewById(R.id.signup_password_container).findViewById(R.id.signup_edit_text);
        confirmPasswordEditText = view.findViewById(R.id.signup_confirm_password_container).findViewById(R.id.signup_edit_text);
        firstNameEditText = view.findViewById(R.id.signup_first_name_container).findViewById(R.id.signup_edit_text);
        lastNameEditText = view.findViewById(R.id.signup_last_name_container).findViewById(R.id.signup_edit_text);
        emailEditText = view.findViewById(R.id.signup_email_container).findViewById(R.id.signup_edit_text);
        personalPageEditText = view.findViewById(R.id.signup_personal_page_container).findViewById(R.id.signup_edit_text);
        currentAddressEditText = view.findViewById(R.id.signup_address_container).findViewById(R.id.signup_edit_text);
        apartmentNumberEditText = view.findViewById(R.id.signup_apartment_number_container).findViewById(R.id.signup_edit_text);

        // Selection rows use a two-text cell: a fixed title plus a selection text that shows the
        // chosen value or a placeholder.
        countryTextView = view.findViewById(R.id.signup_country_container).findViewById(R.id.signup_cell_two_title_text_view);
        countrySelectionTextView = view.findViewById(R.id.signup_country_container).findViewById(R.id.signup_cell_two_selection_text_view);
        countryContainer = view.findViewById(R.id.signup_country_container);
        countryContainer.setOnClickListener(new CountryClickListener());

        stateTextView = view.findViewById(R.id.signup_state_container).findViewById(R.id.signup_cell_two_title_text_view);
        stateSelectionTextView = view.findViewById(R.id.signup_state_container).findViewById(R.id.signup_cell_two_selection_text_view);
        stateContainer = view.findViewById(R.id.signup_state_container);
        stateContainer.setOnClickListener(new StateClickListener());

        currentCityEditText = view.findViewById(R.id.signup_current_city_container).findViewById(R.id.signup_edit_text);

        nearestCitiSelectionTextView = view.findViewById(R.id.signup_nearest_city_container).findViewById(R.id.signup_cell_two_selection_text_view);
        nearestCityTextView = view.findViewById(R.id.signup_nearest_city_container).findViewById(R.id.signup_cell_two_title_text_view);
        nearestCityContainer = view.findViewById(R.id.signup_nearest_city_container);
        nearestCityContainer.setOnClickListener(new NearestCityClickListener());

        zipCodeEditText = view.findViewById(R.id.signup_zip_container).findViewById(R.id.signup_edit_text);
        phoneEditText = view.findViewById(R.id.signup_phone_container).findViewById(R.id.signup_edit_text);
        mobileEditText = view.findViewById(R.id.signup_mobile_container).findViewById(R.id.signup_edit_text);
        faxEditText = view.findViewById(R.id.signup_fax_container).findViewById(R.id.signup_edit_text);

        headShotImageView = view.findViewById(R.id.signup_head_shot_image_view);
        midShotImageView = view.findViewById(R.id.signup_mid_shot_image_view);
        bodyShotImageView = view.findViewById(R.id.signup_body_shot_image_view);

        userNameTextView = view.findViewById(R.id.signup_username_container).findViewById(R.id.signup_cell_one_text_view);
        passwordTextView = view.findViewById(R.id.signup_password_container).findViewById(R.id.signup_cell_one_text_view);
        confirmPasswordTextView = view.findViewById(R.id.signup_confirm_password_container).findViewById(R.id.signup_cell_one_text_view);
        firstNameTextView = view.findViewById(R.id.signup_first_name_container).findViewById(R.id.signup_cell_one_text_view);
        lastNameTextView = view.findViewById(R.id.signup_last_name_container).findViewById(R.id.signup_cell_one_text_view);
        emailTextView = view.findViewById(R.id.signup_email_container).findViewById(R.id.signup_cell_one_text_view);
        personalPageTextView = view.findViewById(R.id.signup_personal_page_container).findViewById(R.id.signup_cell_one_text_view);
        personalPageNoteTextView = view.findViewById(R.id.signup_personal_page_container).findViewById(R.id.signup_cell_one_note_text_view);
        currentAddressTextView = view.findViewById(R.id.signup_address_container).findViewById(R.id.signup_cell_one_text_view);
        apartmentNumberTextView = view.findViewById(R.id.signup_apartment_number_container).findViewById(R.id.signup_cell_one_text_view);
        currentCityTextView = view.findViewById(R.id.signup_current_city_container).findViewById(R.id.signup_cell_one_text_view);
        currentCityNoteTextView = view.findViewById(R.id.signup_current_city_container).findViewById(R.id.signup_cell_one_note_text_view);
        zipTextView = view.findViewById(R.id.signup_zip_container).findViewById(R.id.signup_cell_one_text_view);
        phoneTextView = view.findViewById(R.id.signup_phone_container).findViewById(R.id.signup_cell_one_text_view);
        mobileTextView = view.findViewById(R.id.signup_mobile_container).findViewById(R.id.signup_cell_one_text_view);
        faxTextView = view.findViewById(R.id.signup_fax_container).findViewById(R.id.signup_cell_one_text_view);

        // These placeholder strings must stay identical to the ones validate compares against, or
        // an unchosen selection would pass as filled.
        userNameTextView.setText("Username");
        passwordTextView.setText("Password");
        confirmPasswordTextView.setText("Confirm password");
        firstNameTextView.setText("First name");
        lastNameTextView.setText("Last name");
        emailTextView.setText("Email address");
        personalPageTextView.setText("Personal page name");
        personalPageNoteTextView.setVisibility(View.VISIBLE);
        personalPageNoteTextView.setText(getResources().getText(R.string.personal_package));
        currentAddressTextView.setText("Current street address");
        apartmentNumberTextView.setText("Current apartment number");
        countryTextView.setText("Country");
        countrySelectionTextView.setText("Select your country");
        stateTextView.setText("State");
        stateSelectionTextView.setText("Select state/province");
        currentCityTextView.setText("Current city");
        currentCityNoteTextView.setVisibility(View.VISIBLE);
        currentCityNoteTextView.setText(getResources().getText(R.string.current_city_address_text));
        nearestCityTextView.setText("Nearest city");
        nearestCitiSelectionTextView.setText("Select nearest city");
        zipTextView.setText("Zip code");
        phoneTextView.setText("Phone");
        mobileTextView.setText("Mobile");
        faxTextView.setText("Fax");

        // TYPE_CLASS_NUMBER with no variation flags brings up a digits-only keyboard, so zip,
        // phone, mobile and fax accept no signs, spaces or separators.
        zipCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobileEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        faxEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The on-screen buttons share their handlers with the action bar and activity callbacks.
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightButtonClicked();
            }
        });

        leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLeftButtonClicked();
            }
        });

        // Creates the model only once on the controller. Later visits reuse the stored model, so
        // earlier input and shot paths are shown again.
        if (signupController.getPersonalInfo() == null)
            signupController.setPersonalInfo(new PersonalInformationModel());

        personalInformation = signupController.getPersonalInfo();

        // Chooses the head shot to show: the current path if its file exists, otherwise the
        // earlier path if that file exists, otherwise the current path anyway. For a file that is
        // not there, getBitmapFromPath returns null and setImageBitmap(null) leaves the view
        // blank.
        if (personalInformation != null && personalInformation.getHeadShotUri() != null && !personalInformation.getHeadShotUri().isEmpty()) {

            Bitmap headShot = null;

            if (existFileAtUri(personalInformation.getHeadShotUri())) {
                headShot = getBitmapFromPath(personalInformation.getHeadShotUri());
            }
            else {
                if (existFileAtUri(previousHeadShotImageUrl)) {
                    headShot = getBitmapFromPath(previousHeadShotImageUrl);
                }
                else {
                    headShot = getBitmapFromPath(personalInformation.getHeadShotUri());
                }
            }

            headShotImageView.setImageBitmap(headShot);

        }

        // Mid and body shots have no earlier-path fallback. A stale path just produces a null
        // bitmap and an empty image view.
        if (personalInformation != null && personalInformation.getMidShotUri() != null && !personalInformation.getMidShotUri().isEmpty()) {

            Bitmap midShot = getBitmapFromPath(personalInformation.getMidShotUri());
            midShotImageView.setImageBitmap(midShot);

        }

        if (personalInformation != null && personalInformation.getBodyShotUri() != null && !personalInformation.getBodyShotUri().isEmpty()) {

            Bitmap bodyShot = getBitmapFromPath(personalInformation.getBodyShotUri());
            bodyShotImageView.setImageBitmap(bodyShot);

        }

        // On each finger lift a PersonalPageAutoFill watcher is attached, so later edits of the
        // first name rewrite the personal page name. Returning false lets the EditText still take
        // focus and place the cursor.
        firstNameEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    firstNameEditText.addTextChangedListener(new PersonalPageAutoFill());
                }

                return false;
            }
        });

        // Unlike the first name, this runs on every touch action, not only ACTION_UP.
        lastNameEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                lastNameEditText.addTextChangedListener(new PersonalPageAutoFill());

                return false;
            }
        });

        // Covers keyboard navigation. Pressing Next on the first name attaches the watcher to the
        // last name, which may never be touched.
        firstNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // Returning false below keeps the default Next handling, so focus still moves to
                // the following field.
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    lastNameEditText.addTextChangedListener(new PersonalPageAutoFill());
                }

                return false;
            }
        });

        // Pressing Next on the confirm password attaches the watcher to the first name before
        // focus reaches it, so typing arrives there without a touch.
        confirmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (i == EditorInfo.IME_ACTION_NEXT) {
                    firstNameEditText.addTextChangedListener(new PersonalPageAutoFill());
                }

                return false;
            }
        });

        return view;

    }

    @Override
    public void onResume(){

        super.onResume();

        // Made non-cancelable so the user cannot dismiss it while the required sign-up information
        // is being fetched.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        progressDialog.setTitle("Getting required information");
        progressDialog.setMessage("Please wait...");

        // Hands the dialog to the controller's request for the lists and other data that the
        // country, state and city pickers read.
        signupController.volleyGetRequiredSignupInformation(progressDialog);

        // Each text field gets its saved value when that value is non-null and non-empty, and
        // otherwise a hint. For example, a saved username of "" shows the hint "Type username".
        // The personal page is restored after the first and last names. If autofill watchers are
        // already attached, setting those names rewrites the personal page, and a saved non-empty
        // personal page then overwrites that result.
        if (personalInformation != null) {

            if ((personalInformation.getUserName() != null) && (!personalInformation.getUserName().isEmpty())) {
                userNameEditText.setText(personalInformation.getUserName());
            } else {
                userNameEditText.setHint("Type username");
            }

            if ((personalInformation.getPassword() != null) && (!personalInformation.getPassword().isEmpty())) {
                passwordEditText.setText(personalInformation.getPassword());
            } else {
                passwordEditText.setHint("Type password");
            }

            if ((personalInformation.getConfirmPassword() != null) && (!personalInformation.getConfirmPassword().isEmpty())) {
                confirmPasswordEditText.setText(personalInformation.getConfirmPassword());
            } else {
                confirmPasswordEditText.setHint("Repeat password");
            }

            if ((personalInformation.getFirstName() != null) && (!personalInformation.getFirstName().isEmpty())) {
                firstNameEditText.setText(personalInformation.getFirstName());
            } else {
                firstNameEditText.setHint("Type your first name");
            }

            if ((personalInformation.getLastName() != null) && (!personalInformation.getLastName().isEmpty())) {
                lastNameEditText.setText(personalInformation.getLastName());
            } else {
                lastNameEditText.setHint("Type your last name");
            }

            if ((personalInformation.getEmailId() != null) && (!personalInformation.getEmailId().isEmpty())) {
                emailEditText.setText(personalInformation.getEmailId());
            } else {
                emailEditText.setHint("Type your email address");
            }

            if ((personalInformation.getPersonalPage() != null) && (!personalInformation.getPersonalPage().isEmpty())) {
                personalPageEditText.setText(personalInformation.getPersonalPage());
            } else {
                personalPageEditText.setHint("Type your desired personal page name");
            }

            if ((personalInformation.getAddress() != null) && (!personalInformation.getAddress().isEmpty())) {
                currentAddressEditText.setText(personalInformation.getAddress());
            } else {
                currentAddressEditText.setHint("Type current street address");
            }

            if ((personalInformation.getApartmentNumber() != null) && (!personalInformation.getApartmentNumber().isEmpty())) {
                apartmentNumberEditText.setText(personalInformation.getApartmentNumber());
            } else {
                apartmentNumberEditText.setHint("Type current apartment number");
            }

            if ((personalInformation.getCurrentCity() != null) && (!personalInformation.getCurrentCity().isEmpty())) {
                currentCityEditText.setText(personalInformation.getCurrentCity());
            } else {
                currentCityEditText.setHint("Type current city");
            }

            if ((personalInformation.getZipCode() != null) && (!personalInformation.getZipCode().isEmpty())) {
                zipCodeEditText.setText(personalInformation.getZipCode());
            } else {
                zipCodeEditText.setHint("Type zip code");
            }

            if ((personalInformation.getPhone() != null) && (!personalInformation.getPhone().isEmpty())) {
                phoneEditText.setText(personalInformation.getPhone());
            } else {
                phoneEditText.setHint("Type your phone number");
            }

            if ((personalInformation.getMobile() != null) && (!personalInformation.getMobile().isEmpty())) {
                mobileEditText.setText(personalInformation.getMobile());
            } else {
                mobileEditText.setHint("Type your mobile number");
            }

            if ((personalInformation.getFax() != null) && (!personalInformation.getFax().isEmpty())) {
                faxEditText.setText(personalInformation.getFax());
            } else {
                faxEditText.setHint("Type your fax number");
            }

        }

        else {

            userNameEditText.setHint("Type username");
            passwordEditText.setHint("Type password");
            confirmPasswordEditText.setHint("Repeat password");
            firstNameEditText.setHint("Type your first name");
            lastNameEditText.setHint("Type your last name");
            emailEditText.setHint("Type your email address");
            personalPageEditText.setHint("Type your desired personal page name");
            currentAddressEditText.setHint("Type current street address");
            apartmentNumberEditText.setHint("Type current apartment number");
            currentCityEditText.setHint("Type current city");
            zipCodeEditText.setHint("Type zip code");
            phoneEditText.setHint("Type your phone number");
            mobileEditText.setHint("Type your mobile number");
            faxEditText.setHint("Type your fax number");

        }

        // Registered on each resume. setOnClickListener replaces the previous listener, so the
        // listeners do not pile up, and each click opens the chooser with that shot's code.
        bodyShotImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createChooserDialog(BODY_SHOT_PICTURE);
            }
        });

        headShotImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createChooserDialog(HEAD_SHOT_PICTURE);
            }
        });

        midShotImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createChooserDialog(MID_SHOT_PICTURE);
            }
        });

        // A stored position of -1 means nothing was chosen. Any other value indexes the
        // controller's country list to restore the label.
        int selectedCountryPosition = signupController.getSelectedCountryPosition();
        if (-1 < selectedCountryPosition) {
            //asignamos el valor recuperado al textview
            countrySelectionTextView.setText(signupController.getRequiredSignupInformationModel().getCountriesList().get(selectedCountryPosition).getValue());
        }

        int selectedStatePosition = signupController.getSelectedStatePosition();
        // States are looked up by the key of the chosen country model, so this relies on that
        // model being set whenever a state position is stored.
        if (-1 < selectedStatePosition) {
            //asignamos el valor recuperado al textview
            stateSelectionTextView.setText(signupController.getRequiredSignupInformationModel().getStatesList(signupController.getPersonalInfo().getCountryModel().getKey()).get(selectedStatePosition).getValue());
        }

        // The city list for the chosen state's key may be null. In that case get() throws the
        // NullPointerException caught below, city stays null and the label is set to a single
        // space. That is what follows after NearestCityClickListener stores position 0 for a state
        // with no cities. A single space is neither empty nor the placeholder, so validate accepts
        // it.
        int nearestCity = signupController.getSelectedNearestCityPosition();
        if (-1 < nearestCity) {
            String key = signupController.getPersonalInfo().getStateModel().getKey();
            List<ProfileItemModel> listCity = signupController.getRequiredSignupInformationModel().getCitiesList(key);
            String city = null;

            try {
                city = listCity.get(nearestCity).getValue();
            } catch (NullPointerException exception) {
                exception.printStackTrace();
            }

            // Check whether is not null.
            if (city != null) {
                //asignamos el valor recuperado al textview
                nearestCitiSelectionTextView.setText(signupController.getRequiredSignupInformationModel().getCitiesList(signupController.getPersonalInfo().getStateModel().getKey()).get(nearestCity).getValue());
            } else {
                // Make the display void of any value.
                nearestCitiSelectionTextView.setText(" ");
            }
        }

    }

    @Override
    public void onPause() {
        // Copies the form into the model before the view can be destroyed, then drops the dialog
        // so it is not tied to an activity that may go away.
        super.onPause();
        saveUserIntroducedData();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves a second time, since onStop can follow onPause after more changes or when the
        // fragment stops directly.
        saveUserIntroducedData();
    }

    public static PersonalInformationFragment newInstance() {
        PersonalInformationFragment fragment = new PersonalInformationFragment();
        return fragment;
    }

    @Override
    public void onLeftButtonClicked() {
        // Finishes the host activity, which leaves sign-up.
        getActivity().finish();
    }

    @Override
    public void onRightButtonClicked() {
        // Moves forward only when every check passes. The cast requires the host to be
        // SignUpActivity and would throw a ClassCastException under any other activity.
        if (validate()) {
            SignUpActivity signupActivity = (SignUpActivity)getActivity();
            signupActivity.goToStatsAndInterests(true);
        }
    }

    /**
     * Copies the 14 text fields into the model. Selections and shot paths are not touched here;
     * they are written by the picker and photo flows. It needs personalInformation to be set,
     * which onCreateView guarantees.
     */
    private void saveUserIntroducedData() {

        personalInformation.setUserName(userNameEditText.getText().toString());
        personalInformation.setPassword(passwordEditText.getText().toString());
        personalInformation.setConfirmPassword(confirmPasswordEditText.getText().toString());
        personalInformation.setFirstName(firstNameEditText.getText().toString());
        personalInformation.setLastName(lastNameEditText.getText().toString());
        personalInformation.setEmailId(emailEditText.getText().toString());
        personalInformation.setPersonalPage(personalPageEditText.getText().toString());
        personalInformation.setAddress(currentAddressEditText.getText().toString());
        personalInformation.setApartmentNumber(apartmentNumberEditText.getText().toString());
        personalInformation.setCurrentCity(currentCityEditText.getText().toString());
        personalInformation.setZipCode(zipCodeEditText.getText().toString());
        personalInformation.setPhone(phoneEditText.getText().toString());
        personalInformation.setMobile(mobileEditText.getText().toString());
        personalInformation.setFax(faxEditText.getText().toString());

    }

    /**
     * Runs every check instead of stopping at the first failure, so all invalid fields show errors
     * at once. A later setError on the same field replaces an earlier one. Apartment number and
     * fax are not required.
     */
    private boolean validate() {

        boolean isValid = true;

        if (userNameEditText.getText().toString().isEmpty()) {
            userNameEditText.setError("Please fill in your user name");
            isValid = false;
        }

        // An empty username fails only the check above, because "" contains no space. "a b" fails
        // only this one and shows the no-spaces message.
        if (userNameEditText.getText().toString().contains(" ")) {
            userNameEditText.setError("Please fill in your user name without spaces");
            isValid = false;
        }

        if (passwordEditText.getText().toString().isEmpty()) {
            passwordEditText.setError("Please fill in your password");
            isValid = false;
        }

        if (confirmPasswordEditText.getText().toString().isEmpty()) {
            confirmPasswordEditText.setError("Please confirm your password");
            isValid = false;
        }

        // The match is checked only when both passwords are filled, so an empty field shows only
        // its own message and not a mismatch.
        if (!passwordEditText.getText().toString().isEmpty() && !confirmPasswordEditText.getText().toString().isEmpty()) {
            if (!passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
                confirmPasswordEditText.setError("Passwords do not match");
                isValid = false;
            }
        }

        if (firstNameEditText.getText().toString().isEmpty()) {
            firstNameEditText.setError("Please fill in your first name");
            isValid = false;
        }

        if (lastNameEditText.getText().toString().isEmpty()) {
            lastNameEditText.setError("Please fill in your last name");
            isValid = false;
        }

        if (emailEditText.getText().toString().isEmpty()) {
            emailEditText.setError("Please fill in your email");
            isValid = false;
        }
        else if (!emailEditText.getText().toString().isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()) {
            emailEditText.setError("Please provide a valid email address");
            isValid = false;
        }

        if (personalPageEditText.getText().toString().isEmpty()) {
            personalPageEditText.setError("");
            isValid = false;
        }

        if (personalPageEditText.getText().toString().contains(" ")) {
            personalPageEditText.setError("Please fill your personal page name without spaces");
            isValid = false;
        }

        if (currentAddressEditText.getText().toString().isEmpty()) {
            currentAddressEditText.setError("Please fill in your current address");
            isValid = false;
        }

        // The selection labels hold either a chosen value or the placeholder set in onCreateView.
        // A label cleared to "" by a parent change also counts as unset.
        if (countrySelectionTextView.getText().toString().isEmpty() || countrySelectionTextView.getText().toString().equals("Select your country")) {
            countrySelectionTextView.setError("Please fill in your country");
            isValid = false;
        }

        if (stateSelectionTextView.getText().toString().isEmpty() || stateSelectionTextView.getText().toString().equals("Select state/province")) {
            stateSelectionTextView.setError("Please fill in your state");
            isValid = false;
        }

        if (currentCityEditText.getText().toString().isEmpty()) {
            currentCityEditText.setError("Please fill in your current city");
            isValid = false;
        }

        if (nearestCitiSelectionTextView.getText().toString().isEmpty() || nearestCitiSelectionTextView.getText().toString().equals("Select nearest city")) {
            nearestCitiSelectionTextView.setError("Please fill in your nearest city");
            isValid = false;
        }

        if (zipCodeEditText.getText().toString().isEmpty()) {
            zipCodeEditText.setError("Please fill in your zip code");
            isValid = false;
        }

        if (phoneEditText.getText().toString().isEmpty()) {
            phoneEditText.setError("Please fill in your phone number");
            isValid = false;
        }

        if (mobileEditText.getText().toString().isEmpty()) {
            mobileEditText.setError("Please fill in your mobile phone number");
            isValid = false;
        }

        // Two head shot checks. The first rejects a missing path. The second rejects a path with
        // no file unless the earlier path still has one. An empty path fails both, so both toasts
        // appear and the result is still false.
        if (personalInformation != null && (personalInformation.getHeadShotUri() == null || personalInformation.getHeadShotUri().isEmpty())) {
            Toast.makeText(getActivity(), "Please upload a head shot image", Toast.LENGTH_SHORT).show();
            isValid = false;
        }

        if (personalInformation != null  && personalInformation.getHeadShotUri() != null && (!existFileAtUri(personalInformation.getHeadShotUri()))) {
            if (previousHeadShotImageUrl == null || previousHeadShotImageUrl.isEmpty() || (!existFileAtUri(previousHeadShotImageUrl))) {
                Toast.makeText(getActivity(), "Please upload a head shot image", Toast.LENGTH_SHORT).show();
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * Treats the string as a plain file system path, not a URI. Null gives false, and any
     * exception from building the File or calling exists() shows a toast and also gives false.
     */
    private boolean existFileAtUri(String uri) {

        File file = null;
        boolean referenceExist = false;

        if (uri == null) {
            return false;
        }

        try {
            file = new File(uri);
            referenceExist = file.exists();
            if (referenceExist) {
                return true;
            }
            else {
                return false;
            }
        }
        catch (Exception e) {
            Toast.makeText(getActivity(), "File name contain spaces", Toast.LENGTH_SHORT).show();
        }

        return false;

    }

    /**
     * Opens the picture source chooser for the shot identified by tag, once camera and both
     * storage permissions are granted.
     */
    private void createChooserDialog(int tag) {

        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // requestPermissions returns before the user answers. On a tap where any permission is
            // missing, the check below also fails and the settings dialog appears; the chooser
            // opens only on a later tap, after all three are granted.
            ActivityCompat.requestPermissions(getActivity(), permissions, 2001);

        }

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            // Creates an empty camera file before launching, so its path is known before any
            // result comes back. The FileProvider content URI for it is given to each camera app.
            // If creation fails, the target stays null.
            File cameraFile = null;
            Uri target = null;
            try {
                cameraFile = createImageFile(getContext());
                if (cameraFile != null) {
                    target = FileProvider.getUriForFile(getContext(), "com.pushmodels.android.fileprovider", cameraFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Builds one explicit capture intent per installed camera app. Each one shows up in
            // the chooser next to the gallery pick, with its output going to the prepared file.
            final List<Intent> cameraIntents = new ArrayList<Intent>();
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final PackageManager packageManager = getActivity().getPackageManager();
            final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
            for (ResolveInfo res : listCam) {
                final String packageName = res.activityInfo.packageName;
                final Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
                cameraIntents.add(intent);
            }

            final Intent galleryIntent = new Intent();
            galleryIntent.setType("image/*");
            galleryIntent.setAction(Intent.ACTION_PICK);

            // The gallery pick is the chooser's main intent and the camera intents are added as
            // extra initial choices.
            final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

            // Points the model at the new camera file, or at "" if there is none, before
            // launching. A camera capture returns no data, so the crop reads from whatever path
            // the model holds. The old path is kept first so a cancel can restore it: for the head
            // shot only if its file exists, and for mid and body in one shared field that keeps
            // only the latest pick's earlier path.
            switch (tag) {
                case HEAD_SHOT_PICTURE:

                    if (personalInformation.getHeadShotUri() != null && !personalInformation.getHeadShotUri().isEmpty() && existFileAtUri(personalInformation.getHeadShotUri())) {
                        previousHeadShotImageUrl = personalInformation.getHeadShotUri();
                    }

                    personalInformation.setHeadShotUri(cameraFile != null ? cameraFile.getAbsolutePath() : "");
                    break;
                case MID_SHOT_PICTURE:
                    shotPathBeforePick = personalInformation.getMidShotUri();
                    personalInformation.setMidShotUri(cameraFile != null ? cameraFile.getAbsolutePath() : "");
                    break;
                case BODY_SHOT_PICTURE:
                    shotPathBeforePick = personalInformation.getBodyShotUri();
                    personalInformation.setBodyShotUri(cameraFile != null ? cameraFile.getAbsolutePath() : "");
                    break;
            }

            // The shot code is the request code, so onActivityResult can tell which image view the
            // result belongs to.
            startActivityForResult(chooserIntent, tag);

        }
        else {

            // Points the user to this app's system settings screen, where permissions can be
            // enabled by hand.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Permissions not granted by user. Please enable them before using this feature.");
            builder.setTitle("Camera and storage services");
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    getActivity().startActivity(intent);
                }
            });
            builder.show();

        }

    }

    /**
     * Names the file push_ plus a 14-digit timestamp down to the second. createTempFile adds a
     * random part before .jpg and creates the empty file. The directory is app-specific external
     * Pictures storage; if that is null, java.io.File falls back to the system temp directory.
     */
    public File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String imageFileName = "push_" + timeStamp;
        String imageFileSuffix = ".jpg";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, imageFileSuffix, storageDir);
    }

    /**
     * Handles three kinds of result in order: a cancelled shot pick, then a shot pick or a crop,
     * then a picker selection under result code 100.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled pick leaves the path on the empty camera file, so it goes back to the
            // earlier shot, or to none.
            if (requestCode == HEAD_SHOT_PICTURE) {
                personalInformation.setHeadShotUri(previousHeadShotImageUrl);
            } else if (requestCode == MID_SHOT_PICTURE) {
                personalInformation.setMidShotUri(shotPathBeforePick);
            } else if (requestCode == BODY_SHOT_PICTURE) {
                personalInformation.setBodyShotUri(shotPathBeforePick);
            }
        } else if (resultCode == Activity.RESULT_OK || requestCode == 203 || requestCode == UCrop.REQUEST_CROP) {
            // A shot code means a fresh pick that still needs cropping. UCrop.REQUEST_CROP means a
            // finished crop, whose shot is known only through currentPhotoType.
            if (requestCode != UCrop.REQUEST_CROP) {
                switch (requestCode) {
                    case HEAD_SHOT_PICTURE:

                        currentPhotoType = CROP_HEAD_SHOT_PICTURE;

                        // The crop writes into the file preset for the camera in
                        // createChooserDialog, so a picked gallery image is left as it is.
                        Uri destinationUri = Uri.fromFile(new File(personalInformation.getHeadShotUri() != null ? personalInformation.getHeadShotUri() : ""));

                        // A gallery pick returns a content URI that is turned into a file path. A
                        // camera capture returns no data, so the path preset in
                        // createChooserDialog stays, as it does when no path is found.
                        if (data != null && data.getData() != null) {
                            String pickedPath = getRealPathFromURI(getActivity(), data.getData());
                            if (pickedPath != null) {
                                personalInformation.setHeadShotUri(pickedPath);
                            }
                        }

                        Uri sourceUri = Uri.fromFile(new File(personalInformation.getHeadShotUri() != null ? personalInformation.getHeadShotUri() : ""));
                        // Head shots are cropped at 3:2. The crop is started with the activity, so
                        // its result is delivered to the activity's onActivityResult.
                        UCrop.of(sourceUri, destinationUri).withAspectRatio(3.0f, 2.0f).start(getActivity());

                        break;

                    case MID_SHOT_PICTURE:

                        currentPhotoType = CROP_MID_SHOT_PICTURE;

                        // As with the head shot, the destination is read before a gallery path
                        // replaces the model's path, so it stays the prepared camera file.
                        destinationUri = Uri.fromFile(new File(personalInformation.getMidShotUri() != null ? personalInformation.getMidShotUri() : ""));
                        if (data != null && data.getData() != null) {
                            String pickedPath = getRealPathFromURI(getActivity(), data.getData());
                            if (pickedPath != null) {
                                personalInformation.setMidShotUri(pickedPath);
                            }
                        }

                        sourceUri = Uri.fromFile(new File(personalInformation.getMidShotUri() != null ? personalInformation.getMidShotUri() : ""));
                        // Mid shots are cropped square, at 1:1.
                        UCrop.of(sourceUri, destinationUri).withAspectRatio(1.0f, 1.0f).start(getActivity());

                        break;

                    case BODY_SHOT_PICTURE:

                        currentPhotoType = CROP_BODY_SHOT_PICTURE;

                        destinationUri = Uri.fromFile(new File(personalInformation.getBodyShotUri() != null ? personalInformation.getBodyShotUri() : ""));
                        if (data != null && data.getData() != null) {
                            String pickedPath = getRealPathFromURI(getActivity(), data.getData());
                            if (pickedPath != null) {
                                personalInformation.setBodyShotUri(pickedPath);
                            }
                        }

                        sourceUri = Uri.fromFile(new File(personalInformation.getBodyShotUri() != null ? personalInformation.getBodyShotUri() : ""));
                        // Body shots are cropped at 5:4.
                        UCrop.of(sourceUri, destinationUri).withAspectRatio(5.0f, 4.0f).start(getActivity());

                        break;

                }
            } else {

                // Assumes the shot code branch above set currentPhotoType for this crop. With the
                // default 0 no case matches and nothing changes.
                switch (currentPhotoType) {
                    case CROP_HEAD_SHOT_PICTURE:

                        // On success the cropped file's path becomes the stored head shot path.
                        // Uri.parse of a plain absolute path such as /dir/a.jpg gives the same
                        // path back from getPath().
                        Uri imageUri = UCrop.getOutput(data);

                        if (imageUri != null) {
                            personalInformation.setHeadShotUri(imageUri.getPath());
                            Bitmap headShotImage = getBitmapFromPath(Uri.parse(personalInformation.getHeadShotUri()).getPath());
                            if (headShotImage != null) {
                                headShotImageView.setImageBitmap(headShotImage);
                            }
                        }
                        else {
                            // With no crop output, falls back to the same three-step choice that
                            // onCreateView uses: current file, then earlier file, then the current
                            // path regardless.
                            Bitmap headShotImage = null;

                            if (existFileAtUri(personalInformation.getHeadShotUri())) {
                                headShotImage = getBitmapFromPath(personalInformation.getHeadShotUri());
                            }
                            else {
                                if (existFileAtUri(previousHeadShotImageUrl)) {
                                    headShotImage = getBitmapFromPath(previousHeadShotImageUrl);
                                }
                                else {
                                    headShotImage = getBitmapFromPath(personalInformation.getHeadShotUri());
                                }
                            }
                            if (headShotImage != null) {
                                headShotImageView.setImageBitmap(headShotImage);
                            }
                        }

                        break;
                    case CROP_MID_SHOT_PICTURE:

                        imageUri = UCrop.getOutput(data);

                        if (imageUri != null) {
                            personalInformation.setMidShotUri(imageUri.getPath());
                            Bitmap midShotImage = getBitmapFromPath(Uri.parse(personalInformation.getMidShotUri()).getPath());
                            if (midShotImage != null) {
                                midShotImageView.setImageBitmap(midShotImage);
                            }
                        }
                        else {
                            // With no crop output, shows whatever the stored mid shot path decodes
                            // to. A null bitmap leaves the current image as it is.
                            Bitmap midShotImage = getBitmapFromPath(personalInformation.getMidShotUri());
                            if (midShotImage != null) {
                                midShotImageView.setImageBitmap(midShotImage);
                            }
                        }

                        break;
                    case CROP_BODY_SHOT_PICTURE:

                        imageUri = UCrop.getOutput(data);

                        if (imageUri != null) {
                            personalInformation.setBodyShotUri(imageUri.getPath());
                            Bitmap bodyShotImage = getBitmapFromPath(Uri.parse(personalInformation.getBodyShotUri()).getPath());
                            if (bodyShotImage != null) {
                                bodyShotImageView.setImageBitmap(bodyShotImage);
                            }
                        }
                        else {
                            // Same fallback for the body shot: keep the current image unless the
                            // stored path decodes.
                            Bitmap bodyShotImage = getBitmapFromPath(personalInformation.getBodyShotUri());
                            if (bodyShotImage != null) {
                                bodyShotImageView.setImageBitmap(bodyShotImage);
                            }
                        }

                        break;
                }

            }

        } else if (resultCode == 100) {
            // Reads the picker's extras: the list type, the chosen item and its index, which
            // defaults to -1 when absent. These go on to setSelectedItemValue.
            SelectItemsType type = (SelectItemsType) data.getSerializableExtra("type");
            ProfileItemModel profileItemModel = (ProfileItemModel) data.getSerializableExtra("data");
            int position = data.getIntExtra("position", -1);
            setSelectedItemValue(type, profileItemModel, position);
        }

    }

    /**
     * Get any media type absolute path from the gallery, camera and files
     */
    public String getRealPathFromURI(Context context, Uri uri) {

        // Without write permission it asks for it through the host activity, which must be
        // SignUpActivity, and returns null at once. The caller then keeps the path it preset.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions((SignUpActivity) context,  permissions, REQUEST_CODE_STORAGE_PERMISSION);
            return null;
        } else {
            Cursor cursor = null;
            try {
                String[] proj = { MediaStore.Images.Media.DATA };
                // Reads the file path from the MediaStore DATA column. A null cursor, a missing
                // column or an empty cursor raises an exception, which is caught and yields null.
                cursor = context.getContentResolver().query(uri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                // Reads the first row only, since a single image URI should match one MediaStore
                // row.
                return cursor.getString(column_index);
            } catch (NullPointerException | IllegalArgumentException | CursorIndexOutOfBoundsException e) {
                e.printStackTrace();
            } finally {
                // Closes the cursor on every path, including after a caught exception, so it is
                // never left open.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For the storage request code, each denied permission is named in its own toast. Any
        // other request code shows the general warning, whatever the grant results were.
        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if ((grantResults[i] != PackageManager.PERMISSION_GRANTED)) {
                        Toast.makeText(getActivity(), permissions[i] + " not accepted", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        else {
            Toast.makeText(getActivity(), "By not allowing this permission the app may have improper behavior.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Maps each item to its display value, in the same order. A null list gives an empty array
     * rather than null.
     */
    private String[] getItemsArray(List<ProfileItemModel> list) {
        String[] items = null;
        if (list != null) {
            items = new String[list.size()];
            for (int i = 0 ; i < list.size() ; i++) {
                items[i] = list.get(i).getValue();
            }
        }
        else {
            items = new String[0];
        }
        return items;
    }

    /**
     * Loads the image scaled down for the small image views, returning null for a null path or a
     * file that can't be decoded.
     */
    private Bitmap getBitmapFromPath(String path) {

        if (path == null) {
            return null;
        }

        int IMAGE_MAX_SIZE = 100;

        Bitmap bm;

        BitmapFactory.Options options = new BitmapFactory.Options();
        int scale = 1;
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Read only the bounds first to pick a power-of-two sample size
        BitmapFactory.decodeFile(path, options);
        // Doubles the sample size while both sides would still be at least 100 after another
        // halving. For 4000x3000 the scale goes 2, 4, 8, 16 and stops, since 3000/16/2 is 93, so
        // the image decodes at about 250x187. Images under 200 on either side keep scale 1. An
        // undecodable file reports bounds of -1, so the loop does not run and the second decode
        // returns null.
        while ((options.outHeight / scale / 2 >= IMAGE_MAX_SIZE)
                && options.outWidth / scale / 2 >= IMAGE_MAX_SIZE) {
            scale *= 2;
        }
        options.inSampleSize = scale;
        // The first decode only filled in the bounds. Turning the flag off makes this second
        // decode build the actual bitmap at the chosen sample size.
        options.inJustDecodeBounds = false;
        bm = BitmapFactory.decodeFile(path, options);

        return bm;
    }
    @Override
    public void onLeftClicked() {
        onLeftButtonClicked();
    }

    @Override
    public void onRightClicked() {
        onRightButtonClicked();
    }

    /**
     * Opens the country picker. If the required information or its country list isn't loaded yet,
     * it opens with an empty list instead of failing.
     */
    public class CountryClickListener implements OnClickListener, Serializable {

        @Override
        public void onClick(View view) {

            List<ProfileItemModel> items;

            if (signupController != null && signupController.getRequiredSignupInformationModel() != null && signupController.getRequiredSignupInformationModel().getCountriesList() != null) {
                items = signupController.getRequiredSignupInformationModel().getCountriesList();
            }
            else {
                items = new ArrayList<>();
            }

            openActivity(SelectItemsType.CountriesList, items, "Country");
        }
    }

    private class StateClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {

            List<ProfileItemModel> items = null;

            ProfileItemModel countryValue = signupController.getPersonalInfo().getCountryModel();

            // Nothing opens until a country has been chosen. States are looked up by the country's
            // key.
            if (countryValue != null) {
                items = signupController.getRequiredSignupInformationModel().getStatesList(countryValue.getKey());
                // The list is sorted by display value before it is handed over. The picked
                // position refers to this sorted order, and onResume later indexes the same list
                // with it.
                Collections.sort(items, new Comparators.ProfileItemStringValuesComparator());
                openActivity(SelectItemsType.StatesList, items, "States");
            }

        }
    }

    private class NearestCityClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {

            List<ProfileItemModel> items = null;

            signupController.getPersonalInfo().getStateModel();
            // The city list is keyed by the chosen state's key, so nothing happens until a state
            // has been chosen.
            ProfileItemModel stateValue = signupController.getPersonalInfo().getStateModel();

            if (stateValue != null) {

                if (signupController.getRequiredSignupInformationModel().getCitiesList(stateValue.getKey()) != null) {

                    items = signupController.getRequiredSignupInformationModel().getCitiesList(stateValue.getKey());
                    // Sorted by display value so the returned position matches the order onResume
                    // indexes later.
                    Collections.sort(items, new Comparators.ProfileItemStringValuesComparator());
                    openActivity(SelectItemsType.NearestStatesList, items, "Nearest City");
                }

                else {

                    // Display an alert stating that there is no available city to choose from.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PersonalInformationFragment.this.getActivity());
                    builder.setTitle("No city found nearby you!");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    // Make the display void of any value.
                    nearestCitiSelectionTextView.setText(" ");
                    // Stores a placeholder city with key "-1" and a blank value, so a state
                    // without cities still counts as answered. Position 0 is recorded so onResume
                    // reaches its null-list path and shows the same blank label.
                    ProfileItemModel cityModel = new ProfileItemModel();
                    cityModel.setKey("-1");
                    cityModel.setValue(" ");
                    signupController.getPersonalInfo().setNearestCityModel(cityModel);

                    signupController.setSelectedNearestCityPosition(0);

                }

            }

        }
    }

    /**
     * Launches SelectItemsActivity with request code 100. The items are copied into an ArrayList,
     * which is Serializable and so can travel as an intent extra. The picker type, title and an
     * int extra named "typ" go with it.
     */
    private void openActivity(SelectItemsType type, List<ProfileItemModel> items, String titleName) {

        int typ = 1;

        Intent intent = new Intent(getActivity(), SelectItemsActivity.class);
        intent.putExtra("itemList", new ArrayList(items));
        intent.putExtra("type", type);
        intent.putExtra("titleName", titleName);
        intent.putExtra("typ", typ);
        startActivityForResult(intent, 100);
    }

    /**
     * Routes a picker result by list type. NearestStatesList is the type used for the nearest city
     * list.
     */
    public void setSelectedItemValue(SelectItemsType type, ProfileItemModel item, int position) {

        switch (type)
        {

            case CountriesList:
                setCountryValue(item, position);
                break;
            case StatesList:
                setStateValue(item, position);
                break;
            case NearestStatesList:
                setNearestCityValue(item, position);
                break;
        }
    }

    /**
     * Always stores the new position, shows the value and clears any validation error. The
     * dependent state and city are reset only when the position changes. For example, picking the
     * country at position 5 again keeps both; picking position 6 clears them, and the cleared
     * labels fail validate as empty.
     */
    private void setCountryValue(@NonNull ProfileItemModel item, int position) {

        int currentSelectedItem = signupController.getSelectedCountryPosition();

        signupController.setSelectedCountryPosition(position);

        countrySelectionTextView.setText(item.getValue());
        countrySelectionTextView.setError(null);

        //Reset the rest of the fields
        if (currentSelectedItem != position) {
            signupController.getPersonalInfo().setCountryModel(item);
            signupController.getPersonalInfo().setStateModel(null);
            signupController.getPersonalInfo().setNearestCityModel(null);
            signupController.setSelectedStatePosition(-1);
            signupController.setSelectedNearestCityPosition(-1);
            stateSelectionTextView.setText("");
            nearestCitiSelectionTextView.setText("");
        }

    }

    /**
     * Mirrors setCountryValue one level down. A changed state clears the nearest city and fetches
     * that state's cities, reusing the dialog or creating it if onPause has dropped it.
     */
    private void setStateValue(@NonNull ProfileItemModel item, int position) {

        int currentSelectedItem = signupController.getSelectedStatePosition();

        signupController.setSelectedStatePosition(position);

        stateSelectionTextView.setText(item.getValue());
        stateSelectionTextView.setError(null);

        //Reset the rest of the fields
        if (currentSelectedItem != position) {
            signupController.getPersonalInfo().setStateModel(item);
            signupController.getPersonalInfo().setNearestCityModel(null);
            signupController.setSelectedNearestCityPosition(-1);
            nearestCitiSelectionTextView.setText("");

            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(getActivity());
                this.progressDialog.setCancelable(false);
                this.progressDialog.setCanceledOnTouchOutside(false);
            }

            this.progressDialog.setTitle("Getting cities for selected state");
            this.progressDialog.setMessage("Please wait...");

            //Perform volley call to get the cities based on the selected state
            signupController.volleyGetCitiesForState(item, this.progressDialog);
        }

    }

    /**
     * The position and label are always updated. The model's city is set only for a position of 0
     * or more, so an index of -1 leaves the earlier city model in place.
     */
    private void setNearestCityValue(@NonNull ProfileItemModel item, int position) {

        signupController.setSelectedNearestCityPosition(position);

        nearestCitiSelectionTextView.setText(item.getValue());
        nearestCitiSelectionTextView.setError(null);

        if (item != null && position > -1) {
            signupController.getPersonalInfo().setNearestCityModel(item);
        }

    }

    /**
     * After any change to a watched name field, the personal page becomes the first name followed
     * by the last name with no separator. For example, "Ann" and "Lee" give "AnnLee", which has no
     * space and so meets the no-spaces rule in validate unless a name itself contains one.
     */
    private class PersonalPageAutoFill implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String userName = firstNameEditText.getText().toString() + lastNameEditText.getText().toString();
            personalPageEditText.setText(userName);
        }

    }

}
