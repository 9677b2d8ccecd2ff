package profile;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quaviren.pushmodels.Activities.IToolbarTitleHandler;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.R;

import java.util.ArrayList;

import models.PMModelProfile;
import models.PMProfileItem;

/**
 * Profile screen: loads the model profile through ProfilePresenterImpl and shows its items in a
 * ProfileAdapter list. The rows save through the same presenter.
 */
public class ProfileViewFragment extends Fragment implements IProfileView {

    /**
     * Sent to the server as the photoType of an uploaded profile photo.
     */
    public enum PHOTO_TYPE {
        upload_photo, profile_shot, square_shot, head_shot
    }

    /**
     * The profile on screen. ProfileButtonsCell puts the edited list into it and saves it.
     */
    public static PMModelProfile mModelProfile;

    private ProfilePresenterImpl mPresenter;
    private ProfileAdapter mAdapter;
    private ArrayList<PMProfileItem> mShownItems;
    private ListView mListView;
    private ProgressBar mProgressBar;
    private IToolbarTitleHandler titleHandler;

    public ProfileViewFragment() {
        // Required empty public constructor
    }

    public static ProfileViewFragment newInstance() {
        Bundle args = new Bundle();
        ProfileViewFragment fragment = new ProfileViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        titleHandler = (MainActivityWithToggle) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_view, container, false);
        mListView = (ListView) view.findViewById(R.id.profile_list_view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.profile_progress_bar);

        if (titleHandler != null)
            titleHandler.onTitleChange("Profile");

        // A new list view needs a new adapter.
        mAdapter = null;
        mPresenter = new ProfilePresenterImpl(this);
        // Each opening asks the server: the cached profile may be another login's, or older than
        // what the server keeps (e.g. a photo approved since).
        mPresenter.getProfile(getActivity(), ProfileInteractor.GetProfileType.GetProfileType_Reload);
        return view;
    }

    @Override
    public void showProfile(PMModelProfile modelProfile) {
        if (getActivity() == null || mListView == null)
            return;
        mModelProfile = modelProfile;
        // The adapter works on the profile's own list, so rows it replaces are the ones saved.
        if (mAdapter == null || mShownItems != modelProfile.getItems()) {
            mShownItems = modelProfile.getItems();
            mAdapter = new ProfileAdapter(mShownItems, getActivity(), mPresenter, modelProfile, mPresenter);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showToast(String text) {
        if (getActivity() != null)
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(String message) {
        if (getActivity() == null)
            return;
        new AlertDialog.Builder(getActivity())
                .setTitle("Profile")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    @Override
    public void showProgressDialog() {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.VISIBLE);
        if (mListView != null)
            mListView.setVisibility(View.GONE);
    }

    @Override
    public void showContentContainer() {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.GONE);
        if (mListView != null)
            mListView.setVisibility(View.VISIBLE);
    }
}
