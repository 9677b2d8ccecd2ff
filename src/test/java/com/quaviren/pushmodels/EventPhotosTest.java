package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviren.pushmodels.Activities.LoginActivity;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.controllers.new_controllers.NewEventsController;
import com.quaviren.pushmodels.views.event.EventsDetailsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import adapters.newadapters.PhotoGridAdapter;
import models.newmodels.events.EventImage;
import networkUtils.ServerRequest;
import opportunities.modeltests.HeaderListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EventPhotosTest extends ServerTestBase {

    @Test
    public void explore() throws Exception {
        MainActivityWithToggle main = loginAs("ann", "ann-secret");
        EventsDetailsFragment details = openEvent(main, "Spring Product Launch");
        GridView photos = (GridView) details.getView().findViewById(R.id.photo_grid);
        PhotoGridAdapter adapter = (PhotoGridAdapter) photos.getAdapter();
        System.out.println("EXPLORE count " + adapter.getCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        adapter.getView(adapter.getCount() - 1, null, photos).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.dialog_gallery_button).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        System.out.println("EXPLORE pick " + pick);
        File jpeg = jpegFile(Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        final PhotoGridAdapter a = adapter;
        waitFor(() -> a.getImages().size() == 1 && a.getImages().get(0).getId() != null);
        EventImage img = a.getImages().get(0);
        System.out.println("EXPLORE img " + img.getId() + " " + img.getImageUrl() + " " + img.isUploaded()
                + " toast " + ShadowToast.getTextOfLatestToast());
        java.util.List<EventImage> server = null;
        // fetch file list via the server
        String url = ServerRequest.onApiHost(ServerRequest.IMAGE_BASE_URL);
        System.out.println("EXPLORE base " + url);
        URL u = new URL(url + "x");
        // instagram
        android.content.pm.PackageInfo ig = new android.content.pm.PackageInfo();
        ig.packageName = "com.instagram.android";
        ig.applicationInfo = new android.content.pm.ApplicationInfo();
        ig.applicationInfo.packageName = "com.instagram.android";
        shadowOf(main.getPackageManager()).installPackage(ig);
        shadowOf(main).clearNextStartedActivities();
        //Robolectric.setupContentProvider(Gallery.class, "media");
        details.getView().findViewById(R.id.share_instagram_button).performClick();
        Dialog insta = ShadowDialog.getLatestDialog();
        ListView il = (ListView) insta.findViewById(R.id.instagram_images);
        System.out.println("EXPLORE insta count " + il.getAdapter().getCount() + " showing " + insta.isShowing());
        View row0 = il.getAdapter().getView(0, null, il);
        android.widget.ImageView iv = (android.widget.ImageView) row0.findViewById(R.id.image_view_insta);
        System.out.println("EXPLORE insta drawable " + iv.getDrawable());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(il).populateItems();
        System.out.println("EXPLORE insta children " + il.getChildCount());
        View child = il.getChildAt(0);
        System.out.println("EXPLORE insta child drawable " + ((android.widget.ImageView) child.findViewById(R.id.image_view_insta)).getDrawable());
        il.performItemClick(child, 0, 0);
        Intent igI = shadowOf(main).getNextStartedActivity();
        System.out.println("EXPLORE insta intent " + igI + " " + (igI == null ? null : igI.getExtras()) + " toast " + ShadowToast.getTextOfLatestToast());
        // view + delete
        photos.getAdapter().getView(0, null, photos).performClick();
        Dialog pd = ShadowDialog.getLatestDialog();
        System.out.println("EXPLORE dialog " + pd.getClass());
        pd.findViewById(R.id.picture_delete_text).performClick();
        waitFor(() -> a.getImages().isEmpty());
        System.out.println("EXPLORE after delete " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        // share twitter
        details.getView().findViewById(R.id.share_twitter_button).performClick();
        System.out.println("EXPLORE twitter toast " + ShadowToast.getTextOfLatestToast() + " " + shadowOf(main).getNextStartedActivity());
        android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
        pi.packageName = "com.twitter.android";
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = "com.twitter.android";
        shadowOf(main.getPackageManager()).installPackage(pi);
        details.getView().findViewById(R.id.share_twitter_button).performClick();
        Intent tw = shadowOf(main).getNextStartedActivity();
        System.out.println("EXPLORE twitter " + tw + " " + (tw == null ? null : tw.getExtras()));
        details.getView().findViewById(R.id.share_facebook_button).performClick();
        Intent fb = shadowOf(main).getNextStartedActivity();
        System.out.println("EXPLORE fb " + fb + " " + (fb == null ? null : fb.getExtras()));
        System.out.println("EXPLORE fb dialog " + ShadowDialog.getLatestDialog());
        for (int k = 0; k < 60; k++) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println("EXPLORE hosts " + HOSTS);
        java.lang.reflect.Field f = com.facebook.internal.FetchedAppSettingsManager.class.getDeclaredField("loadingState");
        f.setAccessible(true);
        System.out.println("EXPLORE fbstate " + f.get(null) + " " + com.facebook.internal.FetchedAppSettingsManager.getAppSettingsWithoutQuery("0"));
        System.out.println("EXPLORE fbinit " + com.facebook.FacebookSdk.isInitialized() + " " + com.facebook.FacebookSdk.getApplicationId() + " autolog " + com.facebook.FacebookSdk.getAutoLogAppEventsEnabled());
        for (Thread t : Thread.getAllStackTraces().keySet()) System.out.println("EXPLORE thread " + t.getName());
    }

    static final java.util.List<String> HOSTS = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
    static {
        final java.net.ProxySelector def = java.net.ProxySelector.getDefault();
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            public java.util.List<java.net.Proxy> select(java.net.URI uri) {
                HOSTS.add(uri.toString());
                new Throwable("EXPLORE proxy " + uri).printStackTrace(System.out);
                return def.select(uri);
            }
            public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException e) {
            }
        });
    }

    private MainActivityWithToggle loginAs(String user, String password) throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.facebook.FacebookSdk.setIsDebugEnabled(true); com.facebook.FacebookSdk.addLoggingBehavior(com.facebook.LoggingBehavior.REQUESTS); com.facebook.FacebookSdk.addLoggingBehavior(com.facebook.LoggingBehavior.DEVELOPER_ERRORS); com.facebook.FacebookSdk.addLoggingBehavior(com.facebook.LoggingBehavior.APP_EVENTS);
        NewEventsController.getInstance(RuntimeEnvironment.getApplication()).getmEvents().clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_edittext)).setText(user);
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivityWithToggle.class, next[0]).setup().get();
    }

    private EventsDetailsFragment openEvent(final MainActivityWithToggle main, String name) throws Exception {
        final View[] row = new View[1];
        waitFor(() -> (row[0] = eventRow(main, name)) != null);
        row[0].performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof EventsDetailsFragment);
        return (EventsDetailsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View eventRow(MainActivityWithToggle main, String name) {
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (list == null || list.getView() == null) {
            return null;
        }
        ListView lv = ((HeaderListView) list.getView().findViewWithTag("headerListView")).getListView();
        ListAdapter adapter = lv.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, lv);
            TextView title = (TextView) v.findViewById(R.id.eventItem_nameTextView);
            if (title != null && name.contentEquals(title.getText())) {
                return v;
            }
        }
        return null;
    }

    public static class Gallery extends android.content.ContentProvider {
        final java.util.Map<String, File> files = new java.util.HashMap<>();
        public boolean onCreate() { return true; }
        public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, android.content.ContentValues values) {
            System.out.println("EXPLORE gallery insert " + uri + " " + values);
            return android.content.ContentUris.withAppendedId(uri, files.size() + 1);
        }
        public int delete(Uri uri, String s, String[] a) { System.out.println("EXPLORE gallery delete " + uri); return 0; }
        public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { System.out.println("EXPLORE gallery update " + uri + v); return 1; }
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            System.out.println("EXPLORE gallery open " + uri + " " + mode);
            File f = new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment() + ".jpg");
            files.put(uri.toString(), f);
            return android.os.ParcelFileDescriptor.open(f, android.os.ParcelFileDescriptor.parseMode(mode));
        }
    }

    private static File jpegFile(Bitmap.Config config) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, config);
        bitmap.eraseColor(0xFF3366CC);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }
}
