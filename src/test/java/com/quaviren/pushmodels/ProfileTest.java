package com.quaviren.pushmodels;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviren.pushmodels.Activities.LoginActivity;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;

import models.PMProfileItem;
import com.quaviren.pushmodels.Activities.SelectWorkCities;
import com.quaviren.pushmodels.views.ProfileCellComboActivity;
import com.quaviren.pushmodels.views.signup.SelectItemsActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import profile.ProfileViewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileTest extends ServerTestBase {

    private MainActivityWithToggle main;

    @Test
    public void explore() throws Exception {
        loginAsAnn();
        openProfile();
        // text
        ((EditText) cell("model_fname").findViewById(R.id.signup_edit_text)).setText("Annie");
        // select
        pick(cell("model_eye_color"), "Green");
        System.out.println("EXPLORE eye " + item("model_eye_color").getValueForSave() + " | " + texts(cell("model_eye_color")));
        // combo
        cell("model_intrest").performClick();
        ProfileCellComboActivity combo = started(main, ProfileCellComboActivity.class);
        ListView cl = (ListView) combo.findViewById(R.id.profile_cell_combo_list);
        System.out.println("EXPLORE combo rows " + cl.getCount() + " checked " + cl.getCheckedItemPositions());
        cl.performItemClick(null, 0, 0);
        cl.performItemClick(null, 3, 3);
        combo.onBackPressed();
        returnTo(main, combo);
        System.out.println("EXPLORE intrest " + item("model_intrest").getValueForSave() + " | " + texts(cell("model_intrest"))
            + " looks " + item("model_looks_as").getValueForSave() + " eth " + item("model_ethnicity").getValueForSave());
        // radio
        android.widget.RadioGroup rg = (android.widget.RadioGroup) cell("model_smoking").findViewById(R.id.profile_new_recapRadioGrup);
        rg.check(0);
        System.out.println("EXPLORE smoke " + item("model_smoking").getValueForSave());
        // date
        cell("model_birth_date").performClick();
        android.app.DatePickerDialog dp = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(1993, 1, 3);
        dp.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("EXPLORE date " + item("model_birth_date").getValueForSave());
        // cities to work
        cellByName("Please select the cities").performClick();
        SelectWorkCities swc = started(main, SelectWorkCities.class);
        swc.findViewById(R.id.work_cities_countries).performClick();
        SelectItemsActivity sc = started(swc, SelectItemsActivity.class);
        clickRow(sc, "USA");
        returnTo(swc, sc);
        swc.findViewById(R.id.work_cities_states).performClick();
        SelectItemsActivity ss = started(swc, SelectItemsActivity.class);
        clickRow(ss, "New York");
        returnTo(swc, ss);
        final PMProfileItem edited = (PMProfileItem) swc.getIntent().getSerializableExtra("profileItemWorkCities");
        waitFor(() -> edited.getItemReference().getPossibleOptionsValues().contains("Buffalo"));
        swc.findViewById(R.id.work_cities_cities).performClick();
        ProfileCellComboActivity wc = started(swc, ProfileCellComboActivity.class);
        ListView wl = (ListView) wc.findViewById(R.id.profile_cell_combo_list);
        System.out.println("EXPLORE wc rows " + wl.getCount());
        wl.performItemClick(null, 0, 0);
        wc.onBackPressed();
        returnTo(swc, wc);
        swc.onBackPressed();
        returnTo(main, swc);
        System.out.println("EXPLORE cities " + texts(cellByName("Please select the cities")) + " " + item("").getItemReference().getValueForSave());
        // save
        cell("model_cancel_save").findViewById(R.id.save_profile_button).performClick();
        waitFor(() -> "Profile saved!".equals(ShadowToast.getTextOfLatestToast()));
        System.out.println("EXPLORE saved");
        main.findViewById(R.id.customFooter_eventsButton).performClick();
        waitFor(() -> shown() instanceof com.quaviren.pushmodels.views.event.EventsViewFragment);
        openProfile();
        for (String k : new String[]{"model_fname", "model_eye_color", "model_intrest", "model_smoking", "model_birth_date"})
            System.out.println("EXPLORE reload " + k + " " + item(k).getValueForSave() + " | " + texts(cell(k)));
        System.out.println("EXPLORE reload cities " + texts(cellByName("Please select the cities")) + " " + item("").getItemReference().getValueForSave());
    }

    private void openProfile() throws Exception {
        main.findViewById(R.id.customFooter_profileButton).performClick();
        waitFor(() -> shown() instanceof ProfileViewFragment && list().getAdapter() != null
                && !item("model_city").isLoading());
    }

    private PMProfileItem item(String key) {
        for (PMProfileItem i : ProfileViewFragment.mModelProfile.getItems())
            if (i.getKey().equals(key)) return i;
        throw new AssertionError(key);
    }

    private View cell(String key) {
        return list().getAdapter().getView(ProfileViewFragment.mModelProfile.getItems().indexOf(item(key)), null, list());
    }

    private View cellByName(String name) {
        java.util.List<PMProfileItem> items = ProfileViewFragment.mModelProfile.getItems();
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).getName().startsWith(name)) return list().getAdapter().getView(i, null, list());
        throw new AssertionError(name);
    }

    /** Taps a select cell and picks the label in the SelectItemsActivity it opens. */
    private void pick(View cell, String label) {
        cell.performClick();
        SelectItemsActivity select = started(main, SelectItemsActivity.class);
        clickRow(select, label);
        returnTo(main, select);
    }

    private static void clickRow(SelectItemsActivity a, String label) {
        ListView l = (ListView) a.findViewById(R.id.select_item_listView);
        for (int i = 0; i < l.getCount(); i++) {
            View row = l.getAdapter().getView(i, null, l);
            if (texts(row).contains(label)) {
                l.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(label + " not in list");
    }

    private <T extends android.app.Activity> T started(android.app.Activity from, Class<T> type) {
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(from).peekNextStartedActivityForResult();
        assertEquals(type.getName(), r.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, r.intent).setup().get();
    }

    private static void returnTo(android.app.Activity caller, android.app.Activity answered) {
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
        assertTrue(answered.isFinishing());
        shadowOf(caller).receiveResult(r.intent, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
    }

    private void loginAsAnn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_edittext)).setText("ann");
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText("ann-secret");
        login.findViewById(R.id.login_button).performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivityWithToggle.class, started[0]).setup().get();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private ListView list() {
        return (ListView) shown().getView().findViewById(R.id.profile_list_view);
    }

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
