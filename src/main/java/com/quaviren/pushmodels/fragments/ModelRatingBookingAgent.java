/*
 * First rating step: a star bar for the booking agent whose every change is written to the
 * controller singleton, and a submit button that either blocks with a dialog or asks
 * ModelRatingActivity to move on to the push agency step. Because the value lives in the
 * controller rather than the fragment, a rebuilt view starts from the earlier choice.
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

public class ModelRatingBookingAgent extends Fragment {

    private RatingBar bookingAgentRating;
    private Button submitButton;
    private TextView activityTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_model_rating_booking_agent, container, false);

        initializeViews(v);
        setListeners();

        return v;
    }

    private void initializeViews(View v) {

        bookingAgentRating = v.findViewById(R.id.model_rating_booking_agent_rating);
        // Only a positive stored value is applied, so an unset rating of 0 leaves the bar at its
        // layout default.
        if (ModelRatingController.getInstance().getBookingAgentRating() > 0) {
            bookingAgentRating.setRating(ModelRatingController.getInstance().getBookingAgentRating());
        }

        submitButton = v.findViewById(R.id.model_rating_booking_agent_submit_button);
        // The title belongs to the activity's layout, not this fragment's, and the cast throws
        // ClassCastException unless the host is ModelRatingActivity.
        activityTitle = ((ModelRatingActivity) getContext()).findViewById(R.id.model_rating_model_name);

        activityTitle.setText("Hey " + PreferenceUtils.getPreferenceValue(getContext(), "modelFirstName", ""));

    }

    private void setListeners() {

        bookingAgentRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                ModelRatingController.getInstance().setBookingAgentRating(rating);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When a rating is required, a bar still at 0 keeps the user here, and the
                // dialog's null listener only dismisses it; when it is not required, 0 stars still
                // proceeds.
                if (ModelRatingController.getInstance().isRatingRequired() && bookingAgentRating.getRating() == 0) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                    alertBuilder.setMessage("Please rate us to proceed")
                            .setPositiveButton("Ok", null);

                    alertBuilder.create().show();
                } else {
                    ((ModelRatingActivity) getContext()).goToNextStep(ModelRatingActivity.ModelSteps.RatePushAgency);
                }
            }
        });

    }

}
