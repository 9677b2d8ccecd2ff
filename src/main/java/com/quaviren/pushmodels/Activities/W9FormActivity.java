/*
 * Loads the agreement and the W-9 form once, from onCreate, with this activity as the handler.
 * onSuccess builds the agreement sections and the certification texts as generated TextViews, then
 * fills the edit fields through showModelData. W9FormData's model data is state shared with the
 * save requests. showModelData seeds it from the server answers, and both save buttons write the
 * screen's values into it before their request starts. Every reply and failure ends in a dialog
 * through showMessage.
 */
package com.quaviren.pushmodels.Activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.BaseActivity;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.W9FormData;
import com.quaviren.pushmodels.models.FormData;

import java.util.List;

import models.Certification;
import models.Section;
import models.UserAgreementData;
import models.W9Form;
import models.WorkForm;

import utils.DialogUtils;

/**
 * The user agreement and the W-9 work form, opened from Settings. Both are loaded through
 * W9FormData; the agreement is saved on its own, the form's fields go into W9FormData's model data
 * and are saved as the work form.
 */
public class W9FormActivity extends BaseActivity
        implements W9FormData.IW9FormHandler {

    /**
     * Compared against each certification's name to find the one whose title becomes the text of
     * the second checkbox.
     */
    private static final String CERTIFICATION_OPTION_2 = "certification_option2";

    private TextView workFormTitle, workFormIntro;
    private LinearLayout agreementSections, certifications;
    private CheckBox agreementCheckBox, secondCertificationCheckBox;
    private EditText firstName, lastName, streetAddress, city, state, zip, ssn, companyName, companyPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w9_form);
        setTitle("W-9 Form");

        agreementSections = (LinearLayout) findViewById(R.id.w9_agreement_sections);
        agreementCheckBox = (CheckBox) findViewById(R.id.w9_agreement_checkbox);
        workFormTitle = (TextView) findViewById(R.id.w9_work_form_title);
        workFormIntro = (TextView) findViewById(R.id.w9_work_form_intro);
        firstName = (EditText) findViewById(R.id.w9_first_name_edittext);
        lastName = (EditText) findViewById(R.id.w9_last_name_edittext);
        streetAddress = (EditText) findViewById(R.id.w9_street_address_edittext);
        city = (EditText) findViewById(R.id.w9_city_edittext);
        state = (EditText) findViewById(R.id.w9_state_edittext);
        zip = (EditText) findViewById(R.id.w9_zip_edittext);
        ssn = (EditText) findViewById(R.id.w9_ssn_edittext);
        companyName = (EditText) findViewById(R.id.w9_company_name_edittext);
        companyPhone = (EditText) findViewById(R.id.w9_company_phone_edittext);
        certifications = (LinearLayout) findViewById(R.id.w9_certifications);
        secondCertificationCheckBox = (CheckBox) findViewById(R.id.w9_second_certification_checkbox);

        ((Button) findViewById(R.id.w9_save_agreement_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAgreement();
            }
        });
        ((Button) findViewById(R.id.w9_save_form_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWorkForm();
            }
        });

        // The reply comes back through onSuccess or onFailed, since this activity is passed as
        // both context and handler.
        W9FormData.getInstance().getW9Form(this, this);
    }

    @Override
    public void onSuccess(FormData formData) {
        W9Form form = formData.getData();
        // A reply without data is treated as a failure. A "No data received" dialog is shown and
        // nothing on the screen is filled.
        if (form == null) {
            onFailed("No data received");
            return;
        }

        List<Section> sections = form.getUserAgreement();
        // Cleared first, so laying out a reply again replaces the sections instead of adding a
        // second copy.
        agreementSections.removeAllViews();
        if (sections != null) {
            for (Section section : sections) {
                addText(agreementSections, section.getTitle(), section.getText());
            }
        }

        WorkForm workForm = form.getWorkForm();
        // Without a work form, only the agreement sections are shown; the title, intro,
        // certifications and fields keep their layout contents.
        if (workForm == null) {
            return;
        }
        if (workForm.getTitle() != null) {
            workFormTitle.setText(workForm.getTitle());
        }
        // The intro is HTML, so it is rendered through Html.fromHtml rather than shown as raw
        // text.
        if (workForm.getIntro() != null) {
            workFormIntro.setText(Html.fromHtml(workForm.getIntro()));
        }

        certifications.removeAllViews();
        if (workForm.getCertifications() != null) {
            for (Certification certification : workForm.getCertifications()) {
                // A certification without text conditions is skipped completely, so it also cannot
                // set the checkbox text.
                if (certification.getTextConditions() == null) {
                    continue;
                }
                // The certifications container is cleared above, so these texts replace any from
                // an earlier reply.
                addText(certifications, certification.getTextConditions().getTitle(), certification.getTextConditions().getBody());
                // The second option is the one the model may tick (sent as model_certification_option2).
                if (CERTIFICATION_OPTION_2.equals(certification.getName()) && certification.getTextConditions().getTitle() != null) {
                    secondCertificationCheckBox.setText(certification.getTextConditions().getTitle());
                }
            }
        }

        showModelData(workForm.getModel());
    }

    @Override
    public void onFailed(String reason) {
        showMessage(reason);
    }

    /**
     * Fills the fields from W9FormData's model data; until the model has filled them in this run,
     * that data starts from the answers stored on the server.
     */
    private void showModelData(UserAgreementData stored) {
        UserAgreementData data = W9FormData.getInstance().getModelData();
        // saveWorkForm sets the first name from its EditText, which gives an empty string rather
        // than null, so after one save the server answers no longer overwrite local values. For
        // example, if the server has "Ann" and the model saves "Anna", reopening the screen shows
        // "Anna". If the server's own first name is null, seeding happens again on the next reply.
        if (stored != null && data.getFirstName() == null) {
            data.setFirstName(stored.getFirstName());
            data.setLastName(stored.getLastName());
            data.setStreetAddress(stored.getStreetAddress());
            data.setCity(stored.getCity());
            data.setState(stored.getState());
            data.setZip(stored.getZip());
            data.setSsn(stored.getSsn());
            data.setCompany(stored.getCompany());
            data.setCompanyPhoneNo(stored.getCompanyPhoneNo());
            data.setSecondCertification(stored.isSecondCertification());
            data.setAgreed(stored.isAgreed());
        }
        // Fields are filled from the shared data whether or not it was seeded just now, so edits
        // from earlier in this run reappear.
        firstName.setText(data.getFirstName());
        lastName.setText(data.getLastName());
        streetAddress.setText(data.getStreetAddress());
        city.setText(data.getCity());
        state.setText(data.getState());
        zip.setText(data.getZip());
        ssn.setText(data.getSsn());
        companyName.setText(data.getCompany());
        companyPhone.setText(data.getCompanyPhoneNo());
        secondCertificationCheckBox.setChecked(data.isSecondCertification());
        agreementCheckBox.setChecked(data.isAgreed());
    }

    private void saveAgreement() {
        // The flag is written into the shared data before the request, so showModelData shows it
        // ticked even if the save then fails.
        W9FormData.getInstance().getModelData().setAgreed(agreementCheckBox.isChecked());
        W9FormData.getInstance().saveUserAgreement(this, agreementCheckBox.isChecked(), new W9FormData.ISaveUserAgreement() {
            @Override
            public void onRequestReceived(boolean isAgreed, String failReason) {
                // A null or empty reason is read as success and gets the fixed confirmation text.
                showMessage(failReason == null || failReason.isEmpty() ? "The user agreement has been saved." : failReason);
            }
        });
    }

    private void saveWorkForm() {
        UserAgreementData data = W9FormData.getInstance().getModelData();
        // Every field is copied exactly as typed, and an empty field becomes an empty string. The
        // agreement flag is not set here; it comes from saveAgreement or from the server seed.
        data.setFirstName(firstName.getText().toString());
        data.setLastName(lastName.getText().toString());
        data.setStreetAddress(streetAddress.getText().toString());
        data.setCity(city.getText().toString());
        data.setState(state.getText().toString());
        data.setZip(zip.getText().toString());
        data.setSsn(ssn.getText().toString());
        data.setCompany(companyName.getText().toString());
        data.setCompanyPhoneNo(companyPhone.getText().toString());
        data.setSecondCertification(secondCertificationCheckBox.isChecked());

        // No field values are passed in this call; they were written into the shared model data
        // just above, before the request starts.
        W9FormData.getInstance().saveDocument(this, new W9FormData.ISaveUserAgreement() {
            @Override
            public void onRequestReceived(boolean saved, String message) {
                // A message from the reply takes priority. Only when it is missing does the saved
                // flag choose between the two fixed texts.
                if (message == null || message.isEmpty()) {
                    message = saved ? "Your W-9 form has been saved." : "Your W-9 form could not be saved.";
                }
                showMessage(message);
            }
        });
    }

    private void showMessage(String message) {
        // A reply can arrive after the user has left the screen, so no dialog is shown once the
        // activity is finishing.
        if (!isFinishing()) {
            DialogUtils.showDialog("W-9 Form", message, this);
        }
    }

    /**
     * Adds a bold title and an HTML text below it to the container.
     */
    private void addText(LinearLayout container, String title, String html) {
        // Either part may be null and is then left out. A section with both parts null adds
        // nothing.
        if (title != null) {
            TextView titleView = new TextView(this);
            titleView.setText(title);
            titleView.setTypeface(null, Typeface.BOLD);
            // The padding is in pixels: 16 above the title and 4 between it and its text.
            titleView.setPadding(0, 16, 0, 4);
            container.addView(titleView);
        }
        if (html != null) {
            TextView textView = new TextView(this);
            textView.setText(Html.fromHtml(html));
            container.addView(textView);
        }
    }
}
