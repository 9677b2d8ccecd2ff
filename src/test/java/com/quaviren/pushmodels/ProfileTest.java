package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quaviren.pushmodels.Activities.LoginActivity;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.Activities.SelectWorkCities;
import com.quaviren.pushmodels.views.ProfileCellComboActivity;
import com.quaviren.pushmodels.views.event.EventsViewFragment;
import com.quaviren.pushmodels.views.signup.SelectItemsActivity;

import java.util.List;

import models.PMProfileItem;
import profile.ProfileViewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J20 profile: load, each kind of cell, cities to work, mandatory fields by gender, save, reload. */
public class ProfileTest extends ServerTestBase {

    private MainActivityWithToggle main;

    @Test
    public void editedProfileIsSavedAndShownOnReload() throws Exception {
        loginAsAnn();
        openProfile();
        assertEquals("Ann", valueOf("model_fname"));
        assertEquals("Illinois", valueOf("model_state"));
        assertEquals("Springfield", valueOf("model_city"));
        assertEquals("4", valueOf("model_dress_size_id"));
        assertEquals("2 items selected", valueOf("model_intrest"));

        // text
        ((EditText) cell("model_fname").findViewById(R.id.signup_edit_text)).setText("Annie");
        // selects; a new country gives the state row its states, a state loads its cities
        pick(cell("model_eye_color"), "Green");
        pick(cell("model_country"), "Canada");
        assertEquals("Select one", valueOf("model_state"));
        pick(cell("model_state"), "Ontario");
        waitFor(() -> !item("model_city").isLoading());
        pick(cell("model_city"), "Toronto");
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
        datePicker.updateDate(1993, 1, 3);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // cities to work: country, state (its cities from the stand-in), cities
        cell("").performClick();
        SelectWorkCities workCities = started(main, SelectWorkCities.class);
        workCities.findViewById(R.id.work_cities_countries).performClick();
        SelectItemsActivity country = started(workCities, SelectItemsActivity.class);
        clickRow(country, "USA");
        returnTo(workCities, country);
        workCities.findViewById(R.id.work_cities_states).performClick();
        SelectItemsActivity state = started(workCities, SelectItemsActivity.class);
        clickRow(state, "New York");
        returnTo(workCities, state);
        final PMProfileItem edited = (PMProfileItem) workCities.getIntent().getSerializableExtra("profileItemWorkCities");
        waitFor(() -> edited.getItemReference().getPossibleOptionsValues().contains("Buffalo"));
        workCities.findViewById(R.id.work_cities_cities).performClick();
        ProfileCellComboActivity cities = started(workCities, ProfileCellComboActivity.class);
        toggle(cities, "Buffalo");
        cities.onBackPressed();
        returnTo(workCities, cities);
        assertEquals("1", ((TextView) workCities.findViewById(R.id.work_cities_cities)
                .findViewById(R.id.signup_cell_two_selection_text_view)).getText().toString());
        workCities.onBackPressed();
        returnTo(main, workCities);
        assertEquals("1 items selected", valueOf(""));

        cell("model_cancel_save").findViewById(R.id.save_profile_button).performClick();
        waitFor(() -> "Profile saved!".equals(ShadowToast.getTextOfLatestToast()));

        main.findViewById(R.id.customFooter_eventsButton).performClick();
        waitFor(() -> shown() instanceof EventsViewFragment);
        openProfile();
        assertEquals("Annie", valueOf("model_fname"));
        assertEquals("Green", valueOf("model_eye_color"));
        assertEquals("Canada", valueOf("model_country"));
        assertEquals("Ontario", valueOf("model_state"));
        assertEquals("Toronto", valueOf("model_city"));
        assertEquals("3,4", item("model_intrest").getValueForSave());
        assertEquals("Yes", item("model_smoking").getValue());
        assertEquals("1993-02-03", valueOf("model_birth_date"));
        assertEquals("1302", item("").getItemReference().getValueForSave());
        assertEquals("1 items selected", valueOf(""));
        // unchanged values keep their option (dress size key "2" is the label "4")
        assertEquals("4", valueOf("model_dress_size_id"));
    }

