/*
 * Runs the last sign-up screen. Here a model picks a minimum hourly rate, a minimum flat rate, the
 * work cities, how they heard of the service, an optional recruiter, and yes/no email and SMS
 * notification choices. Every choice is stored in the shared SignupController. Chosen list
 * positions let onCreateView rebuild the screen, and the picked items and "Yes"/"No" strings go
 * into the controller's privacy policy model. List choices come back from a picker activity
 * started for a result, and city choices come from a dialog whose OK callback updates the city
 * count. The sign-up button and the action bar's right button both validate the fields and call
 * the controller's signupModel only when everything is filled.
 */
package com.quaviren.pushmodels.views.signup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quaviren.pushmodels.Activities.SignUpActivity;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.SelectItemsType;
import com.quaviren.pushmodels.controllers.SignupController;
import com.quaviren.pushmodels.views.CustomActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import models.signup.ProfileItemModel;

/**
 * Fragment for the final sign-up step. It also acts as the action bar listener, the cities
 * dialog's OK callback, the sign-up activity listener and a click listener for the notification
 * radio groups.
 */
public class PrivacyPolicyAgreementFragment extends Fragment implements CustomActionBar.ActionBarEventListener, CustomCitiesDialog.OkCallback, SignUpActivity.ISignupActivityListener, Serializable, View.OnClickListener {

    private boolean isActivityNotificationChecked = false;
    public static PrivacyPolicyAgreementFragment newInstance() {

        return new PrivacyPolicyAgreementFragment();
    }

    /**
     * Transient, so they are left out when the fragment is serialized. onCreateView sets both
     * again from the current activity.
     */
    private transient SignupController signupController;
    private transient Activity activity;

    private TextView minimumHourlyRateTextView;
    private TextView minimumFlatRateTextView;
    private TextView selectedCitiesTextView;
    private TextView howHearAboutUsTextView;
    private TextView recruiterNameTextView;

    private TextView signupButton;

    private LinearLayout recruiterNameContainer;

    private RadioGroup notificationEmailRadioGroup;
    private RadioGroup notificationSMSRadioGroup;
    private RadioButton yesEmailRadioButton;
    private RadioButton noEmailRadioButton;

    private RadioButton yesSMSRadioButton;
    private RadioButton noSMSRadioButton;

    private TextView minimumHourlyRateLabel;
    private TextView minimumFlatRateLabel;
    private TextView selectCitiesLabel;
    private TextView howHearAboutUsLabel;
    private TextView recruiterNameLabel;

    private ProgressDialog progressDialog;

    public PrivacyPolicyAgreementFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's own root layout parameters are not applied
        // against the container.
        View view = inflater.inflate(R.layout.signup_privacy_policy_agreement_fragment, null);

        // The controller must be fetched before any row is restored below, because every saved
        // position and list is read from it.
        signupController = SignupController.getStaticInstance(getActivity());
        activity = getActivity();

        // Each row container holds the same cell layout. The shared id is therefore looked up
        // inside each container to reach that row's value text, and the title lookups further down
        // work the same way.
        minimumHourlyRateTextView = (TextView) ((View)view.findViewById(R.id.signup_minimum_hourly_rate_container)).findViewById(R.id.signup_cell_two_selection_text_view);
        minimumHourlyRateTextView.setOnClickListener(new MinimumHourlyRateClickListener());

        minimumFlatRateTextView = (TextView) ((View)view.findViewById(R.id.signup_minimum_flat_rate_container)).findViewById(R.id.signup_cell_two_selection_text_view);
        minimumFlatRateTextView.setOnClickListener(new MinimumFlatRateClickListener());

        selectedCitiesTextView = (TextView) ((View)view.findViewById(R.id.signup_select_city_container)).findViewById(R.id.signup_cell_two_selection_text_view);
        selectedCitiesTextView.setOnClickListener(new SelectedCitiesClickListener());

        howHearAboutUsTextView = (TextView) ((View)view.findViewById(R.id.signup_hear_about_us_container)).findViewById(R.id.signup_cell_two_selection_text_view);
        howHearAboutUsTextView.setOnClickListener(new HowHearAboutUsClickListener());

        recruiterNameTextView = (TextView) ((View)view.findViewById(R.id.signup_recruiter_container)).findViewById(R.id.signup_cell_two_selection_text_view);
        recruiterNameTextView.setOnClickListener(new RecruiterNameClickListener());

