/*
 * Drives an event's recap form end to end under Robolectric. Each test opens a recap, fills every
 * question, adds gallery photos (and removes one), taps save, then checks what the app shows or
 * starts. The helpers find a question's row by its first visible text and an option by its exact
 * label, and they run the main looper so server replies and picker results arrive before each
 * assertion. A save that passes starts ModelRatingActivity, which save() takes off Robolectric's
 * list. A save that validation stops leaves that list empty and shows an alert.
 */
package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.Activities.ModelRatingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.newmodels.events.EventImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class RecapTest extends EventsTestBase {

    /** The recap from the details screen; answers and photos reach the stand-in and come back. */
    @Test
    public void recapIsSavedWithPhotosAndComesBackFilled() throws Exception {
        openRecap("Summer Festival");
        // The age split 40/60/0 sums to 100, so this form passes the percentage check.
        answerAll(true, 40, 60, 0);
        addPhoto();
        addPhoto();
        final GridView grid = (GridView) main.findViewById(R.id.photo_grid_recap);
        // The grid holds one entry more than its photos: two added photos give 3.
        assertEquals(3, grid.getAdapter().getCount());
        // Position 1 is the second photo; its dialog's delete text removes it, and the count may
        // only drop after the looper has run.
        grid.getAdapter().getView(1, null, grid).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.picture_delete_text).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 2);

        Intent rating = save();
        assertEquals(ModelRatingActivity.class.getName(), rating.getComponent().getClassName());
        // The rating screen is handed the event's ueId as a string extra.
        assertEquals("504", rating.getStringExtra("ueId"));

        // Because main is set, this builds a new main screen, so the answers checked below come
        // from the saved recap and not from views still in memory.
        openRecap("Summer Festival");
        assertEquals("Main hall", ((EditText) cell("Venue name").findViewById(R.id.question_text_area)).getText().toString());
        assertEquals("Busy afternoon", ((EditText) cell("Comments").findViewById(R.id.question_text_area)).getText().toString());
        assertTrue(button(cell("Traffic"), "High").isChecked());
        assertTrue(button(cell("Items handed out"), "Flyers").isChecked());
        assertTrue(button(cell("Items handed out"), "Samples").isChecked());
        assertTrue(!button(cell("Items handed out"), "Coupons").isChecked());
        assertTrue(button(cell("Questions asked by consumers"), "Price").isChecked());
        assertEquals("12-2", text(cell("Busiest hours"), R.id.question_show_select_dialog));
        // The row lists the title, then each range followed by its percentage in row order; the
        // third range was never changed, so it keeps 0%.
        assertEquals(Arrays.asList("Age split", "18-25", "40%", "26-40", "60%", "41+", "0%"), texts(cell("Age split")));
        assertEquals(35, ((SeekBar) cell("Consumer interest").findViewById(R.id.question_seekbar)).getProgress());
        GridView photos = (GridView) main.findViewById(R.id.photo_grid_recap);
        // One photo was kept after the delete; with the grid's extra entry the count is 2.
        assertEquals(2, photos.getAdapter().getCount());
        assertTrue(((EventImage) photos.getAdapter().getItem(0)).isUploaded());
    }

    /** An empty answer, then percentages that don't sum to 100, stop the save with the app's messages. */
    @Test
    public void emptyAnswerAndPercentagesNotSummingTo100StopTheSave() throws Exception {
        openRecap("Summer Festival");
        // With no comment and ages of 40/0/0 (sum 40), two different checks fail in turn.
        answerAll(false, 40, 0, 0);
        addPhoto();

        main.findViewById(R.id.save_recap_button).performClick();
        idle();
        // The empty Comments answer is reported first; the percentage error only shows once that
        // is filled.
        assertEquals("Comments : Please fill in a value.", message());

        ((EditText) cell("Comments").findViewById(R.id.question_text_area)).setText("Busy afternoon");
        main.findViewById(R.id.save_recap_button).performClick();
        idle();
        assertEquals("\"Age split\". The following values must sum a total of 100%:\n18-25\n26-40\n41+", message());
        // No activity was started, so the failed check stopped the save.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Row 1 is 26-40; setting it to 60 gives 40+60+0 = 100, so the next save goes through.
        pick(main, percentRow(1), "60");
        assertEquals(ModelRatingActivity.class.getName(), save().getComponent().getClassName());
    }

    /**
     * "Fill recap & check out": the save checks the event out before the rating opens; without a
     * GPS fix it only saves, and saved again the photo is not sent twice. The next recap (another
     * event) only saves.
     */
    @Test
    public void recapThatForcesCheckOutChecksOutOnceAndNotOnTheNextRecap() throws Exception {
        logInAsAnn();
        grantLocationPermission();
        placeAtVenue();
        openEvent("Coffee Sampling Tour");
        main.findViewById(R.id.check_in_button).performClick();
        waitForDialog("Check in complete!");
        // Check out opens the recap questions instead of checking out at once.
        main.findViewById(R.id.check_out_button).performClick();
        waitForQuestions();
        answerAll(true, 40, 60, 0);
        addPhoto();
        // The server's image count before any save, so the upload count can be checked later.
        int stored = serverImageIds("Coffee Sampling Tour").size();
        // With the GPS provider off there is no location fix, so this save cannot check out.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.findViewById(R.id.save_recap_button).performClick();
        final GridView grid = (GridView) main.findViewById(R.id.photo_grid_recap);
        // The entry at count-2 is the last photo, just before the grid's extra entry; once it is
        // uploaded, the first save is done.
        waitFor(() -> ((EventImage) grid.getAdapter().getItem(grid.getAdapter().getCount() - 2)).isUploaded());
        // The rating screen does not open after a save that did not check out.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The venue position is set again before the second save.
        placeAtVenue();
        assertEquals(ModelRatingActivity.class.getName(), save().getComponent().getClassName());
        assertEquals("Check out complete!", title(ShadowAlertDialog.getLatestAlertDialog()));
        // The event's checked-in value is back to 0 after the check-out.
        assertEquals(0, event("502").isCheckedIn());
        // Exactly one more image on the server: the photo uploaded by the first save was not sent
        // again by the second.
        assertEquals(stored + 1, serverImageIds("Coffee Sampling Tour").size());

        // Another event's recap: here save starts the rating screen with no check-out step.
        openRecap("Summer Festival");
        answerAll(true, 40, 60, 0);
        addPhoto();
        assertEquals(ModelRatingActivity.class.getName(), save().getComponent().getClassName());
    }

    // ---------------------------------------------------------------------------- helpers

    /** Opens the (past) event's details (the first time through the login) and taps its Recaps button. */
    private void openRecap(String event) throws Exception {
        if (main != null) {
            // The app opened again: the session is stored.
            main = Robolectric.buildActivity(MainActivityWithToggle.class).setup().get();
        }
        openEvent(event);
        // The event is in the past, so its details show the Recaps button.
        main.findViewById(R.id.go_to_recaps_button).performClick();
        // Waits for all question rows, because cell() searches only rows that are laid out.
        waitForQuestions();
    }

    /** Answers every question of form 7 (the comment only when asked) with the given age split. */
    private void answerAll(boolean comment, int... ages) throws Exception {
        ((EditText) cell("Venue name").findViewById(R.id.question_text_area)).setText("Main hall");
        if (comment) {
            ((EditText) cell("Comments").findViewById(R.id.question_text_area)).setText("Busy afternoon");
        }
        // Each click toggles its option, so calling answerAll on a form that already holds these
        // answers would clear the checkboxes.
        button(cell("Traffic"), "High").performClick();
        button(cell("Items handed out"), "Flyers").performClick();
        button(cell("Items handed out"), "Samples").performClick();
        button(cell("Questions asked by consumers"), "Price").performClick();
        ((SeekBar) cell("Consumer interest").findViewById(R.id.question_seekbar)).setProgress(35);
        pick(main, cell("Busiest hours").findViewById(R.id.question_show_select_dialog), "12-2");
        // Value i goes to row i of the age split; rows with no value given keep whatever they
        // showed.
        for (int i = 0; i < ages.length; i++) {
            pick(main, percentRow(i), String.valueOf(ages[i]));
        }
    }

    private View percentRow(int row) {
        // Child 0 is the 18-25 row, then 26-40, then 41+.
        return ((ViewGroup) cell("Age split").findViewById(R.id.percentage_questions_container)).getChildAt(row);
    }

    /** Adds a picture from the gallery to the recap's photos. */
    private void addPhoto() throws Exception {
        GridView grid = (GridView) main.findViewById(R.id.photo_grid_recap);
        // The count is read before the gallery pick, so the assertion proves exactly one new
        // entry.
        int before = grid.getAdapter().getCount();
        addFromGallery(grid);
        idle();
        assertEquals(before + 1, grid.getAdapter().getCount());
    }

    /** Taps save and returns the activity the app starts once the stand-in answered. */
    private Intent save() throws Exception {
        main.findViewById(R.id.save_recap_button).performClick();
        // peek leaves the intent in place; getNext then removes it, so later assertNull checks
        // only see newer starts.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The row of the question list that shows this question. */
    private View cell(String question) {
        // Runs pending layout and adapter updates first, so the row views are current.
        idle();
        ListView list = (ListView) main.findViewById(R.id.questions_listview);
        // Only laid-out child views are searched, not adapter positions; a question without a row
        // here fails with the error below.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = texts(list.getChildAt(i));
            if (!texts.isEmpty() && texts.get(0).equals(question)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no question " + question);
    }

    private static CompoundButton button(View cell, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the label, ignoring case, so the
        // exact-equality check below keeps only the option whose label is exactly this text.
        cell.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof CompoundButton && ((CompoundButton) v).getText().toString().equals(text)) {
                return (CompoundButton) v;
            }
        }
        throw new AssertionError("no option " + text);
    }

    private void waitForQuestions() throws Exception {
        waitFor(() -> {
            ListView list = (ListView) main.findViewById(R.id.questions_listview);
            // The list is null until the screen is inflated; 8 adapter items and 8 child views
            // mean every question row exists.
            return list != null && list.getAdapter().getCount() == 8 && list.getChildCount() == 8;
        });
    }
}
