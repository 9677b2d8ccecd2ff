/*
 * Builds the row of navigation buttons for the main screens and handles their clicks.
 * generateHeader must run first, because it stores the Context and binds the buttons that onClick
 * relies on. The Context must be an Activity for inflation and a FragmentActivity for navigation.
 * A click pops one back-stack entry and then replaces fragment_container with a fresh instance of
 * the chosen screen. The events-detail flag and destination event are only stored and returned
 * here.
 */
package com.quaviren.pushmodels.views;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quaviren.pushmodels.CustomButton;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.views.event.EventsViewFragment;
import com.quaviren.pushmodels.views.feedback.FeedbackFragment;

import models.EventsModel;

import opportunities.OpportunitiesViewFragment;

import profile.ProfileViewFragment;

/*
 * Custom header with buttons to switch between the main screens.
 * The button of the active screen is highlighted and does nothing when clicked.
 */
public class CustomHeaderView implements View.OnClickListener {

    private boolean mEventsDetailsOpened = false;

    public boolean ismEventsDetailsOpened() {
        return mEventsDetailsOpened;
    }

    public void setmEventsDetailsOpened(boolean mEventsDetailsOpened) {
        this.mEventsDetailsOpened = mEventsDetailsOpened;
    }

    /**
     * The active value is compared with equals on the string, so a null value throws. A value
     * matching none of the names leaves every button enabled and none highlighted.
     */
    public LinearLayout generateHeader(Context context, String active) {
        mContext = context;
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        // Inflating with a null root means the header's own layout_* attributes apply only once
        // the caller adds it to a parent.
        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.custom_header, null, false);

        mEventsButton = (CustomButton) header.findViewById(R.id.customFooter_eventsButton);
        mSettingsButton = (CustomButton) header.findViewById(R.id.customFooter_settingsButton);
        mOpportunitiesButton = (CustomButton) header.findViewById(R.id.customFooter_opportunitiesButton);
        mProfileButon = (CustomButton) header.findViewById(R.id.customFooter_profileButton);
        mFeedbackButton = (CustomButton) header.findViewById(R.id.customFooter_feedBack);

        // Every button gets a listener first and the active one has it removed below. Reversing
        // the order would let the active button navigate to its own screen again.
        mSettingsButton.setOnClickListener(this);
        mOpportunitiesButton.setOnClickListener(this);
        mProfileButon.setOnClickListener(this);
        mEventsButton.setOnClickListener(this);
        mFeedbackButton.setOnClickListener(this);

        if (active.equals("events")) {
            mEventsButton.setActiveButton();
            mEventsButton.setOnClickListener(null);
        }
        if (active.equals("profile")) {
            mProfileButon.setActiveButton();
            mProfileButon.setOnClickListener(null);
        }
        if (active.equals("opportunities")) {
            mOpportunitiesButton.setOnClickListener(null);
            mOpportunitiesButton.setActiveButton();
        }
        if (active.equals("settings")) {
            mSettingsButton.setActiveButton();
            mSettingsButton.setOnClickListener(null);
        }
        // "event_details" highlights the events button just as "events" does, so the details
        // screen counts as part of the events section.
        if (active.equals("event_details")){
            mEventsButton.setActiveButton();
            mEventsButton.setOnClickListener(null);
        }
        if (active.equals("feedback")){
            mFeedbackButton.setActiveButton();
            mFeedbackButton.setOnClickListener(null);
        }

        return header;
    }


    public EventsModel getmDestinationEvent() {
        return mDestinationEvent;
    }

    public void setmDestinationEvent(EventsModel mDestinationEvent) {
        this.mDestinationEvent = mDestinationEvent;
    }
    private EventsModel mDestinationEvent;


    @Override
    public void onClick(View v) {
        FragmentTransaction fm;
        // This is a switch on the clicked view's id. The ids match the buttons bound in
        // generateHeader, and any other id does nothing.
        switch (v.getId()) {
            // popBackStack is queued rather than run at once. Because the replace is committed
            // after it, the pop runs first and the new screen is not itself added to the back
            // stack.
            case R.id.customFooter_eventsButton: {
                ((FragmentActivity) mContext).getSupportFragmentManager().
                        popBackStack();
                fm = ((FragmentActivity) mContext).getSupportFragmentManager().
                        beginTransaction();
                fm.replace(R.id.fragment_container, new EventsViewFragment());
                fm.commit();
                break;
            }
            case R.id.customFooter_settingsButton: {
                ((FragmentActivity) mContext).getSupportFragmentManager().
                        popBackStack();
                fm = ((FragmentActivity) mContext).getSupportFragmentManager().
                        beginTransaction();
                fm.replace(R.id.fragment_container, new SettingsView());
                fm.commit();
                break;
            }
            case R.id.customFooter_opportunitiesButton: {
                ((FragmentActivity) mContext).getSupportFragmentManager().
                        popBackStack();
                fm = ((FragmentActivity) mContext).getSupportFragmentManager().
                        beginTransaction();
                fm.replace(R.id.fragment_container, new OpportunitiesViewFragment());
                fm.commit();
                break;
            }
            case R.id.customFooter_profileButton: {
                ((FragmentActivity) mContext).getSupportFragmentManager().
                        popBackStack();
                fm = ((FragmentActivity) mContext).getSupportFragmentManager().
                        beginTransaction();
                fm.replace(R.id.fragment_container, new ProfileViewFragment());
                fm.commit();
                break;
            }

            case R.id.customFooter_feedBack: {
                ((FragmentActivity) mContext).getSupportFragmentManager().
                        popBackStack();
                fm = ((FragmentActivity) mContext).getSupportFragmentManager().
                        beginTransaction();
                // Feedback is the only screen built through a factory method. The others use their
                // constructors.
                fm.replace(R.id.fragment_container, FeedbackFragment.newInstance());
                fm.commit();
                break;
            }
        }
    }

    private CustomButton mOpportunitiesButton;
    private CustomButton mEventsButton;
    private CustomButton mSettingsButton;
    private CustomButton mProfileButon;
    private CustomButton mFeedbackButton;

    private Context mContext;
}
