/*
 * Main screen for a logged-in user: a toolbar with a drawer toggle and a fragment container that
 * shows the events list. Without a stored username the activity finishes. Otherwise each resume
 * reloads events through EventsController and, once the list is generated, swaps in a fresh events
 * fragment. From onStart to onStop it registers a static connectivity receiver that sends saved
 * offline check-ins when the network returns. Request code 1 picks the next fragment from an
 * extra, and request code 18 delivers a camera or gallery image, asked for by openImageIntent, to
 * the listener set with setOnImageReceivedListener.
 */
package com.quaviren.pushmodels;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

import com.facebook.FacebookSdk;
import com.quaviren.pushmodels.controllers.EventsController;
import com.quaviren.pushmodels.controllers.ModelTestsController;
import com.quaviren.pushmodels.views.SettingsView;
import com.quaviren.pushmodels.views.event.EventsViewFragment;
import com.quaviren.pushmodels.views.recaps.OnImageReceived;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import models.ImageModel;

import networkUtils.ConnectionChangeReceiver;

import utils.AppRater;
import utils.PreferenceUtils;

public class MainActivity extends BaseActivity {

    /**
     * When true, onResume asks for the events a second time; getEvents resets it to false.
     */
    public static boolean flag = false;
    public static String notificatioGoogleTime;
    private boolean doubleBackToExitPressedOnce;

    /**
     * Keeps the receiver from being registered twice and keeps unregisterReceiver from running on
     * one that was never registered.
     */
    private boolean isReceiverRegistered = false;

    public static final int SIGN_UP_TYPE = 1;
    public static final int PROFILE_TYPE = 2;
    public static final int SETTINGS_TYPE = 3;
    public static final int FORGOT_PASS_TYPE = 4;
    public static final int RECAPS_TYPE = 5;
    public static final int WORK_CITIES = 9;
    public static final int WORK_CITIES_COUNTRY_TYPE = 6;
    public static final int WORK_CITIES_STATE_TYPE = 7;
    public static final int WORK_CITIES_CITIES_TYPE = 8;

    /**
     * Preference key under which PushModels stores the OneSignal user id.
     */
    public static final String ONE_SIGNAL_TOKEN = "onesignaltoken";

    public static final int PROFILE_CELL_COMBO = 5000;
    public static final int PROFILE_REQUEST_CODE = 15;

    OnCityAddedListener citiesListener;
    /**
     * True between onSaveInstanceState and the next onResume.
     */
    private boolean savedInstanceStateCalled = false;

