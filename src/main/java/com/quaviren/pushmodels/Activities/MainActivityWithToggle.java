package com.quaviren.pushmodels.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;

import adapters.newadapters.RecapsQuestionsAdapter;

import com.quaviren.pushmodels.MainActivity;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.ModelRatingController;
import com.quaviren.pushmodels.controllers.new_controllers.ImagePickController;
import com.quaviren.pushmodels.fragments.BackHandlerFragment;
import com.quaviren.pushmodels.views.CustomHeaderView;
import com.quaviren.pushmodels.views.SettingsView;
import com.quaviren.pushmodels.views.event.EventsDetailsFragment;
import com.quaviren.pushmodels.views.event.EventsViewFragment;
import com.quaviren.pushmodels.views.feedback.FeedbackFragment;

import customcells.profilenewcells.ProfileCellComboNew;

import opportunities.OpportunitiesViewFragment;

import profile.ProfileAdapter;
import profile.ProfileViewFragment;

/**
 * Main screen after login. MainActivity sets up the toolbar, the drawer toggle, the fragment
 * container and the events list; this screen puts the header of CustomHeaderView in the drawer to
 * switch between events, opportunities, profile, feedback and settings, titles the toolbar for
 * the shown screen, routes Back to the selected BackHandlerFragment and hands activity and
 * permission results on to the screens that wait for them.
 */
public class MainActivityWithToggle extends MainActivity
        implements IToolbarTitleHandler, BackHandlerFragment.BackHandlerInterface {

    /**
     * Screens that want results of this activity: the events map answers with the position of the
     * tapped event, and permission answers are passed on as they come.
     */
    public interface IActivityListener {
        void onActivityResult(int eventPosition);

        void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }

    private IActivityListener activityResultListener;
    private BackHandlerFragment selectedFragment;
    private DrawerLayout drawer;
    private ViewGroup headerContainer;
    private String activeHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MainActivity finishes when no login is stored (e.g. a notification opened after a
        // logout): the login screen takes over.
        if (isFinishing()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        headerContainer = (ViewGroup) findViewById(R.id.drawer_menu_container);
        showHeader("events");

        // The server's labels of the details screen (photos, receipts) and the rating screen.
        ModelRatingController.getInstance().getCustomLabels(this, new ModelRatingController.ISaveModelRating() {
            @Override
            public void onRatingSent(boolean success, String message) {
            }
        });

        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                onScreenShown(f);
            }
        }, false);

        // A notification that asks for it ("refreshList", see OneSignalNotificationOpenedHandler)
        // opens the events list with a refresh.
        if (getIntent().getBooleanExtra("refreshList", false)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, EventsViewFragment.newInstance(true), "MAINSTACK").commit();
        }
    }

    /**
     * MainActivity fetches the events on every resume and then shows the list again. That is kept
     * for the list itself; another screen the user is on (settings, profile, a detail) stays.
     */
    @Override
    public void navigateToEvents() {
        // A screen the user just opened (a tapped event) may still wait in the queue: it counts.
        if (!isDestroyed()) {
            getSupportFragmentManager().executePendingTransactions();
        }
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (shown == null || shown instanceof EventsViewFragment) {
            super.navigateToEvents();
        }
    }

    /**
     * Rebuilds the drawer header when a main screen comes up, with that screen's button active,
     * and closes the drawer after a switch.
     */
    private void onScreenShown(Fragment fragment) {
        String active = null;
        if (fragment instanceof EventsViewFragment) {
            active = "events";
        } else if (fragment instanceof EventsDetailsFragment) {
            active = "event_details";
        } else if (fragment instanceof OpportunitiesViewFragment) {
            active = "opportunities";
        } else if (fragment instanceof ProfileViewFragment) {
            active = "profile";
        } else if (fragment instanceof FeedbackFragment) {
            active = "feedback";
        } else if (fragment instanceof SettingsView) {
            active = "settings";
        }
        if (active != null && !active.equals(activeHeader)) {
            showHeader(active);
        }
        drawer.closeDrawer(GravityCompat.START);
    }

    private void showHeader(String active) {
        headerContainer.removeAllViews();
        headerContainer.addView(new CustomHeaderView().generateHeader(this, active));
        activeHeader = active;
    }

    @Override
    public void onTitleChange(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void setSelectedFragment(BackHandlerFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // The selected fragment may keep Back for itself (e.g. to offer sending picked photos).
        if (selectedFragment != null && selectedFragment.isAdded() && selectedFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public void setActivityResultListener(IActivityListener listener) {
        activityResultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // MainActivity's own codes; results of fragment requests (e.g. SettingsView) go to them.
        super.onActivityResult(requestCode, resultCode, data);

        // Photos and receipts picked for an event or a recap (request 333).
        ImagePickController.getInstance(this).getmImageFileSelector().onActivityResult(this, requestCode, resultCode, data);

        // Choice of a recap select / percentage question (request 5).
        if (RecapsQuestionsAdapter.questionsAdapter != null) {
            RecapsQuestionsAdapter.questionsAdapter.onActivityResult(requestCode, resultCode, data);
        }

        // Profile rows: picked values (15), photos and crops (1888, 1889, 1891, 69), combo and
        // work-city lists (5000, 9); the adapter checks the codes.
        if (ProfileAdapter.profileAdapter != null) {
            ProfileAdapter.profileAdapter.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == PROFILE_CELL_COMBO && data != null && ProfileCellComboNew.profileCellComboNew != null) {
            ProfileCellComboNew.profileCellComboNew.onActivityResult(requestCode, resultCode, data);
        }

        // The events map (MapController) finishes with RESULT_OK and the position of the tapped
        // event.
        if (requestCode != PROFILE_CELL_COMBO && resultCode == RESULT_OK && data != null
                && data.hasExtra("position") && activityResultListener != null) {
            activityResultListener.onActivityResult(data.getIntExtra("position", -1));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (activityResultListener != null) {
            activityResultListener.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
