package profile;

import android.content.Context;

import models.PMModelProfile;

/**
 * Presenter of the profile screen: asks ProfileInteractorImpl for the profile, the cities of a
 * state and the save, and hands the outcome to the IProfileView.
 */
public class ProfilePresenterImpl implements OnProfileReceived, OnProfileSaved {

    private IProfileView mView;
    private ProfileInteractor mInteractor;

    public ProfilePresenterImpl(IProfileView view) {
        this.mView = view;
        this.mInteractor = ProfileInteractorImpl.staticInstance();
    }

    /**
     * Default reuses the interactor's cached profile, Reload asks the server again.
     */
    public void getProfile(Context context, ProfileInteractor.GetProfileType type) {
        mView.showProgressDialog();
        mInteractor.get(context, this, type);
    }

    /**
     * A null state clears the Nearest City choices; a state key loads its cities and the profile
     * comes back through onProfileReceivedSuccessfull.
     */
    public void getCities(Context context, String state) {
        mInteractor.getCitiesForState(context, state, this);
    }

    public void saveProfile(Context context, PMModelProfile modelProfile) {
        mInteractor.saveProfile(context, modelProfile, this);
    }

    @Override
    public void onProfileReceivedSuccessfull(PMModelProfile model) {
        mView.showProfile(model);
        mView.showContentContainer();
    }

    @Override
    public void onProfileFailed(String errorMessage) {
        mView.showContentContainer();
        mView.showError(errorMessage);
    }

    @Override
    public void onProfileSaved() {
        mView.showContentContainer();
    }

    @Override
    public void onProfilSaveFaild(String message) {
        mView.showError(message);
    }
}