    /**
     * Receives the image chooser result; while it is null, results for request code 18 are
     * dropped.
     */
    OnImageReceived imageListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, 0, 0 /*open and close drawer description of toolbar*/);

        // Calling syncState after the listener is set makes the toolbar indicator match the
        // drawer's current open or closed state.
        drawer.setDrawerListener(toggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toggle.syncState();

        AppRater.app_launched(this);

        // With no stored username the activity closes without adding a fragment, though the
        // Facebook SDK check below still runs.
        String username = PreferenceUtils.getPreferenceValue(this, "pref_username", null);

        if(username == null){
            finish();
        } else {
            Fragment eventsFragment = new EventsViewFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, eventsFragment, "MAINSTACK").commit();

        }

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen always refreshes the events.
        getEvents();
        savedInstanceStateCalled = false;

        if(flag){
            getEvents();
        }
    }

    /**
     * Static, so it is shared by all instances; it is true from onStart until onStop.
     */
    private static boolean mIsRunning = false;


    @Override
    protected void onPause() {


        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsRunning = true;

        // The controller gets this activity as its context while it is started; onStop sets it
        // back to null.
        ModelTestsController.getStaticController(this,null).setmContext(this);

        // When the connection comes back, the check-ins / check-outs saved offline are sent.
        ConnectionChangeReceiver.setmStaticReceiver();
        // A new receiver exists on each start because onStop destroys the previous one, and its
        // listener is set before it is registered.
        ConnectionChangeReceiver.getmStaticReceiver().setmHandler(new ConnectionChangeReceiver.NetworkAvailableChangeListener() {
            @Override
            public void onActiveNetworkAvailable(boolean isActive) {
                new EventsController(MainActivity.this).checkOffline(isActive);
            }
        });
        if (!isReceiverRegistered) {
            registerReceiver(ConnectionChangeReceiver.getmStaticReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            isReceiverRegistered = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] is checked below, and an empty array, as when the request is
        // cancelled, leaves the saved events unsent.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EventsController asked for the location while sending saved events: offer them again.
        if (requestCode == EventsController.LOCATION_PERMISSION_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new EventsController(this).checkOffline(ConnectionChangeReceiver.isNetworkAccess(this));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsRunning = false;
        ModelTestsController.getStaticController(this,null).setmContext(null);
        // The static receiver is unregistered and destroyed on every stop.
        if (isReceiverRegistered) {
            unregisterReceiver(ConnectionChangeReceiver.getmStaticReceiver());
            isReceiverRegistered = false;
        }
        // Destroyed only after it is unregistered, so unregisterReceiver gets the same instance
        // that was registered.
        ConnectionChangeReceiver.destroymStaticReceiver();
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        // Marks that the state was saved; fragment changes that may land after this point use
        // commitAllowingStateLoss instead of commit.
        savedInstanceStateCalled = true;
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                int nextFragmentType = data.getIntExtra("nextFragment", 0);
                // Example: a result with nextFragment 1 replaces the container with SettingsView
                // using the zoom animations. Any other value, or a missing extra read as 0,
                // changes nothing.
                switch (nextFragmentType) {
                    case 1: {
                        getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(
                                        R.anim.zoom_enter, R.anim.zoom_exit,
                                        R.anim.zoom_enter, R.anim.zoom_exit)
                                .replace(R.id.fragment_container, new SettingsView()).commitAllowingStateLoss();
                        break;
                    }
                    case PROFILE_TYPE: {
                        data.getIntExtra("position", 0);
                        break;
                    }
                }
            }

        } else if ((requestCode == 18) && (resultCode == RESULT_OK)) {
            // A null data Intent is taken as a camera capture, since the photo was written to the
            // EXTRA_OUTPUT file that openImageIntent returned; a gallery pick carries its content
            // Uri in data.
            if (data == null) {
                if (imageListener != null) {
                    System.out.println("bbbON RRC: ");
                    imageListener.onImageReceivedFromCamera();
                }
            } else {
                System.out.println("bbbON RRG: " + data.getData());
                Uri uri = data.getData();
                ImageModel model = new ImageModel(uri);
                if (imageListener != null) {
                    imageListener.onImageReceivedFomGalery(model);
                }
            }


        }
    }

    public void getEvents() {
        flag = false;
        // The handler navigates once the list is generated; the check-in and check-out callbacks
        // do nothing here.
        new EventsController(this).getEventsList(new EventsController.EventsControllerCompletionHandler() {
            @Override
            public boolean onEventsListGenerated() {
                navigateToEvents();
                return false;
            }

            @Override
            public void onCheckInComplete() {

            }

            @Override
            public void onCheckOutComplete() {

            }
        });
    }


    public void setOnImageReceivedListener(OnImageReceived listener) {
        imageListener = listener;
    }




    public void navigateToEvents() {
        // The completion can arrive after the activity starts finishing or after its state is
        // saved, hence the isFinishing check and commitAllowingStateLoss.
        if (!isFinishing()) {

            Fragment eventsFragment = new EventsViewFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.zoom_enter, R.anim.zoom_exit,
                            R.anim.zoom_enter, R.anim.zoom_exit)
                    .replace(R.id.fragment_container, eventsFragment).commitAllowingStateLoss();

        }
    }


    public Uri openImageIntent() {


        final Uri toreturn;
        // Determine Uri of camera image to save.
        final String fname = String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Calendar.getInstance().getTimeInMillis() + "picture.jpg");
        final File sdImageMainDirectory = new File(fname);
        Uri outputFileUri = Uri.fromFile(sdImageMainDirectory);
        toreturn = outputFileUri;

        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Builds one explicit capture Intent per app that answers ACTION_IMAGE_CAPTURE, each told
        // to write to the same output Uri.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[ cameraIntents.size() ]));

        // Request code 18 is the one onActivityResult checks for images. The returned Uri lets the
        // caller find a camera photo, for which the result carries no data.
        startActivityForResult(chooserIntent, 18);
        return toreturn;
    }



    public void openCityIntent(final OnCityAddedListener listener) {

        // Only stores the listener; nothing in this class calls it.
        citiesListener = listener;

    }

    /**
     * Callback for the city names the user picked.
     */
    public interface OnCityAddedListener {
        void onCitiesSelected(ArrayList<String> mCitiesList);


    }

}
