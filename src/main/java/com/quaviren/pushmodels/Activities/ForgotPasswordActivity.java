/*
 * Lets a user reset a password by e-mail or by SMS. Tapping the method row opens
 * SelectItemsActivity for a result, and onActivityResult stores the chosen method, shows the
 * matching input group and clears the other group's fields. Submit runs validateFields, then a
 * network check, then setRequestParameters, then LoginController.volleyForgotPassword, whose
 * completion handler shows the outcome in a dialog. chosenMethod is shared state: until a picker
 * result sets it, submission stops at validation.
 */
package com.quaviren.pushmodels.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.LoginController;
import com.quaviren.pushmodels.fragments.BackHandlerFragment;
import com.quaviren.pushmodels.views.signup.SelectItemsActivity;

import java.util.ArrayList;

import networkUtils.ConnectionChangeReceiver;

public class ForgotPasswordActivity extends AppCompatActivity implements BackHandlerFragment.BackHandlerInterface, View.OnClickListener {

    private LinearLayout methodContainer;
    private RelativeLayout emailContainer;
    private RelativeLayout smsContainer;
    private EditText emailId, newPassword, confirmPassword,
            phoneNr, newPasswordSms, confirmPasswordSms;
    private Button submitButton;
    /**
     * chosenMethod stays null until a result arrives; emailOrNo, newPass and confirmPass are
     * filled only by setRequestParameters just before a request is sent.
     */
    private String chosenMethod, emailOrNo, newPass, confirmPass;
    private TextView methodSelected;
    private LoginController loginController;
    /**
     * Built once in setViews with setCancelable(false) and handed to the controller with each
     * forgot-password request.
     */
    private ProgressDialog forgotPasswordProgressDialog;


    /**
     * These strings are both the items offered by the picker and the values compared
     * case-insensitively against its result; the matching constant is what gets sent as the
     * method.
     */
    public static final String SMS_METHOD = "SMS";
    public static final String EMAIL_METHOD = "E-mail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        setTitle("Forgot Password");

        // Must run before the listeners are attached, because it assigns submitButton and
        // methodContainer.
        setViews();
        submitButton.setOnClickListener(this);

