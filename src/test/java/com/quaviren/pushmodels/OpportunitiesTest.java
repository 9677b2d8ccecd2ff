/*
 * Checks the opportunity list under Robolectric with the helpers of OpportunitiesTestBase.
 * sections flattens the list into "SECTION: name | ..." text, so one assertion covers both order
 * and grouping. openDetails taps a row by name. Apply moves an opportunity to APPLIED and decline
 * removes it. A check-in saved while offline is sent once the connection returns, even after the
 * opportunities screen was shown.
 */
package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;

import com.quaviren.pushmodels.views.event.EventsViewFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/** The opportunities of the model by status, details, apply and decline. */
public class OpportunitiesTest extends OpportunitiesTestBase {

    /**
     * Formats the date offset days from today as MM/dd/yyyy in the US locale; day(10) is ten days
     * after the day the test runs.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(c.getTime());
    }

    @Test
    public void listBySectionsDetailsAndApplyShowsApplied() throws Exception {
        openOpportunities();
        assertEquals("NEEDS RESPONSE: Fitness Expo | SURVEY REQUIRED TO APPLY: Tech Conference"
                + " | NO LONGER AVAILABLE: Wine Tasting", sections());

        View details = openDetails("Fitness Expo");
        assertEquals("Fitness Expo", text(details, R.id.opportunity_details_title));
        assertEquals("Brand ambassador", text(details, R.id.opportunity_details_role));
        // Fitness Expo runs from ten to eleven days after today, so the expected text is built at
        // run time.
        assertEquals(day(10) + " - " + day(11), text(details, R.id.opportunity_details_dates));
        assertEquals("2301 S King Dr, Chicago, IL, 60616", text(details, R.id.opportunity_details_address));
        assertEquals("$25.00/hr\n+$5/hr on the weekend", text(details, R.id.opportunity_details_rate));
        // Fitness Expo needs no test, so Take test is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.opportunity_details_take_test_button).getVisibility());

        details.findViewById(R.id.opportunity_details_apply_button).performClick();
        // The list reloads after apply; a first section starting with SURVEY shows Fitness Expo
        // has left NEEDS RESPONSE.
        waitFor(() -> shown() instanceof opportunities.OpportunitiesViewFragment
                && sections().startsWith("SURVEY"));
        assertEquals("SURVEY REQUIRED TO APPLY: Tech Conference | APPLIED: Fitness Expo"
                + " | NO LONGER AVAILABLE: Wine Tasting", sections());
    }

    @Test
    public void declineDropsTheOpportunityFromTheList() throws Exception {
        openOpportunities();
        openDetails("Fitness Expo").findViewById(R.id.opportunity_details_decline_button).performClick();
        // Waits until the reloaded list no longer names Fitness Expo, since the list is rebuilt
        // after decline.
        waitFor(() -> shown() instanceof opportunities.OpportunitiesViewFragment
                && !sections().contains("Fitness Expo"));
        assertEquals("SURVEY REQUIRED TO APPLY: Tech Conference | NO LONGER AVAILABLE: Wine Tasting", sections());
    }

    /** Check-ins beside opportunities: the list screen's own connection handler does not stop saved check-ins going out. */
    @Test
    public void checkInSavedOfflineIsSentAfterTheOpportunitiesScreen() throws Exception {
        openOpportunities();
        open(R.id.customFooter_eventsButton, EventsViewFragment.class);
        placeAtVenue();
        grantLocationPermission();
        View details = openEvent("Spring Product Launch").getView();
        // The connection is cut only after the details open, so the check-in tap itself finds no
        // network and is kept.
        setConnected(false);
        details.findViewById(R.id.check_in_button).performClick();
        press(waitForDialog("The Internet connection appears to be offline."), AlertDialog.BUTTON_POSITIVE);

        setConnected(true);
        // Confirming the reconnect dialog sends the kept check-in, which the server then records
        // as ue_is_checked_in 1.
        press(waitForDialog("Network connection available!"), AlertDialog.BUTTON_POSITIVE);
        waitForDialog("Check in complete!");
        assertEquals(1, serverEvent("Spring Product Launch").get("ue_is_checked_in").getAsInt());
    }
}