        recruiterNameContainer = (LinearLayout) view.findViewById(R.id.signup_recruiter_container);

        notificationEmailRadioGroup = (RadioGroup) view.findViewById(R.id.signup_notification_email_radio_group);
        yesEmailRadioButton = (RadioButton) view.findViewById(R.id.signup_notification_email_yes_radio_button);
        noEmailRadioButton = (RadioButton) view.findViewById(R.id.signup_notification_email_no_radio_button);

        notificationSMSRadioGroup = (RadioGroup) view.findViewById(R.id.signup_notification_sms_radio_group);
        yesSMSRadioButton = (RadioButton) view.findViewById(R.id.signup_notification_sms_yes_radio_button);
        noSMSRadioButton = (RadioButton) view.findViewById(R.id.signup_notification_sms_no_radio_button);

        minimumHourlyRateLabel = (TextView) ((View)view.findViewById(R.id.signup_minimum_hourly_rate_container)).findViewById(R.id.signup_cell_two_title_text_view);
        minimumFlatRateLabel = (TextView) ((View)view.findViewById(R.id.signup_minimum_flat_rate_container)).findViewById(R.id.signup_cell_two_title_text_view);
        selectCitiesLabel = (TextView) ((View)view.findViewById(R.id.signup_select_city_container)).findViewById(R.id.signup_cell_two_title_text_view);
        howHearAboutUsLabel = (TextView) ((View)view.findViewById(R.id.signup_hear_about_us_container)).findViewById(R.id.signup_cell_two_title_text_view);
        recruiterNameLabel = (TextView) ((View)view.findViewById(R.id.signup_recruiter_container)).findViewById(R.id.signup_cell_two_title_text_view);

        signupButton = (TextView) view.findViewById(R.id.signup_privacy_policy_right_button);

        minimumHourlyRateLabel.setText("Minimum hourly rate");
        minimumFlatRateLabel.setText("Minimum flat rate");
        selectCitiesLabel.setText("Cities in which you have the ability to work");
        howHearAboutUsLabel.setText("How did you hear about us");
        recruiterNameLabel.setText("Recruiter name");

