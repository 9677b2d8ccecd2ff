package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.quaviren.pushmodels.Activities.LoginActivity;

import java.util.List;

import networkUtils.ServerRequest;
import stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Opens the app's launcher under Robolectric and prints what the screen shows. With
 * -Dpushmodels.server=http://host:port/restfull.php it talks to that server (e.g. the stand-in
 * started by the README's command); without it, it starts its own stand-in like the other tests.
 * It is also the test of the start without a stored login: the launcher shows the login form.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launcherShowsLoginForm() throws Exception {
        String address = System.getProperty("pushmodels.server", "").trim();
        StubServer own = address.isEmpty() ? StubServer.start(0) : null;
        ServerRequest.mApiURL = own != null ? own.apiUrl() : address;
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ServerTestBase.waitForBackgroundTasks();

            System.out.println("App started against " + ServerRequest.mApiURL);
            print(activity);

            assertFalse(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
            List<String> shown = ServerTestBase.texts(activity.getWindow().getDecorView());
            assertTrue(shown.toString(), shown.contains("[Username]") && shown.contains("[Password]"));
            assertTrue(shown.toString(), shown.contains("Log in"));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.login_sign_up_textview).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.login_forgot_password_textview).getVisibility());
        } finally {
            if (own != null) {
                own.stop();
            }
        }
    }

    /** Prints the visible texts of the activity and of each dialog it shows. */
    private static void print(Activity activity) {
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
        for (String t : ServerTestBase.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + t);
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                System.out.println("Dialog:");
                for (String t : ServerTestBase.texts(d.getWindow().getDecorView())) {
                    System.out.println("  " + t);
                }
            }
        }
    }
}
