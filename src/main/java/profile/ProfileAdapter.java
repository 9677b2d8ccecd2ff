/*
 * Supplies a list of profile fields, building a new cell for each PMProfileItem according to its
 * type. Select, gender, country, state and work-city cells are wired to pickers started with
 * startActivityForResult. The host activity must pass results back through onActivityResult, which
 * writes the chosen values into the shared item list and calls notifyDataSetChanged, so rows are
 * rebuilt because getView never reuses the recycled view. The gender selector row records the
 * chosen gender in mGender, and later getView calls blank rows tagged with the other gender.
 * Country and state changes ask the presenter to reload cities.
 */
package profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import callbacks.SelectCallback;

import com.quaviren.pushmodels.MainActivity;
import com.quaviren.pushmodels.Activities.SelectWorkCities;
import com.quaviren.pushmodels.views.signup.SelectItemsActivity;
import com.yalantis.ucrop.UCrop;

import customcells.profilenewcells.ProfileButtonsCell;
import customcells.profilenewcells.ProfileCellCityToWorkNew;
import customcells.profilenewcells.ProfileCellComboNew;
import customcells.profilenewcells.ProfileCellDateSelectNew;
import customcells.profilenewcells.ProfileCellEditText;
import customcells.profilenewcells.ProfileCellRadioNew;
import customcells.profilenewcells.ProfileCellSelectNew;
import customcells.profilenewcells.ProfileImageCell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import models.PMModelProfile;
import models.PMProfileItem;
import models.PossibleValuesModel;

public class ProfileAdapter extends BaseAdapter implements Serializable
{
    /**
     * Shared with the caller and changed in place by onActivityResult, including whole items
     * swapped out by position.
     */
    ArrayList<PMProfileItem> mItems;
    Context context;
    LayoutInflater inflater;
    /**
     * Points at the most recently constructed adapter, so other code can reach it statically;
     * creating another adapter replaces it.
     */
    public static ProfileAdapter profileAdapter;
    ProfilePhoto mProfilePhoto;
    /**
     * mPresenter serves the city reloads triggered by country and state changes, while
     * profilePresenter goes to the cancel and save button cell.
     */
    ProfilePresenterImpl mPresenter;
    ProfilePresenterImpl profilePresenter;
    PMModelProfile modelProfile;
    /**
     * Gender picked in the gender selector row. It stays null until that row is built, and while
     * it is null no row is hidden by gender.
     */
    PMProfileItem.Gender mGender;
    PMProfileItem.Country mCountry;
    /**
     * Both listeners are recreated on every getView call and are also invoked directly from
     * onActivityResult.
     */
    ProfileCellSelectNew.OnCountryChange countryChange;
    ProfileCellSelectNew.OnStateChange stateListener;

    public ProfileAdapter(ArrayList<PMProfileItem> mItems, Context context, ProfilePresenterImpl mPresenter, PMModelProfile modelProfile, ProfilePresenterImpl profilePresenter)
    {
        this.mItems = mItems;
        this.context = context;
        this.mPresenter = mPresenter;
        this.modelProfile = modelProfile;
        this.profilePresenter = profilePresenter;
        inflater = LayoutInflater.from(context);

        ProfileAdapter.profileAdapter = this;
        mProfilePhoto = new ProfilePhoto(context);
    }

