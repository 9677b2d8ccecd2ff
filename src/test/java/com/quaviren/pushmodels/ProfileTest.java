/*
 * Drives the profile screen through its rows, found by key with cell and item. Each kind of row is
 * edited as a user would: text fields, select dialogs, the combo picker activity, a Yes/No radio
 * group, a date dialog and the work cities screen. Sub-screens are started from main and closed
 * with onBackPressed followed by returnTo, which hands their result to the row that asked. Saves
 * are checked after reopenProfile. Mandatory fields are checked by the error dialog and an
 * unchanged server call count, and combo results by which rows change.
 */
package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quaviren.pushmodels.Activities.SelectWorkCities;
import com.quaviren.pushmodels.views.ProfileCellComboActivity;

import models.PMProfileItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile: load, each kind of cell, cities to work, mandatory fields by gender, save, reload. */
public class ProfileTest extends ProfileTestBase {

    @Test
    public void editedProfileIsSavedAndShownOnReload() throws Exception {
        openProfile();
        assertEquals("Ann", valueOf("model_fname"));
        assertEquals("Illinois", valueOf("model_state"));
        assertEquals("Springfield", valueOf("model_city"));
        assertEquals("4", valueOf("model_dress_size_id"));
        // The interests combo shows a count of its selections, not their labels.
        assertEquals("2 items selected", valueOf("model_intrest"));

        // text
        ((EditText) cell("model_fname").findViewById(R.id.signup_edit_text)).setText("Annie");
        // selects; a new country gives the state row its states, a state loads its cities
        pick(main, cell("model_eye_color"), "Green");
        pick(main, cell("model_country"), "Canada");
        // A new country resets the state row to its empty prompt.
        assertEquals("Select one", valueOf("model_state"));
        pick(main, cell("model_state"), "Ontario");
        // The city options load after a state is picked, so the pick waits until the city row
        // stops loading.
        waitFor(() -> !item("model_city").isLoading());
        pick(main, cell("model_city"), "Toronto");
        // combo
        cell("model_intrest").performClick();
        ProfileCellComboActivity combo = started(main, ProfileCellComboActivity.class);
        toggle(combo, "Promotions", "Sampling");
        combo.onBackPressed();
        returnTo(main, combo);
        // Yes/No
        ((RadioGroup) cell("model_smoking").findViewById(R.id.profile_new_recapRadioGrup)).check(0);
        // date
        cell("model_birth_date").performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 1 is February, saved below as 1993-02-03.
        datePicker.updateDate(1993, 1, 3);
        press(datePicker, DialogInterface.BUTTON_POSITIVE);
        // cities to work: country, state (its cities from the stand-in), cities
        cell("").performClick();
        SelectWorkCities workCities = started(main, SelectWorkCities.class);
        pick(workCities, workCities.findViewById(R.id.work_cities_countries), "United States");
        pick(workCities, workCities.findViewById(R.id.work_cities_states), "New York");
        // The item in the screen's intent is polled until the New York cities, Buffalo among them,
        // are in its options.
        final PMProfileItem edited = (PMProfileItem) workCities.getIntent().getSerializableExtra("profileItemWorkCities");
        waitFor(() -> edited.getItemReference().getPossibleOptionsValues().contains("Buffalo"));
        workCities.findViewById(R.id.work_cities_cities).performClick();
        ProfileCellComboActivity cities = started(workCities, ProfileCellComboActivity.class);
        toggle(cities, "Buffalo");
        cities.onBackPressed();
        returnTo(workCities, cities);
        // The cities row shows the number of chosen cities, here 1.
        assertEquals("1", ((TextView) workCities.findViewById(R.id.work_cities_cities)
                .findViewById(R.id.signup_cell_two_selection_text_view)).getText().toString());
        workCities.onBackPressed();
        returnTo(main, workCities);
        assertEquals("1 items selected", valueOf(""));

        cell("model_cancel_save").findViewById(R.id.save_profile_button).performClick();
        waitFor(() -> "Profile saved!".equals(ShadowToast.getTextOfLatestToast()));

        reopenProfile();
        assertEquals("Annie", valueOf("model_fname"));
        assertEquals("Green", valueOf("model_eye_color"));
        assertEquals("Canada", valueOf("model_country"));
        assertEquals("Ontario", valueOf("model_state"));
        assertEquals("Toronto", valueOf("model_city"));
        // Toggling Promotions off and Sampling on leaves Modeling and Sampling, saved as the keys
        // 3,4.
        assertEquals("3,4", item("model_intrest").getValueForSave());
        assertEquals("Yes", item("model_smoking").getValue());
        // The date row shows the stored date as year, month and day.
        assertEquals("1993-02-03", valueOf("model_birth_date"));
        assertEquals("1302", item("").getItemReference().getValueForSave());
        assertEquals("1 items selected", valueOf(""));
        // unchanged values keep their option (dress size key "2" is the label "4")
        assertEquals("4", valueOf("model_dress_size_id"));
    }

