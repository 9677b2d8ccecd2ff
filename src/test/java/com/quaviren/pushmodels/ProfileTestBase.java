package com.quaviren.pushmodels;

import android.view.View;
import android.widget.ListView;

import com.quaviren.pushmodels.views.event.EventsViewFragment;

import models.PMProfileItem;
import profile.ProfileViewFragment;

/** The profile screen as a user reaches it (login, drawer header) and its rows, one for each item. */
public abstract class ProfileTestBase extends ServerTestBase {

    /** Taps Profile in the drawer header (logging ann in first) and waits for the profile and its state's cities. */
    protected void openProfile() throws Exception {
        if (main == null) {
            logInAsAnn();
        }
        open(R.id.customFooter_profileButton, ProfileViewFragment.class);
        waitFor(() -> list().getAdapter() != null && !item("model_city").isLoading());
    }

    /** Goes to the events list and back to the profile, which loads it anew. */
    protected void reopenProfile() throws Exception {
        open(R.id.customFooter_eventsButton, EventsViewFragment.class);
        openProfile();
    }

    protected ListView list() {
        return (ListView) shown().getView().findViewById(R.id.profile_list_view);
    }

    protected static PMProfileItem item(String key) {
        for (PMProfileItem i : ProfileViewFragment.mModelProfile.getItems()) {
            if (i.getKey().equals(key)) {
                return i;
            }
        }
        throw new AssertionError(key);
    }

    /** The row of the item as the list builds it. */
    protected View cell(String key) {
        return list().getAdapter().getView(ProfileViewFragment.mModelProfile.getItems().indexOf(item(key)), null, list());
    }
}
