/*
 * Shows the user's opportunities in a sectioned list and opens a detail screen for the tapped
 * position. The data lives in the OpportunityController singleton. When the view is built, it
 * reuses the list this fragment cached from its last fetch, or fetches from the server and caches
 * the result. An offline start shows the controller's existing list or a no-internet message.
 * While the view exists, this fragment's handler occupies ConnectionChangeReceiver's single static
 * slot: it forwards to the handler it displaced and fetches when the network returns with no data
 * loaded.
 */
package opportunities;

import adapters.newadapters.OpportunitiesNewSectionAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callbacks.OpportunitiesInteractions;

import com.quaviren.pushmodels.Activities.IToolbarTitleHandler;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.R;

import java.util.ArrayList;

import models.opportunity.OpportunityModel;

import networkUtils.ConnectionChangeReceiver;

import opportunities.controller.OpportunityController;

public class OpportunitiesViewFragment extends Fragment   implements OpportunitiesInteractions{

    private static final String TAG = "OpportunitiesFragment";

    private ListView mListViewOpportunities;
    private OpportunitiesNewSectionAdapter mAdapterOpportunities;
    private RelativeLayout mProgressContainer;
    private TextView mOpportunitiesErrorMessage;

    private OpportunityController controller;
    private RelativeLayout listContainer;
    private FrameLayout mHeaderContainer;
    /**
     * Local cache of the last fetched list. It survives view re-creation, for example on return
     * from the back stack, which lets onCreateView skip the server.
     */
    private ArrayList<OpportunityModel> opportunityModels;
    private TextView messageNoInternet;

    private OpportunitiesInteractions listener;