    @Test
    public void mandatoryFieldsDependOnGenderAndBlockTheSave() throws Exception {
        openProfile();
        // The list shows the gender row before the sizes: a woman's show, a man's are hidden.
        assertEquals("Female", valueOf("model_gender"));
        // A hidden row is a plain View, so its class is compared with View itself.
        assertEquals(View.class, cell("model_suit_size_id").getClass());

        pick(main, cell("model_gender"), "Male");
        assertEquals("Male", valueOf("model_gender"));
        assertEquals("Select one", valueOf("model_suit_size_id"));
        assertEquals(View.class, cell("model_bust_size_id").getClass());
        ((EditText) cell("model_phone").findViewById(R.id.signup_edit_text)).setText("");

        // Server call count before the save; unchanged afterwards, it proves the blocked save sent
        // nothing.
        int calls = server.calls().size();
        cell("model_cancel_save").findViewById(R.id.save_profile_button).performClick();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        // Phone was emptied and the three male sizes are unset, so those four fields are listed in
        // row order.
        assertEquals("Please Complete the Following Fields: \n\t Phone:\n\t Suit Size:\n\t Neck Size:\n\t Chest:\n",
                message(error));
        // Runs queued tasks first, so a late request would show in the count.
        idle();
        assertEquals(calls, server.calls().size());
    }

    @Test
    public void comboResultGoesToTheRowThatAskedForIt() throws Exception {
        openProfile();
        // The list builds the rows in order, the looks and ethnicity combos after the interests.
        View interests = cell("model_intrest");
        // These lookups only make the list build the later combo rows before the interests picker
        // opens.
        cell("model_looks_as");
        cell("model_ethnicity");

        interests.performClick();
        ProfileCellComboActivity combo = started(main, ProfileCellComboActivity.class);
        // Promotions and Modeling start checked; toggling both off and Trade shows on leaves one
        // item, saved as 2.
        assertEquals("Promotions, Modeling", checkedRows(combo));
        toggle(combo, "Promotions", "Modeling", "Trade shows");
        combo.onBackPressed();
        returnTo(main, combo);

        assertEquals("1 item selected", valueOf("model_intrest"));
        assertEquals("2", item("model_intrest").getValueForSave());
        // The looks and ethnicity rows keep their own values, so the result reached the interests
        // row alone.
        assertEquals("1", item("model_looks_as").getValueForSave());
        assertEquals("1", item("model_ethnicity").getValueForSave());
        assertEquals("Asian", checkedLabels(item("model_ethnicity")));
    }

    // ------------------------------------------------------------------------------ helpers

    /** The value a row shows: its text field, or the selection of a select, combo or date row. */
    private String valueOf(String key) {
        View cell = cell(key);
        View edit = cell.findViewById(R.id.signup_edit_text);
        // Text rows have signup_edit_text; other rows fall back to their selection text view.
        return ((TextView) (edit != null ? edit : cell.findViewById(R.id.signup_cell_two_selection_text_view)))
                .getText().toString();
    }

    private static void toggle(ProfileCellComboActivity combo, String... labels) {
        ListView l = (ListView) combo.findViewById(R.id.profile_cell_combo_list);
        for (String label : labels) {
            int i = 0;
            // The label must be in the list; positions are scanned from 0 until one matches.
            while (!label.equals(l.getItemAtPosition(i))) {
                i++;
            }
            // performItemClick with the position as id toggles the row as a tap would.
            l.performItemClick(null, i, i);
        }
    }

    private static String checkedRows(ProfileCellComboActivity combo) {
        ListView l = (ListView) combo.findViewById(R.id.profile_cell_combo_list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.getCount(); i++) {
            if (l.isItemChecked(i)) {
                // Joins the labels of checked rows in list order, with a comma before each but the
                // first.
                b.append(b.length() == 0 ? "" : ", ").append(l.getItemAtPosition(i));
            }
        }
        return b.toString();
    }

    private static String checkedLabels(PMProfileItem item) {
        StringBuilder b = new StringBuilder();
        for (models.PossibleValuesModel v : item.getSelectedItems()) {
            // Joins the values of the item's selected options, comma separated, in the order
            // getSelectedItems gives.
            b.append(b.length() == 0 ? "" : ", ").append(v.getValue());
        }
        return b.toString();
    }
}
