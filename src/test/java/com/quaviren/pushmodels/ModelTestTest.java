/*
 * Exercises the model test flow under Robolectric. openTest walks from the opportunity list to the
 * loaded test screen, and answerAll fills the question rows by their fixed positions. next taps
 * Next and returns the dialog that answers it. Outcomes are checked through those dialogs and the
 * screens that follow: a pass and then apply, a retry after failing, no tries left, an unanswered
 * question caught before grading, and an event test hidden once passed.
 */
package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.quaviren.pushmodels.views.event.EventsDetailsFragment;

import opportunities.OpportunitiesViewFragment;
import opportunities.OpportunityDetailsFragment;
import opportunities.modeltests.HeaderListView;
import opportunities.modeltests.ModelTestFragment;
import opportunities.modeltests.QuestionCheckBoxCustomCell;
import opportunities.modeltests.QuestionRadioCustomCell;
import opportunities.modeltests.QuestionSelectCustomCell;
import opportunities.modeltests.QuestionTextAreaCustomCell;
import opportunities.modeltests.QuestionTextCustomCell;
import opportunities.modeltests.TestBannerCustomCell;

import org.junit.Test;

/**
 * The test an opportunity asks for before applying (Tech Conference: banner, video and one
 * question of each type; the select and the checkbox question are graded, 100% to pass, 2 tries),
 * and the test a booked event asks for (Trade Show Booth, from its details' Take test).
 */
public class ModelTestTest extends OpportunitiesTestBase {

    /** Rows: test name, banner, video, then the questions radio, select, text, checkbox, textarea. */
    private static final int RADIO = 3, SELECT = 4, TEXT = 5, CHECKBOX = 6, TEXTAREA = 7;

    /**
     * Holds the opportunity details view; reassigned after the test closes, since the details
     * shown then are a new view.
     */
    private View details;

    /** From the details of Tech Conference, Take test, until the questions are shown. */
    private void openTest() throws Exception {
        openOpportunities();
        details = openDetails("Tech Conference");
        View takeTest = details.findViewById(R.id.opportunity_details_take_test_button);
        // Tech Conference needs a test before applying, so Take test must be visible before the
        // click.
        assertEquals(View.VISIBLE, takeTest.getVisibility());
        takeTest.performClick();
        waitForQuestions();
    }

