/*
 * Lists the user's events held by the shared NewEventsController in a sectioned header list,
 * filters them as the user types, and opens a detail fragment when one is picked. onCreateView
 * wires the views, shows any cached events, registers a completion handler with the controller and
 * asks it to download. When the download ends, the handler reloads the adapter through the same
 * search filter the text box uses, so a running search survives a refresh. onAttach must run first
 * to set the title handler and register this fragment for activity results, and onResume may
 * repeat the download once when the arguments ask for it.
 */
package com.quaviren.pushmodels.views.event;

import adapters.newadapters.EventsNewSectionAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.quaviren.pushmodels.Activities.IToolbarTitleHandler;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.EventsController;
import com.quaviren.pushmodels.controllers.new_controllers.NewEventsController;

import java.io.Serializable;
import java.util.ArrayList;

import models.EventsModel;
import models.newmodels.events.UserEvent;

import opportunities.modeltests.HeaderListView;

import org.json.JSONException;

public class EventsViewFragment extends Fragment implements EventsNewSectionAdapter.IEventDetailsListener, MainActivityWithToggle.IActivityListener, Serializable {
    private Button mSearchCancelButton;
    private EditText mSearchEditText;
    private HeaderListView mEventsList;
    private ProgressDialog progressDialog;

    private EventsNewSectionAdapter mAdapter;
    private NewEventsController newEventsController;
    private ArrayList<UserEvent> events;
    private IToolbarTitleHandler titleHandler;
    private EventsController.EventsControllerCompletionHandler eventsControllerHandler;
    /**
     * Read from the arguments in onCreate and cleared on the first onResume, so it causes at most
     * one extra download per fragment instance. A bundle without the key defaults to true, but
     * with no arguments at all the flag stays false.
     */
    private boolean shouldRefreshEvents;

