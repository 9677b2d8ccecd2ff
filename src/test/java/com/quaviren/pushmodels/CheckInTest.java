/*
 * Tests check in and check out on the event details screen by tapping its buttons, waiting for the
 * result dialogs and reading the event's ue_is_checked_in flag back from the server. The tests
 * cover four paths: the location permission request, a server refusal, and two offline ones. In
 * the offline paths the action is saved as a row in the local DatabaseHelper table. It is replayed
 * when the connection returns and the user accepts the prompt. Server state is read only after the
 * matching dialog has appeared, because the requests finish asynchronously.
 */
package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.quaviren.pushmodels.controllers.new_controllers.NewEventsController;
import com.quaviren.pushmodels.views.event.EventsDetailsFragment;

import org.junit.Before;
import org.junit.Test;

import utils.PreferenceUtils;
import database.DatabaseHelper;

/** Check in and out on the event details screen, wrong password, offline save and replay. */
public class CheckInTest extends EventsTestBase {

    /**
     * EVENT and EVENT_ID must name the same event, since one test opens it by name and then edits
     * its password by id.
     */
    private static final String EVENT = "Spring Product Launch";
    private static final String EVENT_ID = "501";

    /**
     * Runs before every test, so each check in is made with the device placed at the venue.
     */
    @Before
    public void atTheVenue() {
        placeAtVenue();
    }

    @Test
    public void checkInAfterLocationGrantThenCheckOut() throws Exception {
        EventsDetailsFragment details = openEvent(EVENT);
        TextView checkIn = (TextView) details.getView().findViewById(R.id.check_in_button);
        TextView checkOut = (TextView) details.getView().findViewById(R.id.check_out_button);
        assertTrue(checkIn.isClickable());

        // No location permission yet: the app asks for it and checks in once it is granted.
        checkIn.performClick();
        // The tap does not check in yet; it only records a permission request with the check-in
        // request code. The test then answers that request itself through
        // onRequestPermissionsResult, with both location permissions granted.
        assertEquals(NewEventsController.PERMISSION_REQUEST_LOCATION_CHECK_IN,
                shadowOf(main).getLastRequestedPermission().requestCode);
        grantLocationPermission();
        main.onRequestPermissionsResult(NewEventsController.PERMISSION_REQUEST_LOCATION_CHECK_IN,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitForDialog("Check in complete!");
        assertEquals(1, serverEvent(EVENT).get("ue_is_checked_in").getAsInt());
        // After a successful check in, the check-in button stops taking clicks and the check-out
        // button takes them instead.
        assertFalse(checkIn.isClickable());
        assertTrue(checkOut.isClickable());

        checkOut.performClick();
        waitForDialog("Check out complete!");
        assertEquals(0, serverEvent(EVENT).get("ue_is_checked_in").getAsInt());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        grantLocationPermission();
        EventsDetailsFragment details = openEvent(EVENT);
        // The password is changed after the screen is open, so the server refuses the check in and
        // the dialog body carries the server's own text.
        event(EVENT_ID).setCheckInPassword("NOPE");
        details.getView().findViewById(R.id.check_in_button).performClick();
        AlertDialog dialog = waitForDialog("Check in failed");
        assertEquals("Wrong check-in password for this event.", message(dialog));
        assertEquals(0, serverEvent(EVENT).get("ue_is_checked_in").getAsInt());
    }

    @Test
    public void offlineCheckInIsSavedAndSentWhenTheConnectionReturns() throws Exception {
        grantLocationPermission();
        EventsDetailsFragment details = openEvent(EVENT);
        setConnected(false);
        details.getView().findViewById(R.id.check_in_button).performClick();
        // Accepting the offline dialog stores the check in locally instead of sending it, which is
        // why the server flag stays 0.
        press(waitForDialog("The Internet connection appears to be offline."), AlertDialog.BUTTON_POSITIVE);
        DatabaseHelper db = new DatabaseHelper(main);
        assertEquals(1, db.getAllSavedEvents().size());
        // The save time is a date the server can read.
        assertTrue(db.getAllSavedEvents().get(0).getmTimeSaved().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(0, serverEvent(EVENT).get("ue_is_checked_in").getAsInt());

        // Without a user, as after a log out, the saved row is not offered.
        PreferenceUtils.deletePreference(main, "pref_username");
        // No username is stored at this point, so reconnecting must raise no prompt. The username
        // is then restored and the connection dropped again, so that the next reconnect is a fresh
        // change.
        setConnected(true);
        idle();
        assertNull(alert("Network connection available!"));
        PreferenceUtils.writePreferenceValue(main, "pref_username", "ann");
        setConnected(false);
        idle();

        setConnected(true);
        // Accepting the prompt sends the saved row. Once the server confirms it, the row is
        // removed, leaving zero saved events.
        press(waitForDialog("Network connection available!"), AlertDialog.BUTTON_POSITIVE);
        waitForDialog("Check in complete!");
        assertEquals(1, serverEvent(EVENT).get("ue_is_checked_in").getAsInt());
        assertEquals(0, db.getAllSavedEvents().size());
    }

    @Test
    public void offlineCheckOutAfterCheckInIsSentAsCheckOut() throws Exception {
        grantLocationPermission();
        EventsDetailsFragment details = openEvent(EVENT);
        details.getView().findViewById(R.id.check_in_button).performClick();
        waitForDialog("Check in complete!");
        setConnected(false);
        details.getView().findViewById(R.id.check_out_button).performClick();
        // The offline check-out dialog uses a different text from the offline check-in one.
        press(waitForDialog("No network connection available"), AlertDialog.BUTTON_POSITIVE);

        // Checked in on this screen, so the saved row is sent as the check-out it was.
        setConnected(true);
        // The row saved while checked in replays as a check out, so the flag returns to 0 and the
        // saved table is empty again.
        press(waitForDialog("Network connection available!"), AlertDialog.BUTTON_POSITIVE);
        waitForDialog("Check out complete!");
        assertEquals(0, serverEvent(EVENT).get("ue_is_checked_in").getAsInt());
        assertEquals(0, new DatabaseHelper(main).getAllSavedEvents().size());
    }
}
