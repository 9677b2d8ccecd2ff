package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.SignupController;

import java.util.List;

import models.signup.ProfileItemModel;

/**
 * Signup interests, one checkbox row each. A row is checked while its position is among the
 * controller's selected interest positions; ticking or unticking a row updates both those
 * positions and the interests list of the controller's StatsInterestsModel, which the signup sends.
 */
public class InterestsListViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<ProfileItemModel> mItems;
    private SignupController signupController;

    public InterestsListViewAdapter(Context context, List<ProfileItemModel> items) {
        mContext = context;
        mItems = items;
        signupController = SignupController.getStaticInstance(context);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ProfileItemModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckBox checkBox = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.custom_checkbox, parent, false);
        final ProfileItemModel item = mItems.get(position);

        checkBox.setText(item.getValue());
        checkBox.setChecked(signupController.getSelectedInterestsPositions().contains(position));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    signupController.addSelectedInterestPosition(position);
                    signupController.getStatsInterestsModel().addInterestToList(item);
                } else {
                    signupController.removeSelectedInterestPosition(position);
                    signupController.getStatsInterestsModel().removeInterestFromList(item);
                }
            }
        });
        return checkBox;
    }
}
