package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaviren.pushmodels.Activities.LoginActivity;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.Activities.ModelRatingActivity;
import com.quaviren.pushmodels.controllers.new_controllers.NewEventsController;
import com.quaviren.pushmodels.views.signup.SelectItemsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import opportunities.modeltests.HeaderListView;

import utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class RecapTest extends ServerTestBase {

    /** J14: recap from the details screen; answers and photos reach the stand-in and come back. */
    @Test
    public void recapIsSavedWithPhotosAndComesBackFilled() throws Exception {
        MainActivityWithToggle main = openRecap("Summer Festival");
        answerAll(main, true, 40, 60, 0);
        addPhoto(main, image("first.png"));
        addPhoto(main, image("second.png"));
        final GridView grid = (GridView) main.findViewById(R.id.photo_grid_recap);
        assertEquals(3, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.picture_delete_text).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 2);

        Intent rating = save(main);
        assertEquals(ModelRatingActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals("504", rating.getStringExtra("ueId"));

        MainActivityWithToggle again = openRecap("Summer Festival");
        assertEquals("Main hall", ((EditText) cell(again, "Venue name").findViewById(R.id.question_text_area)).getText().toString());
        assertEquals("Busy afternoon", ((EditText) cell(again, "Comments").findViewById(R.id.question_text_area)).getText().toString());
        assertTrue(button(cell(again, "Traffic"), "High").isChecked());
        assertTrue(button(cell(again, "Items handed out"), "Flyers").isChecked());
        assertTrue(button(cell(again, "Items handed out"), "Samples").isChecked());
        assertTrue(!button(cell(again, "Items handed out"), "Coupons").isChecked());
        assertTrue(button(cell(again, "Questions asked by consumers"), "Price").isChecked());
        assertEquals("12-2", ((TextView) cell(again, "Busiest hours").findViewById(R.id.question_show_select_dialog)).getText().toString());
        assertEquals("[Age split][][18-25][40%][26-40][60%][41+][0%]", texts(cell(again, "Age split")));
        assertEquals(35, ((SeekBar) cell(again, "Consumer interest").findViewById(R.id.question_seekbar)).getProgress());
        GridView photos = (GridView) again.findViewById(R.id.photo_grid_recap);
        assertEquals(2, photos.getAdapter().getCount());
        assertTrue(((models.newmodels.events.EventImage) photos.getAdapter().getItem(0)).isUploaded());
    }

    /** An empty answer, then percentages that don't sum to 100, stop the save with the app's messages. */
    @Test
    public void emptyAnswerAndPercentagesNotSummingTo100StopTheSave() throws Exception {
        MainActivityWithToggle main = openRecap("Summer Festival");
        answerAll(main, false, 40, 0, 0);
        addPhoto(main, image("photo.png"));

        main.findViewById(R.id.save_recap_button).performClick();
        idle();
        assertEquals("Comments : Please fill in a value.", message());

        ((EditText) cell(main, "Comments").findViewById(R.id.question_text_area)).setText("Busy afternoon");
        main.findViewById(R.id.save_recap_button).performClick();
        idle();
        assertEquals("\"Age split\". The following values must sum a total of 100%:\n18-25\n26-40\n41+", message());
        assertNull(shadowOf(main).getNextStartedActivity());

        choose(main, percentRow(main, 1), "60");
        assertEquals(ModelRatingActivity.class.getName(), save(main).getComponent().getClassName());
    }

    /**
     * "Fill recap & check out": the save checks the event out before the rating opens; the next
     * recap (another event) only saves.
     */
    @Test
    public void recapThatForcesCheckOutChecksOutOnceAndNotOnTheNextRecap() throws Exception {
        MainActivityWithToggle main = login();
        giveLocation(main);
        openEvent(main, "Coffee Sampling Tour");
        main.findViewById(R.id.check_in_button).performClick();
        waitFor(() -> "Check in complete!".equals(title()));
        main.findViewById(R.id.check_out_button).performClick();
        waitForQuestions(main);
        answerAll(main, true, 40, 60, 0);
        addPhoto(main, image("coffee.png"));
        assertEquals(ModelRatingActivity.class.getName(), save(main).getComponent().getClassName());
        assertEquals("Check out complete!", title());
        assertEquals(0, NewEventsController.getInstance(main).getmEvents().get(eventIndex(main, "502")).isCheckedIn());

        MainActivityWithToggle other = openRecap("Summer Festival");
        answerAll(other, true, 40, 60, 0);
        addPhoto(other, image("festival.png"));
        assertEquals(ModelRatingActivity.class.getName(), save(other).getComponent().getClassName());
    }

    // ---------------------------------------------------------------------------- helpers

    /** Logs in, opens the (past) event's details and taps its Recaps button. */
    private MainActivityWithToggle openRecap(String event) throws Exception {
        MainActivityWithToggle main = login();
        openEvent(main, event);
        main.findViewById(R.id.go_to_recaps_button).performClick();
        waitForQuestions(main);
        return main;
    }

    /** Answers every question of form 7 (the comment only when asked) with the given age split. */
    private void answerAll(MainActivityWithToggle main, boolean comment, int... ages) throws Exception {
        ((EditText) cell(main, "Venue name").findViewById(R.id.question_text_area)).setText("Main hall");
        if (comment) {
            ((EditText) cell(main, "Comments").findViewById(R.id.question_text_area)).setText("Busy afternoon");
        }
        button(cell(main, "Traffic"), "High").performClick();
        button(cell(main, "Items handed out"), "Flyers").performClick();
        button(cell(main, "Items handed out"), "Samples").performClick();
        button(cell(main, "Questions asked by consumers"), "Price").performClick();
        ((SeekBar) cell(main, "Consumer interest").findViewById(R.id.question_seekbar)).setProgress(35);
        choose(main, cell(main, "Busiest hours").findViewById(R.id.question_show_select_dialog), "12-2");
        for (int i = 0; i < ages.length; i++) {
            choose(main, percentRow(main, i), String.valueOf(ages[i]));
        }
    }

    private View percentRow(MainActivityWithToggle main, int row) {
        return ((ViewGroup) cell(main, "Age split").findViewById(R.id.percentage_questions_container)).getChildAt(row);
    }

    /** Taps the view, picks the value in the SelectItemsActivity it starts and hands the result back. */
    @SuppressWarnings("unchecked")
    private static void choose(Activity host, View tap, String value) {
        tap.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SelectItemsActivity.class.getName(), started.getComponent().getClassName());
        SelectItemsActivity picker = Robolectric.buildActivity(SelectItemsActivity.class, started).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.select_item_listView);
        int position = ((ArrayList<String>) started.getSerializableExtra("recapsValues")).indexOf(value);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(host).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** Taps the add tile, the gallery button, and hands the picker's answer (the file) back. */
    private static void addPhoto(MainActivityWithToggle main, File file) {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GridView grid = (GridView) main.findViewById(R.id.photo_grid_recap);
        int before = grid.getAdapter().getCount();
        grid.getAdapter().getView(before - 1, null, grid).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gallery_button).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        assertEquals(before + 1, grid.getAdapter().getCount());
    }

    private static File image(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Taps save and returns the activity the app starts once the stand-in answered. */
    private static Intent save(final MainActivityWithToggle main) throws Exception {
        main.findViewById(R.id.save_recap_button).performClick();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void giveLocation(Activity main) {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.78);
        here.setLongitude(-89.65);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private static int eventIndex(Activity main, String id) {
        ArrayList<models.newmodels.events.UserEvent> events = NewEventsController.getInstance(main).getmEvents();
        for (int i = 0; i < events.size(); i++) {
            if (id.equals(events.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String title() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    /** The row of the question list that shows this question. */
    private static View cell(MainActivityWithToggle main, String question) {
        idle();
        ListView list = (ListView) main.findViewById(R.id.questions_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).startsWith("[" + question + "]")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no question " + question);
    }

    private static CompoundButton button(View cell, String text) {
        ArrayList<View> found = new ArrayList<>();
        cell.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof CompoundButton && ((CompoundButton) v).getText().toString().equals(text)) {
                return (CompoundButton) v;
            }
        }
        throw new AssertionError("no option " + text);
    }

    /** Logs in as ann through the login screen and opens the main screen it starts. */
    private MainActivityWithToggle login() throws Exception {
        if (PreferenceUtils.getPreferenceValue(RuntimeEnvironment.getApplication(), "pref_token", null) != null) {
            return Robolectric.buildActivity(MainActivityWithToggle.class).setup().get();
        }
        NewEventsController.getInstance(RuntimeEnvironment.getApplication()).getmEvents().clear();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_edittext)).setText("ann");
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText("ann-secret");
        login.findViewById(R.id.login_button).performClick();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivityWithToggle.class, next[0]).setup().get();
    }

    /** Taps the row of the event in the events list (rows as its adapter builds them). */
    private void openEvent(final MainActivityWithToggle main, final String name) throws Exception {
        final View[] row = new View[1];
        waitFor(() -> (row[0] = eventRow(main, name)) != null);
        row[0].performClick();
        idle();
    }

    private static View eventRow(MainActivityWithToggle main, String name) {
        HeaderListView header = (HeaderListView) main.findViewById(R.id.fragment_container).findViewWithTag("headerListView");
        if (header == null) {
            return null;
        }
        ListView list = header.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.eventItem_nameTextView);
            if (text != null && text.getText().toString().equals(name)) {
                return row;
            }
        }
        return null;
    }

    private static void waitForQuestions(final MainActivityWithToggle main) throws Exception {
        waitFor(() -> {
            ListView list = (ListView) main.findViewById(R.id.questions_listview);
            return list != null && list.getAdapter().getCount() == 8 && list.getChildCount() == 8;
        });
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return "[" + ((TextView) v).getText() + "]";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