    public static EventsViewFragment newInstance(boolean shouldRefreshEvents){
        Bundle bundle = new Bundle();
        bundle.putBoolean("shouldRefresh", shouldRefreshEvents);
        EventsViewFragment eventsView = new EventsViewFragment();
        eventsView.setArguments(bundle);

        return eventsView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            shouldRefreshEvents = getArguments().getBoolean("shouldRefresh", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events, container, false);

        //Get views here
        mSearchCancelButton = (Button) view.findViewById(R.id.eventsScreen_searchCancelButton);
        mSearchEditText = (EditText) view.findViewById(R.id.eventsScreen_searchEditText);
        // Null when the host is not a MainActivityWithToggle or after onDetach; in that case the
        // toolbar title is left as it is.
        if(titleHandler != null)
            titleHandler.onTitleChange("Events");

        mEventsList = (HeaderListView) view.findViewWithTag("headerListView");
        mEventsList.getListView().setDivider(null);
        mAdapter = new EventsNewSectionAdapter(getActivity());
        mEventsList.setAdapter(mAdapter);
        mAdapter.setmEventSelectedListener(this);
        mAdapter.notifyDataSetChanged();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Loading events");
        progressDialog.setMessage("Please wait...");

        // Returning false lets the EditText still handle the touch, so it gains focus and the
        // cursor as usual while the cancel button appears.
        mSearchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mSearchCancelButton.setVisibility(View.VISIBLE);
                return false;
            }
        });

        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length() > 0){
                    mSearchCancelButton.setVisibility(View.VISIBLE);
                } else {
                    mSearchCancelButton.setVisibility(View.GONE);
                }
                // The text can still change after the fragment is detached. The adapter update is
                // skipped then, but the button visibility above still changes.
                if(getActivity() == null){
                    return;
                }
                mAdapter.setData(searchFilter(charSequence));
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Clearing the text fires onTextChanged with an empty sequence, which hides the button and
        // restores the full list before the keyboard is closed.
        mSearchCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchEditText.setText("");
                view.setVisibility(View.GONE);

                final InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(manager == null)
                    return;
                if(getView() != null)
                    manager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        });

        newEventsController = NewEventsController.getInstance((getActivity()));
        events = newEventsController.getmEvents();

        eventsControllerHandler = new EventsController.EventsControllerCompletionHandler() {
            @Override
            public boolean onEventsListGenerated() {
                // Returns true on both paths. It refilters against the current search text, so a
                // finished download does not throw away what the user typed.
                if(getActivity() == null)
                    return true;
                events = newEventsController.getmEvents();
                mAdapter.setData(searchFilter(mSearchEditText.getText()));
                mAdapter.notifyDataSetChanged();
                return true;
            }

            @Override
            public void onCheckInComplete() {}

            @Override
            public void onCheckOutComplete() {}
        };

        // Every list shown registers itself (the controller keeps one listener) and asks the
        // server, so it shows this user's events from the current days back; cached events show
        // until the answer comes.
        newEventsController.setEventsDownloadListener(eventsControllerHandler);
        if(events != null && !events.isEmpty()) {
            mAdapter.setData(events);
            mAdapter.notifyDataSetChanged();
        }
        try {
            newEventsController.getEventsFromServer(progressDialog);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Returns a copy of the list with three separator entries inserted. The separators are placed
     * by counting items rather than by reading dates again, so they fall between groups only when
     * the input is already ordered today, then upcoming, then past. For 2 today, 3 upcoming and 4
     * past items, the separators land at 0, 3 and 7. A null list yields just the three separators
     * at 0, 1 and 2.
     */
    public static ArrayList<EventsModel> generateSeparators(ArrayList<EventsModel> list) {

        if(list == null)
            list = new ArrayList<>();
        //Init the data for events
        ArrayList<EventsModel> currentDates = new ArrayList<>();

        /*Get the number of day elements for each section*/
        EventsModel upcomingEventsSep;
        EventsModel pastEventsSep;
        EventsModel todayEventsSep;

        //Init today's separator
        todayEventsSep = new EventsModel();
        todayEventsSep.setmItemType(EventsModel.EventItemType.Separator);
        todayEventsSep.setmSeparatorPosition(0);

        int todayPastEvents = 0;
        int todayNrUpcomingEvents = 0;
        // Entries whose type is not Item are copied but not counted. An event that is today counts
        // as today even if isPast would also hold, and an event that is neither today nor upcoming
        // adds to no count.
        for(EventsModel event : list){
            if(event.getmItemType().equals(EventsModel.EventItemType.Item)) {
                //If the event is same as today's date, add it to the current list
                if (event.isToday()) {
                    todayPastEvents++;
                } else if (!event.isPast()) {
                    //Upcoming event
                    todayNrUpcomingEvents++;
                }
            }
        }

        todayEventsSep.setmSeparatorName("TODAY'S EVENTS");

        //Init upcoming separator
        upcomingEventsSep = new EventsModel();
        upcomingEventsSep.setmItemType(EventsModel.EventItemType.Separator);
        upcomingEventsSep.setmSeparatorPosition(todayEventsSep.getmSeparatorPosition() + todayPastEvents + 1);
        upcomingEventsSep.setmSeparatorName("UPCOMING EVENTS");

        //Init past separator
        pastEventsSep = new EventsModel();
        pastEventsSep.setmItemType(EventsModel.EventItemType.Separator);
        pastEventsSep.setmSeparatorPosition(upcomingEventsSep.getmSeparatorPosition() + todayNrUpcomingEvents + 1);
        pastEventsSep.setmSeparatorName("PAST EVENTS");

        for(EventsModel event : list){
            currentDates.add(event);
        }

        //Add the separators to their positions
        currentDates.add(0, todayEventsSep);
        currentDates.add(upcomingEventsSep.getmSeparatorPosition(), upcomingEventsSep);
        currentDates.add(pastEventsSep.getmSeparatorPosition(), pastEventsSep);

        return currentDates;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Only a MainActivityWithToggle host gets this fragment as its result listener and title
        // handler; with any other host both stay unset.
        if (context instanceof MainActivityWithToggle) {
            MainActivityWithToggle activity = (MainActivityWithToggle)context;
            activity.setActivityResultListener(this);
            titleHandler = activity;
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        this.titleHandler = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Matches a case-insensitive substring of the name, always against the controller's current
     * list rather than the events field. An empty sequence matches every event, which is how the
     * cancel button and refreshEventsList show the full list.
     */
    private ArrayList<UserEvent> searchFilter(CharSequence charSequence) {
        ArrayList<UserEvent> generalEvents = newEventsController.getmEvents();
        ArrayList<UserEvent> matchList = new ArrayList<>();
        for(UserEvent event : generalEvents) {
            if(event.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                matchList.add(event);
            }
        }
        return matchList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView has already requested events, so a true flag makes the first resume ask the
        // server again. Clearing the flag first keeps later resumes from repeating that.
        if(shouldRefreshEvents) {
            shouldRefreshEvents = false;
            refreshEventsList();
        }
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        final InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(manager == null)
            return;
        if(getView() != null)
            manager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Skipped until onCreateView has built the adapter and handler. The adapter is reset at once
     * to the unfiltered list the controller holds now, and the registered handler replaces it with
     * filtered data when the download finishes.
     */
    private void refreshEventsList() {
        if(mAdapter != null && eventsControllerHandler != null) {
            try {
                newEventsController.getEventsFromServer(progressDialog);
                mAdapter.setData(searchFilter(""));
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the keyboard while the activity is still in front, then dismisses and drops the
     * dialog. Any request made before the next onCreateView therefore passes a null dialog to the
     * controller.
     */
    @Override
    public void onPause(){
        hideKeyboard(getActivity());
        super.onPause();
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The context must be an Activity because of the cast. When nothing has focus there is no
     * window token to use, so the method does nothing.
     */
    public static void hideKeyboard(Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = ((Activity) context).getCurrentFocus();
        if(view == null)
            return;
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The detail fragment is added over the list rather than replacing it. The back stack entry
     * lets the back button remove it, using the pop animations given as the last two arguments.
     */
    private void showEventDetailsFragment(int eventPosition) {
        EventsDetailsFragment detailView = EventsDetailsFragment.getInstance(eventPosition);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.zoom_enter, R.anim.zoom_exit, R.anim.zoom_enter, R.anim.zoom_exit).add(R.id.fragment_container, detailView);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onEventSelected(int eventPosition) {
        showEventDetailsFragment(eventPosition);
    }

    /**
     * A position of -1 means no event was chosen, so no detail screen opens.
     */
    @Override
    public void onActivityResult(int eventPosition) {
        if(eventPosition != -1)
            showEventDetailsFragment(eventPosition);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
