/*
 * Shows one opportunity taken by index from the shared list held by the OpportunityController
 * singleton, so the caller must have loaded that list first. onCreateView reads the index from the
 * arguments, fills the views and wires the buttons. Apply sends PENDING and decline sends DECLINED
 * through the controller's sendOpportunity. On success the back stack is popped and the list now
 * in the container is asked to reload; on failure the server's message is shown in an alert. A job
 * whose action is "takeTest" also gets a button that opens ModelTestFragment in the same
 * container.
 */
package opportunities;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import callbacks.OpportunitiesInteractions;

import com.quaviren.pushmodels.Activities.IToolbarTitleHandler;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import models.opportunity.OpportunityModel;

import opportunities.controller.OpportunityController;
import opportunities.modeltests.ModelTestFragment;

/**
 * Details of one opportunity (the one at the given position of OpportunityController's list),
 * with apply and decline. After the server took the choice, the list screen is shown again and
 * reloaded.
 */
public class OpportunityDetailsFragment extends Fragment {

    /**
     * Argument key for the index into OpportunityController's list.
     */
    private static final String ARG_POSITION = "position";

    /**
     * Set only when the index is in range; the button listeners and sendSelection read it.
     */
    private OpportunityModel mOpportunity;
    private IToolbarTitleHandler titleHandler;

    public OpportunityDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Only the index is stored, and it is looked up again each time the view is created, so the
     * list must still hold the same opportunity at that index.
     */
    public static OpportunityDetailsFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        OpportunityDetailsFragment fragment = new OpportunityDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a MainActivityWithToggle; any other context makes this cast
        // throw ClassCastException.
        titleHandler = (MainActivityWithToggle) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_opportunity_details, container, false);

        if (titleHandler != null)
            titleHandler.onTitleChange("Opportunity Details");

        TextView title = (TextView) view.findViewById(R.id.opportunity_details_title);
        TextView role = (TextView) view.findViewById(R.id.opportunity_details_role);
        TextView dates = (TextView) view.findViewById(R.id.opportunity_details_dates);
        TextView status = (TextView) view.findViewById(R.id.opportunity_details_status);
        TextView address = (TextView) view.findViewById(R.id.opportunity_details_address);
        TextView rate = (TextView) view.findViewById(R.id.opportunity_details_rate);
        TextView additionalDetails = (TextView) view.findViewById(R.id.opportunity_details_additional);
        ImageView image = (ImageView) view.findViewById(R.id.opportunity_details_image);
        Button applyButton = (Button) view.findViewById(R.id.opportunity_details_apply_button);
        Button declineButton = (Button) view.findViewById(R.id.opportunity_details_decline_button);
        Button takeTestButton = (Button) view.findViewById(R.id.opportunity_details_take_test_button);

        // With no arguments, or no saved index, the value is -1, which the range check below
        // rejects.
        int position = getArguments() != null ? getArguments().getInt(ARG_POSITION, -1) : -1;
        ArrayList<OpportunityModel> opportunities = OpportunityController.getInstance().getmOpportunities();
        // With a bad index nothing is filled, apply and decline are hidden, and mOpportunity stays
        // null, so no selection can be sent.
        if (position < 0 || position >= opportunities.size()) {
            applyButton.setVisibility(View.GONE);
            declineButton.setVisibility(View.GONE);
            return view;
        }
        mOpportunity = opportunities.get(position);

        title.setText(mOpportunity.getName());
        role.setText(mOpportunity.getTalentRole());
        dates.setText(getDates(mOpportunity));
        // Status text and additional details hold HTML markup, so they are rendered rather than
        // shown raw.
        if (mOpportunity.getStatusText() != null)
            status.setText(Html.fromHtml(mOpportunity.getStatusText()));
        address.setText(mOpportunity.getAddress());

        // The rate, then one line per adjustment; rate "100" with adjustments "+10" and "+5" gives
        // "100\n+10\n+5". With neither, the field is left empty.
        StringBuilder rateText = new StringBuilder();
        if (mOpportunity.getRate() != null)
            rateText.append(mOpportunity.getRate());
        if (mOpportunity.getRateAdjustments() != null) {
            for (String adjustment : mOpportunity.getRateAdjustments()) {
                rateText.append("\n").append(adjustment);
            }
        }
        rate.setText(rateText.toString());

        if (mOpportunity.getAdditionalDetails() != null)
            additionalDetails.setText(Html.fromHtml(mOpportunity.getAdditionalDetails()));

        // The built-in image is requested first, then a non-empty customer URL is loaded into the
        // same view in its place.
        Picasso.with(getActivity()).load(R.drawable.event_image_small).into(image);
        if (mOpportunity.getCustomerImageUrl() != null && mOpportunity.getCustomerImageUrl().length() > 0) {
            Picasso.with(getActivity()).load(mOpportunity.getCustomerImageUrl()).into(image);
        }

        // A job that asks for a test before applying offers it here; ModelTestsController marks
        // the action "testFinished" once the test is done. No req_after: only the tests to take
        // before applying are asked for.
        if (mOpportunity.getActionItem() != null && "takeTest".equals(mOpportunity.getActionItem().getType())) {
            takeTestButton.setVisibility(View.VISIBLE);
            takeTestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Added to the back stack so Back returns to these details.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, ModelTestFragment.newInstance(mOpportunity.getId(), null))
                            .addToBackStack(null)
                            .commit();
                }
            });
        }

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applying is sent as PENDING, declining as DECLINED.
                sendSelection(OpportunitiesStatusEnum.PENDING);
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSelection(OpportunitiesStatusEnum.DECLINED);
            }
        });

        return view;
    }

    /**
     * "start - end", or the start date alone when there is no other end date.
     */
    private String getDates(OpportunityModel opportunity) {
        String start = opportunity.getStartDate() != null ? opportunity.getStartDate() : "";
        String end = opportunity.getEndDate();
        // Start "Mon" and end "Tue" give "Mon - Tue". An end that is null, empty or equal to the
        // start gives the start alone. A missing start counts as "".
        if (end == null || end.isEmpty() || end.equals(start))
            return start;
        return start + " - " + end;
    }

    private void sendSelection(OpportunitiesStatusEnum selection) {
        // The reply arrives asynchronously, so both callbacks may run after this fragment has left
        // its activity.
        OpportunityController.getInstance().sendOpportunity(getActivity(), mOpportunity.getId(), selection, new OpportunitiesController.OpportunitySendListener() {
            @Override
            public void success() {
                // A null activity means the fragment is detached, and there is nothing left to
                // navigate or show.
                if (getActivity() == null)
                    return;
                // Back to the list, which fetches the opportunities again to show the new status.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // The pop runs immediately so that findFragmentById sees the list fragment now in
                // the container, not these details.
                fragmentManager.popBackStackImmediate();
                Fragment list = fragmentManager.findFragmentById(R.id.fragment_container);
                // Only a fragment that implements OpportunitiesInteractions is told to reload; any
                // other is left as it is.
                if (list instanceof OpportunitiesInteractions)
                    ((OpportunitiesInteractions) list).onNeedReloadOpp();
            }

            @Override
            public void failed(String errorMessage) {
                if (getActivity() == null)
                    return;
                // The error message from the controller is shown as it is.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Opportunities")
                        .setMessage(errorMessage)
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }
}