    private IToolbarTitleHandler titleHandler;
    // The one connection handler slot held MainActivity's (it sends check-ins saved offline):
    // this screen still tells it, and puts it back when its view goes.
    private ConnectionChangeReceiver.NetworkAvailableChangeListener earlierNetworkHandler, networkHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivityWithToggle, or this cast throws ClassCastException; the
        // activity is kept so the fragment can set the toolbar title.
        titleHandler = (MainActivityWithToggle) context;
    }

    public OpportunitiesViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the fragment with empty arguments and keeps the given interactions listener on the
     * instance.
     */
    public static OpportunitiesViewFragment newInstance(OpportunitiesInteractions listener) {
        Bundle args = new Bundle();

        OpportunitiesViewFragment fragment = new OpportunitiesViewFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_opportunities,container,false);

        messageNoInternet = (TextView) mRootView.findViewById(R.id.opportunities_textview_no_internet_message);

        mHeaderContainer = (FrameLayout) mRootView.findViewById(R.id.settingsScreen_headerContainer);

        controller = OpportunityController.getInstance();

        //find views
        mListViewOpportunities = (ListView) mRootView.findViewById(R.id.events_listView);

        //set the list view
        listContainer = (RelativeLayout) mRootView.findViewById(R.id.events_contentContainer);
        mListViewOpportunities.setDivider(null);

        //get the progress container
        mProgressContainer = (RelativeLayout) mRootView.findViewById(R.id.events_progressBarContainer);
        mOpportunitiesErrorMessage = (TextView) mRootView.findViewById(R.id.eventsErrorMessage);

        // When offline, the loading overlay is hidden at once; otherwise it stays until a fetch
        // result or a cached list hides it.
        if (mProgressContainer.getVisibility() == View.VISIBLE) {
            if (!ConnectionChangeReceiver.isNetworkAccess(getActivity())) {
                mProgressContainer.setVisibility(View.GONE);
            }
        }

        if (titleHandler != null) {
            titleHandler.onTitleChange("Opportunities");
        }

        // A tap replaces the main container with the details for that position and pushes this
        // screen onto the back stack. commitAllowingStateLoss lets the transaction go through even
        // after the activity has saved its state.
        mAdapterOpportunities = new OpportunitiesNewSectionAdapter(getActivity(), new OpportunitiesNewSectionAdapter.IItemClickWithSection() {
            @Override
            public void onItemClicked(int position) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container,
                        OpportunityDetailsFragment.newInstance(position));
                fragmentTransaction.addToBackStack(getClass().getName());
                fragmentTransaction.commitAllowingStateLoss();
            }
        });


        mListViewOpportunities.setAdapter(mAdapterOpportunities);

        // Runs before the offline checks below, so even offline it still starts a fetch when
        // nothing is cached.
        getOppWithoutRefresh();

        // These checks cover offline cases only: with no list in the controller, the no-internet
        // message shows; with one, that list is shown instead. When online, the list comes from
        // getOppWithoutRefresh.
        if (!ConnectionChangeReceiver.isNetworkAccess(getActivity()) && (controller.getmOpportunities() == null || controller.getmOpportunities().isEmpty())) {
            listContainer.setVisibility(View.VISIBLE);
            messageNoInternet.setVisibility(View.VISIBLE);
        } else if (!ConnectionChangeReceiver.isNetworkAccess(getActivity()) && (controller.getmOpportunities() != null && !controller.getmOpportunities().isEmpty())) {
            listContainer.setVisibility(View.VISIBLE);
            messageNoInternet.setVisibility(View.GONE);
            mAdapterOpportunities.setOpportunitiesList(controller.getmOpportunities());
            mAdapterOpportunities.notifyDataSetChanged();

        }

        ConnectionChangeReceiver.setmStaticReceiver();
        earlierNetworkHandler = ConnectionChangeReceiver.getmStaticReceiver().getmHandler();
        // The earlier handler is told first, so whatever it did before still happens; a fetch
        // follows only when the network is back and the controller holds no opportunities.
        ConnectionChangeReceiver.getmStaticReceiver().setmHandler(networkHandler = new ConnectionChangeReceiver.NetworkAvailableChangeListener() {
            @Override
            public void onActiveNetworkAvailable(boolean isAvailable) {
                if (earlierNetworkHandler != null)
                    earlierNetworkHandler.onActiveNetworkAvailable(isAvailable);
                if (isAvailable) {
                    if (controller.getmOpportunities() == null || controller.getmOpportunities().size() == 0) {
                        getOpportunities();
                    }
                }
            }
        });
        return mRootView;
    }

    /**
     * A non-empty cached list is shown straight away with no request; a null or empty cache
     * triggers getOpportunities.
     */
    private void getOppWithoutRefresh() {
        if (opportunityModels != null && opportunityModels.size() != 0) {
            mAdapterOpportunities.setOpportunitiesList(opportunityModels);
            mProgressContainer.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);

            mAdapterOpportunities.notifyDataSetChanged();
        } else {
            getOpportunities();
        }
    }

    /**
     * The context comes from the activity, or else from getContext; the progress dialog shows only
     * when that context is an activity that is not finishing.
     */
    public void getOpportunities() {
        ProgressDialog progressDialog = null;
        Context actContextHolder = null;

        if (getActivity() != null){
            actContextHolder = getActivity();
        } else {
            if (getContext() != null) {
                actContextHolder = getContext();
            }
        }

        if (actContextHolder != null) {
            if (!((Activity) actContextHolder).isFinishing()) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Please wait");
                progressDialog.show();
            }
        }

        final ProgressDialog finalProgressDialog = progressDialog;
        final Context finalActContextHolder = actContextHolder;
        controller.getOpportunitiesFromServer(getActivity(), new OpportunityController.IOportunityReceived() {
            @Override
            public void onOportunitiesReceived() {
                // The dialog is dismissed only while the host activity is not finishing; the list
                // is updated either way.
                if (finalProgressDialog != null) {
                    if (finalActContextHolder != null) {
                        if (!((Activity) finalActContextHolder).isFinishing()) {
                            finalProgressDialog.dismiss();
                        }
                    }
                }

                // The controller's list is cached in the fragment so a later onCreateView can show
                // it without fetching again.
                opportunityModels = controller.getmOpportunities();

                mAdapterOpportunities.setOpportunitiesList(opportunityModels);

                mProgressContainer.setVisibility(View.GONE);
                listContainer.setVisibility(View.VISIBLE);

                mAdapterOpportunities.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides any soft keyboard open on this view's window; if the service or the view is
        // missing, nothing is done.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);

        if (inputMethodManager == null) {
            return;
        }

        if (getView() != null) {
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroyView() {
        // The earlier handler is restored only if the slot still holds this fragment's handler, so
        // a handler installed afterwards by another screen is kept.
        super.onDestroyView();
        // Set on the static slot itself: MainActivity.onStop has dropped the receiver instance
        // when the view goes with the activity.
        if (ConnectionChangeReceiver.mHandler == networkHandler)
            ConnectionChangeReceiver.mHandler = earlierNetworkHandler;
    }

    @Override
    public void onNeedReloadOpp() {
        getOpportunities();
    }
}
