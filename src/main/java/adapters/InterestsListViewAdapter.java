package adapters;

import android.content.Context;

import java.util.List;

import models.signup.ProfileItemModel;

/**
 * Signup interests, one checkbox row each. A row is checked while its position is among the
 * controller's selected interest positions; ticking or unticking a row updates both those
 * positions and the interests list of the controller's StatsInterestsModel, which the signup sends.
 */
public class InterestsListViewAdapter extends SignupCheckBoxListAdapter {

    public InterestsListViewAdapter(Context context, List<ProfileItemModel> items) {
        super(context, items);
    }

    @Override
    protected boolean isSelected(int position, ProfileItemModel item) {
        return signupController.getSelectedInterestsPositions().contains(position);
    }

    @Override
    protected void setSelected(int position, ProfileItemModel item, boolean selected) {
        if (selected) {
            signupController.addSelectedInterestPosition(position);
            signupController.getStatsInterestsModel().addInterestToList(item);
        } else {
            signupController.removeSelectedInterestPosition(position);
            signupController.getStatsInterestsModel().removeInterestFromList(item);
        }
    }
}
