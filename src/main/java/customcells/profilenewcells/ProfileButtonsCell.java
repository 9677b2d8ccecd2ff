/*
 * Shows the profile Save button. A tap first fixes up the city item in the item list, stores the
 * list on ProfileViewFragment's shared model, and then asks the presenter to save that shared
 * model. The order matters: the presenter receives the model only after addCities has updated its
 * items.
 */
package customcells.profilenewcells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

import java.util.ArrayList;

import models.PMModelProfile;
import models.PMProfileItem;

import profile.ProfilePresenterImpl;
import profile.ProfileViewFragment;

public class ProfileButtonsCell extends LinearLayout {
PMModelProfile modelProfile;
ProfilePresenterImpl profilePresenterImpl;
TextView saveButton;
private ArrayList<PMProfileItem> items;

public ProfileButtonsCell(final Context context, ProfilePresenterImpl profilePresenterImpl, PMModelProfile modelProfile, ArrayList<PMProfileItem> items) {
super(context);

        this.modelProfile = modelProfile;
        this.profilePresenterImpl = profilePresenterImpl;
        this.items = items;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.a_profile_buttons_layout, this);

        saveButton = (TextView) view.findViewById(R.id.save_profile_button);
        saveButton.setOnClickListener(new OnClickListener() {
@Override
public void onClick(View v) {
        addCities();
        ProfileButtonsCell.this.profilePresenterImpl.saveProfile(context, ProfileViewFragment.mModelProfile);
        }
        });
        }

/**
 * Scans up to the first item keyed "model_cover_city". If one is found, the list keeps it in
 * place. Otherwise the last item seen whose name contains the city prompt adds its
 * getItemReference to the end. Prompt items after a cover-city item are never examined, because
 * the loop breaks there.
 */
private void addCities() {
        int indexSearch = -1;
        PMProfileItem mItem = null;
        PMProfileItem mCell = null;

        for (int i = 0; i < items.size(); i++) {
        if (items.get(i).getKey().equalsIgnoreCase("model_cover_city")) {
        mItem = items.get(i);
        indexSearch = i;
        break;
        }
        if (items.get(i).getName().contains("Please select the cities in which you have the ability to work")) {
        mCell = items.get(i);

        }
        }

        if (indexSearch > -1 && mItem != null) {
        // Keeps the same object at its own position, so the existing entry is not shifted or
        // repeated.
        items.set(indexSearch, mItem);

        } else {

        // With neither a cover-city item nor a prompt item, the list is left unchanged.
        if (mCell != null)
        items.add(mCell.getItemReference());
        }

        // The list is stored on the shared fragment model even when nothing was added.
        ProfileViewFragment.mModelProfile.setItems(items);
        }

        }
