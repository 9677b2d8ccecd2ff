package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaviren.pushmodels.Activities.LoginActivity;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.controllers.EventsController;
import com.quaviren.pushmodels.controllers.FeedbackController;
import com.quaviren.pushmodels.views.feedback.FeedbackFragment;
import com.quaviren.pushmodels.views.feedback.PastEventFragment;

import java.lang.reflect.Field;
import java.util.List;

import models.EventsModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J16: feedback from the drawer header, on the app or on a past event. */
public class FeedbackTest extends ServerTestBase {

    /** The shared controllers keep state between tests; start each as a fresh app would. */
    @Before
    public void freshControllers() throws Exception {
        setStatic(FeedbackController.class, "mStaticController", null);
        setStatic(EventsController.class, "mEvents", null);
    }

    @Test
    public void feedbackOnPastEventIsSentWithItsId() throws Exception {
        final MainActivityWithToggle main = loginAndOpenMain();
        View form = openFeedback(main).getView();
        ((EditText) form.findViewById(R.id.signup_edit_text)).setText("Great team");
        form.findViewById(R.id.feedback_related_yes_radio_button).performClick();
        form.findViewById(R.id.feedback_select_event).performClick();

        waitFor(() -> shown(main) instanceof PastEventFragment);
        ListView list = (ListView) shown(main).getView().findViewById(R.id.pastEvents_listView);
        int festival = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            EventsModel event = (EventsModel) list.getAdapter().getItem(i);
            assertTrue(event.isPast());
            if ("Summer Festival".equals(event.ue_name())) {
                festival = i;
            }
        }
        shadowOf(list).performItemClick(festival);

        waitFor(() -> shown(main) instanceof FeedbackFragment);
        form = shown(main).getView();
        assertEquals("Summer Festival", ((TextView) form.findViewById(R.id.feedback_select_event)).getText().toString());
        assertEquals("Great team", ((EditText) form.findViewById(R.id.signup_edit_text)).getText().toString());
        form.findViewById(R.id.send_feedback_button).performClick();

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Thank you for your feedback!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        List<JsonObject> stored = storedFeedback();
        assertEquals(1, stored.size());
        assertEquals("504", stored.get(0).get("ue_id").getAsString());
        assertEquals("Great team", stored.get(0).get("message").getAsString());
        assertEquals("", ((EditText) form.findViewById(R.id.signup_edit_text)).getText().toString());
    }

    @Test
    public void incompleteFormIsCaughtThenFeedbackWithoutEventIsSent() throws Exception {
        final MainActivityWithToggle main = loginAndOpenMain();
        View form = openFeedback(main).getView();
        EditText message = (EditText) form.findViewById(R.id.signup_edit_text);
        View send = form.findViewById(R.id.send_feedback_button);

        send.performClick();
        assertNotNull(message.getError());

        message.setText("Nice app");
        send.performClick();
        assertEquals("Please chose if the feedback it's related to an event!", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.feedback_related_yes_radio_button).performClick();
        send.performClick();
        assertEquals("Please select the event related to your feedback!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowAlertDialog.reset();
        assertTrue(storedFeedback().isEmpty());

        form.findViewById(R.id.feedback_related_no_radio_button).performClick();
        send.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Thank you for your feedback!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, storedFeedback().size());
        assertEquals("", storedFeedback().get(0).get("ue_id").getAsString());
    }

    private MainActivityWithToggle loginAndOpenMain() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_edittext)).setText("ann");
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText("ann-secret");
        login.findViewById(R.id.login_button).performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        MainActivityWithToggle main = Robolectric.buildActivity(MainActivityWithToggle.class, started[0]).setup().get();
        waitFor(() -> !EventsController.getmEvents().isEmpty());
        return main;
    }

    private FeedbackFragment openFeedback(final MainActivityWithToggle main) throws Exception {
        main.findViewById(R.id.customFooter_feedBack).performClick();
        waitFor(() -> shown(main) instanceof FeedbackFragment);
        return (FeedbackFragment) shown(main);
    }

    private static Fragment shown(MainActivityWithToggle main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** What the stand-in stored from saveModelFeedback. */
    @SuppressWarnings("unchecked")
    private List<JsonObject> storedFeedback() throws Exception {
        Object store = field(server.getClass(), "store").get(server);
        return (List<JsonObject>) field(store.getClass(), "feedback").get(store);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
