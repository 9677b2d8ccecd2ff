package com.quaviren.pushmodels.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quaviren.pushmodels.BaseActivity;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.ModelRatingController;
import com.quaviren.pushmodels.fragments.ModelRatingBookingAgent;
import com.quaviren.pushmodels.fragments.ModelRatingGiveFeedback;
import com.quaviren.pushmodels.fragments.ModelRatingPushAgency;
import com.quaviren.pushmodels.fragments.ModelRatingSendFeedback;

import utils.PreferenceUtils;

/**
 * Rating of an event after its recap, in four steps: the booking agent, the agency, the feedback
 * (saved to the server) and the sharing platforms. Started by RecapsFragment with the event id in
 * "ueId"; the ratings themselves live in ModelRatingController. The steps share the title view
 * model_rating_model_name of this screen.
 */
public class ModelRatingActivity extends BaseActivity {

    public enum ModelSteps {
        RateBookingAgent,
        RatePushAgency,
        GiveFeedback,
        SendFeedback
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_rating);

        ModelRatingController controller = ModelRatingController.getInstance();
        if (getIntent().getStringExtra("ueId") != null) {
            controller.setUeId(getIntent().getStringExtra("ueId"));
        }
        // The rating is sent with the model's id (model_id), which login stores as pref_model_id.
        controller.setModelId(PreferenceUtils.getPreferenceValue(this, "pref_model_id", null));

        if (savedInstanceState == null) {
            goToNextStep(ModelSteps.RateBookingAgent);
        }
    }

    /**
     * Shows the given step in place of the current one.
     */
    public void goToNextStep(ModelSteps step) {
        Fragment fragment;
        switch (step) {
            case RatePushAgency:
                fragment = new ModelRatingPushAgency();
                break;
            case GiveFeedback:
                fragment = new ModelRatingGiveFeedback();
                break;
            case SendFeedback:
                fragment = new ModelRatingSendFeedback();
                break;
            default:
                fragment = new ModelRatingBookingAgent();
                break;
        }
        // The feedback step moves on from a server reply, which may come after the state was
        // saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.model_rating_fragment_container, fragment)
                .commitAllowingStateLoss();
    }
}
