package com.quaviren.pushmodels;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import models.opportunity.OpportunityModel;
import opportunities.OpportunitiesViewFragment;
import opportunities.OpportunityDetailsFragment;

/** Screens of the opportunities area, reached as a user does: login, drawer header, list, details. */
public abstract class OpportunitiesTestBase extends EventsTestBase {

    /** Logs ann in, taps Opportunities in the drawer header and waits for the list from the stand-in. */
    protected OpportunitiesViewFragment openOpportunities() throws Exception {
        logInAsAnn();
        open(R.id.customFooter_opportunitiesButton, OpportunitiesViewFragment.class);
        waitFor(this::listLoaded);
        return (OpportunitiesViewFragment) shown();
    }

    protected boolean listLoaded() {
        View v = shown().getView();
        return v != null && v.findViewById(R.id.events_progressBarContainer).getVisibility() == View.GONE;
    }

    /** The list as shown: "SECTION: name, name | SECTION: name". */
    protected String sections() {
        ListAdapter adapter = list().getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list());
            if (adapter.getItem(i) == null) {
                text.append(text.length() == 0 ? "" : " | ")
                        .append(((TextView) row.findViewById(R.id.header_text_view)).getText()).append(":");
            } else {
                text.append(" ").append(((TextView) row.findViewById(R.id.custom_cell_opportunity_title)).getText());
            }
        }
        return text.toString();
    }

    protected ListView list() {
        return (ListView) shown().getView().findViewById(R.id.events_listView);
    }

    /** Taps the row of the opportunity with that name and waits for its details. */
    protected View openDetails(String name) throws Exception {
        ListAdapter adapter = list().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item != null && name.equals(((OpportunityModel) item).getName())) {
                adapter.getView(i, null, list()).performClick();
                waitFor(() -> shown() instanceof OpportunityDetailsFragment);
                return shown().getView();
            }
            names.add(item == null ? "-" : ((OpportunityModel) item).getName());
        }
        throw new AssertionError(name + " not in " + names);
    }
}