    private void waitForQuestions() throws Exception {
        // The progress bar going GONE marks the questions as loaded; the instanceof check comes
        // first, so getView is only read on the test fragment.
        waitFor(() -> shown() instanceof ModelTestFragment
                && shown().getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    private ListView questions() {
        // The question list sits inside a HeaderListView found by its tag, not by an id.
        return ((HeaderListView) shown().getView().findViewWithTag("headerListView")).getListView();
    }

    private View row(int position) {
        // Builds the row view anew on each call, with no view to reuse; answers set on such views
        // still count, as the grading results in the tests show.
        return questions().getAdapter().getView(position, null, questions());
    }

    /**
     * cpuRight picks select option 0, the right answer, and option 1 is wrong: with the checkbox
     * still right, one of two graded questions fails, giving 50%. withTextarea false leaves
     * question 5, the textarea, empty.
     */
    private void answerAll(boolean cpuRight, boolean withTextarea) {
        ((RadioGroup) row(RADIO).findViewById(R.id.answers_radio_group)).getChildAt(0).performClick();
        choose(SELECT, cpuRight ? 0 : 1);
        ((EditText) row(TEXT).findViewById(R.id.signup_edit_text)).setText("English, French");
        ViewGroup boxes = (ViewGroup) row(CHECKBOX).findViewById(R.id.answers_container);
        // The first and third boxes are the combination graded as right in the passing runs.
        boxes.getChildAt(0).performClick();
        boxes.getChildAt(2).performClick();
        if (withTextarea) {
            ((EditText) row(TEXTAREA).findViewById(R.id.signup_edit_text)).setText("I demo gadgets well.");
        }
    }

    /** Picks an option of the select question at that row in its dialog. */
    private void choose(int position, int option) {
        // The select row opens an AlertDialog of options; the option is clicked and then confirmed
        // with the positive button.
        row(position).findViewById(R.id.signup_cell_two_container).performClick();
        AlertDialog d = dialog();
        shadowOf(d).clickOnItem(option);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Taps Next and waits for the dialog that answers it. */
    private AlertDialog next() throws Exception {
        // dialogAfter taps the Next text view and hands back the dialog shown in answer.
        return dialogAfter(shown().getView().findViewById(R.id.fragment_model_tests_next_text_view));
    }

    @Test
    public void takeTestShowsEveryPartAndPassingLetsTheModelApply() throws Exception {
        openTest();
        ListAdapter rows = questions().getAdapter();
        // Eight rows: name header, banner and video at 0 to 2, then the five questions from RADIO
        // to TEXTAREA.
        assertEquals(8, rows.getCount());
        assertEquals("Tech conference screening", text(row(0), R.id.section_header_text_view));
        assertTrue(row(1) instanceof TestBannerCustomCell);
        // The video row is a WebView loading the intro video's URL.
        assertTrue(((WebView) row(2)).getUrl().endsWith("/uploaded_files/videos/tech-conference-intro.mp4"));
        assertTrue(row(RADIO) instanceof QuestionRadioCustomCell);
        assertTrue(row(SELECT) instanceof QuestionSelectCustomCell);
        assertTrue(row(TEXT) instanceof QuestionTextCustomCell);
        assertTrue(row(CHECKBOX) instanceof QuestionCheckBoxCustomCell);
        assertTrue(row(TEXTAREA) instanceof QuestionTextAreaCustomCell);
        assertEquals("What does CPU stand for?", text(row(SELECT), R.id.signup_cell_two_title_text_view));

        answerAll(true, true);
        AlertDialog result = next();
        assertEquals("You passed the test!", message(result));
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown() instanceof OpportunityDetailsFragment);
        details = shown().getView();
        // After a pass, the reloaded details hide Take test.
        assertEquals(View.GONE, details.findViewById(R.id.opportunity_details_take_test_button).getVisibility());

        details.findViewById(R.id.opportunity_details_apply_button).performClick();
        // Apply now goes through, and the opportunity moves to the APPLIED section.
        waitFor(() -> shown() instanceof OpportunitiesViewFragment && sections().contains("APPLIED: Tech Conference"));
    }

    @Test
    public void failedTestWithATryLeftCanBeTakenAgain() throws Exception {
        openTest();
        answerAll(false, true);
        AlertDialog result = next();
        // One of two graded answers wrong gives 50%; with two tries, one is left. The message is
        // matched exactly as the screen builds it.
        assertEquals("Your result was 50%.You have 1 retrie(s) left.", message(result));
        press(result, AlertDialog.BUTTON_POSITIVE);
        // Confirming keeps the test screen and its answers, so only the select needs changing
        // below.
        assertTrue(shown() instanceof ModelTestFragment);

        choose(SELECT, 0);
        assertEquals("You passed the test!", message(next()));
    }

    @Test
    public void failedTestWithNoTryLeftClosesAndApplyIsRefused() throws Exception {
        openTest();
        answerAll(false, true);
        // The first failure is dismissed, using up a try; the second leaves 0.
        next().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog result = next();
        assertEquals("Your result was 50%.You have 0 retrie(s) left.", message(result));
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown() instanceof OpportunityDetailsFragment);

        View apply = shown().getView().findViewById(R.id.opportunity_details_apply_button);
        // Once the test has failed with no tries left, apply is refused and the error comes back
        // as a dialog.
        assertEquals("Failed to save your option!", message(dialogAfter(apply)));
    }

    @Test
    public void unansweredQuestionIsCaughtBeforeSending() throws Exception {
        openTest();
        answerAll(true, false);
        AlertDialog caught = next();
        // Question 5 is the textarea, the fifth question row, which answerAll(true, false) leaves
        // empty.
        assertEquals("Please answer question 5 of test 1 to continue.", message(caught));
        caught.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Nothing was sent: answered in full, the first try passes.
        ((EditText) row(TEXTAREA).findViewById(R.id.signup_edit_text)).setText("I demo gadgets well.");
        assertEquals("You passed the test!", message(next()));
    }

    @Test
    public void eventsTakeTestIsGradedOnceAndThenHidden() throws Exception {
        // A local details hides the field, because this test starts from an event, not an
        // opportunity.
        View details = openEvent("Trade Show Booth").getView();
        View takeTest = details.findViewById(R.id.take_test_button);
        assertEquals(View.VISIBLE, takeTest.getVisibility());
        takeTest.performClick();
        waitForQuestions();
        assertEquals("Trade show product knowledge", text(row(0), R.id.section_header_text_view));

        // Rows 3-7: text, radio, checkbox, select, textarea; the radio, checkbox and select are graded.
        ((EditText) row(3).findViewById(R.id.signup_edit_text)).setText("Ann Lee");
        ((RadioGroup) row(4).findViewById(R.id.answers_radio_group)).getChildAt(1).performClick();
        ViewGroup boxes = (ViewGroup) row(5).findViewById(R.id.answers_container);
        boxes.getChildAt(0).performClick();
        boxes.getChildAt(2).performClick();
        // This combination of text, radio, checkbox and select option 1 is graded as a pass.
        choose(6, 1);
        ((EditText) row(7).findViewById(R.id.signup_edit_text)).setText("A light, fast tablet.");
        AlertDialog result = next();
        assertEquals("You passed the test!", message(result));
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The details fragment must have its view before the button is read, so both are waited
        // for.
        waitFor(() -> shown() instanceof EventsDetailsFragment && shown().getView() != null);
        assertEquals(View.GONE, shown().getView().findViewById(R.id.take_test_button).getVisibility());
        // The server's hasToTakeTests flag for the event is cleared, so the test is asked for only
        // once.
        assertFalse(serverEvent("Trade Show Booth").get("hasToTakeTests").getAsBoolean());
    }
}
