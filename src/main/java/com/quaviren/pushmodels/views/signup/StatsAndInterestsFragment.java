/*
 * Runs the stats-and-interests step of signup. It binds pick-one fields, a numeric weight box and
 * three multi-select lists to the shared SignupController. onCreateView wires the views and
 * listeners, builds the list adapters from the controller's required-info model, then refills
 * every field from the positions and models the controller already holds, so a user who returns to
 * the step sees earlier choices. Tapping a field opens SelectItemsActivity with the matching list;
 * onActivityResult passes the picked item, its index and its SelectItemsType to
 * setSelectedItemValue, which updates the view and writes the index and model back to the
 * controller. The forward button saves the weight and runs validateFields before moving on; the
 * back button returns to personal information.
 */
package com.quaviren.pushmodels.views.signup;

import adapters.EthnicitiesListViewAdapter;
import adapters.InterestsListViewAdapter;
import adapters.LooksListViewAdapter;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviren.pushmodels.Activities.SignUpActivity;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.SelectItemsType;
import com.quaviren.pushmodels.controllers.SignupController;
import com.quaviren.pushmodels.views.CustomActionBar;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import models.signup.ProfileItemModel;

import utils.Comparators;

/**
 * Implements both the action-bar callbacks and the signup-activity callbacks; every route ends in
 * onLeftButtonClicked or onRightButtonClicked, so back and forward behave the same whichever one
 * fires.
 */
