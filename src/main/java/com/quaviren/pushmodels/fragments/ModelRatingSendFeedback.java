/*
 * Last step: shows either a sharing panel with a list of platforms or a plain thank-you panel,
 * plus a finish button that leaves the rating flow. Platforms are requested from the controller
 * while the view is built; their callback stores the list, picks the panel, builds the list view
 * once and rewrites the info text. The panel choice runs again on creation, on every resume and in
 * each callback, because it depends on the push agency rating and on controller state that can
 * change after the view exists.
 */
package com.quaviren.pushmodels.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.Activities.ModelRatingActivity;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.adapters.PlatformAdaptor;
import com.quaviren.pushmodels.controllers.ModelRatingController;
import com.quaviren.pushmodels.models.Platform;

import java.util.ArrayList;

import utils.WrappingGridLayoutManager;

public class ModelRatingSendFeedback extends Fragment implements View.OnClickListener {

    private Button endProcess;
    private RecyclerView platformsRecycle;
    private TextView activityTitle;
    private Button finishButton;
    private TextView infoTextview;

    private WrappingGridLayoutManager gridLayoutManager;
    /**
     * Stays null until the first platform callback, which uses that as its signal to build the
     * list view only once.
     */
    private PlatformAdaptor platformAdaptor;

    private LinearLayout ratingLessThenFive;
    private RelativeLayout ratingEqualsFive;
    private EditText feedbackEdittext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_model_rating_send_feedback, container, false);

        initializeViews(v);
        getPlatforms();
        setListeners();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        setContent();
    }

    private void initializeViews(View v) {

        infoTextview = v.findViewById(R.id.model_rating_send_feedback_info_textview);
        activityTitle = ((ModelRatingActivity) getContext()).findViewById(R.id.model_rating_model_name);
        activityTitle.setText("Thank you!");
        finishButton = v.findViewById(R.id.model_rating_send_feedback_finish);
        platformsRecycle = v.findViewById(R.id.model_rating_send_feedback_platforms_recycle);
        feedbackEdittext = v.findViewById(R.id.model_rating_send_feedback_feedback_edittext);
        feedbackEdittext.setText(ModelRatingController.getInstance().getModelFeedback());

        ratingLessThenFive = v.findViewById(R.id.model_rating_less_than_five);
        ratingEqualsFive = v.findViewById(R.id.model_rating_equals_five);

        // Both run before any platforms arrive, so they work from whatever list the controller
        // already holds; the platform callback runs them again.
        setInfoText();
        setContent();

    }

    private void setPlatformRecycle() {

        // More than one platform passes true: for example, 3 platforms give true and a single one
        // gives false.
        if (ModelRatingController.getInstance().getPlatforms().size() > 1) {
            gridLayoutManager = new WrappingGridLayoutManager(getContext(), true);
        } else {
            gridLayoutManager = new WrappingGridLayoutManager(getContext(), false);
        }

        platformAdaptor = new PlatformAdaptor(getContext(), ModelRatingController.getInstance().getPlatforms());

        platformsRecycle.setLayoutManager(gridLayoutManager);

        platformsRecycle.setNestedScrollingEnabled(false);
        platformsRecycle.setHasFixedSize(false);

        platformsRecycle.setAdapter(platformAdaptor);

    }

    private void setListeners() {

        finishButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Acting only on ACTION_UP runs the exit once per tap; other actions return false,
                // so the button still handles the press itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Clears the shared rating state before leaving, so a later rating flow starts
                    // empty.
                    ModelRatingController.getInstance().resetController();

                    Intent intent = new Intent(getActivity(), MainActivityWithToggle.class);
                    // CLEAR_TASK together with NEW_TASK starts the main activity as the only one
                    // in a fresh task; the finish call covers this activity while it is still
                    // attached.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }

                    return true;
                }
                return false;
            }
        });

    }

    private void setInfoText() {

        String infoText = "Click the button bellow to share your review. Your testimonial has been copied so you can just <b>paste your review in the platform</b>";

        // With two or more platforms the wording asks the user to choose among buttons;
        // Html.fromHtml renders the <b> part in bold.
        if (ModelRatingController.getInstance().getPlatforms().size() > 1) {
            infoText = "Click one of the buttons bellow to share your review. Your testimonial has been copied so you can just <b>paste your review in the platform of your choice</b>";
        }

        infoTextview.setText(Html.fromHtml(infoText));

    }

    private void setContent() {

        // The sharing panel needs both an exact 5.0 rating and canShareOnPlatforms, so a 5.0
        // rating without sharing still gets the other panel.
        if (ModelRatingController.getInstance().getPushAgencyRating() == 5.0F && ModelRatingController.getInstance().canShareOnPlatforms()) {
            ratingEqualsFive.setVisibility(View.VISIBLE);
            ratingLessThenFive.setVisibility(View.GONE);
        } else {

            ratingEqualsFive.setVisibility(View.GONE);
            ratingLessThenFive.setVisibility(View.VISIBLE);
        }

    }

    private void getPlatforms() {
        ModelRatingController.getInstance().getPlatforms(getContext(), new ModelRatingController.IPlatforms() {
            @Override
            public void onPlatformsReceived(boolean success, ArrayList<Platform> platformArrayList) {
                ModelRatingController.getInstance().setPlatforms(platformArrayList);
                setContent();
                // Later callbacks keep the first adapter and only refresh the panel and the text.
                if (platformAdaptor == null) {
                    setPlatformRecycle();
                }
                setInfoText();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

}
