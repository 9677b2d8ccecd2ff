/*
 * Covers the app's entry points: launching with a stored session, the version check that may offer
 * an update, logging in and its refusals, a session the server no longer knows, opening a push
 * notification, and the rate prompt. Tests start activities with Robolectric, act on their views,
 * wait for background work, then assert on preferences, started intents, dialogs and the requests
 * the server recorded. OneSignal's handlers are reached by reflection on its private fields.
 * Several tests log in through LoginController rather than the screen, so only the behaviour under
 * test goes through the UI.
 */
package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.quaviren.pushmodels.Activities.LoginActivity;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.controllers.LoginController;
import com.quaviren.pushmodels.views.event.EventsViewFragment;

import java.util.Collections;
import java.util.List;

import onesignal.OneSignalNotificationOpenedHandler;
import onesignal.OneSignalNotificationReceiveHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import utils.PreferenceUtils;

/**
 * Start (with a stored login; without one: StartApp), version check; log in; session end; push
 * notifications; rate prompt. All against the stand-in.
 */
public class LoginTest extends ServerTestBase {

    /** What the app sends to add or remove the push id OneSignal gave it. */
    private static final List<String> PUSH_ID = Collections.singletonList("{\"pushNotificationToken\":\"player-ann\"}");

    // ------------------------------------------------------------------------------------ start

    @Test
    public void storedLoginGoesStraightToEventsList() throws Exception {
        // With a session stored, the login screen finishes straight away and starts the main
        // screen, which goes on to show the events.
        logInByController();
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        main = started(launcher, MainActivityWithToggle.class);
        waitForText(main, "Coffee Sampling Tour");
        assertFalse(main.isFinishing());
    }

    @Test
    public void newerServerVersionOffersUpdate() throws Exception {
        // The server reports version 1.1; the update offer appears only after the version request,
        // hence the wait.
        server.setAndroidVersion("1.1");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertEquals("Version 1.1 is now available.  Please update on Google Play!",
                texts(dialog.findViewById(R.id.message_update_textView)).get(0));

        // Update starts an ACTION_VIEW intent for the store's market link; cancel then dismisses
        // the offer.
        dialog.findViewById(R.id.update_button).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.quaviren.pushmodels", store.getDataString());

        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sameOrOlderServerVersionOffersNone() throws Exception {
        // Both an equal and an older version must give no offer; the call count shows the version
        // was really fetched on each launch, so a missing dialog is not just a missing request.
        for (String version : new String[]{"1.0", "0.9"}) {
            server.setAndroidVersion(version);
            int asked = calls("/mobileapps.php").size();
            Robolectric.buildActivity(LoginActivity.class).setup();
            waitForBackgroundTasks();
            assertEquals(asked + 1, calls("/mobileapps.php").size());
            // The version is the assertion message, so a failure names which case broke.
            assertNull(version, updateDialog());
        }
    }

    // ------------------------------------------------------------------------------------ log in

    @Test
    public void loginStoresSessionSendsPushTokenAndOpensEvents() throws Exception {
        // OneSignal hands the app its push id at start (PushModels registers the callback).
        // OneSignal shows nothing the app handed it: its private fields are read.
        OneSignal.IdsAvailableHandler ids = (OneSignal.IdsAvailableHandler) field(OneSignal.class, "idsAvailableHandler").get(null);
        // OneSignal is made to hand over a player id before login, so the login can send it to the
        // server.
        ids.idsAvailable("player-ann", null);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogIn(activity, "ann", "ann-secret");
        // The login went through once the activity has started another one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Context app = RuntimeEnvironment.getApplication();
        // Session token, username, model id and first name are all stored in preferences.
        assertNotNull(PreferenceUtils.getPreferenceValue(app, "pref_token", null));
        assertEquals("ann", PreferenceUtils.getPreferenceValue(app, "pref_username", null));
        assertEquals("101", PreferenceUtils.getPreferenceValue(app, "pref_model_id", null));
        assertEquals("Ann", PreferenceUtils.getPreferenceValue(app, "modelFirstName", null));
        // The password is not kept on the device.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getAll().containsValue("ann-secret"));
        // Equality with the one-element PUSH_ID list means the push id was sent exactly once.
        waitFor(() -> calls("/api/userEvent/addPushNotificationToken").equals(PUSH_ID));

        assertTrue(activity.isFinishing());
        main = started(activity, MainActivityWithToggle.class);
        waitForText(main, "Coffee Sampling Tour");
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogIn(activity, "ann", "wrong");
        // The wrong password reaches the server and is refused in a Log in dialog, which is
        // dismissed so the next check reads the new alert.
        assertEquals("Invalid username or password!", message(waitForDialog("Log in")));
        alert("Log in").dismiss();

        // An empty username and an empty password are refused locally and shown without waiting.
        typeAndLogIn(activity, "", "ann-secret");
        assertEquals("Please insert an username!", message(alert("Log in")));
        alert("Log in").dismiss();

        typeAndLogIn(activity, "ann", "");
        assertEquals("Please insert a password!", message(alert("Log in")));

        waitForBackgroundTasks();
        // Only the wrong-password attempt made a login request; no token was stored and no other
        // screen was started.
        assertEquals(1, calls("/api/users/login").size());
        assertNull(PreferenceUtils.getPreferenceValue(activity, "pref_token", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    // ------------------------------------------------------------------------------------ session end

    @Test
    public void unknownTokenLogsOutToLoginScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A session the server does not know, with a stored OneSignal id, so logging out also has
        // a push id to remove.
        PreferenceUtils.writePreferenceValue(app, "pref_token", "expired-token");
        PreferenceUtils.writePreferenceValue(app, "pref_username", "ann");
        PreferenceUtils.writePreferenceValue(app, "pref_model_id", "101");
        PreferenceUtils.writePreferenceValue(app, MainActivity.ONE_SIGNAL_TOKEN, "player-ann");

        main = Robolectric.buildActivity(MainActivityWithToggle.class).setup().get();
        // The main screen's request with that token ends in a Logged out dialog; confirming it
        // clears the session and finishes the screen.
        press(waitForDialog("Logged out"), AlertDialog.BUTTON_POSITIVE);

        assertNull(PreferenceUtils.getPreferenceValue(app, "pref_token", null));
        assertNull(PreferenceUtils.getPreferenceValue(app, "pref_username", null));
        assertTrue(main.isFinishing());
        // Logging out asks the server, once, to remove the stored push id.
        waitFor(() -> calls("/api/userEvent/removePushNotificationToken").equals(PUSH_ID));

        // The login screen that follows stays open, unlike with a stored session, because the
        // token is gone.
        LoginActivity login = started(main, LoginActivity.class);
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.login_button));
    }

    // ------------------------------------------------------------------------------------ push notifications

    @Test
    public void openedNotificationOpensEventsListThatRefreshes() throws Exception {
        // App start must have put both of the app's handlers on OneSignal's builder; the opened
        // handler is then called directly.
        OneSignal.Builder started = OneSignal.getCurrentOrNewInitBuilder();
        assertTrue(field(OneSignal.Builder.class, "mNotificationReceivedHandler").get(started)
                instanceof OneSignalNotificationReceiveHandler);
        OneSignal.NotificationOpenedHandler opened =
                (OneSignal.NotificationOpenedHandler) field(OneSignal.Builder.class, "mNotificationOpenedHandler").get(started);
        assertTrue(opened instanceof OneSignalNotificationOpenedHandler);

        logInByController();
        // A hand-built open result whose additional data asks for a refresh.
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.title = "New booking";
        result.notification.payload.body = "You were booked for an event";
        result.notification.payload.additionalData = new JSONObject().put("requiresRefresh", true);
        opened.notificationOpened(result);

        // The handler starts the main screen and passes the notification title as an extra.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivityWithToggle.class.getName(), next.getComponent().getClassName());
        assertEquals("New booking", next.getStringExtra("notification_title"));

        // Only create() runs here, so the first fragment and its shouldRefresh argument are
        // checked before the activity is started and resumed.
        ActivityController<MainActivityWithToggle> controller = Robolectric.buildActivity(MainActivityWithToggle.class, next).create();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        Fragment shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof EventsViewFragment);
        assertTrue(shown.getArguments().getBoolean("shouldRefresh"));

        // Starting, resuming and showing the screen then brings the events list on screen.
        controller.start().resume().visible();
        waitForText(controller.get(), "Coffee Sampling Tour");
    }

