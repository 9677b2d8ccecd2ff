package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.SignupController;

import java.util.ArrayList;

import models.signup.ProfileItemModel;

/**
 * Cities of one state for the signup work-city choice, one checkbox row each. A row is checked
 * while a city with its key is among the controller's selected work cities; ticking adds the city
 * there and unticking removes it, so the choice survives a change of state.
 */
public class SignupCityAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ProfileItemModel> mItems = new ArrayList<>();
    private SignupController signupController;

    public SignupCityAdapter(Context context) {
        mContext = context;
        signupController = SignupController.getStaticInstance(context);
        if (signupController.getSelectedWorkCities() == null) {
            signupController.setSelectedWorkCities(new ArrayList<ProfileItemModel>());
        }
    }

    public void setItems(ArrayList<ProfileItemModel> items) {
        mItems = items;
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBox checkBox = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.custom_checkbox, parent, false);
        final ProfileItemModel city = mItems.get(position);

        checkBox.setText(city.getValue());
        checkBox.setChecked(indexOfSelected(city) > -1);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = indexOfSelected(city);
                if (((CheckBox) v).isChecked()) {
                    if (index < 0) {
                        signupController.getSelectedWorkCities().add(city);
                    }
                } else if (index > -1) {
                    signupController.getSelectedWorkCities().remove(index);
                }
            }
        });
        return checkBox;
    }

    /**
     * Position of the selected work city with this city's key, or -1.
     */
    private int indexOfSelected(ProfileItemModel city) {
        ArrayList<ProfileItemModel> selected = signupController.getSelectedWorkCities();
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).getKey().equals(city.getKey())) {
                return i;
            }
        }
        return -1;
    }
}