public class StatsAndInterestsFragment extends Fragment implements CustomActionBar.ActionBarEventListener,
    SignUpActivity.ISignupActivityListener {

    /**
     * Back and forward controls inflated from this fragment's own layout; their clicks go to the
     * same handlers the activity callbacks use.
     */
    private TextView leftTextView;
    private TextView rightTextView;

    /**
     * BasicInfo components...
     */
    private TextView birthDate;
    private TextView gender;
    private TextView birthDateLabel;
    private TextView genderLabel;

    /**
     * Physical Attributes components...
     */
    private TextView heightTextView;
    private TextView heightLabel;
    private EditText weightEditText;
    private TextView weightLabel;
    private TextView eyeColorTextView;
    private TextView eyeColorLabel;
    private TextView hairColorTextView;
    private TextView hairColorLabel;
    private TextView shoeSizeTextView;
    private TextView shoeSizeLabel;

    /**
     * Skills&Languages components...
     */
    private TextView primaryLanguageTextView;
    private TextView primaryLanguageLabel;
    private TextView secondLanguageTextView;
    private TextView secondLanguageLabel;
    private TextView thirdLanguageTextView;
    private TextView thirdLanguageLabel;
    private TextView businessAptitudeTextView;
    private TextView businessAptitudeLabel;
    private TextView salesAptitudeTextView;
    private TextView salesAptitudeLabel;
    private TextView publicSpeakingTextView;
    private TextView publicSpeakingLabel;

    /**
     * Others components...
     */
    private TextView smokeTextView;
    private TextView smokeLabel;

    /**
     * Women SizesLItems...
     */
    private TextView bustSizeTextView;
    private TextView bustSizeLabel;

    private TextView hipSizeTextView;
    private TextView hipSizeLabel;

    private TextView bustCupTextView;
    private TextView bustCupLabel;

    private TextView dressSizeTextView;
    private TextView dressSizeLabel;

    private TextView womenWaistSizeTextView;
    private TextView womenWaistSizeLabel;

    /**
     * Men's sizeLItems...
     */
    private TextView suitSizeTextView;
    private TextView suitSizeLabel;

    private TextView neckSizeTextView;
    private TextView neckSizeLabel;

    private TextView chestTextView;
    private TextView chestSizeLabel;

    private TextView menWaistSizeTextView;
    private TextView menWaistSizeLabel;

    /**
     *Containers of womenSizesLItems and menSizesLItems...
     */
    private LinearLayout womenSizesContainer;
    private LinearLayout menSizesContainer;

    /**
     * Lists Items...
     */
    private ListView interestsListView;
    /**
     * Each adapter is built in onCreateView from the controller's list, or from an empty list when
     * the controller, its required-info model or that list is null; getListViewHeight measures the
     * rows it produces.
     */
    private InterestsListViewAdapter interestsListViewAdapter;
    private ListView looksListView;
    private LooksListViewAdapter looksListViewAdapter;
    private ListView ethnicitiesListView;
    private EthnicitiesListViewAdapter ethnicitiesListViewAdapter;

    /**
     * Controller...
     */
    private SignupController signupController;

    /**
     * Set by the language click listeners just before the picker opens, then read and cleared by
     * setLanguageValue. All three language fields send SelectItemsType.LanguagesList, so the
     * result alone can't say which field was tapped. The second and third listeners clear the
     * flags of earlier fields, but the primary listener clears none.
     */
    private boolean isPrimaryLanguageChanged = false;
    private boolean isSecondLanguageChanged = false;
    private boolean isThirdLanguageChanged = false;
    /**
     * Same role as the language flags, for the two waist fields that both send
     * SelectItemsType.WaistsList; setWaistSizeValue checks the women flag before the men flag.
     */
    private boolean isWomenWaistSizeChanged = false;
    private boolean isMenWaistSizeChanged = false;

    /**
     * Takes no arguments; everything the fragment shows comes from SignupController when its view
     * is created.
     */
    public static StatsAndInterestsFragment newInstance() {
        StatsAndInterestsFragment statsAndInterestsFragment = new StatsAndInterestsFragment();
        return statsAndInterestsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied while
        // inflating.
        View view = inflater.inflate(R.layout.signup_stats_interests, null);

        //ActionBar...
        leftTextView = (TextView) view.findViewById(R.id.signup_stats_interests_left_button);
        rightTextView = (TextView) view.findViewById(R.id.signup_stats_interests_right_button);

        /**
         * Initialize BasicInfo item views...
         */
        View birthDateItem = view.findViewById(R.id.signup_birth_date_container);
        // Every row reuses one cell layout, so each row's value view and title view carry the same
        // ids in every row; looking them up inside each row container keeps them apart.
        birthDate = (TextView) birthDateItem.findViewById(R.id.signup_cell_two_selection_text_view);
        View genderItem = view.findViewById(R.id.signup_gender_container);
        gender = (TextView) genderItem.findViewById(R.id.signup_cell_two_selection_text_view);

        /**
         * Initialize PhysicalAttributes item views...
         */
        View heightItem = view.findViewById(R.id.signup_height_container);
        heightTextView = (TextView) heightItem.findViewById(R.id.signup_cell_two_selection_text_view);
        View weightItem = view.findViewById(R.id.signup_weight_container);
        weightEditText = (EditText) weightItem.findViewById(R.id.signup_edit_text);
        View eyeColorItem = view.findViewById(R.id.signup_eye_color_container);
        eyeColorTextView = (TextView) eyeColorItem.findViewById(R.id.signup_cell_two_selection_text_view);
        View hairColorItem = view.findViewById(R.id.signup_hair_color_container);
        hairColorTextView = (TextView) hairColorItem.findViewById(R.id.signup_cell_two_selection_text_view);
        View shoeSizeItem = view.findViewById(R.id.signup_shoe_size_container);
        shoeSizeTextView = (TextView) shoeSizeItem.findViewById(R.id.signup_cell_two_selection_text_view);

        /**
         * Initialize Skills&Language item views...
         */
        View primaryLanguageItem = view.findViewById(R.id.signup_primary_language_container);
        primaryLanguageTextView = (TextView) primaryLanguageItem.findViewById(R.id.signup_cell_two_selection_text_view);
        View secondLanguageItem = view.findViewById(R.id.signup_second_language_container);
        secondLanguageTextView = (TextView) secondLanguageItem.findViewById(R.id.signup_cell_two_selection_text_view);
        View thirdLanguageItem = view.findViewById(R.id.signup_third_language_container);
        thirdLanguageTextView = (TextView) thirdLanguageItem.findViewById(R.id.signup_cell_two_selection_text_view);
        View businessAptitudeItem = view.findViewById(R.id.signup_business_aptitude_container);
        businessAptitudeTextView = (TextView) businessAptitudeItem.findViewById(R.id.signup_cell_two_selection_text_view);
        View salesAptitudeItem = view.findViewById(R.id.signup_sales_aptitude_container);
        salesAptitudeTextView = (TextView) salesAptitudeItem.findViewById(R.id.signup_cell_two_selection_text_view);
        View publicSpeakingItem = view.findViewById(R.id.signup_public_speaking_container);
        publicSpeakingTextView = (TextView) publicSpeakingItem.findViewById(R.id.signup_cell_two_selection_text_view);

        /**
         * Initialize Others item views...
         */
        View smokeItem = view.findViewById(R.id.signup_smoke_container);
        smokeTextView = (TextView) smokeItem.findViewById(R.id.signup_cell_two_selection_text_view);

        /**
         * Initialize Women Sizes item views...
         */
        View bustSizeItem = view.findViewById(R.id.signup_women_bust_size_container);
        bustSizeTextView = (TextView) bustSizeItem.findViewById(R.id.signup_cell_two_selection_text_view);
        View hipSizeItem = view.findViewById(R.id.signup_women_hip_size_container);
        hipSizeTextView = (TextView) hipSizeItem.findViewById(R.id.signup_cell_two_selection_text_view);
        View bustCupItem = view.findViewById(R.id.signup_women_bust_cup_container);
        bustCupTextView = (TextView) bustCupItem.findViewById(R.id.signup_cell_two_selection_text_view);
        View dressSizeItem = view.findViewById(R.id.signup_women_dress_size_container);
        dressSizeTextView = (TextView) dressSizeItem.findViewById(R.id.signup_cell_two_selection_text_view);
        View waistSizeItem = view.findViewById(R.id.signup_women_waist_size_container);
        womenWaistSizeTextView = (TextView) waistSizeItem.findViewById(R.id.signup_cell_two_selection_text_view);
        // The women's and men's size groups sit in separate containers so that only one group
        // shows, chosen by gender here and in setGenderValue.
        womenSizesContainer = (LinearLayout) view.findViewById(R.id.women_sizes_container);

        /**
         * Initialize Men Sizes item views...
         */
        View suitSizeItem = view.findViewById(R.id.signup_men_suit_size_container);
        suitSizeTextView = (TextView) suitSizeItem.findViewById(R.id.signup_cell_two_selection_text_view);
        View neckSizeItem = view.findViewById(R.id.signup_men_neck_size_container);
        neckSizeTextView = (TextView) neckSizeItem.findViewById(R.id.signup_cell_two_selection_text_view);
        View chestSizeItem = view.findViewById(R.id.signup_men_chest_size_container);
        chestTextView = (TextView) chestSizeItem.findViewById(R.id.signup_cell_two_selection_text_view);
        View menWaistSizeItem = view.findViewById(R.id.signup_men_waist_size_container);
        menWaistSizeTextView = (TextView) menWaistSizeItem.findViewById(R.id.signup_cell_two_selection_text_view);
        menSizesContainer = (LinearLayout) view.findViewById(R.id.men_sizes_container);

        /**
         * Initialize ListViews...
         */
        interestsListView = (ListView) view.findViewById(R.id.signup_interests_list_view);
        looksListView = (ListView) view.findViewById(R.id.signup_looks_list_view);
        ethnicitiesListView = (ListView) view.findViewById(R.id.signup_ethnicities_list_view);

        /**
         * Set some common params on weightEditText...
         */
        weightEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        // 2 is InputType.TYPE_CLASS_NUMBER, which gives the weight box a numeric keyboard.
        weightEditText.setInputType(2);

        /**
         * BasicInfo view clicks listeners...
         */
        birthDate.setOnClickListener(new BirthDateClickListener());
        gender.setOnClickListener(new GenderClickListener());

        /**
         * PhysicalAttributes views clicks listeners...
         */
        heightTextView.setOnClickListener(new HeightClickListener());
        // Each picker row has its own listener class; it picks the list to show and the
        // SelectItemsType that setSelectedItemValue later uses to route the result back.
        eyeColorTextView.setOnClickListener(new EyeColorClickListener());
        hairColorTextView.setOnClickListener(new HairColorClickListener());
        primaryLanguageTextView.setOnClickListener(new PrimaryLanguageClickListener());
        secondLanguageTextView.setOnClickListener(new SecondLanguageClickListener());
        thirdLanguageTextView.setOnClickListener(new ThirdLanguageClickListener());
        shoeSizeTextView.setOnClickListener(new ShoeSizeClickListener());

        /**
         * Skills&Languages listeners...
         */
        businessAptitudeTextView.setOnClickListener(new BusinessAptitudeClickListener());
        salesAptitudeTextView.setOnClickListener(new SalesAptitudeClickListener());
        publicSpeakingTextView.setOnClickListener(new PublicSpeakingClickListener());

        /**
         * Others listeners...
         */
        smokeTextView.setOnClickListener(new SmokeClickListener());

        /**
         * Women Sizes listeners...
         */
        bustSizeTextView.setOnClickListener(new BustSizeClickListener());
        hipSizeTextView.setOnClickListener(new HipSizeClickListener());
        dressSizeTextView.setOnClickListener(new DressSizeClickListener());
        bustCupTextView.setOnClickListener(new BustCupClickListener());
        womenWaistSizeTextView.setOnClickListener(new WomenWaistSizeClickListener());

        /**
         * Men Sizes listeners...
         */
        suitSizeTextView.setOnClickListener(new SuitSizeClickListener());
        neckSizeTextView.setOnClickListener(new NeckSizeClickListener());
        chestTextView.setOnClickListener(new ChestSizeClickListener());
        menWaistSizeTextView.setOnClickListener(new MenWaistSizeClickListener());

        /**
         * Initialize labels...
         */
        birthDateLabel = (TextView) birthDateItem.findViewById(R.id.signup_cell_two_title_text_view);
        genderLabel = (TextView) genderItem.findViewById(R.id.signup_cell_two_title_text_view);

        heightLabel = (TextView) heightItem.findViewById(R.id.signup_cell_two_title_text_view);
        weightLabel = (TextView) weightItem.findViewById(R.id.signup_cell_one_text_view);
        eyeColorLabel = (TextView) eyeColorItem.findViewById(R.id.signup_cell_two_title_text_view);
        hairColorLabel = (TextView) hairColorItem.findViewById(R.id.signup_cell_two_title_text_view);
        primaryLanguageLabel = (TextView) primaryLanguageItem.findViewById(R.id.signup_cell_two_title_text_view);
        secondLanguageLabel = (TextView) secondLanguageItem.findViewById(R.id.signup_cell_two_title_text_view);
        thirdLanguageLabel = (TextView) thirdLanguageItem.findViewById(R.id.signup_cell_two_title_text_view);
        shoeSizeLabel = (TextView) shoeSizeItem.findViewById(R.id.signup_cell_two_title_text_view);

        businessAptitudeLabel = (TextView) businessAptitudeItem.findViewById(R.id.signup_cell_two_title_text_view);
        salesAptitudeLabel = (TextView) salesAptitudeItem.findViewById(R.id.signup_cell_two_title_text_view);
        publicSpeakingLabel = (TextView) publicSpeakingItem.findViewById(R.id.signup_cell_two_title_text_view);

        smokeLabel = (TextView) smokeItem.findViewById(R.id.signup_cell_two_title_text_view);

        bustSizeLabel = (TextView) bustSizeItem.findViewById(R.id.signup_cell_two_title_text_view);
        hipSizeLabel = (TextView) hipSizeItem.findViewById(R.id.signup_cell_two_title_text_view);
        bustCupLabel = (TextView) bustCupItem.findViewById(R.id.signup_cell_two_title_text_view);
        dressSizeLabel = (TextView) dressSizeItem.findViewById(R.id.signup_cell_two_title_text_view);
        womenWaistSizeLabel = (TextView) waistSizeItem.findViewById(R.id.signup_cell_two_title_text_view);

        suitSizeLabel = (TextView) suitSizeItem.findViewById(R.id.signup_cell_two_title_text_view);
        neckSizeLabel = (TextView) neckSizeItem.findViewById(R.id.signup_cell_two_title_text_view);
        chestSizeLabel = (TextView) chestSizeItem.findViewById(R.id.signup_cell_two_title_text_view);
        menWaistSizeLabel = (TextView) menWaistSizeItem.findViewById(R.id.signup_cell_two_title_text_view);

        // The women's and men's waist titles both read "Waist size"; only the visible container
        // tells them apart.
        weightEditText.setHint("Type your weight");
        birthDateLabel.setText("Birth date");
        genderLabel.setText("Gender");
        heightLabel.setText("Height");
        weightLabel.setText("Weight");
        eyeColorLabel.setText("Eye color");
        hairColorLabel.setText("Hair color");
        primaryLanguageLabel.setText("Primary language");
        secondLanguageLabel.setText("Second language");
        thirdLanguageLabel.setText("Third language");
        shoeSizeLabel.setText("Shoe size");

        businessAptitudeLabel.setText("Business aptitude");
        salesAptitudeLabel.setText("Sales aptitude");
        publicSpeakingLabel.setText("Public speaking capabilities");

        smokeLabel.setText("Smoker");

        bustSizeLabel.setText("Bust size");
        hipSizeLabel.setText("Hip size");
        bustCupLabel.setText("Bust cup");
        dressSizeLabel.setText("Dress size");
        womenWaistSizeLabel.setText("Waist size");

        suitSizeLabel.setText("Suit size");
        neckSizeLabel.setText("Neck size");
        chestSizeLabel.setText("Chest size");
        menWaistSizeLabel.setText("Waist size");

        // The buttons go through the same handlers as the activity and action-bar callbacks, so
        // every route saves the weight and validates in the same way.
        leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftButtonClicked();
            }
        });

        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightButtonClicked();
            }
        });



        // All later reads and writes of the user's choices go through this controller, so values
        // chosen here stay available when the user leaves this step and comes back.
        signupController = SignupController.getStaticInstance(getActivity());

        /*
         * Initialize data for lists...
         */
        if (signupController != null && signupController.getRequiredSignupInformationModel() != null &&
            signupController.getRequiredSignupInformationModel().getInterestsList() != null) {

            interestsListViewAdapter = new InterestsListViewAdapter(getActivity(),
                signupController.getRequiredSignupInformationModel().getInterestsList());
        } else {
            interestsListViewAdapter = new InterestsListViewAdapter(getActivity(),
                new ArrayList<ProfileItemModel>());
        }
        // The adapter must be attached before getListViewHeight runs, because the height is taken
        // from the adapter's rows.
        interestsListView.setAdapter(interestsListViewAdapter);

        // Same null fallback as the interests list, applied to the looks list.
        if (signupController != null && signupController.getRequiredSignupInformationModel() != null &&
            signupController.getRequiredSignupInformationModel().getLooksList() != null) {

            looksListViewAdapter = new LooksListViewAdapter(getActivity(),
                signupController.getRequiredSignupInformationModel().getLooksList());
        } else {
            looksListViewAdapter = new LooksListViewAdapter(getActivity(), new ArrayList<ProfileItemModel>());
        }
        looksListView.setAdapter(looksListViewAdapter);

        // Same null fallback again, for the ethnicities list.
        if (signupController != null && signupController.getRequiredSignupInformationModel() != null &&
            signupController.getRequiredSignupInformationModel().getEthnicitiesList() != null) {

            ethnicitiesListViewAdapter = new EthnicitiesListViewAdapter(getActivity(),
                signupController.getRequiredSignupInformationModel().getEthnicitiesList());
        } else {
            ethnicitiesListViewAdapter = new EthnicitiesListViewAdapter(getActivity(),
                new ArrayList<ProfileItemModel>());
        }
        ethnicitiesListView.setAdapter(ethnicitiesListViewAdapter);

        // Sets the list's height to the sum of its measured rows and requests a new layout, so
        // every row is laid out instead of scrolling. Example: three rows that each measure 48 px
        // give a height of 144 px.
        int interestsListViewHeight = getListViewHeight(interestsListView);
        interestsListView.getLayoutParams().height = interestsListViewHeight;
        interestsListView.requestLayout();

        int looksListViewHeight = getListViewHeight(looksListView);
        looksListView.getLayoutParams().height = looksListViewHeight;
        looksListView.requestLayout();

        int ethnicitiesListViewHeight = getListViewHeight(ethnicitiesListView);
        ethnicitiesListView.getLayoutParams().height = ethnicitiesListViewHeight;
        ethnicitiesListView.requestLayout();

        /**
         * Set data based on SignupController entity...
         */
        ProfileItemModel selectedGender = signupController.getStatsInterestsModel().getGenderModel();
        // Visibility follows the stored gender model's key. A null model, or a key other than male
        // or female, leaves both containers as the layout declares them.
        if (selectedGender != null && selectedGender.getKey().equalsIgnoreCase("male")) {
            menSizesContainer.setVisibility(View.VISIBLE);
            womenSizesContainer.setVisibility(View.GONE);
        } else if (selectedGender != null && selectedGender.getKey().equalsIgnoreCase("female")) {
            menSizesContainer.setVisibility(View.GONE);
            womenSizesContainer.setVisibility(View.VISIBLE);
        }

        int selectedDay = signupController.getStatsInterestsModel().getDay();
        int selectedMonth = signupController.getStatsInterestsModel().getMonth();
        int selectedYear = signupController.getStatsInterestsModel().getYear();
        // -1 in any of day, month or year means no birth date has been picked; only a complete
        // date is shown.
        if (selectedDay > -1 && selectedMonth > -1 && selectedYear > -1) {
            String dateString = signupController.getStatsInterestsModel().getDateString();

            birthDate.setText(dateString);
        }

        // Every restore below follows one pattern. The controller keeps the index the picker
        // returned, and the label is read back from the same required-info list at that index. The
        // index therefore matches only while that list keeps the order it had when the pick was
        // made.
        int genderPosition = signupController.getSelectedGenderPosition();
        if (genderPosition > -1) {
            ProfileItemModel profileItemModel = signupController.getRequiredSignupInformationModel().getGendersList().
                get(genderPosition);

            // Gender is filled before the waist restore below, which reads this text.
            gender.setText(profileItemModel.getValue());
        }

        int heightPosition = signupController.getSelectedHeightPosition();
        if (heightPosition > -1) {
            ProfileItemModel profileItemModel = signupController.getRequiredSignupInformationModel().
                getHeightsList().get(heightPosition);

            heightTextView.setText(profileItemModel.getValue());
        }

        // One waist index serves both waist fields. Which field is filled depends on the gender
        // text set above, compared to male or female; any other text leaves both waist fields
        // empty.
        int waistPosition = signupController.getSelectedWaistSizePosition();
        if (waistPosition > -1) {
            if (gender.getText().toString().equalsIgnoreCase("male")) {
                ProfileItemModel profileItemModel = signupController.getRequiredSignupInformationModel().
                    getWaistsList().get(waistPosition);

                menWaistSizeTextView.setText(profileItemModel.getValue());
            } else if (gender.getText().toString().equalsIgnoreCase("female")) {
                ProfileItemModel profileItemModel = signupController.getRequiredSignupInformationModel().
                    getWaistsList().get(waistPosition);

                womenWaistSizeTextView.setText(profileItemModel.getValue());
            }
        }

        int eyeColorPosition = signupController.getSelectedEyeColorPosition();
        if (eyeColorPosition > -1) {
            ProfileItemModel profileItemModel = signupController.getRequiredSignupInformationModel().
                getEyeColorsList().get(eyeColorPosition);

            eyeColorTextView.setText(profileItemModel.getValue());
        }

        int hairColorPosition = signupController.getSelectedHairColorPosition();
        if (hairColorPosition > -1) {
            ProfileItemModel profileItemModel = signupController.getRequiredSignupInformationModel().
                getHairColorsList().get(hairColorPosition);

            hairColorTextView.setText(profileItemModel.getValue());
        }

        int primaryLanguagePosition = signupController.getSelectedPrimaryLanguagePosition();
        if (primaryLanguagePosition > -1) {
            ProfileItemModel profileItemModel = signupController.getRequiredSignupInformationModel().
                getLanguagesList().get(primaryLanguagePosition);

            primaryLanguageTextView.setText(profileItemModel.getValue());
        }

        int secondLanguagePosition = signupController.getSelectedSecondLanguagePosition();
        if (secondLanguagePosition > -1) {
            ProfileItemModel profileItemModel = signupController.getRequiredSignupInformationModel().
                getLanguagesList().get(secondLanguagePosition);

            secondLanguageTextView.setText(profileItemModel.getValue());
        }

        int thirdLanguagePosition = signupController.getSelectedThirdLanguagePosition();
        if (thirdLanguagePosition > -1) {
            ProfileItemModel profileItemModel = signupController.getRequiredSignupInformationModel().
                getLanguagesList().get(thirdLanguagePosition);

            thirdLanguageTextView.setText(profileItemModel.getValue());
        }

        int shoeSizePosition = signupController.getSelectedShoeSizePosition();
        if (shoeSizePosition > -1) {
            ProfileItemModel profileItemModel = signupController.getRequiredSignupInformationModel().
                getShoeSizesList().get(shoeSizePosition);

            shoeSizeTextView.setText(profileItemModel.getValue());
        }

        int businessAptitudePosition = signupController.getSelectedBusinessAptitudePosition();
        if (businessAptitudePosition > -1) {
            ProfileItemModel profileItemModel = signupController.getRequiredSignupInformationModel().
                getBusinessAptitudesList().get(businessAptitudePosition);

            businessAptitudeTextView.setText(profileItemModel.getValue());
        }

        int salesAptitudePosition = signupController.getSelectedSalesAptitudePosition();
        if (salesAptitudePosition > -1) {
            ProfileItemModel profileItemModel = signupController.getRequiredSignupInformationModel().
                getSalesAptitudesList().get(salesAptitudePosition);

            salesAptitudeTextView.setText(profileItemModel.getValue());
        }

        int speakingCapabilitiesPosition = signupController.getSelectedSpeakingCapabilitiesPosition();
        if (speakingCapabilitiesPosition > -1) {
            ProfileItemModel profileItemModel = signupController.getRequiredSignupInformationModel().
                getSpeakingCapabilitiesList().get(speakingCapabilitiesPosition);

            publicSpeakingTextView.setText(profileItemModel.getValue());
        }

        int smokePosition = signupController.getSelectedSmokePosition();
        if (smokePosition > -1) {
            // Smoke is read from the required-info smoke array at the stored position, not from
            // the Yes/No list that SmokeClickListener builds.
            smokeTextView.setText(signupController.getRequiredSignupInformationModel().getSmokeArray()[smokePosition]);
        }

        int weight = signupController.getStatsInterestsModel().getWeight();
        // A weight of 0 or less counts as unset and leaves the box empty, so the hint shows.
        if (weight > 0) {

            weightEditText.setText(String.valueOf(weight));
        }

        /**
         * Populate men's sizes LItems
         */

        int suitSizePosition = signupController.getSelectedSuitSizePosition();
        // The men's sizes are restored whatever the gender is; the gender-driven container
        // visibility decides whether they show.
        if (suitSizePosition > -1) {
            ProfileItemModel profileItemModel = signupController.getRequiredSignupInformationModel().getSuitSizesList().
                get(suitSizePosition);

            suitSizeTextView.setText(profileItemModel.getValue());
        }

        int neckSizePosition = signupController.getSelectedNeckSizePosition();
        if (neckSizePosition > -1) {
            ProfileItemModel profileItemModel = signupController.getRequiredSignupInformationModel().
                getNeckSizesList().get(neckSizePosition);

            neckSizeTextView.setText(profileItemModel.getValue());
        }

        int chestSizePosition = signupController.getSelectedChestSizePosition();
        if (chestSizePosition > -1) {
            ProfileItemModel profileItemModel = signupController.getRequiredSignupInformationModel().
                getChestSizesList().get(chestSizePosition);

            chestTextView.setText(profileItemModel.getValue());
        }

        /**
         * Populate women's sizes LItems
         */
        int bustSizePosition = signupController.getSelectedBustSizePosition();
        // The women's sizes are restored the same way; the waist size was already handled above
        // because it shares one index with the men's waist.
        if (bustSizePosition > -1) {
            ProfileItemModel profileItemModel = signupController.getRequiredSignupInformationModel().
                getBustSizesList().get(bustSizePosition);

            bustSizeTextView.setText(profileItemModel.getValue());
        }

        int hipSizePosition = signupController.getSelectedHipSizePosition();
        if (hipSizePosition > -1) {
            ProfileItemModel profileItemModel = signupController.getRequiredSignupInformationModel().
                getHipSizesList().get(hipSizePosition);

            hipSizeTextView.setText(profileItemModel.getValue());
        }

        int dressSizePosition = signupController.getSelectedDressSizePosition();
        if (dressSizePosition > -1) {
            ProfileItemModel profileItemModel = signupController.getRequiredSignupInformationModel().
                getDressSizesList().get(dressSizePosition);

            dressSizeTextView.setText(profileItemModel.getValue());
        }

        int bustCupPosition = signupController.getSelectedBustCupPosition();
        if (bustCupPosition > -1) {
            ProfileItemModel profileItemModel = signupController.getRequiredSignupInformationModel().
                getBustCupsList().get(bustCupPosition);

            bustCupTextView.setText(profileItemModel.getValue());
        }

        // The returned view already holds every restored value, so no later lifecycle step has to
        // refill the fields.
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the typed weight each time the fragment pauses. An empty box leaves the stored
        // weight as it was rather than clearing it.
        if (!weightEditText.getText().toString().isEmpty()) {
            signupController.getStatsInterestsModel().setWeight(Integer.valueOf(weightEditText.getText().toString()));
        }
    }

    @Override
    public void onLeftButtonClicked() {
        ((SignUpActivity) getActivity()).goToPersonalInformation(true);
    }

    @Override
    public void onRightButtonClicked() {
        // The weight is written before validation, so a typed weight is kept even when another
        // field fails and the step doesn't advance.
        if (!weightEditText.getText().toString().isEmpty()) {
            signupController.getStatsInterestsModel().setWeight(Integer.valueOf(weightEditText.getText().toString()));
        }

        // Navigation happens only when every check in validateFields passes; otherwise the marked
        // errors and toasts are all the user sees.
        if (validateFields()) {
            ((SignUpActivity) getActivity()).goToPrivacyPolicy(true);
        }
    }

    /**
     * Runs every check rather than stopping at the first failure, so all missing fields are marked
     * at once; it returns true only if no check failed. Single-value fields show errors through
     * setError, while the three multi-select lists, which have no single view to mark, report
     * through toasts.
     */
    private boolean validateFields() {
        boolean isValid = true;

        // Birth date text is set only by the date picker or the restore in onCreateView, so empty
        // text means no date was ever chosen.
        if (birthDate.getText().toString().isEmpty()) {
            birthDate.setError("Please select your birth date");

            isValid = false;
        }

        // Size checks follow the gender text: female requires the five women's sizes, male the
        // four men's sizes, empty raises a gender error, and any other text skips the size checks
        // entirely.
        if (gender.getText().toString().equalsIgnoreCase("female")) {
            if (bustSizeTextView.getText().toString().isEmpty()) {
                bustSizeTextView.setError("Please select your bust size");

                isValid = false;
            }

            if (hipSizeTextView.getText().toString().isEmpty()) {
                hipSizeTextView.setError("Please select your hip size");

                isValid = false;
            }

            if (dressSizeTextView.getText().toString().isEmpty()) {
                dressSizeTextView.setError("Please select your dress size");

                isValid = false;
            }

            if (bustCupTextView.getText().toString().isEmpty()) {
                bustCupTextView.setError("Please select your bust cup");

                isValid = false;
            }

            if (womenWaistSizeTextView.getText().toString().isEmpty()) {
                womenWaistSizeTextView.setError("Please select your waist size");

                isValid = false;
            }
        } else if (gender.getText().toString().equalsIgnoreCase("male")) {
            if (suitSizeTextView.getText().toString().isEmpty()) {
                suitSizeTextView.setError("Please select your suit size");

                isValid = false;
            }

            if (neckSizeTextView.getText().toString().isEmpty()) {
                neckSizeTextView.setError("Please select your neck size");

                isValid = false;
            }

            if (chestTextView.getText().toString().isEmpty()) {
                chestTextView.setError("Please select your chest size");

                isValid = false;
            }

            if (menWaistSizeTextView.getText().toString().isEmpty()) {
                menWaistSizeTextView.setError("Please select your waist size");

                isValid = false;
            }
        } else if (gender.getText().toString().isEmpty()) {
            gender.setError("Please select your gender");

            isValid = false;
        }

        if (heightTextView.getText().toString().isEmpty()) {
            heightTextView.setError("Please select your height");

            isValid = false;
        }

        // Checks the box text, not the stored weight, so a cleared box fails even if the
        // controller still holds an older weight.
        if (weightEditText.getText().toString().isEmpty()) {
            weightEditText.setError("Please fill in your weight");

            isValid = false;
        }

        if (eyeColorTextView.getText().toString().isEmpty()) {
            eyeColorTextView.setError("Please select your eye color");

            isValid = false;
        }

        if (hairColorTextView.getText().toString().isEmpty()) {
            hairColorTextView.setError("Please select your hair color");

            isValid = false;
        }

        // Only the primary language is required; the second and third languages are never checked,
        // so they stay optional.
        if (primaryLanguageTextView.getText().toString().isEmpty()) {
            primaryLanguageTextView.setError("Please select your primary language");

            isValid = false;
        }

        if (shoeSizeTextView.getText().toString().isEmpty()) {
            shoeSizeTextView.setError("Please select your shoe size");

            isValid = false;
        }

        if (businessAptitudeTextView.getText().toString().isEmpty()) {
            businessAptitudeTextView.setError("Please select your business aptitude");

            isValid = false;
        }

        if (salesAptitudeTextView.getText().toString().isEmpty()) {
            salesAptitudeTextView.setError("Please select your sales aptitude");

            isValid = false;
        }

        if (publicSpeakingTextView.getText().toString().isEmpty()) {
            publicSpeakingTextView.setError("Please select your public speaking capabilities");

            isValid = false;
        }

        if (smokeTextView.getText().toString().isEmpty()) {
            smokeTextView.setError("Please fill smoke label");

            isValid = false;
        }

        // Up to three toasts can be shown in a row when all three lists are empty.
        if (signupController.getSelectedEthnicitiesPositions().isEmpty()) {
            Toast.makeText(getContext(), "Please select your ethnicity", Toast.LENGTH_SHORT).show();

            isValid = false;
        }

        if (signupController.getSelectedLooksPositions().isEmpty()) {
            Toast.makeText(getContext(), "Please select your description", Toast.LENGTH_SHORT).show();

            isValid = false;
        }

        if (signupController.getSelectedInterestsPositions().isEmpty()) {
            Toast.makeText(getContext(), "Please select your interests", Toast.LENGTH_SHORT).show();

            isValid = false;
        }

        return isValid;
    }

    /**
     * DatePicker Dialog show...
     */
    private void showDatePickerDialog(final TextView textView) {

        // The dialog opens on today's date; the max date set below limits what can be confirmed.
        final Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
            -1, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int month, int day) {
                // The month arrives zero-based, as in Calendar, and is stored that way. The shown
                // text is then read back through getDateString, so the view matches what the model
                // now holds.
                signupController.getStatsInterestsModel().setDay(day);
                signupController.getStatsInterestsModel().setMonth(month);
                signupController.getStatsInterestsModel().setYear(year);

                String dateString = signupController.getStatsInterestsModel().getDateString();

                textView.setText(dateString);
                // Clears the birth-date error that validateFields may have set.
                textView.setError(null);
            }
        }, year, month, day);

        /**
         * Hide the calendar view of DatePickerDialog...
         */
        if (Build.VERSION.SDK_INT >= 11) {
            //noinspection EmptyCatchBlock
            try {
                // The method is looked up by reflection at run time. If it is missing or the call
                // throws, the exception is swallowed and the dialog keeps its default look.
                Method showHeaderMethod = datePickerDialog.getDatePicker().getClass().getMethod("setCalendarViewShown", boolean.class);
                showHeaderMethod.invoke(datePickerDialog.getDatePicker(), false);
            } catch (Exception e) {
                //ignored!
            }
        }

        /**
         * Get current date and decrease it by ten years...
         */
        final Calendar maxDateCal = Calendar.getInstance();
        // Example: opened in year Y, the latest selectable date is the same month and day in year
        // Y-10, so anyone born after that can't be picked.
        maxDateCal.set(Calendar.YEAR, maxDateCal.get(Calendar.YEAR) - 10);

        /**
         * Only allow users which are at least ten years old...
         */
        datePickerDialog.getDatePicker().setMaxDate(maxDateCal.getTimeInMillis());

        // The dialog is shown only after the max date is set, so the limit is in force from the
        // first frame.
        datePickerDialog.show();
    }

    /**
     * Returns String array based on profile list...
     */
    private String[] getItemsArray(List<ProfileItemModel> list) {
        if (list != null) {
            String[] array = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                array[i] = list.get(i).getValue();
            }

            return array;
        }

        return new String[0];
    }

    /**
     * Returns the summed height of all items of a ListView...
     */
    private int getListViewHeight(ListView listView) {
        // Builds each row fresh through the adapter, measures it with an unspecified width and
        // height, and sums the measured heights. Divider heights and list padding are not added,
        // and an empty adapter gives 0.
        int totalHeight = 0;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View listItem = listView.getAdapter().getView(i, null, listView);
            listItem.measure(UNBOUNDED, UNBOUNDED);
            totalHeight += listItem.getMeasuredHeight();
        }

        return totalHeight;
    }

    /**
     * A MeasureSpec with mode UNSPECIFIED and size 0, so each row takes its natural size. Being
     * static, it is set when the class loads, before any instance calls getListViewHeight.
     */
    private static final int UNBOUNDED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    @Override
    public void onLeftClicked() {
        // Activity-side back callback; it shares the same path as the left text view.
        onLeftButtonClicked();
    }

    @Override
    public void onRightClicked() {
        // Activity-side forward callback; it shares the save-then-validate path with the right
        // text view.
        onRightButtonClicked();
    }

    private class BirthDateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The clicked view is the birth date text view, and it receives the chosen date.
            showDatePickerDialog((TextView) v);
        }
    }

    private class GenderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The gender list is passed in its stored order, with no sort.
            List<ProfileItemModel> array = signupController.getRequiredSignupInformationModel().getGendersList();

            openActivity(SelectItemsType.GendersList, array, "Gender");
        }
    }

    private class HeightClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // formatList sorts the heights in place and strips backslashes from their values
            // before the picker sees them.
            List<ProfileItemModel> array = formatList(signupController.
                    getRequiredSignupInformationModel().getHeightsList(),
                "\\");

            openActivity(SelectItemsType.HeightsList, array, "Height");
        }
    }

    private class EyeColorClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Eye colors, hair colors and the aptitude lists are passed in their stored order,
            // with no sort.
            List<ProfileItemModel> array = signupController.
                getRequiredSignupInformationModel().getEyeColorsList();

            openActivity(SelectItemsType.EyeColorsList, array, "Eye Color");
        }
    }

    private class HairColorClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            List<ProfileItemModel> array = signupController.
                getRequiredSignupInformationModel().getHairColorsList();

            openActivity(SelectItemsType.HairColorsList, array, "Hair Color");
        }
    }

    private class PrimaryLanguageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Sets only its own flag. setLanguageValue checks primary first, so this tap's result
            // still reaches the primary field even if another flag is left over.
            isPrimaryLanguageChanged = true;

            List<ProfileItemModel> array = signupController.
                getRequiredSignupInformationModel().getLanguagesList();

            openActivity(SelectItemsType.LanguagesList, array, "Primary Language");
        }
    }

    private class SecondLanguageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clears the primary flag so this result isn't taken for the primary field; the third
            // flag is not cleared here.
            isSecondLanguageChanged = true;
            isPrimaryLanguageChanged = false;

            List<ProfileItemModel> array = signupController.
                getRequiredSignupInformationModel().getLanguagesList();

            openActivity(SelectItemsType.LanguagesList, array, "Second Language");
        }
    }

    private class ThirdLanguageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clears both earlier flags so the third field is the only one left to receive this
            // result.
            isThirdLanguageChanged = true;
            isPrimaryLanguageChanged = false;
            isSecondLanguageChanged = false;

            List<ProfileItemModel> array = signupController.
                getRequiredSignupInformationModel().getLanguagesList();

            openActivity(SelectItemsType.LanguagesList, array, "Third Language");
        }
    }

    private class ShoeSizeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Shoe sizes get the same sort as heights, and each value loses any "<br>" markup.
            List<ProfileItemModel> array = formatList(signupController.
                getRequiredSignupInformationModel().getShoeSizesList(), "<br>");

            openActivity(SelectItemsType.ShoeSizesList, array, "Shoe Size");
        }
    }

    private class BusinessAptitudeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Returned positions index this list in its unchanged order, which the onCreateView
            // restore relies on.
            List<ProfileItemModel> array = signupController.
                getRequiredSignupInformationModel().getBusinessAptitudesList();

            openActivity(SelectItemsType.BusinessAptitudesList, array, "Business Aptitude");
        }
    }

    private class SalesAptitudeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            List<ProfileItemModel> array = signupController.
                getRequiredSignupInformationModel().getSalesAptitudesList();

            openActivity(SelectItemsType.SalesAptitudesList, array, "Sales Aptitude");
        }
    }

    private class PublicSpeakingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            List<ProfileItemModel> array = signupController.
                getRequiredSignupInformationModel().getSpeakingCapabilitiesList();

            openActivity(SelectItemsType.SpeakingCapabilitiesList, array, "Public Speaking");
        }
    }

    private class SmokeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The Yes/No options are built on every tap instead of being taken from the
            // required-info model; Yes is at position 0 and No at position 1.
            ProfileItemModel trueSelectedItemModel = new ProfileItemModel();
            trueSelectedItemModel.setKey("Yes");
            trueSelectedItemModel.setValue("Yes");

            ProfileItemModel falseSelectedItemModel = new ProfileItemModel();
            falseSelectedItemModel.setKey("No");
            falseSelectedItemModel.setValue("No");

            List<ProfileItemModel> array = new ArrayList<>();
            array.add(trueSelectedItemModel);
            array.add(falseSelectedItemModel);

            openActivity(SelectItemsType.Smoker, array, "Smoker");
        }
    }


    /**
     * Women Sizes listeners...
     */
    private class BustSizeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            List<ProfileItemModel> array = signupController.
                getRequiredSignupInformationModel().getBustSizesList();

            // Sorts the controller's own list in place, so the position the picker returns indexes
            // this sorted order, and onCreateView later reads the label from the same sorted list.
            Collections.sort(array, new Comparators.ProfileItemStringValuesComparator());
            openActivity(SelectItemsType.BustSizesList, array, "Bust Size");
        }
    }

    private class HipSizeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            List<ProfileItemModel> array = signupController.
                getRequiredSignupInformationModel().getHipSizesList();

            // Hip sizes use the integer-keys comparator, while bust sizes and cups use the
            // string-values comparator.
            Collections.sort(array, new Comparators.ProfileItemIntegerKeysComparator());
            openActivity(SelectItemsType.HipSizesList, array, "Hip Size");
        }
    }

    private class DressSizeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            List<ProfileItemModel> array = signupController.
                getRequiredSignupInformationModel().getDressSizesList();

            // Dress sizes are shown in their stored order, with no sort.
            openActivity(SelectItemsType.DressSizesList, array, "Dress Size");
        }
    }

    private class BustCupClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            List<ProfileItemModel> array = signupController.
                getRequiredSignupInformationModel().getBustCupsList();

            Collections.sort(array, new Comparators.ProfileItemStringValuesComparator());
            openActivity(SelectItemsType.BustCupsList, array, "Bust Cup");
        }
    }

    private class WomenWaistSizeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Sets only the women flag. If a men flag is left over, setWaistSizeValue still checks
            // women first, so this result goes to the women's field.
            isWomenWaistSizeChanged = true;

            List<ProfileItemModel> array = signupController.
                getRequiredSignupInformationModel().getWaistsList();

            // Both waist listeners sort the same controller list with the same comparator, so the
            // shared waist index means the same row whichever field was tapped.
            Collections.sort(array, new Comparators.ProfileItemIntegerValuesComparator());
            openActivity(SelectItemsType.WaistsList, array, "Women Waist Size");
        }
    }

    /**
     * Men Sizes listeners...
     */

    private class SuitSizeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            List<ProfileItemModel> array = signupController.
                getRequiredSignupInformationModel().getSuitSizesList();

            // Suit sizes use the integer-keys comparator; neck, chest and waist sizes use the
            // integer-values comparator.
            Collections.sort(array, new Comparators.ProfileItemIntegerKeysComparator());
            openActivity(SelectItemsType.SuitSizesList, array, "Suit Size");
        }
    }

    private class NeckSizeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            List<ProfileItemModel> array = signupController.
                getRequiredSignupInformationModel().getNeckSizesList();

            Collections.sort(array, new Comparators.ProfileItemIntegerValuesComparator());
            openActivity(SelectItemsType.NeckSizesList, array, "Neck Size");
        }
    }

    private class ChestSizeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            List<ProfileItemModel> array = signupController.
                getRequiredSignupInformationModel().getChestSizesList();

            Collections.sort(array, new Comparators.ProfileItemIntegerValuesComparator());
            openActivity(SelectItemsType.ChestSizesList, array, "Chest Size");
        }
    }

    private class MenWaistSizeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clears the women flag so a leftover flag can't pull this result into the women's
            // field.
            isMenWaistSizeChanged = true;
            isWomenWaistSizeChanged = false;

            List<ProfileItemModel> array = signupController.
                getRequiredSignupInformationModel().getWaistsList();

            Collections.sort(array, new Comparators.ProfileItemIntegerValuesComparator());
            openActivity(SelectItemsType.WaistsList, array, "Men Waist Size");
        }
    }

    /**
     * Receive the item picked in SelectItemsActivity...
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is compared. The picked item, its index and its type come back as
        // extras. The position defaults to -1 when absent; the setters then show the value and
        // store -1 but keep no model.
        if (resultCode == 100) {
            ProfileItemModel itemModel = (ProfileItemModel) data.getSerializableExtra("data");
            int position = data.getIntExtra("position", -1);
            SelectItemsType type = (SelectItemsType) data.getSerializableExtra("type");

            // The type echoed back by the picker is what selects the target field; the request
            // code plays no part in routing.
            setSelectedItemValue(type, itemModel, position);
        }
    }

    private void openActivity(SelectItemsType selectItemsType, List<ProfileItemModel> list, String title) {
        Intent intent = new Intent(getActivity(), SelectItemsActivity.class);
        // Copied into an ArrayList because Intent extras need a Serializable value and the List
        // interface isn't one; the copy holds the same item objects.
        intent.putExtra("itemList", new ArrayList<>(list));
        // The type is sent so the picker can return it, letting setSelectedItemValue route the
        // result.
        intent.putExtra("type", selectItemsType);
        intent.putExtra("titleName", title);
        intent.putExtra("typ", 1);

        // Called on the fragment itself, so the result comes back to this fragment's
        // onActivityResult.
        startActivityForResult(intent, 100);
    }

    public void setSelectedItemValue(SelectItemsType type, ProfileItemModel profileItemModel, int position) {
        // Every type this fragment sends has a case here; the language and waist cases then pick
        // their field through the tap-time flags.
        switch (type) {
            case GendersList:
                setGenderValue(profileItemModel, position);
                break;
            case HeightsList:
                setHeightValue(profileItemModel, position);
                break;
            case EyeColorsList:
                setEyeColorValue(profileItemModel, position);
                break;
            case HairColorsList:
                setHairColorValue(profileItemModel, position);
                break;
            case LanguagesList:
                setLanguageValue(profileItemModel, position);
                break;
            case ShoeSizesList:
                setShoeSizeValue(profileItemModel, position);
                break;
            case BusinessAptitudesList:
                setBusinessAptitudeValue(profileItemModel, position);
                break;
            case SalesAptitudesList:
                setSalesAptitudeValue(profileItemModel, position);
                break;
            case SpeakingCapabilitiesList:
                setPublicSpeakingCapabilities(profileItemModel, position);
                break;
            case Smoker:
                setSmokerValue(profileItemModel, position);
                break;
            case BustSizesList:
                setBustSizeValue(profileItemModel, position);
                break;
            case HipSizesList:
                setHipsSizeValue(profileItemModel, position);
                break;
            case DressSizesList:
                setDressSizeValue(profileItemModel, position);
                break;
            case BustCupsList:
                setBustCupValue(profileItemModel, position);
                break;
            case WaistsList:
                setWaistSizeValue(profileItemModel, position);
                break;
            case SuitSizesList:
                setSuitSizeValue(profileItemModel, position);
                break;
            case NeckSizesList:
                setNeckSizeList(profileItemModel, position);
                break;
            case ChestSizesList:
                setChestSizeValue(profileItemModel, position);
                break;
        }
    }

    /**
     * Each single-field setter follows the same steps: store the index, show the value, clear any
     * validation error, and keep the model only for a real index. An index of -1 still updates the
     * stored index and the text.
     */
    private void setChestSizeValue(ProfileItemModel profileItemModel, int position) {
        signupController.setSelectedChestSizePosition(position);
        chestTextView.setText(profileItemModel.getValue());
        chestTextView.setError(null);

        if (position > -1) {
            signupController.getStatsInterestsModel().setChestSizeModel(profileItemModel);
        }
    }

    private void setNeckSizeList(ProfileItemModel profileItemModel, int position) {
        signupController.setSelectedNeckSizePosition(position);
        neckSizeTextView.setText(profileItemModel.getValue());
        neckSizeTextView.setError(null);

        if (position > -1) {
            signupController.getStatsInterestsModel().setNeckSizeModel(profileItemModel);
        }
    }

    private void setSuitSizeValue(ProfileItemModel profileItemModel, int position) {
        signupController.setSelectedSuitSizePosition(position);
        suitSizeTextView.setText(profileItemModel.getValue());
        suitSizeTextView.setError(null);

        if (position > -1) {
            signupController.getStatsInterestsModel().setSuitSizeModel(profileItemModel);
        }
    }

    private void setWaistSizeValue(ProfileItemModel profileItemModel, int position) {
        // Checks the women flag first and clears whichever flag it used. Both branches write the
        // same shared waist index and model and differ only in the field that shows the value.
        // With neither flag set, the result is dropped.
        if (isWomenWaistSizeChanged) {
            isWomenWaistSizeChanged = false;
            signupController.setSelectedWaistSizePosition(position);
            womenWaistSizeTextView.setText(profileItemModel.getValue());
            womenWaistSizeTextView.setError(null);

            if (position > -1) {
                signupController.getStatsInterestsModel().setWaistModel(profileItemModel);
            }
        } else if (isMenWaistSizeChanged) {
            isMenWaistSizeChanged = false;
            // The men's branch overwrites the same index the women's branch uses, so the last
            // waist pick wins for both fields.
            signupController.setSelectedWaistSizePosition(position);
            menWaistSizeTextView.setText(profileItemModel.getValue());
            menWaistSizeTextView.setError(null);

            if (position > -1) {
                signupController.getStatsInterestsModel().setWaistModel(profileItemModel);
            }
        }
    }

    private void setBustCupValue(ProfileItemModel profileItemModel, int position) {
        signupController.setSelectedBustCupPosition(position);
        bustCupTextView.setText(profileItemModel.getValue());
        bustCupTextView.setError(null);

        if (position > -1) {
            signupController.getStatsInterestsModel().setBustCupModel(profileItemModel);
        }
    }

    private void setDressSizeValue(ProfileItemModel profileItemModel, int position) {
        signupController.setSelectedDressSizePosition(position);
        dressSizeTextView.setText(profileItemModel.getValue());
        dressSizeTextView.setError(null);

        if (position > -1) {
            signupController.getStatsInterestsModel().setDressSizeModel(profileItemModel);
        }
    }

    private void setHipsSizeValue(ProfileItemModel profileItemModel, int position) {
        signupController.setSelectedHipSizePosition(position);
        hipSizeTextView.setText(profileItemModel.getValue());
        hipSizeTextView.setError(null);

        if (position > -1) {
            signupController.getStatsInterestsModel().setHipSizeModel(profileItemModel);
        }
    }

    private void setBustSizeValue(ProfileItemModel profileItemModel, int position) {
        signupController.setSelectedBustSizePosition(position);
        bustSizeTextView.setText(profileItemModel.getValue());
        bustSizeTextView.setError(null);

        if (position > -1) {
            signupController.getStatsInterestsModel().setBustSizeModel(profileItemModel);
        }
    }

    /**
     * Stores the value string instead of the model, unlike the other setters.
     */
    private void setSmokerValue(ProfileItemModel profileItemModel, int position) {
        signupController.setSelectedSmokePosition(position);
        smokeTextView.setText(profileItemModel.getValue());
        smokeTextView.setError(null);

        if (position > -1) {
            signupController.getStatsInterestsModel().setSmoke(profileItemModel.getValue());
        }
    }

    private void setPublicSpeakingCapabilities(ProfileItemModel profileItemModel, int position) {
        signupController.setSelectedSpeakingCapabilitiesPosition(position);
        publicSpeakingTextView.setText(profileItemModel.getValue());
        publicSpeakingTextView.setError(null);

        if (position > -1) {
            signupController.getStatsInterestsModel().setSpeakingCapabilitiesModel(profileItemModel);
        }
    }

    private void setSalesAptitudeValue(ProfileItemModel profileItemModel, int position) {
        signupController.setSelectedSalesAptitudePosition(position);
        salesAptitudeTextView.setText(profileItemModel.getValue());
        salesAptitudeTextView.setError(null);

        if (position > -1) {
            signupController.getStatsInterestsModel().setSalesAptitudeModel(profileItemModel);
        }
    }

    private void setBusinessAptitudeValue(ProfileItemModel profileItemModel, int position) {
        signupController.setSelectedBusinessAptitudePosition(position);
        businessAptitudeTextView.setText(profileItemModel.getValue());
        businessAptitudeTextView.setError(null);

        if (position > -1) {
            signupController.getStatsInterestsModel().setBusinessAptitudeModel(profileItemModel);
        }
    }

    private void setShoeSizeValue(ProfileItemModel profileItemModel, int position) {
        signupController.setSelectedShoeSizePosition(position);
        shoeSizeTextView.setText(profileItemModel.getValue());
        shoeSizeTextView.setError(null);

        if (position > -1) {
            signupController.getStatsInterestsModel().setShoeSizeModel(profileItemModel);
        }
    }

    private void setLanguageValue(ProfileItemModel profileItemModel, int position) {
        // Routes the shared language result by the flags set on tap, checked in the order primary,
        // second, third, and clears the flag it used. Example: a Third tap whose picker returns no
        // result leaves the third flag set. A later Primary tap sets the primary flag as well;
        // primary is checked first and wins, and the third flag stays set.
        if (isPrimaryLanguageChanged) {
            isPrimaryLanguageChanged = false;
            signupController.setSelectedPrimaryLanguagePosition(position);
            primaryLanguageTextView.setText(profileItemModel.getValue());
            primaryLanguageTextView.setError(null);

            if (position > -1) {
                signupController.getStatsInterestsModel().setPrimaryLanguageModel(profileItemModel);
            }
        } else if (isSecondLanguageChanged) {
            isSecondLanguageChanged = false;
            signupController.setSelectedSecondLanguagePosition(position);
            // Second and third languages don't clear an error, since validateFields never sets one
            // on them.
            secondLanguageTextView.setText(profileItemModel.getValue());

            if (position > -1) {
                signupController.getStatsInterestsModel().setSecondLanguageModel(profileItemModel);
            }
        } else if (isThirdLanguageChanged) {
            isThirdLanguageChanged = false;
            signupController.setSelectedThirdLanguagePosition(position);
            thirdLanguageTextView.setText(profileItemModel.getValue());

            if (position > -1) {
                signupController.getStatsInterestsModel().setThirdLanguageModel(profileItemModel);
            }
        }
    }

    private void setHairColorValue(ProfileItemModel profileItemModel, int position) {
        signupController.setSelectedHairColorPosition(position);
        hairColorTextView.setText(profileItemModel.getValue());
        hairColorTextView.setError(null);

        if (position > -1) {
            signupController.getStatsInterestsModel().setHairColorModel(profileItemModel);
        }
    }

    private void setEyeColorValue(ProfileItemModel profileItemModel, int position) {
        signupController.setSelectedEyeColorPosition(position);
        eyeColorTextView.setText(profileItemModel.getValue());
        eyeColorTextView.setError(null);

        if (position > -1) {
            signupController.getStatsInterestsModel().setEyeColorModel(profileItemModel);
        }
    }

    private void setHeightValue(ProfileItemModel profileItemModel, int position) {
        // The height index refers to the order formatList sorted the list into before the picker
        // opened.
        signupController.setSelectedHeightPosition(position);
        heightTextView.setText(profileItemModel.getValue());
        heightTextView.setError(null);

        if (position > -1) {
            signupController.getStatsInterestsModel().setHeightModel(profileItemModel);
        }
    }

    private void setGenderValue(ProfileItemModel profileItemModel, int position) {
        // The gender index is stored even when it is -1, which makes the onCreateView restore skip
        // the gender text.
        signupController.setSelectedGenderPosition(position);
        gender.setText(profileItemModel.getValue());
        gender.setError(null);

        // Compares the value text; anything other than Female, empty included, shows the men's
        // sizes. The restore in onCreateView uses the model key instead.
        if (profileItemModel.getValue().equalsIgnoreCase("Female")) {
            womenSizesContainer.setVisibility(View.VISIBLE);
            menSizesContainer.setVisibility(View.GONE);
        } else {
            womenSizesContainer.setVisibility(View.GONE);
            menSizesContainer.setVisibility(View.VISIBLE);
        }

        // Sizes already chosen for the other gender remain in the controller; only the container
        // visibility changes here.
        if (position > -1) {
            signupController.getStatsInterestsModel().setGenderModel(profileItemModel);
        }
    }


    /**
     * Sort list items and remove a specific string from their values...
     *
     * @param stingToReplace String to remove...
     */
    private List<ProfileItemModel> formatList(List<ProfileItemModel> initialList, String stingToReplace) {
        // Sorts the caller's list in place with the heights comparator, then copies it. The copy
        // shares the item objects, so the replace below also changes the values held in the
        // controller's list.
        Collections.sort(initialList, new Comparators.HeightsKeysComparator());
        List<ProfileItemModel> finalList = new ArrayList<>(initialList);
        for (ProfileItemModel profileItemModel : finalList) {
            // Example: a value "A<br>B" becomes "AB" in the controller's list too, and later calls
            // find nothing more to remove.
            profileItemModel.setValue(profileItemModel.getValue().replace(stingToReplace, ""));
        }

        // The returned list is already sorted; openActivity copies it again before putting it in
        // the intent.
        return finalList;
    }
}