    @Test
    public void mandatoryFieldsDependOnGenderAndBlockTheSave() throws Exception {
        loginAsAnn();
        openProfile();
        // The list shows the gender row before the sizes: a woman's show, a man's are hidden.
        assertEquals("Female", valueOf("model_gender"));
        assertEquals(View.class, cell("model_suit_size_id").getClass());

        pick(cell("model_gender"), "Male");
        assertEquals("Male", valueOf("model_gender"));
        assertEquals("Select one", valueOf("model_suit_size_id"));
        assertEquals(View.class, cell("model_bust_size_id").getClass());
        ((EditText) cell("model_phone").findViewById(R.id.signup_edit_text)).setText("");

        int calls = server.calls().size();
        cell("model_cancel_save").findViewById(R.id.save_profile_button).performClick();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals("Please Complete the Following Fields: \n\t Phone:\n\t Suit Size:\n\t Neck Size:\n\t Chest:\n",
                shadowOf(error).getMessage().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(calls, server.calls().size());
    }

    @Test
    public void comboResultGoesToTheRowThatAskedForIt() throws Exception {
        loginAsAnn();
        openProfile();
        // The list builds the rows in order, the looks and ethnicity combos after the interests.
        View interests = cell("model_intrest");
        cell("model_looks_as");
        cell("model_ethnicity");

        interests.performClick();
        ProfileCellComboActivity combo = started(main, ProfileCellComboActivity.class);
        assertEquals("Promotions, Modeling", checkedRows(combo));
        toggle(combo, "Promotions", "Modeling", "Trade shows");
        combo.onBackPressed();
        returnTo(main, combo);

        assertEquals("1 item selected", valueOf("model_intrest"));
        assertEquals("2", item("model_intrest").getValueForSave());
        assertEquals("1", item("model_looks_as").getValueForSave());
        assertEquals("1", item("model_ethnicity").getValueForSave());
        assertEquals("Asian", checkedLabels(item("model_ethnicity")));
    }

    // ------------------------------------------------------------------------------ helpers

    private void loginAsAnn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_edittext)).setText("ann");
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText("ann-secret");
        login.findViewById(R.id.login_button).performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivityWithToggle.class, started[0]).setup().get();
    }

    /** Taps Profile in the drawer header and waits for the profile and its state's cities. */
    private void openProfile() throws Exception {
        main.findViewById(R.id.customFooter_profileButton).performClick();
        waitFor(() -> shown() instanceof ProfileViewFragment && list().getAdapter() != null
                && !item("model_city").isLoading());
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private ListView list() {
        return (ListView) shown().getView().findViewById(R.id.profile_list_view);
    }

    private PMProfileItem item(String key) {
        for (PMProfileItem i : ProfileViewFragment.mModelProfile.getItems()) {
            if (i.getKey().equals(key)) {
                return i;
            }
        }
        throw new AssertionError(key);
    }

    /** The row of the item as the list builds it. */
    private View cell(String key) {
        return list().getAdapter().getView(ProfileViewFragment.mModelProfile.getItems().indexOf(item(key)), null, list());
    }

    /** The value a row shows: its text field, or the selection of a select, combo or date row. */
    private String valueOf(String key) {
        View cell = cell(key);
        View edit = cell.findViewById(R.id.signup_edit_text);
        return ((TextView) (edit != null ? edit : cell.findViewById(R.id.signup_cell_two_selection_text_view)))
                .getText().toString();
    }

    /** Taps a select row and picks the label in the SelectItemsActivity it opens. */
    private void pick(View cell, String label) {
        cell.performClick();
        SelectItemsActivity select = started(main, SelectItemsActivity.class);
        clickRow(select, label);
        returnTo(main, select);
    }

    private static void clickRow(SelectItemsActivity activity, String label) {
        ListView l = (ListView) activity.findViewById(R.id.select_item_listView);
        for (int i = 0; i < l.getCount(); i++) {
            View row = l.getAdapter().getView(i, null, l);
            if (texts(row).equals(label + ";")) {
                l.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(label + " not in the list");
    }

    private static void toggle(ProfileCellComboActivity combo, String... labels) {
        ListView l = (ListView) combo.findViewById(R.id.profile_cell_combo_list);
        for (String label : labels) {
            int i = 0;
            while (!label.equals(l.getItemAtPosition(i))) {
                i++;
            }
            l.performItemClick(null, i, i);
        }
    }

    private static String checkedRows(ProfileCellComboActivity combo) {
        ListView l = (ListView) combo.findViewById(R.id.profile_cell_combo_list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.getCount(); i++) {
            if (l.isItemChecked(i)) {
                b.append(b.length() == 0 ? "" : ", ").append(l.getItemAtPosition(i));
            }
        }
        return b.toString();
    }

    private static String checkedLabels(PMProfileItem item) {
        StringBuilder b = new StringBuilder();
        for (models.PossibleValuesModel v : item.getSelectedItems()) {
            b.append(b.length() == 0 ? "" : ", ").append(v.getValue());
        }
        return b.toString();
    }

    /** Builds the activity that the caller started for a result. */
    private static <T extends Activity> T started(Activity caller, Class<T> type) {
        ShadowActivity.IntentForResult r = shadowOf(caller).peekNextStartedActivityForResult();
        assertEquals(type.getName(), r.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, r.intent).setup().get();
    }

    /** Hands the finished activity's result back to the caller. */
    private static void returnTo(Activity caller, Activity answered) {
        ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
        assertTrue(answered.isFinishing());
        shadowOf(caller).receiveResult(r.intent, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
    }

    /** Texts of the view and its children, each followed by ";". */
    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append(";");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
