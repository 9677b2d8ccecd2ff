package com.quaviren.pushmodels;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaviren.pushmodels.Activities.LoginActivity;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.controllers.new_controllers.NewEventsController;
import com.quaviren.pushmodels.views.event.EventsDetailsFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import adapters.newadapters.PhotoGridAdapter;
import models.newmodels.events.EventImage;
import opportunities.modeltests.HeaderListView;
import utils.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the event photo and share tests share: logging in through the login screen, opening an
 * event from the events list, adding a picture through the grid's add tile, and looking at the
 * stand-in's data over HTTP.
 */
public abstract class EventDetailsTestBase extends ServerTestBase {

    /** Logs in on the login screen and opens the main screen it starts (a fresh app: no cached events). */
    protected MainActivityWithToggle loginAs(String user, String password) throws Exception {
        NewEventsController.getInstance(RuntimeEnvironment.getApplication()).getmEvents().clear();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_edittext)).setText(user);
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivityWithToggle.class, next[0]).setup().get();
    }

    /** Taps the event's row in the events list and returns the details screen it opens. */
    protected EventsDetailsFragment openEvent(final MainActivityWithToggle main, final String name) throws Exception {
        final View[] row = new View[1];
        waitFor(() -> (row[0] = eventRow(main, name)) != null);
        row[0].performClick();
        waitFor(() -> shown(main) instanceof EventsDetailsFragment && shown(main).getView() != null);
        return (EventsDetailsFragment) shown(main);
    }

    private static Fragment shown(MainActivityWithToggle main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View eventRow(MainActivityWithToggle main, String name) {
        Fragment list = shown(main);
        if (list == null || list.getView() == null || list.getView().findViewWithTag("headerListView") == null) {
            return null;
        }
        ListView listView = ((HeaderListView) list.getView().findViewWithTag("headerListView")).getListView();
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, listView);
            TextView title = (TextView) v.findViewById(R.id.eventItem_nameTextView);
            if (title != null && name.contentEquals(title.getText())) {
                return v;
            }
        }
        return null;
    }

    protected static GridView grid(EventsDetailsFragment details, int id) {
        return (GridView) details.getView().findViewById(id);
    }

    protected static PhotoGridAdapter adapter(GridView grid) {
        return (PhotoGridAdapter) grid.getAdapter();
    }

    /** Taps the grid's add tile and, in the chooser, the gallery; the gallery answers with a JPEG file. */
    protected void addFromGallery(MainActivityWithToggle main, GridView grid) throws Exception {
        Dialog chooser = openChooser(grid);
        chooser.findViewById(R.id.dialog_gallery_button).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        File file = new File(main.getCacheDir(), "gallery-" + System.nanoTime() + ".jpg");
        writeJpeg(file);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Taps the grid's add tile and, in the chooser, the camera; the camera writes a JPEG where asked. */
    protected void addFromCamera(MainActivityWithToggle main, GridView grid) throws Exception {
        Dialog chooser = openChooser(grid);
        chooser.findViewById(R.id.dialog_camera_button).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(output.getPath()));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private static Dialog openChooser(GridView grid) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ListAdapter adapter = grid.getAdapter();
        adapter.getView(adapter.getCount() - 1, null, grid).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the image at the position has an id from the stand-in. */
    protected static EventImage waitUploaded(final PhotoGridAdapter adapter, final int position) throws Exception {
        waitFor(() -> adapter.getImages().size() > position && adapter.getImages().get(position).getId() != null);
        return adapter.getImages().get(position);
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

    private static void writeJpeg(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    // ------------------------------------------------------------- the stand-in, seen over HTTP

    protected static String token() {
        return PreferenceUtils.getPreferenceValue(RuntimeEnvironment.getApplication(), "pref_token", "");
    }

    /** The event as the stand-in lists it now for the logged-in model. */
    protected JsonObject serverEvent(String name) throws Exception {
        JsonObject reply = new JsonParser().parse(new String(get(server.apiUrl()
                + "/api/userEvent/modelupcomingevents?begin_date=2000-01-01&token=" + token()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (JsonElement e : reply.getAsJsonObject("data").getAsJsonArray("userEvent")) {
            if (name.equals(e.getAsJsonObject().get("ue_name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no event " + name);
    }

    /** Ids of the event's stored images (photos and receipts) on the stand-in. */
    protected java.util.List<String> serverImageIds(String eventName) throws Exception {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (JsonElement e : serverEvent(eventName).getAsJsonArray("images")) {
            ids.add(e.getAsJsonObject().get("mrd_id").getAsString());
        }
        return ids;
    }

    /** What another device of the same model sends: a JSON POST with the session token. */
    protected JsonObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + path + "?token=" + token()).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        OutputStream out = c.getOutputStream();
        out.write(json.getBytes(StandardCharsets.UTF_8));
        out.close();
        return new JsonParser().parse(new String(read(c.getInputStream()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The body at the address, or null when the server has nothing there. */
    protected static byte[] get(String address) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        if (c.getResponseCode() != 200) {
            return null;
        }
        return read(c.getInputStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
