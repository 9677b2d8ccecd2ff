/*
 * Tests the confirmation form of a booked event. Each test opens the form from the details screen,
 * ticks the five checkboxes and picks the event's date and time in the platform picker dialogs,
 * then confirms or declines. Results are checked on the fragment shown next and on the server's
 * confirmation_status. The decline test also shows that the server then refuses a check in for
 * that event.
 */
package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import com.quaviren.pushmodels.views.ConfirmCompleteDialog;
import com.quaviren.pushmodels.views.ConfirmDeniedDialog;
import com.quaviren.pushmodels.views.EventsConfirmView;
import com.quaviren.pushmodels.views.event.EventsDetailsFragment;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Confirm or decline a booked event on EventsConfirmView. */
public class ConfirmTest extends EventsTestBase {

    // Booked for ann, not confirmed yet, runs from today, starts at 10:00:00 AM.
    private static final String EVENT = "Coffee Sampling Tour";

    /**
     * The five boxes the form requires. The refusal test leaves the last one unticked, so
     * cb_confirm_return_products must stay at the end.
     */
    private static final int[] BOXES = {R.id.cb_confirm_dates, R.id.cb_confirm_15min, R.id.cb_confirm_ready_to_work,
            R.id.cb_confirm_friendly_attitude, R.id.cb_confirm_return_products};

    @Before
    public void atTheVenue() {
        placeAtVenue();
    }

    @Test
    public void confirmWithAllBoxesDateAndTime() throws Exception {
        View form = openConfirmForm();
        for (int box : BOXES) {
            form.findViewById(box).performClick();
        }
        // The form only needs the date and time to match the event start, today at 10:00; the
        // helper picks exactly that.
        pickEventDateAndTime(form);
        form.findViewById(R.id.btn_Confirm).performClick();
        // Both the completion dialog and the server flag arrive asynchronously, so each is polled
        // with waitFor rather than asserted at once.
        waitFor(() -> shown() instanceof ConfirmCompleteDialog);
        waitFor(() -> serverEvent(EVENT).get("confirmation_status").getAsBoolean());

        // Closing goes back to the details, where the event no longer asks for a confirmation.
        shown().getView().findViewById(R.id.btn_close_dialog).performClick();
        waitFor(() -> shown() instanceof EventsDetailsFragment);
        assertEquals(View.GONE, shown().getView().findViewById(R.id.confirm_button).getVisibility());
    }

    @Test
    public void confirmWithABoxLeftUntickedIsRefused() throws Exception {
        View form = openConfirmForm();
        for (int i = 0; i < BOXES.length - 1; i++) {
            form.findViewById(BOXES[i]).performClick();
        }
        pickEventDateAndTime(form);
        form.findViewById(R.id.btn_Confirm).performClick();
        // With a box unticked, nothing asynchronous should follow. Idling only lets pending work
        // run before the form is checked to be still shown.
        idle();

        assertTrue(shown() instanceof EventsConfirmView);
        CheckBox unticked = (CheckBox) form.findViewById(R.id.cb_confirm_return_products);
        // The missing box is marked by turning its text red, and the server's confirmation_status
        // stays false.
        assertEquals(Color.RED, unticked.getCurrentTextColor());
        assertFalse(serverEvent(EVENT).get("confirmation_status").getAsBoolean());
    }

    @Test
    public void declineIsSentAndClosesToDetails() throws Exception {
        View form = openConfirmForm();
        // Declining opens ConfirmDeniedDialog, and closing it returns to the details screen.
        form.findViewById(R.id.btn_notConfirm).performClick();
        waitFor(() -> shown() instanceof ConfirmDeniedDialog);
        shown().getView().findViewById(R.id.btn_close_dialog).performClick();
        waitFor(() -> shown() instanceof EventsDetailsFragment);
        assertFalse(serverEvent(EVENT).get("confirmation_status").getAsBoolean());
        // The details keep asking for a confirmation.
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.confirm_button).getVisibility());

        // The stand-in keeps the decline: the event can no longer be checked in.
        grantLocationPermission();
        // The declined event is now refused on check in, and the refusal dialog shows the server's
        // message.
        shown().getView().findViewById(R.id.check_in_button).performClick();
        AlertDialog refused = waitForDialog("Check in failed");
        assertEquals("You declined this event.", message(refused));
    }

    /**
     * Fails at once if the event shows no confirm button. Otherwise it returns the root view of
     * EventsConfirmView, where the callers look up the boxes and buttons.
     */
    private View openConfirmForm() throws Exception {
        EventsDetailsFragment details = openEvent(EVENT);
        View confirm = details.getView().findViewById(R.id.confirm_button);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        waitFor(() -> shown() instanceof EventsConfirmView);
        return shown().getView();
    }

    /** The event starts today at 10:00 AM. */
    private void pickEventDateAndTime(View form) {
        Calendar today = Calendar.getInstance();
        form.findViewById(R.id.confirm_select_date_container).performClick();
        // Each tap opens a picker dialog, which is taken as the latest dialog. Setting its value
        // and calling onClick with BUTTON_POSITIVE stands in for pressing OK. Calendar months
        // start at 0, like DatePickerDialog's.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        form.findViewById(R.id.confirm_select_time_container).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 10:00 in 24-hour time is the event's 10:00 AM start.
        time.updateTime(10, 0);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
    }
}