    @Override
    public int getCount()
    {
        // A null list gives an empty adapter instead of an exception.
        return this.mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are built straight from mItems in getView, so getItem and getItemId return fixed
        // placeholders.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup)
    {

        // Picking a country reloads cities with a null state key and then rebuilds every row.
        this.countryChange = new ProfileCellSelectNew.OnCountryChange()
        {
            @Override
            public void onCountryChange(int selectedPosition)
            {
                mPresenter.getCities(context,null);
                ProfileAdapter.this.notifyDataSetChanged();
            }
        };
        // Picking a state reloads cities for that state's id; unlike the country listener, it does
        // not rebuild rows here.
        this.stateListener = new ProfileCellSelectNew.OnStateChange()
        {
            @Override
            public void onStateChange(String stateId)
            {
                mPresenter.getCities(context,stateId);
            }
        };

        // A row tagged with a gender becomes an empty View when a gender has been chosen and
        // differs from it, unless the row is the gender selector. Example: mGender MALE and an
        // item tagged FEMALE give a blank row, while an item with a null gender is never hidden by
        // this check.
        if(mItems.get(position).getGender() != null && mGender != null && !mItems.get(position).getGender().equals(mGender) && !mItems.get(position).getGender().equals(PMProfileItem.Gender.GENDER_SELECTOR))
            return new View(context);

        // Each type gets a newly built cell; the recycled view argument is ignored.
        switch (mItems.get(position).getType())
        {
            case ProfileItemType_Text:

                return new ProfileCellEditText(context,mItems.get(position));

            case ProfileItemType_TextArea:

                // Text-area items use the same edit-text cell as single-line text items.
                return new ProfileCellEditText(context, mItems.get(position));

            case ProfileItemType_Select:

                // Tapping a select cell rebuilds the rows. It then opens SelectItemsActivity with
                // the item's options, or shows a dialog when the option list is null or empty. The
                // reply comes back to onActivityResult under PROFILE_REQUEST_CODE.
                SelectCallback o = new SelectCallback()
                {
                    @Override
                    public void selectItem()
                    {
                        ProfileAdapter.this.notifyDataSetChanged();
                        List<PossibleValuesModel> list = mItems.get(position).getPossibleOptions();
                        if( list != null && mItems.get(position).getPossibleOptions().size()>0)
                        {
                            // Copied into an ArrayList so the options can be put into the intent
                            // as a Serializable extra.
                            ArrayList<PossibleValuesModel> lisre = new ArrayList<>(list);
                            Intent i = new Intent(context, SelectItemsActivity.class);
                            i.putExtra("typ",2);
                            i.putExtra("possibleValue",lisre);
                            i.putExtra("mItem",mItems.get(position));
                            // The row position travels with the request so the reply can be
                            // matched to its row; context must be an Activity, since it is cast to
                            // start the picker.
                            i.putExtra("itemPosition",position);
                            ((Activity)context).startActivityForResult(i,MainActivity.PROFILE_REQUEST_CODE);
                        }
                        else
                        {
                            new AlertDialog.Builder(context)
                                    .setMessage("Sorry! The system couldn't find any data!")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i)
                                        {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                };
                // The gender selector row sets mGender from its current selection on every build.
                // A selected value equal to "Male" gives MALE, and anything else, including no
                // selection, gives FEMALE.
                if( mItems.get(position).getGender() != null && mItems.get(position).getGender().equals(PMProfileItem.Gender.GENDER_SELECTOR))
                {
                    if( mItems != null && mItems.get(position) != null && mItems.get(position).getSelectedItem() != null && mItems.get(position).getSelectedItem().getValue().equals("Male"))
                        mGender = PMProfileItem.Gender.MALE;
                    else mGender = PMProfileItem.Gender.FEMALE;

                    ProfileCellSelectNew pcsn = new ProfileCellSelectNew(context,mItems.get(position));
                    // Changing gender in the cell stores the new value and rebuilds all rows,
                    // which reapplies the hiding rule above.
                    pcsn.setListener(new ProfileCellSelectNew.OnGenderChange()
                    {
                        @Override
                        public void onGenderChange(PMProfileItem.Gender mGender)
                        {
                            ProfileAdapter.this.mGender = mGender;
                            ProfileAdapter.this.notifyDataSetChanged();
                        }
                    });
                    pcsn.setSelectCallback(o);
                    return pcsn;
                }
                else if ( mItems.get(position).getCountry() != null && mItems.get(position).getCountry().equals(PMProfileItem.Country.COUNTRY_SELECTOR))
                {
                    // The country selector row reports changes to countryChange, which reloads
                    // cities and refreshes the list.
                    ProfileCellSelectNew pcsn = new ProfileCellSelectNew(context,mItems.get(position));
                    pcsn.setCountryListener(countryChange);
                    pcsn.setSelectCallback(o);
                    return pcsn;
                }
                else if( mItems.get(position).getCountry() != null)
                {
                    if ( mItems.get(position).getCountry().equals(PMProfileItem.Country.STATE))
                    {
                        // State rows report the picked state id to stateListener.
                        ProfileCellSelectNew pcsn = new ProfileCellSelectNew(context, mItems.get(position));
                        pcsn.setStateListener(stateListener);
                        pcsn.setSelectCallback(o);
                        return pcsn;
                    }
                }
                else
                {
                    // Select items with neither a gender nor a country tag get a plain select cell
                    // that only opens the picker.
                    ProfileCellSelectNew pcsn = new ProfileCellSelectNew(context,mItems.get(position));
                    pcsn.setSelectCallback(o);
                    return pcsn;
                }
                // other country-bound select items are shown as combo cells

            case ProfileItemType_Combo:

                // The combo cell also receives its row position, unlike most other cells.
                ProfileCellComboNew pccn = new ProfileCellComboNew(context, mItems.get(position),position);
                // The model_cover_city row, matched ignoring case, is still built but is hidden
                // with GONE, so it takes no space.
                if(mItems.get(position).getKey().equalsIgnoreCase("model_cover_city"))
                    pccn.setVisibility(View.GONE);
                return pccn;

            case ProfileItemType_Radio:

                return new ProfileCellRadioNew(context,mItems.get(position));

            case ProfileItemType_DateNumber:

                return new ProfileCellDateSelectNew(context,mItems.get(position));

            case ProfileItemCityToWork:

                // Uses request code WORK_CITIES. The reply replaces the whole item at the returned position.
                ProfileCellCityToWorkNew.OnCityClick onCityClick = new ProfileCellCityToWorkNew.OnCityClick() {
                    @Override
                    public void onCityClick() {
                        // context must be an Activity here too, since it is cast to start the
                        // work-cities picker.
                        Intent i = new Intent(context,SelectWorkCities.class);
                        i.putExtra("profileItemWorkCities",mItems.get(position));
                        i.putExtra("itemPosition",position);
                        ((Activity) context).startActivityForResult(i,MainActivity.WORK_CITIES);
                    }
                };
                ProfileCellCityToWorkNew pcctwn = new ProfileCellCityToWorkNew(context, mItems.get(position));
                pcctwn.setClickCallback(onCityClick);
                return pcctwn;

            case ProfileItemType_CancelSaveButtons:

                // The buttons cell gets the save presenter, the profile model and the whole item
                // list rather than a single item.
                return new ProfileButtonsCell(context,profilePresenter,modelProfile,mItems);

            case ProfileItemType_Image:

                // Image pick and crop results reach this cell through its static instance in
                // onActivityResult.
                return new ProfileImageCell(context,mItems.get(position));

            default :
                // Unknown types are shown as an empty View.
                return new View(context);
        }
    }

    /**
     * Applies picker results to mItems. Select replies update the checked option and, for country
     * and state, the dependent rows; image request codes go to the image cell; combo and work-city
     * replies replace a whole item. The host activity must forward its results here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ( requestCode == MainActivity.PROFILE_REQUEST_CODE && data != null)
        {
            // The picker returns the edited item under "profileItem" and its row under "position".
            // A missing position gives -1, which skips the option update.
            PMProfileItem profileItem = (PMProfileItem) data.getSerializableExtra("profileItem");

            int itemPosition = data.getIntExtra("position",-1);
            if(itemPosition > -1)
            {
                // Unchecks each option, then checks those whose value equals the returned value.
                // Example: options A, B and C with a returned value of B leave only B checked.
                for(PossibleValuesModel val : mItems.get(itemPosition).getPossibleOptions())
                {
                    val.setChecked(false);

                    if (val.getValue().equals(profileItem.getValue()))
                        if(!val.isChecked())
                            val.setChecked(true);
                }
                ProfileAdapter.this.notifyDataSetChanged();
            }
            if(profileItem != null && profileItem.getKey().equals("model_country"))
            {
                // The country index comes from the returned item's own checked option, not from
                // the value matched above.
                int countryIndex = getIndex(profileItem);
                mItems.get(itemPosition).setSelectedValue(profileItem.getValue());

                // Unchecks all options, then checks the one at countryIndex when the result had
                // any checked option.
                for(int i = 0; i < mItems.get(itemPosition).getPossibleOptions().size();i++)
                    mItems.get(itemPosition).getPossibleOptions().get(i).setChecked(false);

                if(countryIndex >= 0)
                    mItems.get(itemPosition).getPossibleOptions().get(countryIndex).setChecked(true);
                // The first child row gets the chosen country's nested options as its choices, or
                // null when no option was checked. countryChange then reloads cities and rebuilds
                // the rows.
                List<PMProfileItem> mListChild = mItems.get(itemPosition).getChildrenItems();
                if(countryIndex >= 0)
                    mListChild.get(0).setPossibleOptions(mItems.get(itemPosition).getPossibleOptions().get(countryIndex).getChildren());
                else mListChild.get(0).setPossibleOptions(null);
                countryChange.onCountryChange(countryIndex);
            }
            else if(profileItem != null && profileItem.getKey().equals("model_state") && stateListener != null)
            {
                // A state result passes the selected item's key to the state listener, which
                // reloads cities for that state.
                stateListener.onStateChange(profileItem.getSelectedItem().getKey());
            }


        }
        // These request codes and the UCrop crop code are handed to the static image cell, if one
        // has been built.
        if (( requestCode == 1888 || requestCode == 1889 || requestCode == 1891 || requestCode == UCrop.REQUEST_CROP) && ProfileImageCell.profileImageCell != null)
        {
            ProfileImageCell.profileImageCell.onActivityResult(requestCode,resultCode,data);
        }
        // Combo and work-city replies replace the item at the returned position, which defaults to
        // 0 when missing. Rows are rebuilt even when data is null.
        if(requestCode == MainActivity.PROFILE_CELL_COMBO || requestCode == MainActivity.WORK_CITIES)
        {
            if( data != null)
            {
                PMProfileItem tempItem = (PMProfileItem) data.getSerializableExtra("item");
                int position = data.getIntExtra("position",0);
                mItems.set(position,tempItem);
            }
            ProfileAdapter.this.notifyDataSetChanged();
        }
    }

    // position of the first checked option, or -1 if none is checked
    private int getIndex(PMProfileItem profileItem)
    {
        int index = 0;
        if(profileItem != null)
        {
            // Example: options that are unchecked, checked and checked give 1, while a null item
            // or no checked option gives -1.
            for(PossibleValuesModel val : profileItem.getPossibleOptions())
            {
                if(val.isChecked())
                   return index;
                index ++;
            }
        }
        return -1;
    }
}
