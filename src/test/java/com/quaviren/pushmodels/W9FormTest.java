package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.Activities.LoginActivity;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.Activities.W9FormActivity;
import com.quaviren.pushmodels.controllers.W9FormData;
import com.quaviren.pushmodels.views.SettingsView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** J17: W9 form and user agreement from Settings. */
public class W9FormTest extends ServerTestBase {

    /** W9FormData caches the form and the answers; start each test (and a restart) as a fresh app. */
    @Before
    public void freshFormData() throws Exception {
        restartApp();
    }

    @Test
    public void formLoadsSavesAndReloadsFromServer() throws Exception {
        MainActivityWithToggle main = loginAndOpenMain();
        W9FormActivity form = openW9Form(main);
        assertEquals(6, ((LinearLayout) form.findViewById(R.id.w9_agreement_sections)).getChildCount());
        assertEquals("Form W-9", text(form, R.id.w9_work_form_title));
        assertEquals("Backup withholding", text(form, R.id.w9_second_certification_checkbox));
        assertEquals("Ann", text(form, R.id.w9_first_name_edittext));
        assertFalse(checkBox(form, R.id.w9_agreement_checkbox).isChecked());

        ((EditText) form.findViewById(R.id.w9_ssn_edittext)).setText("123456789");
        checkBox(form, R.id.w9_second_certification_checkbox).setChecked(true);
        form.findViewById(R.id.w9_save_form_button).performClick();
        assertEquals("Your W-9 form was saved.", latestDialogMessage());

        checkBox(form, R.id.w9_agreement_checkbox).setChecked(true);
        form.findViewById(R.id.w9_save_agreement_button).performClick();
        assertEquals("The user agreement has been saved.", latestDialogMessage());

        restartApp();
        form = openW9Form(main);
        assertEquals("Ann", text(form, R.id.w9_first_name_edittext));
        assertEquals("*****6789", text(form, R.id.w9_ssn_edittext));
        assertTrue(checkBox(form, R.id.w9_second_certification_checkbox).isChecked());
        assertTrue(checkBox(form, R.id.w9_agreement_checkbox).isChecked());

        // Saved again as shown (masked number) the stored number is kept.
        form.findViewById(R.id.w9_save_form_button).performClick();
        assertEquals("Your W-9 form was saved.", latestDialogMessage());
    }

    @Test
    public void emptyRequiredFieldIsCaught() throws Exception {
        W9FormActivity form = openW9Form(loginAndOpenMain());
        ((EditText) form.findViewById(R.id.w9_ssn_edittext)).setText("123456789");
        ((EditText) form.findViewById(R.id.w9_last_name_edittext)).setText("");
        form.findViewById(R.id.w9_save_form_button).performClick();
        assertEquals("Last name is required.", latestDialogMessage());
    }

    private MainActivityWithToggle loginAndOpenMain() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_edittext)).setText("ann");
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText("ann-secret");
        login.findViewById(R.id.login_button).performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivityWithToggle.class, started[0]).setup().get();
    }

    private W9FormActivity openW9Form(final MainActivityWithToggle main) throws Exception {
        main.findViewById(R.id.customFooter_settingsButton).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsView);
        Fragment settings = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        settings.getView().findViewById(R.id.form_gen).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(W9FormActivity.class.getName(), intent.getComponent().getClassName());
        final W9FormActivity form = Robolectric.buildActivity(W9FormActivity.class, intent).setup().get();
        waitFor(() -> ((LinearLayout) form.findViewById(R.id.w9_agreement_sections)).getChildCount() > 0);
        return form;
    }

    private String latestDialogMessage() throws Exception {
        ShadowAlertDialog.reset();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String text(W9FormActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static CheckBox checkBox(W9FormActivity a, int id) {
        return (CheckBox) a.findViewById(id);
    }

    private static void restartApp() throws Exception {
        Field f = W9FormData.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }
}
