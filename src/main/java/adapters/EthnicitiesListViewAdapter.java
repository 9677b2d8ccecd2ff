package adapters;

import android.content.Context;

import java.util.List;

import models.signup.ProfileItemModel;

/**
 * Signup ethnicities, one checkbox row each. A row is checked while its position is among the
 * controller's selected ethnicity positions; ticking or unticking a row updates both those
 * positions and the ethnicities list of the controller's StatsInterestsModel, which the signup sends.
 */
public class EthnicitiesListViewAdapter extends SignupCheckBoxListAdapter {

    public EthnicitiesListViewAdapter(Context context, List<ProfileItemModel> items) {
        super(context, items);
    }

    @Override
    protected boolean isSelected(int position, ProfileItemModel item) {
        return signupController.getSelectedEthnicitiesPositions().contains(position);
    }

    @Override
    protected void setSelected(int position, ProfileItemModel item, boolean selected) {
        if (selected) {
            signupController.addSelectedEthnicityPosition(position);
            signupController.getStatsInterestsModel().addEthnicityToList(item);
        } else {
            signupController.removeSelectedEthnicityPosition(position);
            signupController.getStatsInterestsModel().removeEthnicityFromList(item);
        }
    }
}
