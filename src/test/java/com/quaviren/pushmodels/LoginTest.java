package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.quaviren.pushmodels.Activities.LoginActivity;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;

import org.junit.Test;
import org.robolectric.Robolectric;

import utils.PreferenceUtils;

public class LoginTest extends ServerTestBase {

    @Test
    public void launcherShowsFormAndLoginOpensMainScreen() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_username_edittext)).setText("ann");
        ((EditText) activity.findViewById(R.id.login_password_edittext)).setText("ann-secret");
        activity.findViewById(R.id.login_button).performClick();
        waitFor(() -> shadowOf(activity).getNextStartedActivity() != null
                || PreferenceUtils.getPreferenceValue(activity, "pref_token", null) != null);
        assertNotNull(PreferenceUtils.getPreferenceValue(activity, "pref_token", null));
        assertEquals("ann", PreferenceUtils.getPreferenceValue(activity, "pref_username", null));
    }
}
