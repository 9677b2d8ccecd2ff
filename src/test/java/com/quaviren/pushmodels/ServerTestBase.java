package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaviren.pushmodels.Activities.LoginActivity;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.controllers.EventsController;
import com.quaviren.pushmodels.controllers.FeedbackController;
import com.quaviren.pushmodels.controllers.SignupController;
import com.quaviren.pushmodels.controllers.W9FormData;
import com.quaviren.pushmodels.controllers.new_controllers.NewEventsController;
import com.quaviren.pushmodels.views.signup.SelectItemsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import networkUtils.ServerRequest;
import stubserver.StubServer;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import utils.PreferenceUtils;

/**
 * Starts the stand-in server on a free port for each test and points the app at it, the app as a
 * fresh process has it; and what the tests of all areas share: the login screen, the pickers,
 * dialogs, pictures and the stand-in seen over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected StubServer server;

    /** The main screen the last logIn opened. */
    protected MainActivityWithToggle main;

    @Before
    public void startServer() throws Exception {
        freshApp();
        server = StubServer.start(0);
        ServerRequest.mApiURL = server.apiUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Robolectric keeps static fields between tests: drops what the app's singletons hold, as a
     * new process starts. These singletons offer no way to drop them, so their fields are set back
     * by reflection; FileProvider caches the roots of an earlier test's files dir.
     */
    protected static void freshApp() throws Exception {
        field(FeedbackController.class, "mStaticController").set(null, null);
        field(W9FormData.class, "instance").set(null, null);
        field(SignupController.class, "signupStaticInstance").set(null, null);
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        if (EventsController.getmEvents() != null) {
            EventsController.getmEvents().clear();
        }
        NewEventsController.getInstance(RuntimeEnvironment.getApplication()).getmEvents().clear();
    }

    /** A private field of a class the app uses, made accessible. */
    protected static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    // ------------------------------------------------------------------------ login, screens

    protected MainActivityWithToggle logInAsAnn() throws Exception {
        return logIn("ann", "ann-secret");
    }

    /** Logs in on the login screen and opens the main screen it starts. */
    protected MainActivityWithToggle logIn(String user, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogIn(login, user, password);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        main = started(login, MainActivityWithToggle.class);
        return main;
    }

    protected static void typeAndLogIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_username_edittext)).setText(user);
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** The screen the main screen shows. */
    protected Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps a button of the drawer header and waits for the screen it shows. */
    protected <T extends Fragment> T open(int button, final Class<T> screen) throws Exception {
        main.findViewById(button).performClick();
        waitFor(() -> screen.isInstance(shown()));
        return screen.cast(shown());
    }

    /**
     * Taps the view, picks the entry with this label (null: the first) in the SelectItemsActivity
     * it starts, and hands the result back.
     */
    protected static void pick(Activity host, View tap, String label) {
        tap.performClick();
        SelectItemsActivity picker = started(host, SelectItemsActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.select_item_listView);
        int position = label == null ? 0 : -1;
        for (int i = 0; position < 0 && i < list.getAdapter().getCount(); i++) {
            if (label.equals(text(list.getAdapter().getView(i, null, list), R.id.select_item_textView))) {
                position = i;
            }
        }
        assertTrue(label + " offered", position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        returnTo(host, picker);
        idle();
    }

    /** Builds the activity of that type that the caller started last (taken off Robolectric's lists). */
    protected static <T extends Activity> T started(Activity caller, Class<T> type) {
        Intent started = nextStarted(caller);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the finished activity's result back to the caller that started it. */
    protected static void returnTo(Activity caller, Activity answered) {
        assertTrue(answered.isFinishing());
        shadowOf(caller).receiveResult(answered.getIntent(), shadowOf(answered).getResultCode(),
                shadowOf(answered).getResultIntent());
    }

    /** The activity the app started last, taken off both of Robolectric's lists (started, started for a result). */
    protected static Intent nextStarted(Activity activity) {
        shadowOf(activity).getNextStartedActivityForResult();
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the visible text views under root, an empty field as its hint in brackets. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) {
                out.add(t.getText().toString());
            } else if (t instanceof EditText && t.getHint() != null) {
                out.add("[" + t.getHint() + "]");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** What a user grants before taking or picking a photo. */
    protected static void grantCameraAndFiles() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // ---------------------------------------------------------------------------------- dialogs

    /** The latest message dialog that is showing (not a progress dialog), or null. */
    protected static AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
    }

    /** The showing alert with this title, or null. */
    protected static AlertDialog alert(String title) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d instanceof AlertDialog && d.isShowing() && title.equals(title((AlertDialog) d))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    protected static AlertDialog waitForDialog(final String title) throws Exception {
        waitFor(() -> alert(title) != null);
        return alert(title);
    }

    /** Taps the view and waits for the message dialog that answers it. */
    protected static AlertDialog dialogAfter(View tap) throws Exception {
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap.performClick();
        waitFor(() -> dialog() != null && dialog() != before);
        return dialog();
    }

    /** Taps a button of the dialog; its listener runs from the main looper. */
    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** The message of the latest alert, or null. */
    protected static String message() {
        return message(ShadowAlertDialog.getLatestAlertDialog());
    }

    protected static String message(AlertDialog d) {
        return d == null || shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
    }

    protected static String title(AlertDialog d) {
        return d == null || shadowOf(d).getTitle() == null ? null : shadowOf(d).getTitle().toString();
    }

    // ---------------------------------------------------------------------------------- waiting

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the AsyncTasks started so far (the version check, ServerRequest calls) have
     * finished and delivered their results: AsyncTask.execute runs them one after another, so a
     * task queued now ends after them.
     */
    static void waitForBackgroundTasks() throws Exception {
        final boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        waitFor(() -> done[0]);
    }

    /**
     * Waits until the image view (looked up anew each time) shows a picture. Picasso hands loaded
     * pictures to the main thread in batches after a short delay on its dispatcher, which here
     * runs on Robolectric's clock: the clock is moved on while waiting.
     */
    protected static void waitForPicture(final Callable<ImageView> view) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            ImageView v = view.call();
            return v != null && v.getDrawable() != null;
        });
    }

    /** Writes a plain JPEG picture of that size (what a camera or the gallery hands over). */
    protected static File writeJpeg(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    // ------------------------------------------------------------------- the stand-in over HTTP

    /** The parameters (as JSON) of each call to the path the stand-in served, oldest first. */
    protected List<String> calls(String path) {
        List<String> out = new ArrayList<>();
        for (String call : server.calls()) {
            if (call.startsWith(path + " ")) {
                out.add(call.substring(path.length() + 1));
            }
        }
        return out;
    }

    /** What another device of the logged-in model sends: GET when json is null, else a JSON POST. */
    protected JsonObject api(String pathAndQuery, String json) throws Exception {
        String token = PreferenceUtils.getPreferenceValue(RuntimeEnvironment.getApplication(), "pref_token", "");
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + pathAndQuery
                + (pathAndQuery.contains("?") ? "&" : "?") + "token=" + token).openConnection();
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new JsonParser().parse(IOUtils.toString(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The body at the address, or null when the server has nothing there. */
    protected static byte[] get(String address) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        return c.getResponseCode() != 200 ? null : IOUtils.toByteArray(c.getInputStream());
    }
}
