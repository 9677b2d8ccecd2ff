/*
 * Shows a profile field as a name label plus a value, and turns fields that have options into a
 * tap-to-pick single-choice dialog. Pressing Save writes the chosen index into the PMProfileItem
 * and updates the value label. It then calls whichever of the gender, country and state listeners
 * are set, in that order. The listeners are plain fields, so each must be set before the user
 * saves for its callback to run. Fields with no options just show the item's stored value.
 */
package customcells;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

import java.util.List;

import models.PMProfileItem;
import models.PossibleValuesModel;

public class ProfileCellSelect extends RelativeLayout implements TextWatcher {

    PMProfileItem mItem;
    Context mContext;
    TextView mNameTextView, mValueTextView;
    ProgressBar mProgressBar;
    OnGenderChange listener;
    OnCountryChange countryListener;
    OnStateChange stateListener;

    public interface OnGenderChange{
        void onGenderChange(PMProfileItem.Gender gender);
    }



    public ProfileCellSelect(Context context, PMProfileItem item) {
        super(context);
        mItem = item;
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.custom_cell_profile_select, this);

        mNameTextView = (TextView) v.findViewById(R.id.custom_cell_profile_text_nameTextView);

        mValueTextView = (TextView) v.findViewById(R.id.customCellProfileSelectValue);
        //init activity indicator
        mProgressBar = (ProgressBar) findViewById(R.id.customCellProgressBar);


        mNameTextView.setText(mItem.getName());

        //set progress
        if(mItem.isLoading()){

            mProgressBar.setVisibility(VISIBLE);
            mValueTextView.setVisibility(GONE);

        }else{
            mProgressBar.setVisibility(GONE);
            mValueTextView.setVisibility(VISIBLE);
        }

        if(mItem.getColor() == PMProfileItem.TextColor.TextColor_Red)
        mNameTextView.setTextColor(context.getResources().getColor(R.color.customOrange));


        // Only a non-empty option list makes the cell clickable; with null or empty options the
        // cell is read-only text.
        if(mItem.getPossibleOptions() != null && mItem.getPossibleOptions().size() > 0){
            if ( item.getSelectedItem() != null)
            mValueTextView.setText(item.getSelectedItem().getValue());
            else
                mValueTextView.setText("Select one");
            // set onclick
            this.setOnClickListener(new OnClickListener() {

                // Holds the radio row tapped in the open dialog; -1 means no row has been tapped
                // yet.
                int index = -1;
                @Override
                public void onClick(View v) {
                    // Reset on every opening so a row tapped in an earlier, cancelled dialog is
                    // not saved by this one.
                    index = -1;

                    // The radio labels come from getPossibleOptionsValues, the array size from
                    // getPossibleOptions, and the preselected row from getCheckedOptionIndex.
                    new AlertDialog.Builder(mContext)
                            .setSingleChoiceItems(mItem.getPossibleOptionsValues().toArray(new CharSequence[mItem.getPossibleOptions().size()]), mItem.getCheckedOptionIndex(), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    index = whichButton;
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // NOOP.
                                }
                            })
                            .setPositiveButton("Save", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Saving without tapping a row re-stores the already checked
                                    // option; e.g. if option 2 is checked and Save is pressed at
                                    // once, index becomes 2.
                                    if(index == -1) index = mItem.getCheckedOptionIndex();

                                    mItem.setTheSelectedItem(index);
                                    mValueTextView.setText(((PossibleValuesModel) mItem.getPossibleOptions().get(index)).getValue());
                                    if(listener!= null){
                                        // Any value other than exactly "Male" is reported as
                                        // FEMALE.
                                        if(((PossibleValuesModel) mItem.getPossibleOptions().get(index)).getValue().equals("Male"))
                                            listener.onGenderChange(PMProfileItem.Gender.MALE);
                                        else
                                            listener.onGenderChange(PMProfileItem.Gender.FEMALE);
                                    }
                                    //country case
                                    if(countryListener!= null){
                                        ((PossibleValuesModel) mItem.getPossibleOptions().get(index)).setChecked(true);

                                        // The first child item's options are replaced before the
                                        // country listener runs, so the listener sees the updated
                                        // child; choosing index 0 sets them to null.
                                        List<PMProfileItem> items = mItem.getChildrenItems();
                                        if (index-1 >= 0)
                                            items.get(0).setPossibleOptions(((PossibleValuesModel) mItem.getPossibleOptions().get(index-1)).getChildren());
                                        else
                                            items.get(0).setPossibleOptions(null);
                                        countryListener.onCountryChange(index);


                                    }
                                    //state case
                                    if(stateListener!= null){

                                        // The state listener gets the option's key, not its
                                        // display value.
                                        stateListener.onStateChange(((PossibleValuesModel) mItem.getPossibleOptions().get(index)).getKey());
                                    }

                                }
                            })
                            .create()
                            .show();
                }
            });

        }else {
            // Without options the stored value is shown as plain text.
            mValueTextView.setText(mItem.getValue());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        mItem.setValue(s.toString());
    }

    public void setListener(OnGenderChange listener){
        this.listener = listener;
    }

    public void setCountryListener(OnCountryChange listener){

        this.countryListener = listener;

    }
    public void setStateListener(OnStateChange listener){

        this.stateListener = listener;

    }

    public interface OnCountryChange{
        void onCountryChange(int index);
    }

    public interface OnStateChange{
        void onStateChange(String stateId);
    }




}
