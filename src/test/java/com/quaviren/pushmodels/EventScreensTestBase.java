package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviren.pushmodels.Activities.LoginActivity;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.controllers.new_controllers.NewEventsController;
import com.quaviren.pushmodels.views.event.EventsDetailsFragment;
import com.quaviren.pushmodels.views.event.EventsViewFragment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import opportunities.modeltests.HeaderListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import utils.PreferenceUtils;

/**
 * Logs ann in through the login screen onto the main screen, with a GPS fix at the venue of her
 * events of today, and opens event details from the events list (CheckInTest, ConfirmTest).
 */
public abstract class EventScreensTestBase extends ServerTestBase {

    protected MainActivityWithToggle main;

    @Before
    public void logInWithLocation() throws Exception {
        // The events controller is a singleton: drop the list of an earlier test's server.
        NewEventsController.getInstance(RuntimeEnvironment.getApplication()).getmEvents().clear();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.7817);
        fix.setLongitude(-89.6501);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_edittext)).setText("ann");
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText("ann-secret");
        login.findViewById(R.id.login_button).performClick();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivityWithToggle.class.getName(), next[0].getComponent().getClassName());
        final MainActivityWithToggle activity = Robolectric.buildActivity(MainActivityWithToggle.class, next[0]).setup().get();
        waitFor(() -> !NewEventsController.getInstance(activity).getmEvents().isEmpty()
                && shown(activity) instanceof EventsViewFragment);
        main = activity;
    }

    protected static Fragment shown(MainActivityWithToggle activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the row of the named event in the events list. */
    protected EventsDetailsFragment openDetails(String name) throws Exception {
        ListView listView = ((HeaderListView) shown(main).getView().findViewWithTag("headerListView")).getListView();
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            TextView title = (TextView) row.findViewById(R.id.eventItem_nameTextView);
            if (title != null && name.equals(title.getText().toString())) {
                row.performClick();
                break;
            }
        }
        waitFor(() -> shown(main) instanceof EventsDetailsFragment);
        return (EventsDetailsFragment) shown(main);
    }

    protected static void grantLocationPermission() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog waitForDialog(final String title) throws Exception {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The event as the stand-in now lists it for the logged-in model. */
    protected JSONObject serverEvent(String id) throws Exception {
        String token = PreferenceUtils.getPreferenceValue(main, "pref_token", null);
        assertNotNull(token);
        try (InputStream in = new URL(server.apiUrl() + "/api/userEvent/modelupcomingevents?token=" + token).openStream()) {
            JSONArray events = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getJSONObject("data").getJSONArray("userEvent");
            for (int i = 0; i < events.length(); i++) {
                if (id.equals(events.getJSONObject(i).getString("ue_id"))) {
                    return events.getJSONObject(i);
                }
            }
        }
        throw new AssertionError("event " + id + " not listed");
    }
}
