/*
 * Second rating step, built like the booking agent screen: a star bar for the push agency whose
 * every change is stored in the controller singleton, and a submit button that either shows a
 * dialog or moves ModelRatingActivity on to the feedback step. The stored value later decides the
 * wording of the feedback and send-feedback screens, where exactly 5.0 counts as the top rating.
 */
package com.quaviren.pushmodels.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quaviren.pushmodels.Activities.ModelRatingActivity;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.ModelRatingController;

import utils.PreferenceUtils;

public class ModelRatingPushAgency extends Fragment {

    private RatingBar ratePushAgency;
    private Button submitButton;
    private TextView activityTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_model_rating_push_agency, container, false);

        initializeViews(v);
        setListeners();

        return v;
    }

    private void initializeViews(View v) {

        ratePushAgency = v.findViewById(R.id.model_rating_push_agency_rating);
        // A stored 0 means unrated, so the bar is set only from a positive value, as when the user
        // returns to this step.
        if (ModelRatingController.getInstance().getPushAgencyRating() > 0) {
            ratePushAgency.setRating(ModelRatingController.getInstance().getPushAgencyRating());
        }
        submitButton = v.findViewById(R.id.model_rating_push_agency_submit_button);
        activityTitle = ((ModelRatingActivity) getContext()).findViewById(R.id.model_rating_model_name);

        // Resets the shared activity title, which the feedback step overwrites with its own
        // heading.
        activityTitle.setText("Hey " + PreferenceUtils.getPreferenceValue(getContext(), "modelFirstName", ""));

    }

    private void setListeners() {

        ratePushAgency.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                ModelRatingController.getInstance().setPushAgencyRating(rating);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the bar itself rather than the controller; when a rating is required, a 0
                // keeps the user on this step.
                if (ModelRatingController.getInstance().isRatingRequired() && ratePushAgency.getRating() == 0) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                    alertBuilder.setMessage("Please rate us to proceed")
                            .setPositiveButton("Ok", null);

                    alertBuilder.create().show();
                } else {
                    ((ModelRatingActivity) getContext()).goToNextStep(ModelRatingActivity.ModelSteps.GiveFeedback);
                }
            }
        });

    }

}
