package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviren.pushmodels.Activities.LoginActivity;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.Activities.W9FormActivity;
import com.quaviren.pushmodels.controllers.LoginController;
import com.quaviren.pushmodels.views.SettingsView;
import com.quaviren.pushmodels.views.event.EventsDetailsFragment;
import com.quaviren.pushmodels.views.signup.SelectItemsActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import opportunities.MyMapActivity;
import opportunities.modeltests.HeaderListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J7 events list, J8 details and map, J13 settings, from the login screen on, against the stand-in. */
public class EventsTest extends ServerTestBase {

    private static final List<String> ANN_EVENTS = Arrays.asList("#TODAY'S EVENTS", "Spring Product Launch",
            "Coffee Sampling Tour", "#UPCOMING EVENTS", "Trade Show Booth", "#PAST EVENTS", "Summer Festival");

    @Test
    public void listShowsTheModelsEventsByDayAndTapOpensDetails() throws Exception {
        final MainActivityWithToggle main = login("ann", "ann-secret");
        waitFor(() -> rows(main).equals(ANN_EVENTS));

        tapRow(main, "Trade Show Booth");
        waitFor(() -> shown(main) instanceof EventsDetailsFragment);
        assertEquals("Trade Show Booth", text(main, R.id.event_details_title));
    }

    @Test
    public void listOfTheNextLoginShowsOnlyThatModelsEvents() throws Exception {
        final MainActivityWithToggle ann = login("ann", "ann-secret");
        waitFor(() -> rows(ann).equals(ANN_EVENTS));
        // What the 401 path drops; the next user logs in on the same app.
        LoginController.getStaticInstance(ann).deleteLoginDataFromSharedPreferences();
        ann.finish();

        final MainActivityWithToggle bob = login("bob", "bob-secret");
        waitFor(() -> rows(bob).equals(Arrays.asList("#TODAY'S EVENTS", "Spring Product Launch",
                "#UPCOMING EVENTS", "Store Opening", "#PAST EVENTS", "Charity Run")));
    }

    @Test
    public void searchFiltersByNameWithAndWithoutMatch() throws Exception {
        final MainActivityWithToggle main = login("ann", "ann-secret");
        waitFor(() -> rows(main).equals(ANN_EVENTS));
        EditText search = (EditText) main.findViewById(R.id.eventsScreen_searchEditText);

        search.setText("coffee");
        assertEquals(Arrays.asList("#TODAY'S EVENTS", "Coffee Sampling Tour", "#UPCOMING EVENTS",
                "-No events today", "#PAST EVENTS", "-No events today"), rows(main));

        search.setText("ballet");
        assertEquals(Arrays.asList("#TODAY'S EVENTS", "-No events today", "#UPCOMING EVENTS",
                "-No events today", "#PAST EVENTS", "-No events today"), rows(main));

        main.findViewById(R.id.eventsScreen_searchCancelButton).performClick();
        assertEquals(ANN_EVENTS, rows(main));
    }

    @Test
    public void detailsShowTheEventAndTheMapItsPlace() throws Exception {
        final MainActivityWithToggle main = login("ann", "ann-secret");
        waitFor(() -> rows(main).equals(ANN_EVENTS));
        tapRow(main, "Spring Product Launch");
        waitFor(() -> shown(main) instanceof EventsDetailsFragment);

        String today = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(new Date());
        assertEquals("Spring Product Launch", text(main, R.id.event_details_title));
        assertEquals(today + " 9:30 AM-5:00 PM", text(main, R.id.event_details_date_and_time));
        assertEquals("100 Capitol Ave, Springfield, IL, 62701", text(main, R.id.event_details_location_text));

        main.findViewById(R.id.event_details_location_container).performClick();
        Intent mapIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        MyMapActivity map = Robolectric.buildActivity(MyMapActivity.class, mapIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String marker = "Spring Product Launch\n" + new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        assertTrue(texts(map.getWindow().getDecorView()).contains(marker));
        assertTrue(texts(map.getWindow().getDecorView()).contains("Map centre 39.7817, -89.6501 zoom 10.0"));
    }

    @Test
    public void settingsShowStoredValuesAndOpenW9() throws Exception {
        final MainActivityWithToggle main = login("ann", "ann-secret");
        main.findViewById(R.id.customFooter_settingsButton).performClick();
        waitFor(() -> shown(main) instanceof SettingsView);

        assertEquals("ann", text(main, R.id.settingScreen_usernameTextView));
        assertEquals("Active", text(main, R.id.settingsScreen_statusTextView));
        assertEquals("2023-03-14", text(main, R.id.settingsScreen_registrationDateTextView));
        assertEquals("30", text(main, R.id.settingsScreen_daysTextView));

        main.findViewById(R.id.form_gen).performClick();
        assertEquals(W9FormActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void daysBackUnsetIsThirtyAndSetInSettingsNarrowsTheList() throws Exception {
        final MainActivityWithToggle main = login("ann", "ann-secret");
        // Unset: 30 days back, so the festival of five days ago is among the past events.
        waitFor(() -> rows(main).equals(ANN_EVENTS));

        main.findViewById(R.id.customFooter_settingsButton).performClick();
        waitFor(() -> shown(main) instanceof SettingsView);
        main.findViewById(R.id.settings_dsays_past_events_container).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        SelectItemsActivity select = Robolectric.buildActivity(SelectItemsActivity.class, pick).setup().get();
        ListView choices = (ListView) select.findViewById(R.id.select_item_listView);
        shadowOf(choices).performItemClick(0); // 1 day
        shadowOf(main).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("1", text(main, R.id.settingsScreen_daysTextView));
        assertEquals(1, PushModels.getDAYS_BACK(main));

        main.findViewById(R.id.customFooter_eventsButton).performClick();
        waitFor(() -> rows(main).equals(Arrays.asList("#TODAY'S EVENTS", "Spring Product Launch",
                "Coffee Sampling Tour", "#UPCOMING EVENTS", "Trade Show Booth", "#PAST EVENTS", "-No events today")));
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    private MainActivityWithToggle login(String user, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_edittext)).setText(user);
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivityWithToggle.class, next[0]).setup().get();
    }

    private static Fragment shown(MainActivityWithToggle main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(MainActivityWithToggle main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static ListView list(MainActivityWithToggle main) {
        View view = shown(main).getView();
        return view == null ? null : ((HeaderListView) view.findViewWithTag("headerListView")).getListView();
    }

    /** Each row of the shown events list as its adapter builds it: "#" headers, "-" placeholders, names. */
    private static List<String> rows(MainActivityWithToggle main) {
        List<String> out = new ArrayList<>();
        ListView list = list(main);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.eventItem_nameTextView);
            TextView header = (TextView) row.findViewById(R.id.header_text_view);
            TextView empty = (TextView) row.findViewById(R.id.custom_text_view);
            out.add(name != null ? name.getText().toString()
                    : header != null ? "#" + header.getText() : "-" + empty.getText());
        }
        return out;
    }

    private static void tapRow(MainActivityWithToggle main, String name) {
        ListView list = list(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView nameView = (TextView) row.findViewById(R.id.eventItem_nameTextView);
            if (nameView != null && name.equals(nameView.getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
