package com.quaviren.pushmodels;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaviren.pushmodels.controllers.new_controllers.NewEventsController;
import com.quaviren.pushmodels.views.event.EventsDetailsFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adapters.newadapters.PhotoGridAdapter;
import models.newmodels.events.EventImage;
import models.newmodels.events.UserEvent;
import opportunities.modeltests.HeaderListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The event screens as a user reaches them: the events list, an event's details opened from it,
 * pictures added through a grid's add tile; the device's location; the events on the stand-in.
 */
public abstract class EventsTestBase extends ServerTestBase {

    /** A GPS fix at the venue of ann's events of today. */
    protected static void placeAtVenue() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.7817);
        fix.setLongitude(-89.6501);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
    }

    protected static void grantLocationPermission() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The events list the main screen shows, or null. */
    protected ListView eventsList() {
        Fragment list = shown();
        View header = list == null || list.getView() == null ? null : list.getView().findViewWithTag("headerListView");
        return header == null ? null : ((HeaderListView) header).getListView();
    }

    /** Switches the device's connection and sends the broadcast the system sends. */
    protected void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The event with that id as the app holds it. */
    protected UserEvent event(String id) {
        for (UserEvent e : NewEventsController.getInstance(main).getmEvents()) {
            if (id.equals(e.getId())) {
                return e;
            }
        }
        throw new AssertionError("no event " + id);
    }

    /** Taps the event's row in the events list (logging ann in first when no main screen is open). */
    protected EventsDetailsFragment openEvent(final String name) throws Exception {
        if (main == null) {
            logInAsAnn();
        }
        final View[] row = new View[1];
        waitFor(() -> (row[0] = eventRow(name)) != null);
        row[0].performClick();
        waitFor(() -> shown() instanceof EventsDetailsFragment && shown().getView() != null);
        return (EventsDetailsFragment) shown();
    }

    private View eventRow(String name) {
        ListView list = eventsList();
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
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
    protected void addFromGallery(GridView grid) throws Exception {
        openChooser(grid).findViewById(R.id.dialog_gallery_button).performClick();
        Intent pick = nextStarted(main);
        File file = writeJpeg(new File(main.getCacheDir(), "gallery-" + System.nanoTime() + ".jpg"), 64, 48);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Taps the grid's add tile and, in the chooser, the camera; the camera writes a JPEG where asked. */
    protected void addFromCamera(GridView grid) throws Exception {
        openChooser(grid).findViewById(R.id.dialog_camera_button).performClick();
        Intent camera = nextStarted(main);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(output.getPath()), 64, 48);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private static Dialog openChooser(GridView grid) {
        grantCameraAndFiles();
        ListAdapter adapter = grid.getAdapter();
        adapter.getView(adapter.getCount() - 1, null, grid).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the image at the position has an id from the stand-in. */
    protected static EventImage waitUploaded(final PhotoGridAdapter adapter, final int position) throws Exception {
        waitFor(() -> adapter.getImages().size() > position && adapter.getImages().get(position).getId() != null);
        return adapter.getImages().get(position);
    }

    /** The event as the stand-in now lists it for the logged-in model. */
    protected JsonObject serverEvent(String name) throws Exception {
        JsonObject reply = api("/api/userEvent/modelupcomingevents?begin_date=2000-01-01", null);
        for (JsonElement e : reply.getAsJsonObject("data").getAsJsonArray("userEvent")) {
            if (name.equals(e.getAsJsonObject().get("ue_name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no event " + name);
    }

    /** Ids of the event's stored images (photos and receipts) on the stand-in. */
    protected List<String> serverImageIds(String eventName) throws Exception {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : serverEvent(eventName).getAsJsonArray("images")) {
            ids.add(e.getAsJsonObject().get("mrd_id").getAsString());
        }
        return ids;
    }
}
