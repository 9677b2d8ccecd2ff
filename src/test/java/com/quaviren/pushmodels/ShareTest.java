/*
 * Checks the three share buttons on an event's details screen against what the app starts. Twitter
 * and Instagram first show a not-installed toast and start nothing; once a package of that name is
 * registered with Robolectric's package manager, each gets an ACTION_SEND intent aimed at that
 * package. Expected texts and links are read from the server's JSON for the event. Gallery answers
 * the media store insert that Instagram sharing makes, and the Facebook test records every host
 * the process connects to through a temporary ProxySelector, restoring the default afterwards.
 */
package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.facebook.FacebookActivity;
import com.quaviren.pushmodels.views.event.EventsDetailsFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing an event from its details screen. */
public class ShareTest extends EventsTestBase {

    /**
     * All three tests share the same event.
     */
    private static final String EVENT = "Spring Product Launch";

    @Test
    public void twitterGetsTheEventTextOnceInstalled() throws Exception {
        EventsDetailsFragment details = openEvent(EVENT);
        // Clears earlier starts, so what the tap starts is the next one taken off the list.
        shadowOf(main).clearNextStartedActivities();

        details.getView().findViewById(R.id.share_twitter_button).performClick();
        assertEquals("You should install Twitter app first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once the package is registered, the app finds the Twitter package installed.
        install("com.twitter.android");
        details.getView().findViewById(R.id.share_twitter_button).performClick();
        Intent tweet = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("text/*", tweet.getType());
        // The tweet text is the event JSON's twitterShareMessage.twitterBookedUpcomingEvents
        // value.
        assertEquals(serverEvent(EVENT).getAsJsonObject("twitterShareMessage").get("twitterBookedUpcomingEvents").getAsString(),
                tweet.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void instagramGetsAPhotoSavedToTheGallery() throws Exception {
        EventsDetailsFragment details = openEvent(EVENT);
        details.getView().findViewById(R.id.share_instagram_button).performClick();
        // With no photos, an alert is shown instead of the picker dialog.
        assertEquals("Please add some photos first!", message());

        addFromGallery(grid(details, R.id.photo_grid));
        // Waits until photo 0 is uploaded before sharing.
        waitUploaded(adapter(grid(details, R.id.photo_grid)), 0);
        shadowOf(main).clearNextStartedActivities();
        details.getView().findViewById(R.id.share_instagram_button).performClick();
        final ListView photos = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.instagram_images);
        // populateItems lays out the list's rows, so getChildCount matches the adapter; one photo
        // gives one row.
        shadowOf(photos).populateItems();
        assertEquals(1, photos.getChildCount());
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        assertEquals("You should install Instagram app first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        install("com.instagram.android");
        // Registers Gallery under the authority "media", so inserts into the media store reach it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Gallery's insert appends id 1 to the images URI, which gives this address.
        Uri stored = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream galleryFile = new ByteArrayOutputStream();
        // The bytes the app writes to that URI land in galleryFile; a non-empty buffer proves the
        // photo was written to the gallery.
        shadowOf(main.getContentResolver()).registerOutputStream(stored, galleryFile);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        assertTrue(galleryFile.size() > 0);
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, post.getAction());
        assertEquals("com.instagram.android", post.getPackage());
        assertEquals("image/*", post.getType());
        assertEquals(stored, post.getParcelableExtra(Intent.EXTRA_STREAM));
        // The post must carry the read grant flag, so the receiving app can open the content URI.
        assertTrue((post.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void facebookOpensShareDialogWithTheEventLinkAndStaysLocal() throws Exception {
        // Synchronized because select can be called from any thread that opens a connection.
        final List<String> hosts = Collections.synchronizedList(new ArrayList<String>());
        final ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Records each host, then defers to the previous selector, so connections behave
                // as before.
                hosts.add(uri.getHost());
                return system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            EventsDetailsFragment details = openEvent(EVENT);
            // Granted at install on a device; the share dialog checks it.
            shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
            shadowOf(main).clearNextStartedActivities();

            details.getView().findViewById(R.id.share_facebook_button).performClick();
            Intent dialog = shadowOf(main).getNextStartedActivity();
            assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
            Bundle args = dialog.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
            assertEquals(serverEvent(EVENT).getAsJsonObject("facebookShareMessage").get("fbProfilePage").getAsString(),
                    args.getBundle("params").getString("link"));
            for (String host : new ArrayList<>(hosts)) {
                assertEquals("127.0.0.1", host);
            }
        } finally {
            // ProxySelector's default is global to the JVM, so it is restored even when an
            // assertion fails.
            ProxySelector.setDefault(system);
        }
    }

    private void install(String packageName) {
        // A PackageInfo whose packageName and applicationInfo.packageName are both set, registered
        // with the shadow package manager.
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        shadowOf(main.getPackageManager()).installPackage(app);
    }

    /** The device's media store, as far as MediaStore.Images.Media.insertImage uses it. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            // true reports the provider as loaded.
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given URI with id 1 appended, whatever values were inserted.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row updated, so an update after the insert succeeds.
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No rows are ever returned.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/jpeg.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is stored, so deletes remove no rows.
            return 0;
        }
    }
}
