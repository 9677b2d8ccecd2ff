/*
 * Shares foreground and background state across every activity that extends this class through
 * static flags. onStop marks the app as gone to the background unless the window still counts as
 * focused, and the next onStart clears that mark and asks VersionController for the server app
 * version again, as onCreate does for each new activity. onWindowFocusChanged and onBackPressed
 * together keep a Back press inside the app from being taken for leaving it. All screens are
 * locked to portrait.
 */
package com.quaviren.pushmodels;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.quaviren.pushmodels.controllers.VersionController;

public abstract class BaseActivity extends AppCompatActivity {


    protected static final String TAG = BaseActivity.class.getName();


    /**
     * Static, so one value is shared by every activity: the onStop of one screen and the onStart
     * of the next read the same flags.
     */
    public static boolean isMenuOpened;
    public static boolean isBackPressed;
    public static boolean didAppWentToBg;
    public static boolean isWindowFocused;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        VersionController.getStaticController(this).getServerAppVersion();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart isAppWentToBg " + didAppWentToBg);

        applicationWillEnterForeground();

        super.onStart();
    }

    private void applicationWillEnterForeground() {

        // Example: Home is pressed, so focus is lost with isBackPressed false and isWindowFocused
        // becomes false. onStop then sets the mark, and the next onStart clears it and checks the
        // version once.
        if (didAppWentToBg) {
            didAppWentToBg = false;

            VersionController.getStaticController(this).getServerAppVersion();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop ");
        applicationdidenterbackground();
    }

    public void applicationdidenterbackground() {

        if (!isWindowFocused) {
            didAppWentToBg = true;
        }

    }




    @Override
    public void onBackPressed() {

        // MainActivity never sets the flag, so Back there is treated like leaving the app.
        if (!(this instanceof MainActivity)) {

            isBackPressed = true;
        }

        Log.d(TAG, "onBackPressed " + isBackPressed +  getLocalClassName());

        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        BaseActivity.isWindowFocused = hasFocus;
        // Back was pressed on another screen and focus is now lost, so isWindowFocused is forced
        // back to true and the onStop that follows does not mark the app as backgrounded.
        if (isBackPressed && !hasFocus) {
            isBackPressed = false;
            BaseActivity.isWindowFocused = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so none falls through to the default handling; only Up/Home
        // does anything.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
