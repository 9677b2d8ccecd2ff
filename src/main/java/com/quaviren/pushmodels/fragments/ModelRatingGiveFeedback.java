/*
 * Feedback step: picks the heading and question from the push agency rating, mirrors each edit of
 * the text box into the controller, and on submit hides the keyboard, hands the feedback to
 * copyToClipboard, and saves all ratings and feedback through the controller. It then either
 * advances to the send-feedback step or shows the returned error. The controller singleton is the
 * shared state, so text typed earlier reappears when the view is rebuilt.
 */
package com.quaviren.pushmodels.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviren.pushmodels.Activities.ModelRatingActivity;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.ModelRatingController;

import utils.Utils;

public class ModelRatingGiveFeedback extends Fragment {

    private TextView questionTextview;
    private EditText feedbackEdidtext;
    private Button submitButton;
    private TextView activityTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_model_rating_give_feedback, container, false);

        initializeViews(v);
        setListeners();

        return v;
    }

    private void initializeViews(View v) {

        questionTextview = v.findViewById(R.id.model_rating_give_feedback_question);
        feedbackEdidtext = v.findViewById(R.id.model_rating_give_feedback_feedback_edittext);
        submitButton = v.findViewById(R.id.model_rating_give_feedback_submit_button);
        // The cast assumes a ModelRatingActivity host; the title sits in the activity layout
        // shared by all rating steps.
        activityTitle = ((ModelRatingActivity) getContext()).findViewById(R.id.model_rating_model_name);

        if (ModelRatingController.getInstance().getModelFeedback() != null && !ModelRatingController.getInstance().getModelFeedback().isEmpty()) {
            feedbackEdidtext.setText(ModelRatingController.getInstance().getModelFeedback());
        }

        // Must come after the lookups above, because setTitle writes into questionTextview and
        // activityTitle.
        setTitle();

    }

    private void setTitle() {

        // Exact float match: only a full 5.0 takes this branch, so a rating of 4.5 gets the "Thank
        // you!" text.
        if (ModelRatingController.getInstance().getPushAgencyRating() == 5.0F) {
            activityTitle.setText("Wooohoooo Awesome!");
            // A non-null prompt from the controller replaces the default testimonial question.
            if (ModelRatingController.getInstance().getPositiveRating() != null) {
                questionTextview.setText(ModelRatingController.getInstance().getPositiveRating());
            } else {
                questionTextview.setText("Would you mind giving a testimonial?");
            }
        } else {
            activityTitle.setText("Thank you!");
            questionTextview.setText("What suggestions (if any) do you have to better improve your overall experiences?");
        }

    }

    private void setListeners() {

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.hideKeyboard(getContext());
                // Reads the controller's copy of the feedback, which the text watcher below keeps
                // equal to the box.
                ModelRatingController.getInstance().copyToClipboard(getContext(), ModelRatingController.getInstance().getModelFeedback());

                ModelRatingController.getInstance().saveModelRatingsAndFeedback(getContext(), new ModelRatingController.ISaveModelRating() {
                    @Override
                    public void onRatingSent(boolean success, String msg) {
                        // On failure the user stays on this step with msg shown as a long toast
                        // and can submit again.
                        if (success) {
                            ((ModelRatingActivity) getContext()).goToNextStep(ModelRatingActivity.ModelSteps.SendFeedback);
                        } else {
                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        });

        feedbackEdidtext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Restored text is set in initializeViews before this watcher is added, so only
                // the user's edits reach here.
                ModelRatingController.getInstance().setModelFeedback(feedbackEdidtext.getText().toString());
            }
        });

    }

}
