/*
 * Shows the user's stored profile values and the current number of days back for past events, and
 * lets the user change that number through a picker screen. Tapping the days row sends the choices
 * 1 to 30 to SelectItemsActivity. The picked value comes back in onActivityResult, is saved
 * through PushModels and is written into the text view that onCreateView filled. A separate button
 * opens the W9 form screen. The host activity must be a MainActivityWithToggle, which onAttach
 * stores as the toolbar title handler that onCreateView then calls.
 */
package com.quaviren.pushmodels.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.Activities.IToolbarTitleHandler;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.Activities.W9FormActivity;
import com.quaviren.pushmodels.PushModels;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.SelectItemsType;
import com.quaviren.pushmodels.views.signup.SelectItemsActivity;

import java.util.ArrayList;

import models.EventsModel;

import utils.PreferenceUtils;

public class SettingsView extends Fragment {

    private EventsModel mDestinationEvent;
    private boolean mIsFromDetails = false;

    private TextView mDaysTextView;
    private TextView mUsernameTextView;
    private TextView mStatusTextView;
    private TextView mRegistrationDateTextView;
    private RelativeLayout daysPastEventsContainer;
    private FrameLayout mHeaderContainer;
    private IToolbarTitleHandler titleHandler;

    /**
     * The cast needs the host to be a MainActivityWithToggle; any other host fails here with a
     * ClassCastException before onCreateView can use the title handler.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        titleHandler = (MainActivityWithToggle) context;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        if(titleHandler != null)
            titleHandler.onTitleChange("Settings");

        mUsernameTextView = (TextView) view.findViewById(R.id.settingScreen_usernameTextView);
        mStatusTextView = (TextView) view.findViewById(R.id.settingsScreen_statusTextView);
        mRegistrationDateTextView = (TextView) view.findViewById(R.id.settingsScreen_registrationDateTextView);

        // Each value falls back to an empty string when the preference was never stored, so the
        // field shows blank rather than failing.
        mUsernameTextView.setText(PreferenceUtils.getPreferenceValue(getActivity(), "pref_username", ""));
        mStatusTextView.setText(PreferenceUtils.getPreferenceValue(getActivity(), "pref_user_status", ""));
        mRegistrationDateTextView.setText(PreferenceUtils.getPreferenceValue(getActivity(), "pref_registration_date", ""));

        mDaysTextView = (TextView) view.findViewById(R.id.settingsScreen_daysTextView);
        daysPastEventsContainer = (RelativeLayout) view.findViewById(R.id.settings_dsays_past_events_container);
        // Appending an empty string turns the int into text; setText with a bare int would be read
        // as a string resource id instead.
        mDaysTextView.setText(PushModels.getDAYS_BACK(getActivity()) + "");
        daysPastEventsContainer.setOnClickListener(new DayPastClickListener());

        Button formGen = (Button) view.findViewById(R.id.form_gen);
        formGen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), W9FormActivity.class));
            }
        });

        return view;
    }

    /**
     * Passes an empty argument bundle; nothing in this class reads it back.
     */
    public static SettingsView newInstance(){
        Bundle args = new Bundle();
        SettingsView fragment = new SettingsView();
        fragment.setArguments(args);
        return fragment;
    }

    public void setDestination(boolean isFromDetails, EventsModel event){
        this.mDestinationEvent = event;
        this.mIsFromDetails = isFromDetails;
    }

    /**
     * Starts the picker with request code 100 and always puts the list under the key
     * nrDaysPastForEvent; the answer arrives in onActivityResult below.
     */
    private void openActivity(SelectItemsType type, ArrayList<Integer> items, String textForTitle) {
        Intent intent = new Intent(getActivity(), SelectItemsActivity.class);
        intent.putExtra("nrDaysPastForEvent", items);
        intent.putExtra("type", type);
        intent.putExtra("titleName", textForTitle);
        intent.putExtra("typ", 3);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 3 with data is acted on, whatever the request code. A missing value
        // extra reads as 0 and is saved and shown as 0.
        if (resultCode == 3 && data != null) {
            int nr = data.getIntExtra("value", 0);
            PushModels.setDAYS_BACK(getActivity(), nr);
            mDaysTextView.setText(String.valueOf(nr));
        }
    }

    /**
     * Builds the choices fresh on each tap: i runs from 1 while it is below 31, so the picker
     * offers 1 through 30 days.
     */
    private class DayPastClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ArrayList<Integer> nrDaysPastForEvent = new ArrayList<>();
            for (int i = 1; i < 31; i++) {
                nrDaysPastForEvent.add(i);
            }
            openActivity(SelectItemsType.DayPastForEvent, nrDaysPastForEvent, "Number of days for past events");
        }
    }
}
