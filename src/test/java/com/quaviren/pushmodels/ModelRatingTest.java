/*
 * Drives the model rating screen from start to finish under Robolectric. A user is logged in and
 * background tasks are drained. The rating activity is then opened for user event 504. Both
 * ratings and a testimonial are submitted in the order the screen offers them, and the test waits
 * until the platform list is filled. The feedback the server stored is read back through the API,
 * and a touch on finish must open the main screen and close this one.
 */
package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.Activities.ModelRatingActivity;
import com.quaviren.pushmodels.controllers.ModelRatingController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ModelRatingTest extends ServerTestBase {

    /** The steps after a recap; the ratings and text reach the stand-in, finish opens the main screen. */
    @Test
    public void ratingStepsSaveTheRatingShowPlatformsAndReturnToMainScreen() throws Exception {
        logInAsAnn();
        // Background tasks started by login are drained before the activity is built, so the model
        // id check below sees their result.
        waitForBackgroundTasks();
        Intent afterRecap = new Intent(RuntimeEnvironment.getApplication(), ModelRatingActivity.class)
                .putExtra("ueId", "504").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the lookups below.
        final ModelRatingActivity rating = Robolectric.buildActivity(ModelRatingActivity.class, afterRecap).setup().get();
        assertEquals("101", ModelRatingController.getInstance().getModelId());
        assertEquals("Hey Ann", title(rating));

        ((RatingBar) rating.findViewById(R.id.model_rating_booking_agent_rating)).setRating(4);
        rating.findViewById(R.id.model_rating_booking_agent_submit_button).performClick();
        // Lets the work queued by the submit click run before the next rating bar is touched.
        idle();
        ((RatingBar) rating.findViewById(R.id.model_rating_push_agency_rating)).setRating(5);
        rating.findViewById(R.id.model_rating_push_agency_submit_button).performClick();
        idle();
        assertEquals("Wooohoooo Awesome!", title(rating));
        // The testimonial question is the stand-in's custom label.
        assertEquals("Thank you! Would you mind giving us a testimonial?", text(rating, R.id.model_rating_give_feedback_question));
        ((EditText) rating.findViewById(R.id.model_rating_give_feedback_feedback_edittext)).setText("Great team");
        rating.findViewById(R.id.model_rating_give_feedback_submit_button).performClick();

        waitFor(() -> {
            RecyclerView platforms = (RecyclerView) rating.findViewById(R.id.model_rating_send_feedback_platforms_recycle);
            return platforms != null && platforms.getAdapter() != null && platforms.getAdapter().getItemCount() == 2;
        });
        assertEquals(View.VISIBLE, rating.findViewById(R.id.model_rating_equals_five).getVisibility());
        assertEquals("Great team", text(rating, R.id.model_rating_send_feedback_feedback_edittext));

        JsonObject saved = api("/api/userEvent/getModelFeedback?ue_id=504", null);
        assertEquals("Great team", saved.get("message").getAsString());
        assertEquals(4, saved.get("ratingForBookingAgent").getAsInt());
        // The agency bar was set to 5 but is stored as 10, while the booking agent's 4 is stored
        // as 4, so the test pins both scalings.
        assertEquals(10, saved.get("ratingForPushAgency").getAsInt());

        // A raw ACTION_UP is dispatched instead of performClick, so the finish view must react to
        // touch events; down time and event time share one uptime.
        long now = SystemClock.uptimeMillis();
        rating.findViewById(R.id.model_rating_send_feedback_finish)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent next = shadowOf(rating).getNextStartedActivity();
        assertEquals(MainActivityWithToggle.class.getName(), next.getComponent().getClassName());
        // The main screen starts with FLAG_ACTIVITY_CLEAR_TASK and the rating activity finishes,
        // so back cannot return to it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(rating.isFinishing());
    }

    /**
     * The heading text, read from the model name view, changes between steps: a greeting at first,
     * a cheer after both ratings.
     */
    private static String title(ModelRatingActivity rating) {
        return text(rating, R.id.model_rating_model_name);
    }
}
