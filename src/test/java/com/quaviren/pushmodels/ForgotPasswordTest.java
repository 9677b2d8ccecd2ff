/*
 * Exercises the password reset screen reached from the login screen, by e-mail and by SMS. Each
 * value goes straight into its EditText through the type helper, the method is chosen through
 * pick, and submit taps the button and waits for the dialog that follows. A reset is proved by
 * logging in again on a fresh login screen with the old and the new password. The SMS test walks
 * the local checks one failure at a time, reading each message from the latest dialog, before a
 * request is made for an unknown phone number and then for a known one.
 */
package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.quaviren.pushmodels.Activities.ForgotPasswordActivity;
import com.quaviren.pushmodels.Activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import utils.PreferenceUtils;

/** Forgot password from the login screen (LoginActivity → ForgotPasswordActivity). */
public class ForgotPasswordTest extends ServerTestBase {

    @Test
    public void resetByEmailThenLoginTakesTheNewPassword() throws Exception {
        ForgotPasswordActivity forgot = openForgotPassword();
        // Both new password fields hold the same value, so the e-mail reset passes the local
        // checks.
        pick(forgot, forgot.findViewById(R.id.forgot_pass_method_container), "E-mail");
        type(forgot, R.id.forgot_pass_email_edittext, "ann@example.com");
        type(forgot, R.id.forgot_pass_newpass_edittext, "ann-new");
        type(forgot, R.id.forgot_pass_confirm_pass_edittext, "ann-new");
        // The server's answer arrives as a titled dialog; its positive button closes the reset
        // screen.
        AlertDialog done = submit(forgot);
        assertEquals("Success", title(done));
        assertTrue(message(done).startsWith("Your password has been changed."));
        press(done, AlertDialog.BUTTON_POSITIVE);
        assertTrue(forgot.isFinishing());

        // The old password is now refused and the new one accepted, so the stored account really
        // changed.
        assertNull(loggedInAs("ann", "ann-secret"));
        assertEquals("ann", loggedInAs("ann", "ann-new"));
    }

    @Test
    public void resetBySmsValidatesFieldsAndReportsUnknownAccounts() throws Exception {
        ForgotPasswordActivity forgot = openForgotPassword();
        // Submitting with no method chosen is the first thing caught.
        forgot.findViewById(R.id.forgot_pass_submit_button).performClick();
        assertEquals("Please chose a method to change your password.", message());

        pick(forgot, forgot.findViewById(R.id.forgot_pass_method_container), "E-mail");
        // An address without an at sign is refused before any request.
        type(forgot, R.id.forgot_pass_email_edittext, "ann-at-example");
        forgot.findViewById(R.id.forgot_pass_submit_button).performClick();
        assertEquals("Invalid email address.", message());

        // Switching to SMS empties the e-mail field.
        pick(forgot, forgot.findViewById(R.id.forgot_pass_method_container), "SMS");
        assertEquals("", text(forgot, R.id.forgot_pass_email_edittext));
        forgot.findViewById(R.id.forgot_pass_submit_button).performClick();
        assertEquals("Please input the phone number.", message());

        type(forgot, R.id.forgot_pass_phoneNr_edittext, "555 0999");
        type(forgot, R.id.forgot_pass_newpass_sms_edittext, "one");
        // Different password and confirmation are caught locally, before the phone number is
        // looked up.
        type(forgot, R.id.forgot_pass_confirm_pass_sms_edittext, "two");
        forgot.findViewById(R.id.forgot_pass_submit_button).performClick();
        assertEquals("The password confirmation must be the same as the password.", message());

        type(forgot, R.id.forgot_pass_confirm_pass_sms_edittext, "one");
        // Valid input for a number with no account reaches the server, which answers with an error
        // dialog; the screen stays open for another try.
        AlertDialog error = submit(forgot);
        assertEquals("Error", title(error));
        assertEquals("No account found for this phone number.", message(error));
        assertTrue(!forgot.isFinishing());

        // The known number is typed with a dash instead of a space; the reset succeeds and that
        // user logs in with the new password.
        type(forgot, R.id.forgot_pass_phoneNr_edittext, "555-0200");
        assertEquals("Success", title(submit(forgot)));
        assertEquals("bob", loggedInAs("bob", "one"));
    }

    // ---------------------------------------------------------------------------- helpers

    private ForgotPasswordActivity openForgotPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forgot_password_textview).performClick();
        return started(login, ForgotPasswordActivity.class);
    }

    private static AlertDialog submit(Activity forgot) throws Exception {
        return dialogAfter(forgot.findViewById(R.id.forgot_pass_submit_button));
    }

    /** Logs in through the login screen; returns the stored username, or null when refused. */
    private String loggedInAs(String name, String password) throws Exception {
        // The stored token is removed first, otherwise the login screen finishes at once, as a
        // stored session makes it do.
        PreferenceUtils.deletePreference(RuntimeEnvironment.getApplication(), "pref_token");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The dialog already showing is remembered, so only a new dialog counts as a refusal and
        // an earlier one is not mistaken for it.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        typeAndLogIn(login, name, password);
        waitFor(() -> login.isFinishing() || (dialog() != null && dialog() != before));
        // A finishing login screen means success, and the username is then read from what the
        // login stored.
        return login.isFinishing() ? PreferenceUtils.getPreferenceValue(login, "pref_username", null) : null;
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }
}
