/*
 * Drives the feedback form from the drawer of a logged-in session: the user types a message, says
 * whether it concerns an event, optionally picks one from a separate past-events list, and sends
 * it. The form keeps its text while the event picker replaces it, so both the message and the
 * chosen event name are checked after returning. Each test then reads the request bodies recorded
 * for saveModelFeedback to see what actually left the app. The validation test moves through the
 * checks in order, because each one only shows once the one before it is satisfied.
 */
package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quaviren.pushmodels.controllers.EventsController;
import com.quaviren.pushmodels.views.feedback.FeedbackFragment;
import com.quaviren.pushmodels.views.feedback.PastEventFragment;

import java.util.List;

import models.EventsModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Feedback from the drawer header, on the app or on a past event. */
public class FeedbackTest extends ServerTestBase {

    @Test
    public void feedbackOnPastEventIsSentWithItsId() throws Exception {
        // The message mixes Latin and Cyrillic text, and the JSON check below shows it reaches the
        // request body unchanged.
        View form = openFeedback().getView();
        ((EditText) form.findViewById(R.id.signup_edit_text)).setText("Great team, спасибо");
        form.findViewById(R.id.feedback_related_yes_radio_button).performClick();
        form.findViewById(R.id.feedback_select_event).performClick();

        // Tapping the event selector swaps the form for the past-events list; every row must be a
        // past event, and the loop keeps the position of the wanted one, starting from -1.
        waitFor(() -> shown() instanceof PastEventFragment);
        ListView list = (ListView) shown().getView().findViewById(R.id.pastEvents_listView);
        int festival = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            EventsModel event = (EventsModel) list.getAdapter().getItem(i);
            assertTrue(event.isPast());
            if ("Summer Festival".equals(event.ue_name())) {
                festival = i;
            }
        }
        shadowOf(list).performItemClick(festival);

        // Picking a row brings the form back, still holding the typed message and now showing the
        // event's name in the selector.
        waitFor(() -> shown() instanceof FeedbackFragment);
        form = shown().getView();
        assertEquals("Summer Festival", text(form, R.id.feedback_select_event));
        assertEquals("Great team, спасибо", text(form, R.id.signup_edit_text));
        View send = form.findViewById(R.id.send_feedback_button);
        assertEquals("Thank you for your feedback!", message(dialogAfter(send)));
        // Exactly one request went out, carrying the chosen event's id and the message; after the
        // thanks dialog the message field is emptied.
        List<String> sent = sentFeedback();
        assertEquals(1, sent.size());
        assertEquals("504", new JSONObject(sent.get(0)).getString("ue_id"));
        assertEquals("Great team, спасибо", new JSONObject(sent.get(0)).getString("message"));
        assertEquals("", text(form, R.id.signup_edit_text));
    }

    @Test
    public void incompleteFormIsCaughtThenFeedbackWithoutEventIsSent() throws Exception {
        View form = openFeedback().getView();
        EditText message = (EditText) form.findViewById(R.id.signup_edit_text);
        View send = form.findViewById(R.id.send_feedback_button);

        // An empty message only sets an error on the field.
        send.performClick();
        assertNotNull(message.getError());

        // With a message but neither yes nor no chosen, a toast asks for the choice.
        message.setText("Nice app");
        send.performClick();
        assertEquals("Please chose if the feedback it's related to an event!", ShadowToast.getTextOfLatestToast());

        // Yes without a chosen event is refused in a dialog, and up to here no request has reached
        // the server.
        form.findViewById(R.id.feedback_related_yes_radio_button).performClick();
        send.performClick();
        assertEquals("Please select the event related to your feedback!", message());
        assertTrue(sentFeedback().isEmpty());

        // Switching to no lets the send through, and that request has no ue_id key at all, not an
        // empty one.
        form.findViewById(R.id.feedback_related_no_radio_button).performClick();
        assertEquals("Thank you for your feedback!", message(dialogAfter(send)));
        assertEquals(1, sentFeedback().size());
        assertFalse(new JSONObject(sentFeedback().get(0)).has("ue_id"));
    }

    /** Logs ann in, waits for her events (the past ones are offered) and taps Feedback in the drawer header. */
    private FeedbackFragment openFeedback() throws Exception {
        logInAsAnn();
        // The feedback screen is opened only after the events controller holds events.
        waitFor(() -> !EventsController.getmEvents().isEmpty());
        return open(R.id.customFooter_feedBack, FeedbackFragment.class);
    }

    /** What the app sent to saveModelFeedback (the stand-in answers the thanks only once it stored it). */
    private List<String> sentFeedback() {
        return calls("/api/userEvent/saveModelFeedback");
    }
}
