package adapters;

import android.content.Context;

import java.util.List;

import models.signup.ProfileItemModel;

/**
 * Signup looks ("looks as"), one checkbox row each. A row is checked while its position is among the
 * controller's selected look positions; ticking or unticking a row updates both those
 * positions and the looks list of the controller's StatsInterestsModel, which the signup sends.
 */
public class LooksListViewAdapter extends SignupCheckBoxListAdapter {

    public LooksListViewAdapter(Context context, List<ProfileItemModel> items) {
        super(context, items);
    }

    @Override
    protected boolean isSelected(int position, ProfileItemModel item) {
        return signupController.getSelectedLooksPositions().contains(position);
    }

    @Override
    protected void setSelected(int position, ProfileItemModel item, boolean selected) {
        if (selected) {
            signupController.addSelectedLookPosition(position);
            signupController.getStatsInterestsModel().addLookToList(item);
        } else {
            signupController.removeSelectedLookPosition(position);
            signupController.getStatsInterestsModel().removeLookFromList(item);
        }
    }
}