        methodContainer.setOnClickListener(new MethodClickListener());
        loginController = LoginController.getStaticInstance(this);

    }

    private void setViews() {

        emailContainer = (RelativeLayout) findViewById(R.id.change_password_through_email_container);
        smsContainer = (RelativeLayout) findViewById(R.id.change_password_through_sms_container);
        // The selection label is searched for inside the method container, so the shared cell id
        // resolves to this row's text view.
        methodSelected = (TextView) findViewById(R.id.forgot_pass_method_container).findViewById(R.id.signup_cell_two_selection_text_view);
        emailId = (EditText) findViewById(R.id.forgot_pass_email_edittext);
        newPassword = (EditText) findViewById(R.id.forgot_pass_newpass_edittext);
        confirmPassword = (EditText) findViewById(R.id.forgot_pass_confirm_pass_edittext);
        submitButton = (Button) findViewById(R.id.forgot_pass_submit_button);
        methodContainer = (LinearLayout) findViewById(R.id.forgot_pass_method_container);
        phoneNr = (EditText) findViewById(R.id.forgot_pass_phoneNr_edittext);
        newPasswordSms = (EditText) findViewById(R.id.forgot_pass_newpass_sms_edittext);
        confirmPasswordSms = (EditText) findViewById(R.id.forgot_pass_confirm_pass_sms_edittext);

        forgotPasswordProgressDialog = new ProgressDialog(ForgotPasswordActivity.this);
        forgotPasswordProgressDialog.setTitle("Logging in...");
        forgotPasswordProgressDialog.setMessage("Please wait");
        forgotPasswordProgressDialog.setCancelable(false);

        emailId.setHint("Tap to write");
        newPassword.setHint("Tap to write");
        confirmPassword.setHint("Tap to write");
        phoneNr.setHint("Tap to write");
        newPasswordSms.setHint("Tap to write");
        confirmPasswordSms.setHint("Tap to write");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 4 is acted on and requestCode is not checked; data must carry a
        // non-null "method" extra, or the equalsIgnoreCase call below throws.
        if (resultCode == 4) {
            chosenMethod = data.getStringExtra("method");
            methodSelected.setText(chosenMethod);
            if (chosenMethod.equalsIgnoreCase(SMS_METHOD)) {
                smsContainer.setVisibility(View.VISIBLE);
                emailContainer.setVisibility(View.GONE);
                // Replaces the returned text with the constant, e.g. "sms" becomes "SMS", so the
                // request carries the canonical spelling.
                chosenMethod = SMS_METHOD;
            } else if (chosenMethod.equalsIgnoreCase(EMAIL_METHOD)) {
                smsContainer.setVisibility(View.GONE);
                emailContainer.setVisibility(View.VISIBLE);
                chosenMethod = EMAIL_METHOD;
            } else {
                smsContainer.setVisibility(View.GONE);
                emailContainer.setVisibility(View.GONE);
            }
            // Runs after the visibility switch so the hidden group is emptied; switching back to
            // it starts with blank fields.
            deleteUnselectedMethodFields();

        }
    }

    /**
     * With a null or unrecognised method neither branch matches and no field is cleared.
     */
    private void deleteUnselectedMethodFields() {
        if (chosenMethod != null && chosenMethod.equalsIgnoreCase(SMS_METHOD)) {
            emailId.setText("");
            newPassword.setText("");
            confirmPassword.setText("");
        }
        if (chosenMethod != null && chosenMethod.equalsIgnoreCase(EMAIL_METHOD)) {
            phoneNr.setText("");
            newPasswordSms.setText("");
            confirmPasswordSms.setText("");
        }
    }

    /**
     * Required by BackHandlerFragment.BackHandlerInterface; the selected fragment is ignored here.
     */
    @Override
    public void setSelectedFragment(BackHandlerFragment backHandlerFragment) {

    }

    private class MethodClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Items are listed e-mail first, then SMS.
            ArrayList<String> methods = new ArrayList<String>();
            methods.add(EMAIL_METHOD);
            methods.add(SMS_METHOD);

            Intent i;
            i = new Intent(ForgotPasswordActivity.this, SelectItemsActivity.class);
            i.putExtra("forgotPassMethods", methods);
            i.putExtra("titleName", "Choose Method");
            i.putExtra("typ", 4);
            // The picker's reply comes back through onActivityResult, which checks the result code
            // rather than this request code 100.
            startActivityForResult(i, 100);
        }
    }

    /**
     * Checks run in order: method, then the active group's fields from top to bottom. The first
     * failure shows a single error dialog and returns false, so the user sees one message at a
     * time.
     */
    private boolean validateFields() {
        if (chosenMethod == null) {
            showDialog("Error", "Please chose a method to change your password.", false);
            return false;
        }
        if (!chosenMethod.equalsIgnoreCase(SMS_METHOD) && !chosenMethod.equalsIgnoreCase(EMAIL_METHOD)) {
            showDialog("Error", "Please chose a method to change your password.", false);
            return false;
        }
        if (chosenMethod != null && chosenMethod.equalsIgnoreCase(EMAIL_METHOD)) {
            if (emailId.getText().toString().isEmpty()) {
                showDialog("Error", "Please input the email address.", false);
                return false;
            }
            // Patterns.EMAIL_ADDRESS must match the whole text, so "user@" fails here.
            if (!emailId.getText().toString().isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(emailId.getText().toString()).matches()) {
                showDialog("Error", "Invalid email address.", false);
                return false;
            }
            if (newPassword.getText().toString().isEmpty()) {
                showDialog("Error", "Please input the password.", false);
                return false;
            }

            if (confirmPassword.getText().toString().isEmpty()) {
                showDialog("Error", "Please input the password confirmation.", false);
                return false;
            }

            // Exact String.equals, so "abc" and "abc " count as different.
            if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
                showDialog("Error", "The password confirmation must be the same as the password.", false);
                return false;
            }
        } else if (chosenMethod != null && chosenMethod.equalsIgnoreCase(SMS_METHOD)) {
            // The phone number is only checked for emptiness; no format check is applied.
            if (phoneNr.getText().toString().isEmpty()) {
                showDialog("Error", "Please input the phone number.", false);
                return false;
            }
            if (newPasswordSms.getText().toString().isEmpty()) {
                showDialog("Error", "Please input the password.", false);
                return false;
            }

            if (confirmPasswordSms.getText().toString().isEmpty()) {
                showDialog("Error", "Please input the password confirmation.", false);
                return false;
            }

            if (!newPasswordSms.getText().toString().equals(confirmPasswordSms.getText().toString())) {
                showDialog("Error", "The password confirmation must be the same as the password.", false);
                return false;
            }
        }
        return true;
    }

    /**
     * With finishActivity true, OK closes the whole screen; with false it only dismisses the
     * dialog and leaves the input in place.
     */
    private void showDialog(String title, String message, final boolean finishActivity) {
        AlertDialog dialog = new AlertDialog.Builder(ForgotPasswordActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishActivity) {
                            ForgotPasswordActivity.this.finish();
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Only the submit button's id is handled; clicks from any other view do nothing.
        switch (view.getId()) {
            case R.id.forgot_pass_submit_button:
                if (validateFields()) {
                    if (ConnectionChangeReceiver.isNetworkAccess(ForgotPasswordActivity.this)) {

                        // Must run before the controller call, because the call reads emailOrNo,
                        // newPass and confirmPass from the fields it sets.
                        setRequestParameters();
                        loginController.volleyForgotPassword(chosenMethod, emailOrNo, newPass, confirmPass, forgotPasswordProgressDialog,
                                new LoginController.ForgotPasswordRequestCompletionHandler() {
                            @Override
                            public void onRequestComplete(boolean success, String message) {
                                // On success the OK button finishes the activity; on failure the
                                // dialog only closes, so the user can correct the input and
                                // resubmit.
                                if (success) {
                                    showDialog("Success", message, true);
                                } else {
                                    showDialog("Error", message, false);
                                }
                            }
                        });
                    } else {
                        // Without network access no request is made and the fields are kept.
                        showDialog("Error", "The internet connection appears to be offline!", false);
                    }
                }

        }
    }

    /**
     * If neither method matches, the previous values stay; when reached from onClick,
     * validateFields has already ensured that one does.
     */
    private void setRequestParameters() {
        if (chosenMethod != null && chosenMethod.equalsIgnoreCase(SMS_METHOD)) {
            emailOrNo = phoneNr.getText().toString();
            newPass = newPasswordSms.getText().toString();
            confirmPass = confirmPasswordSms.getText().toString();
        } else if (chosenMethod != null && chosenMethod.equalsIgnoreCase(EMAIL_METHOD)) {
            emailOrNo = emailId.getText().toString();
            newPass = newPassword.getText().toString();
            confirmPass = confirmPassword.getText().toString();
        }
    }
}
