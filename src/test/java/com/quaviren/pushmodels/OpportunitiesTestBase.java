package com.quaviren.pushmodels;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviren.pushmodels.Activities.LoginActivity;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;

import java.util.ArrayList;
import java.util.List;

import models.opportunity.OpportunityModel;
import opportunities.OpportunitiesViewFragment;
import opportunities.OpportunityDetailsFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Screens of the opportunities area, reached as a user does: login, drawer header, list, details. */
public abstract class OpportunitiesTestBase extends ServerTestBase {

    protected MainActivityWithToggle main;

    /** Logs in through the login screen and opens the main screen it starts. */
    protected void loginAsAnn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_edittext)).setText("ann");
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText("ann-secret");
        login.findViewById(R.id.login_button).performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivityWithToggle.class, started[0]).setup().get();
    }

    protected Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps Opportunities in the drawer header and waits for the list from the stand-in. */
    protected OpportunitiesViewFragment openOpportunities() throws Exception {
        main.findViewById(R.id.customFooter_opportunitiesButton).performClick();
        waitFor(() -> shown() instanceof OpportunitiesViewFragment && listLoaded());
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

    /** The latest message dialog that is showing (not a progress dialog), or null. */
    protected static AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
    }

    protected static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
