package adapters;

import android.content.Context;

import java.util.ArrayList;

import models.signup.ProfileItemModel;

/**
 * Cities of one state for the signup work-city choice, one checkbox row each. A row is checked
 * while a city with its key is among the controller's selected work cities; ticking adds the city
 * there and unticking removes it, so the choice survives a change of state.
 */
public class SignupCityAdapter extends SignupCheckBoxListAdapter {

    public SignupCityAdapter(Context context) {
        super(context, new ArrayList<ProfileItemModel>());
        if (signupController.getSelectedWorkCities() == null) {
            signupController.setSelectedWorkCities(new ArrayList<ProfileItemModel>());
        }
    }

    public void setItems(ArrayList<ProfileItemModel> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    protected boolean isSelected(int position, ProfileItemModel city) {
        return indexOfSelected(city) > -1;
    }

    @Override
    protected void setSelected(int position, ProfileItemModel city, boolean selected) {
        int index = indexOfSelected(city);
        if (selected) {
            if (index < 0) {
                signupController.getSelectedWorkCities().add(city);
            }
        } else if (index > -1) {
            signupController.getSelectedWorkCities().remove(index);
        }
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