        // Converts 10dp to pixels and truncates to int. At a density of 2.0 this gives 20px, so
        // each radio group gets 20px on three sides and 40px on the right.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources()
                .getDisplayMetrics());

        notificationEmailRadioGroup.setPadding(padding, padding, padding * 2, padding);
        notificationSMSRadioGroup.setPadding(padding, padding, padding * 2, padding);

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightButtonClicked();
            }
        });

        // Restores each list row from the controller, where a position of -1 means nothing was
        // chosen. For example, a saved position of 2 shows the value of the third entry in the
        // controller's hourly rate list.
        int minimumHourlyPosition = signupController.getSelectedMinimumHourlyRatePosition();

        if (minimumHourlyPosition > -1) {
            minimumHourlyRateTextView.setText(signupController.getRequiredSignupInformationModel().getMinimumHourlyRatesList().get(minimumHourlyPosition).getValue());
        }

        int minimumFlatRatePosition = signupController.getSelectedMinimumFlatRatePosition();

        if (minimumFlatRatePosition > -1) {
            minimumFlatRateTextView.setText(signupController.getRequiredSignupInformationModel().getMinimumFlatRatesList().get(minimumFlatRatePosition).getValue());
        }

        int hearAboutUsPosition = signupController.getSelectedHowHearAboutUsPosition();
        if (hearAboutUsPosition > -1) {
            howHearAboutUsTextView.setText(signupController.getRequiredSignupInformationModel().getHowFindUsList().get(hearAboutUsPosition).getValue());

            // The recruiter row is shown only when the chosen source's key is "Recruiting Agent",
            // ignoring case. When no source has been chosen yet, the layout's own visibility is
            // left unchanged.
            if (signupController.getRequiredSignupInformationModel().getHowFindUsList().get(hearAboutUsPosition).getKey().equalsIgnoreCase("Recruiting Agent")) {
                recruiterNameContainer.setVisibility(View.VISIBLE);
            } else {
                recruiterNameContainer.setVisibility(View.GONE);
            }
        }

        int recruiterNamePosition = signupController.getSelectedRecruiterNamePosition();

        if (recruiterNamePosition > -1) {
            recruiterNameTextView.setText(signupController.getRequiredSignupInformationModel().getRecruitingAgentsList().get(recruiterNamePosition).getValue());
        }

        // Email and SMS positions use 0 for yes and 1 for no, and they are used directly as child
        // indexes of the radio group. This works only while the yes button is child 0 and the no
        // button is child 1 in the layout.
        int emailPosition = signupController.getSelectedEmailNotificationPosition();
        if (emailPosition > -1) {
            ((RadioButton) notificationEmailRadioGroup.getChildAt(emailPosition)).setChecked(true);
        }

        int smsPosition = signupController.getSelectedSMSNotificationPosition();
        if (smsPosition > -1) {
            ((RadioButton) notificationSMSRadioGroup.getChildAt(smsPosition)).setChecked(true);
        }

        // The count text is shown only for a non-empty selection. With no cities chosen, the row
        // keeps its layout text.
        if (signupController.getSelectedWorkCities() != null && signupController.getSelectedWorkCities().size() > 0) {
            int cityCount = signupController.getSelectedWorkCities().size();
            selectedCitiesTextView.setText(String.valueOf(cityCount) + " cities selected");
        }

        notificationEmailRadioGroup.setOnClickListener(this);
        // The checked-change listeners are attached only after the restore above. Checking a
        // button during the restore therefore does not write back into the controller. Each choice
        // records both the position and the "Yes" or "No" string that validateFields later reads.
        notificationEmailRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int i) {
                if (i == R.id.signup_notification_email_yes_radio_button) {
                    signupController.setSelectedEmailNotificationPosition(0);
                    signupController.getPrivacyPolicyModel().setActivityEmailNotification("Yes");
                } else if (i == R.id.signup_notification_email_no_radio_button) {
                    signupController.setSelectedEmailNotificationPosition(1);
                    signupController.getPrivacyPolicyModel().setActivityEmailNotification("No");
                }
            }
        });

        notificationSMSRadioGroup.setOnClickListener(this);
        notificationSMSRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int i) {
                if (i == R.id.signup_notification_sms_yes_radio_button) {
                    signupController.setSelectedSMSNotificationPosition(0);
                    signupController.getPrivacyPolicyModel().setActivitySMSNotification("Yes");
                } else if (i == R.id.signup_notification_sms_no_radio_button) {
                    signupController.setSelectedSMSNotificationPosition(1);
                    signupController.getPrivacyPolicyModel().setActivitySMSNotification("No");
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh, non-cancelable dialog is built on every resume, because onPause dismisses it
        // and clears the field.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Signing up");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissing here keeps the dialog from staying attached to a paused screen. Setting the
        // field to null makes the next onResume create a new one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onLeftButtonClicked() {
        ((SignUpActivity)getActivity()).goToStatsAndInterests(true);
    }

    @Override
    public void onRightButtonClicked() {

        // Sign-up is requested only when every required field passes. Otherwise nothing is sent,
        // and the failing views show their error markers.
        if (validateFields()) {
            signupController.signupModel();
        }
    }

    /**
     * Checks every field instead of stopping at the first failure, so all missing entries are
     * flagged in one pass. It returns false if any single check fails.
     */
    private boolean validateFields() {
        boolean isValid = true;

        if (minimumHourlyRateTextView.getText() == null || minimumHourlyRateTextView.getText().toString().isEmpty()) {
            minimumHourlyRateTextView.setError("Please fill in your minimum hourly rate");
            isValid = false;
        }

        if (minimumFlatRateTextView.getText() == null || minimumFlatRateTextView.getText().toString().isEmpty()) {
            minimumFlatRateTextView.setError("Please fill in your minimum flat rate");
            isValid = false;
        }

        if (howHearAboutUsTextView.getText() == null || howHearAboutUsTextView.getText().toString().isEmpty()) {
            howHearAboutUsTextView.setError("Please fill in how you heard about us");
            isValid = false;
        }

        // The recruiter row is required only while its container is visible. When the chosen
        // source is not "Recruiting Agent", the row is hidden and an empty recruiter name passes.
        if (recruiterNameTextView.getText() == null || ((recruiterNameContainer.getVisibility() == View.VISIBLE) && recruiterNameTextView.getText().toString().isEmpty())) {
            recruiterNameTextView.setError("Please fill in recruiter name");
            isValid = false;
        }

        // Notification choices are checked against the controller's model, not the radio buttons.
        // The error is shown on the yes button of each pair.
        if (signupController.getPrivacyPolicyModel().getActivityEmailNotification() == null || signupController.getPrivacyPolicyModel().getActivityEmailNotification().isEmpty()) {
            yesEmailRadioButton.setError("Select if you want to receive Email Notification");
            isValid = false;
        }

        if ( signupController.getPrivacyPolicyModel().getActivitySMSNotification() == null || signupController.getPrivacyPolicyModel().getActivitySMSNotification().isEmpty()) {
            yesSMSRadioButton.setError("Select if you want to receive SMS Notification");
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only when the picker returns result code 100. The picked item type, item and
        // position are read from the "type", "data" and "position" extras, and position falls back
        // to -1 when absent.
        if (resultCode == 100) {

            SelectItemsType type = (SelectItemsType) data.getSerializableExtra("type");

            setSelectedItemValue(type, (ProfileItemModel) data.getSerializableExtra("data"), data.getIntExtra("position", -1));
        }

    }

    /**
     * Sends the returned item to the setter for its row. Any type not listed here is ignored.
     */
    private void setSelectedItemValue(SelectItemsType type, ProfileItemModel data, int position) {
        switch (type) {
            case MinimuHourlyRatesList:
                setMinimumHourlyRateValue(data,position);
                break;
            case MinimumFlatRatesList:
                setMinimumFlatRates(data, position);
                break;
            case HowFindUsList:
                setHowHearAboutUsValue(data, position);
                break;
            case AgentsList:
                setRecruiterNameValue(data, position);
                default:
                    break;
        }
    }

    /**
     * Each setter follows the same steps: save the position, show the item's value, clear any
     * earlier validation error, and store the item in the privacy policy model only when position
     * is not -1.
     */
    private void setRecruiterNameValue(ProfileItemModel data, int position) {
        signupController.setSelectedRecruiterNamePosition(position);
        recruiterNameTextView.setText(data.getValue());
        recruiterNameTextView.setError(null);

        if (position > -1) {
            signupController.getPrivacyPolicyModel().setRecruiterNameModel(data);
        }
    }

    /**
     * Choosing a source also toggles the recruiter row, as in onCreateView. Picking a source whose
     * key is not "Recruiting Agent" hides the row, which then stops validateFields from requiring
     * a recruiter.
     */
    private void setHowHearAboutUsValue(ProfileItemModel data, int position) {
        signupController.setSelectedHowHearAboutUsPosition(position);
        howHearAboutUsTextView.setText(data.getValue());
        howHearAboutUsTextView.setError(null);

        if (position > -1) {
            signupController.getPrivacyPolicyModel().setHowHearAboutUsModel(data);
        }

        // The key, not the displayed value, decides the recruiter row, and the match ignores case.
        // For example, a key of "recruiting agent" still shows the row.
        if (data.getKey().equalsIgnoreCase("Recruiting Agent")) {
            recruiterNameContainer.setVisibility(View.VISIBLE);
        } else {
            recruiterNameContainer.setVisibility(View.GONE);
        }

    }

    private void setMinimumFlatRates(ProfileItemModel data, int position) {
        signupController.setSelectedMinimumFlatRatePosition(position);
        minimumFlatRateTextView.setText(data.getValue());
        minimumFlatRateTextView.setError(null);

        if (position > -1) {
            signupController.getPrivacyPolicyModel().setMinimumFlatRateModel(data);
        }
    }

    private void setMinimumHourlyRateValue(ProfileItemModel data, int position) {
        signupController.setSelectedMinimumHourlyRatePosition(position);
        minimumHourlyRateTextView.setText(data.getValue());
        minimumHourlyRateTextView.setError(null);

        if (position > -1) {
            signupController.getPrivacyPolicyModel().setMinimumHourlyRateModel(data);
        }
    }

    /**
     * Opens the picker with the controller's hourly rate list. The other list listeners below do
     * the same with their own list, type and title.
     */
    private class MinimumHourlyRateClickListener implements View.OnClickListener, Serializable {

        @Override
        public void onClick(View v) {

            List<ProfileItemModel> itemsList = signupController.getRequiredSignupInformationModel().getMinimumHourlyRatesList();
            openActivity(SelectItemsType.MinimuHourlyRatesList, itemsList, "Minimum Hourly Rate");;
        }
    }

    private class MinimumFlatRateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            List<ProfileItemModel> itemsList = signupController.getRequiredSignupInformationModel().getMinimumFlatRatesList();
            openActivity(SelectItemsType.MinimumFlatRatesList, itemsList, "Minimum Flat Rate");;
        }
    }

    /**
     * Cities are chosen in a dialog rather than the picker activity. The dialog calls
     * onOkButtonClicked on this fragment when confirmed.
     */
    private class SelectedCitiesClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showSelectCityDialog((TextView) v);
        }
    }

    private void showSelectCityDialog(TextView v) {
        CustomCitiesDialog dialog = new CustomCitiesDialog(getActivity(), this);
        dialog.show();
    }

    private class HowHearAboutUsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            List<ProfileItemModel> itemsList = signupController.getRequiredSignupInformationModel().getHowFindUsList();
            openActivity(SelectItemsType.HowFindUsList, itemsList, "How Hear About Us");
        }
    }

    private String [] getItemsArray(List<ProfileItemModel> itemsList) {

        String [] items;

        if (itemsList != null) {
            items = new String[itemsList.size()];

            for(int i = 0; i < itemsList.size(); i++) {

                items[i] = itemsList.get(i).getValue();
            }

        } else {
            items = new String[0];
        }

        return items;
    }

    private class RecruiterNameClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            List<ProfileItemModel> itemsList = signupController.getRequiredSignupInformationModel().getRecruitingAgentsList();
            openActivity(SelectItemsType.AgentsList, itemsList, "Recruiter Name");
        }
    }

    /**
     * Reads the city count back from the controller after the dialog confirms. For example, three
     * selected cities show "3 cities selected". Unlike onCreateView, this does not check the
     * selection for null.
     */
    @Override
    public void onOkButtonClicked() {
        int cityCount = signupController.getSelectedWorkCities().size();
        selectedCitiesTextView.setText(String.valueOf(cityCount) + " cities selected");
    }

    /**
     * The custom action bar's left and right events are sent to the same handlers as the screen's
     * own buttons, so both paths behave the same way.
     */
    @Override
    public void onLeftClicked() {
        onLeftButtonClicked();
    }

    @Override
    public void onRightClicked() {
        onRightButtonClicked();
    }

    /**
     * Maps each yes/no button id to position 0 or 1 and to the matching "Yes"/"No" string, the
     * same values the checked-change listeners write. Views with any other id are ignored.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.signup_notification_email_yes_radio_button) {
            signupController.setSelectedEmailNotificationPosition(0);
            signupController.getPrivacyPolicyModel().setActivityEmailNotification("Yes");
        } else if (v.getId() == R.id.signup_notification_email_no_radio_button) {
            signupController.setSelectedEmailNotificationPosition(1);
            signupController.getPrivacyPolicyModel().setActivityEmailNotification("No");
        } else if (v.getId() == R.id.signup_notification_sms_yes_radio_button) {
            signupController.setSelectedSMSNotificationPosition(0);
            signupController.getPrivacyPolicyModel().setActivitySMSNotification("Yes");
        } else if (v.getId() == R.id.signup_notification_sms_no_radio_button) {
            signupController.setSelectedSMSNotificationPosition(1);
            signupController.getPrivacyPolicyModel().setActivitySMSNotification("No");
        }
    }

    /**
     * Starts the picker activity for a result with request code 100. It passes the items, the list
     * type used by setSelectedItemValue to route the returned choice, a screen title, and a "typ"
     * extra of 1.
     */
    private void openActivity(SelectItemsType type, List<ProfileItemModel> data, String title) {

        Intent intent = new Intent(getActivity(), SelectItemsActivity.class);

        // The items are copied into an ArrayList so they can be put into the intent as a
        // serializable extra. The list passed in must not be null, because the ArrayList
        // constructor throws on null.
        ArrayList<ProfileItemModel> itemModels = new ArrayList<>(data);
        intent.putExtra("itemList", itemModels);
        intent.putExtra("type", type);
        intent.putExtra("titleName", title);
        intent.putExtra("typ", 1);

        startActivityForResult(intent, 100);
    }

}
