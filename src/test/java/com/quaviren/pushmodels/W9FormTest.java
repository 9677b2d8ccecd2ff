/*
 * Tests the W-9 form and the user agreement reached from Settings. openW9Form logs in only when no
 * main activity exists, opens Settings from the drawer footer, taps the form entry and waits until
 * the agreement sections are built. Edits are saved through the form's two buttons, and each
 * result is read from the dialog shown. The values are then checked again after the app starts
 * afresh, so they have to come back from the server.
 */
package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quaviren.pushmodels.Activities.W9FormActivity;
import com.quaviren.pushmodels.views.SettingsView;

import org.junit.Test;

/** W9 form and user agreement from Settings. */
public class W9FormTest extends ServerTestBase {

    @Test
    public void formLoadsSavesAndReloadsFromServer() throws Exception {
        W9FormActivity form = openW9Form();
        // The form is ready only once its six agreement sections have been added from the loaded
        // form.
        assertEquals(6, ((LinearLayout) form.findViewById(R.id.w9_agreement_sections)).getChildCount());
        assertEquals("Form W-9", text(form, R.id.w9_work_form_title));
        assertEquals("Backup withholding", text(form, R.id.w9_second_certification_checkbox));
        assertEquals("Ann", text(form, R.id.w9_first_name_edittext));
        assertFalse(checkBox(form, R.id.w9_agreement_checkbox).isChecked());

        ((EditText) form.findViewById(R.id.w9_ssn_edittext)).setText("123456789");
        checkBox(form, R.id.w9_second_certification_checkbox).setChecked(true);
        // Saving sends the SSN and the ticked certification; the success dialog's message is the
        // check.
        assertEquals("Your W-9 form was saved.", messageAfter(form, R.id.w9_save_form_button));

        checkBox(form, R.id.w9_agreement_checkbox).setChecked(true);
        assertEquals("The user agreement has been saved.", messageAfter(form, R.id.w9_save_agreement_button));

        // W9FormData caches the form and the answers: the app started again asks the stand-in.
        freshApp();
        form = openW9Form();
        assertEquals("Ann", text(form, R.id.w9_first_name_edittext));
        // The stored SSN comes back masked except for its last four digits: 123456789 shows as
        // *****6789.
        assertEquals("*****6789", text(form, R.id.w9_ssn_edittext));
        assertTrue(checkBox(form, R.id.w9_second_certification_checkbox).isChecked());
        assertTrue(checkBox(form, R.id.w9_agreement_checkbox).isChecked());

        // Saved again as shown (masked number) the stored number is kept.
        assertEquals("Your W-9 form was saved.", messageAfter(form, R.id.w9_save_form_button));
    }

    @Test
    public void emptyRequiredFieldIsCaught() throws Exception {
        W9FormActivity form = openW9Form();
        ((EditText) form.findViewById(R.id.w9_ssn_edittext)).setText("123456789");
        ((EditText) form.findViewById(R.id.w9_last_name_edittext)).setText("");
        // A required field left empty is refused with a message naming it, and the form is not
        // saved.
        assertEquals("Last name is required.", messageAfter(form, R.id.w9_save_form_button));
    }

    /** Logs ann in (the first time), opens Settings from the drawer header and there the W9 form. */
    private W9FormActivity openW9Form() throws Exception {
        // Login runs only when no main activity exists yet, so a second call in the same test
        // reuses that session.
        if (main == null) {
            logInAsAnn();
        }
        open(R.id.customFooter_settingsButton, SettingsView.class).getView().findViewById(R.id.form_gen).performClick();
        final W9FormActivity form = started(main, W9FormActivity.class);
        // Waits for the sections to be built, which happens only once the form has loaded.
        waitFor(() -> ((LinearLayout) form.findViewById(R.id.w9_agreement_sections)).getChildCount() > 0);
        return form;
    }

    private static String messageAfter(W9FormActivity form, int button) throws Exception {
        return message(dialogAfter(form.findViewById(button)));
    }

    private static CheckBox checkBox(W9FormActivity a, int id) {
        return (CheckBox) a.findViewById(id);
    }
}
