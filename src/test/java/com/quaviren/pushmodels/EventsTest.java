/*
 * Tests the events list, search, details, map and settings screens, starting from the login
 * screen. rows() turns the shown list into strings: "#" plus the text for section headers, "-"
 * plus the text for empty-section placeholders, and event names as they are. Tests compare those
 * strings with expected lists. The list is filled asynchronously after login or navigation, so
 * tests wait for the expected rows before acting. Changes such as search or the days-back setting
 * are then checked against a new expected list.
 */
package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviren.pushmodels.Activities.W9FormActivity;
import com.quaviren.pushmodels.controllers.LoginController;
import com.quaviren.pushmodels.views.SettingsView;
import com.quaviren.pushmodels.views.event.EventsDetailsFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import opportunities.MyMapActivity;

import org.junit.Test;

/** Events list, details and map, settings, from the login screen on, against the stand-in. */
public class EventsTest extends EventsTestBase {

    /**
     * The first user's rows: three sections, each with its header, and their events in the order
     * the adapter builds them.
     */
    private static final List<String> ANN_EVENTS = Arrays.asList("#TODAY'S EVENTS", "Spring Product Launch",
            "Coffee Sampling Tour", "#UPCOMING EVENTS", "Trade Show Booth", "#PAST EVENTS", "Summer Festival");

    @Test
    public void listOfTheNextLoginShowsOnlyThatModelsEvents() throws Exception {
        logInAsAnn();
        waitFor(() -> rows().equals(ANN_EVENTS));
        // What the 401 path drops; the next user logs in on the same app.
        LoginController.getStaticInstance(main).deleteLoginDataFromSharedPreferences();
        main.finish();

        logIn("bob", "bob-secret");
        waitFor(() -> rows().equals(Arrays.asList("#TODAY'S EVENTS", "Spring Product Launch",
                "#UPCOMING EVENTS", "Store Opening", "#PAST EVENTS", "Charity Run")));
    }

    @Test
    public void searchFiltersByNameWithAndWithoutMatch() throws Exception {
        logInAsAnn();
        waitFor(() -> rows().equals(ANN_EVENTS));
        EditText search = (EditText) main.findViewById(R.id.eventsScreen_searchEditText);

        // "coffee" matches "Coffee Sampling Tour", so the filter ignores case here. Sections left
        // empty by the filter, upcoming and past too, show the "No events today" placeholder.
        search.setText("coffee");
        assertEquals(Arrays.asList("#TODAY'S EVENTS", "Coffee Sampling Tour", "#UPCOMING EVENTS",
                "-No events today", "#PAST EVENTS", "-No events today"), rows());

        search.setText("ballet");
        assertEquals(Arrays.asList("#TODAY'S EVENTS", "-No events today", "#UPCOMING EVENTS",
                "-No events today", "#PAST EVENTS", "-No events today"), rows());

        // Cancelling the search restores the full list at once, without waiting.
        main.findViewById(R.id.eventsScreen_searchCancelButton).performClick();
        assertEquals(ANN_EVENTS, rows());
    }

    @Test
    public void detailsShowTheEventAndTheMapItsPlace() throws Exception {
        logInAsAnn();
        waitFor(() -> rows().equals(ANN_EVENTS));
        openEvent("Spring Product Launch");

        // The date line is today in US medium date format, followed by the event's start and end
        // times.
        String today = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(new Date());
        assertEquals("Spring Product Launch", text(main, R.id.event_details_title));
        assertEquals(today + " 9:30 AM-5:00 PM", text(main, R.id.event_details_date_and_time));
        assertEquals("100 Capitol Ave, Springfield, IL, 62701", text(main, R.id.event_details_location_text));

        main.findViewById(R.id.event_details_location_container).performClick();
        // Tapping the location container starts MyMapActivity. Idling lets it finish setting up
        // before its texts are read.
        MyMapActivity map = started(main, MyMapActivity.class);
        idle();
        // The marker text is the event name and today's date as MM/dd/yyyy, on two lines.
        String marker = "Spring Product Launch\n" + new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        assertTrue(texts(map.getWindow().getDecorView()).contains(marker));
        assertTrue(texts(map.getWindow().getDecorView()).contains("Map centre 39.7817, -89.6501 zoom 10.0"));
    }

    @Test
    public void detailsTappedAsTheListRefreshArrivesStayOpen() throws Exception {
        logInAsAnn();
        waitFor(() -> rows().equals(ANN_EVENTS));
        ListView list = eventsList();
        // Row positions match ANN_EVENTS indexes, since rows() maps adapter positions one to one.
        list.getAdapter().getView(ANN_EVENTS.indexOf("Trade Show Booth"), null, list).performClick();
        // The events fetched on every resume of the main screen come back right after the tap.
        main.navigateToEvents();
        waitFor(() -> shown() instanceof EventsDetailsFragment);
        assertEquals("Trade Show Booth", text(main, R.id.event_details_title));
    }

    @Test
    public void settingsShowStoredValuesAndOpenW9() throws Exception {
        logInAsAnn();
        open(R.id.customFooter_settingsButton, SettingsView.class);

        assertEquals("ann", text(main, R.id.settingScreen_usernameTextView));
        assertEquals("Active", text(main, R.id.settingsScreen_statusTextView));
        // Status, registration date and days back are the values stored for the user at login.
        assertEquals("2023-03-14", text(main, R.id.settingsScreen_registrationDateTextView));
        assertEquals("30", text(main, R.id.settingsScreen_daysTextView));

        main.findViewById(R.id.form_gen).performClick();
        // The W9 button starts W9FormActivity, read here as the next started activity.
        assertEquals(W9FormActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void daysBackUnsetIsThirtyAndSetInSettingsNarrowsTheList() throws Exception {
        logInAsAnn();
        // Unset: 30 days back, so the festival of five days ago is among the past events.
        waitFor(() -> rows().equals(ANN_EVENTS));

        open(R.id.customFooter_settingsButton, SettingsView.class);
        // Picking "1" in the days-back chooser updates both the shown text and the stored value
        // that getDAYS_BACK returns.
        pick(main, main.findViewById(R.id.settings_dsays_past_events_container), "1");
        assertEquals("1", text(main, R.id.settingsScreen_daysTextView));
        assertEquals(1, PushModels.getDAYS_BACK(main));

        main.findViewById(R.id.customFooter_eventsButton).performClick();
        // With one day back, the five-day-old festival drops out and the past section shows its
        // placeholder.
        waitFor(() -> rows().equals(Arrays.asList("#TODAY'S EVENTS", "Spring Product Launch",
                "Coffee Sampling Tour", "#UPCOMING EVENTS", "Trade Show Booth", "#PAST EVENTS", "-No events today")));
    }

    /** Each row of the shown events list as its adapter builds it: "#" headers, "-" placeholders, names. */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        ListView list = eventsList();
        // A null list gives an empty result, so callers polling with waitFor simply retry until
        // the list exists.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.eventItem_nameTextView);
            TextView header = (TextView) row.findViewById(R.id.header_text_view);
            TextView empty = (TextView) row.findViewById(R.id.custom_text_view);
            // Each row view is checked for a name first, then for a section header, and otherwise
            // it is read as a placeholder.
            out.add(name != null ? name.getText().toString()
                    : header != null ? "#" + header.getText() : "-" + empty.getText());
        }
        return out;
    }
}
