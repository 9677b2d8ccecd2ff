/*
 * Lists the past events held by the FeedbackController. When a row is tapped, it records that row
 * as the selected event in the controller and pops the back stack, returning to the screen that
 * pushed this fragment.
 */
package com.quaviren.pushmodels.views.feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.EventsAdapter;
import com.quaviren.pushmodels.controllers.FeedbackController;

public class PastEventFragment extends Fragment {

    private ListView listView;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate (R.layout.fragment_feedback_past_events, null);
        listView = v.findViewById (R.id.pastEvents_listView);
        EventsAdapter adapter = new EventsAdapter (getActivity (), FeedbackController.getStaticController (getActivity ()).getPastEvents ());
        listView.setAdapter (adapter);
        listView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row position is stored as the event id; it indexes the getPastEvents list that
            // the adapter was built from.
            FeedbackController.getStaticController (getActivity ()).setSelectedEventId (position);
            getActivity ().getSupportFragmentManager ().popBackStack ();
            }
        });
        return v;
    }
}
