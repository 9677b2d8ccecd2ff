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
 * Signup ethnicities, one checkbox row each. A row is checked while its position is among the
 * controller's selected ethnicity positions; ticking or unticking a row updates both those
 * positions and the ethnicities list of the controller's StatsInterestsModel, which the signup sends.
 */
public class EthnicitiesListViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<ProfileItemModel> mItems;
    private SignupController signupController;

    public EthnicitiesListViewAdapter(Context context, List<ProfileItemModel> items) {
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
        checkBox.setChecked(signupController.getSelectedEthnicitiesPositions().contains(position));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    signupController.addSelectedEthnicityPosition(position);
                    signupController.getStatsInterestsModel().addEthnicityToList(item);
                } else {
                    signupController.removeSelectedEthnicityPosition(position);
                    signupController.getStatsInterestsModel().removeEthnicityFromList(item);
                }
            }
        });
        return checkBox;
    }
}
