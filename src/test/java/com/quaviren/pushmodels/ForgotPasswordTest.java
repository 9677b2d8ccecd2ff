package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviren.pushmodels.Activities.ForgotPasswordActivity;
import com.quaviren.pushmodels.Activities.LoginActivity;
import com.quaviren.pushmodels.views.signup.SelectItemsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import utils.PreferenceUtils;

/** J3: forgot password from the login screen (LoginActivity → ForgotPasswordActivity). */
public class ForgotPasswordTest extends ServerTestBase {

    @Test
    public void resetByEmailThenLoginTakesTheNewPassword() throws Exception {
        ForgotPasswordActivity forgot = openForgotPassword();
        choose(forgot, "E-mail");
        type(forgot, R.id.forgot_pass_email_edittext, "ann@example.com");
        type(forgot, R.id.forgot_pass_newpass_edittext, "ann-new");
        type(forgot, R.id.forgot_pass_confirm_pass_edittext, "ann-new");
        submitAndWait(forgot);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Success", shadowOf(done).getTitle().toString());
        assertTrue(shadowOf(done).getMessage().toString().startsWith("Your password has been changed."));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forgot.isFinishing());

        assertNull(logIn("ann", "ann-secret"));
        assertEquals("ann", logIn("ann", "ann-new"));
    }

    @Test
    public void resetBySmsValidatesFieldsAndReportsUnknownAccounts() throws Exception {
        ForgotPasswordActivity forgot = openForgotPassword();
        forgot.findViewById(R.id.forgot_pass_submit_button).performClick();
        assertEquals("Please chose a method to change your password.", latestMessage());

        choose(forgot, "E-mail");
        type(forgot, R.id.forgot_pass_email_edittext, "ann-at-example");
        forgot.findViewById(R.id.forgot_pass_submit_button).performClick();
        assertEquals("Invalid email address.", latestMessage());

        choose(forgot, "SMS");
        assertEquals("", text(forgot, R.id.forgot_pass_email_edittext));
        forgot.findViewById(R.id.forgot_pass_submit_button).performClick();
        assertEquals("Please input the phone number.", latestMessage());

        type(forgot, R.id.forgot_pass_phoneNr_edittext, "555 0999");
        type(forgot, R.id.forgot_pass_newpass_sms_edittext, "one");
        type(forgot, R.id.forgot_pass_confirm_pass_sms_edittext, "two");
        forgot.findViewById(R.id.forgot_pass_submit_button).performClick();
        assertEquals("The password confirmation must be the same as the password.", latestMessage());

        type(forgot, R.id.forgot_pass_confirm_pass_sms_edittext, "one");
        submitAndWait(forgot);
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("No account found for this phone number.", latestMessage());
        assertTrue(!forgot.isFinishing());

        type(forgot, R.id.forgot_pass_phoneNr_edittext, "555-0200");
        submitAndWait(forgot);
        assertEquals("Success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("bob", logIn("bob", "one"));
    }

    // ---------------------------------------------------------------------------- helpers

    private ForgotPasswordActivity openForgotPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forgot_password_textview).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ForgotPasswordActivity.class, started).setup().get();
    }

    /** Taps the method row, picks the entry with this label in SelectItemsActivity, hands the result back. */
    private static void choose(Activity host, String label) {
        host.findViewById(R.id.forgot_pass_method_container).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        SelectItemsActivity picker = Robolectric.buildActivity(SelectItemsActivity.class, started).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.select_item_listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.select_item_textView);
            if (row.getText().toString().equals(label)) {
                list.performItemClick(row, i, i);
                break;
            }
        }
        assertTrue(picker.isFinishing());
        shadowOf(host).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private void submitAndWait(Activity forgot) throws Exception {
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        forgot.findViewById(R.id.forgot_pass_submit_button).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    }

    /** Logs in through the login screen; returns the stored username, or null when refused. */
    private String logIn(String name, String password) throws Exception {
        PreferenceUtils.deletePreference(org.robolectric.RuntimeEnvironment.getApplication(), "pref_token");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        type(login, R.id.login_username_edittext, name);
        type(login, R.id.login_password_edittext, password);
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> login.isFinishing() || (ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        return login.isFinishing() ? PreferenceUtils.getPreferenceValue(login, "pref_username", null) : null;
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return shadowOf(dialog).getMessage().toString();
    }
}
