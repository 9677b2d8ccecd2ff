/*
 * Builds a tappable profile row that shows an item's name and its currently selected option, and
 * prepares the item's option lists for display. On construction it sorts the options numerically
 * by key when every key parses as an integer. For the country item it also sorts the first child
 * item's options alphabetically by value. A tap hands the actual choice to the SelectCallback,
 * then refreshes the label from the item's selected option and, if a gender listener is set,
 * reports the gender. setSelectCallback must be called before the first tap, since onClick calls
 * the callback without a null check.
 */
package customcells.profilenewcells;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callbacks.SelectCallback;

import com.quaviren.pushmodels.R;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import models.PMProfileItem;
import models.PossibleValuesModel;

public class ProfileCellSelectNew extends RelativeLayout implements TextWatcher, View.OnClickListener, Serializable {

    PMProfileItem mItem;
    Context mContext;
    TextView mNameTextView, mValueTextView;
    OnGenderChange listener;
    OnCountryChange countryListener;
    SelectCallback selectCallback;
    OnStateChange stateListener;

    public interface OnGenderChange {
        void onGenderChange(PMProfileItem.Gender gender);
    }

    public interface OnCountryChange{
        void onCountryChange(int countryID);
    }

    public interface OnStateChange{
        void onStateChange(String stateID);
    }

    public ProfileCellSelectNew(Context context, final PMProfileItem item) {
        super(context);

        this.mItem = item;
        this.mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.layout_signup_custom_cell_two, this);

        mNameTextView = itemView.findViewById(R.id.signup_cell_two_title_text_view);
        mValueTextView = findViewById(R.id.signup_cell_two_selection_text_view);

        mNameTextView.setText(item.getName());

        // Without a selected option the label shows a placeholder instead of an empty value.
        if (mItem.getSelectedItem() != null){
            mValueTextView.setText(item.getSelectedItem().getValue());
        } else {
            mValueTextView.setText("Select one");
        }

        // Numeric ordering is used only when every key parses, so keys "2", "10", "1" sort to 1,
        // 2, 10 rather than the string order 1, 10, 2.
        if (allKeysInteger()){
            Collections.sort(mItem.getPossibleOptions(), new Comparator<PossibleValuesModel>() {
                @Override
                public int compare(PossibleValuesModel o1, PossibleValuesModel o2) {
                    // Integer.valueOf cannot throw here because allKeysInteger has already parsed
                    // each key.
                    int int1 = Integer.valueOf(o1.getKey());
                    int int2 = Integer.valueOf(o2.getKey());

                    if (int1 < int2){
                        return -1;
                    }
                    if (int1 > int2){
                        return 1;
                    }
                    return 0;
                }
            });
        }

        // Only the first child item is treated as the state list, and its options are reordered by
        // display value using StateComparotor.
        if (mItem != null && mItem.getKey().equals("model_country") && mItem.getChildrenItems() != null && mItem.getChildrenItems().size() > 0 && ((PMProfileItem) mItem.getChildrenItems().get(0)).getPossibleOptions() != null) {
            //alphabetize the states
            Collections.sort(((PMProfileItem) mItem.getChildrenItems().get(0)).getPossibleOptions(), new StateComparotor());
        }

        setOnClickListener(this);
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

    @Override
    public void onClick(View v) {

        // The label below reads selectedItem as soon as selectItem returns, so it shows a new
        // choice only if the callback has already stored it on the item.
        selectCallback.selectItem();

        // A null selected item throws inside this block, and the label falls back to the
        // placeholder text.
        try {
            mValueTextView.setText(mItem.getSelectedItem().getValue());
        }catch (NullPointerException e){
            mValueTextView.setText("Select One");
        }

        if (this.listener != null && mItem.getSelectedItem() != null) {
            // With a gender listener set and an option selected, any value other than exactly
            // "Male" is reported as FEMALE.
            if (mItem.getSelectedItem().getValue().equals("Male")) {
                listener.onGenderChange(PMProfileItem.Gender.MALE);
            } else {
                listener.onGenderChange(PMProfileItem.Gender.FEMALE);
            }
        }
    }

    //Gender select method
    public void setListener(OnGenderChange listener){
        this.listener = listener;
    }

    //Country select method
    public void setCountryListener(OnCountryChange listener){
        this.countryListener = listener;
    }

    //State select method
    public void setStateListener(OnStateChange listener){
        this.stateListener = listener;
    }

    //SelectCallback setter
    public void setSelectCallback(SelectCallback selectCallback){
        this.selectCallback = selectCallback;
    }

    /**
     * Returns false when the item or its option list is null. Returns true for an empty list,
     * since no key fails to parse, and a single key such as "abc" makes it false.
     */
    private boolean allKeysInteger(){

        //check to see if all keys are integers

        if (mItem != null && mItem.getPossibleOptions() != null){

            List<PossibleValuesModel> options = mItem.getPossibleOptions();

            for (int i = 0; i < options.size(); i++) {

                PossibleValuesModel value = options.get(i);

                try {
                    Integer.parseInt(value.getKey());
                }catch (NumberFormatException e){
                    return false;
                }
            }

            return true;

        }else {
            return false;
        }
    }

    /**
     * Orders options by value with String.compareTo, which is case-sensitive, so "Texas" sorts
     * before "alabama".
     */
    private class StateComparotor implements Comparator<PossibleValuesModel>{

        @Override
        public int compare(PossibleValuesModel o1, PossibleValuesModel o2) {
            return o1.getValue().compareTo(o2.getValue());
        }
    }
}