    // ----------------------------------------------------------------------------------- rate prompt

    @Test
    public void rateDialogOnlyWhenDue() throws Exception {
        logInByController();
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        long day = 24L * 60 * 60 * 1000;
        // Seventh launch, but the first was only a day ago: not yet.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - day).commit();
        // This launch raises launch_count from 6 to 7, as asserted, yet with the first launch a
        // day back no prompt shows.
        Robolectric.buildActivity(MainActivityWithToggle.class).setup();
        assertNull(alert("Rate PushModels"));
        assertEquals(7, RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE)
                .getLong("launch_count", 0));

        // Eighth launch, the first four days ago: the prompt, and "Rate" opens the store page.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4 * day).commit();
        // The count becomes 8 on this launch and the first launch is moved four days back, and now
        // the prompt shows.
        main = Robolectric.buildActivity(MainActivityWithToggle.class).setup().get();
        AlertDialog rate = alert("Rate PushModels");
        assertNotNull(rate);
        // Rate opens the store page and closes the prompt.
        press(rate, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.quaviren.pushmodels", store.getDataString());

        // Rated: no prompt any more.
        assertFalse(rate.isShowing());
        // A later launch, with counters still past due, shows nothing, so having rated is kept.
        Robolectric.buildActivity(MainActivityWithToggle.class).setup();
        assertNull(alert("Rate PushModels"));
    }

    // ------------------------------------------------------------------------------- helpers

    /** Logs ann in through LoginController, which stores the session as after the login screen. */
    private void logInByController() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginController.getStaticInstance(app).volleyLogin("ann", "ann-secret", new ProgressDialog(app),
                new LoginController.LoginControllerCompletionHandler() {
                    @Override
                    public void onLoginCompleted(JSONObject loginResult) {
                    }
                });
        // The completion handler does nothing, so a stored token is the sign the login finished;
        // the further wait lets the rest of the queued work end first.
        waitFor(() -> PreferenceUtils.getPreferenceValue(app, "pref_token", null) != null);
        waitForBackgroundTasks();
    }

    private static void waitForText(MainActivityWithToggle activity, String text) throws Exception {
        try {
            // On timeout the failure is rethrown carrying every text on screen, so it shows what
            // was displayed instead.
            waitFor(() -> texts(activity.getWindow().getDecorView()).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(texts(activity.getWindow().getDecorView()).toString(), e);
        }
    }

    /** The showing update offer of VersionController, or null. */
    private static Dialog updateDialog() {
        // Dialogs are matched by the update message view, not by title, and only one still showing
        // counts, so a cancelled offer reads as none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.message_update_textView) != null) {
                return d;
            }
        }
        return null;
    }
}
