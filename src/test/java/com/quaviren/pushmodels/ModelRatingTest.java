package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quaviren.pushmodels.Activities.LoginActivity;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.Activities.ModelRatingActivity;
import com.quaviren.pushmodels.controllers.ModelRatingController;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import utils.PreferenceUtils;

public class ModelRatingTest extends ServerTestBase {

    /** J15: the steps after a recap; the ratings and text reach the stand-in, finish opens the main screen. */
    @Test
    public void ratingStepsSaveTheRatingShowPlatformsAndReturnToMainScreen() throws Exception {
        logIn();
        Intent afterRecap = new Intent(RuntimeEnvironment.getApplication(), ModelRatingActivity.class)
                .putExtra("ueId", "504").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final ModelRatingActivity rating = Robolectric.buildActivity(ModelRatingActivity.class, afterRecap).setup().get();
        assertEquals("101", ModelRatingController.getInstance().getModelId());
        assertEquals("Hey Ann", title(rating));

        ((RatingBar) rating.findViewById(R.id.model_rating_booking_agent_rating)).setRating(4);
        rating.findViewById(R.id.model_rating_booking_agent_submit_button).performClick();
        idle();
        ((RatingBar) rating.findViewById(R.id.model_rating_push_agency_rating)).setRating(5);
        rating.findViewById(R.id.model_rating_push_agency_submit_button).performClick();
        idle();
        assertEquals("Wooohoooo Awesome!", title(rating));
        ((EditText) rating.findViewById(R.id.model_rating_give_feedback_feedback_edittext)).setText("Great team");
        rating.findViewById(R.id.model_rating_give_feedback_submit_button).performClick();

        waitFor(() -> {
            RecyclerView platforms = (RecyclerView) rating.findViewById(R.id.model_rating_send_feedback_platforms_recycle);
            return platforms != null && platforms.getAdapter() != null && platforms.getAdapter().getItemCount() == 2;
        });
        assertEquals(View.VISIBLE, rating.findViewById(R.id.model_rating_equals_five).getVisibility());
        assertEquals("Great team", ((TextView) rating.findViewById(R.id.model_rating_send_feedback_feedback_edittext)).getText().toString());

        JSONObject saved = get("getModelFeedback", "&ue_id=504");
        assertEquals("Great team", saved.getString("message"));
        assertEquals(4, saved.getInt("ratingForBookingAgent"));
        assertEquals(10, saved.getInt("ratingForPushAgency"));

        long now = SystemClock.uptimeMillis();
        rating.findViewById(R.id.model_rating_send_feedback_finish)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent next = shadowOf(rating).getNextStartedActivity();
        assertEquals(MainActivityWithToggle.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(rating.isFinishing());
    }

    // ---------------------------------------------------------------------------- helpers

    /** Logs in as ann through the login screen (stores token, model id and first name). */
    private void logIn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_edittext)).setText("ann");
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText("ann-secret");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
    }

    /** Asks the stand-in directly (GET with the stored token). */
    private JSONObject get(String call, String params) throws Exception {
        String token = PreferenceUtils.getPreferenceValue(RuntimeEnvironment.getApplication(), "pref_token", "");
        InputStream in = new URL(server.apiUrl() + "/api/userEvent/" + call + "?token=" + token + params).openStream();
        try {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            in.close();
        }
    }

    private static String title(ModelRatingActivity rating) {
        return ((TextView) rating.findViewById(R.id.model_rating_model_name)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
