/*
 * Builds a profile row that shows an item's name above a Yes/No radio group and writes the chosen
 * answer back into the PMProfileItem. The constructor inflates the layout, pads the group and
 * hands the item to setContent. setContent adds one button per option and installs the change
 * listener, which keeps the item's value in step with the selection.
 */
package customcells.profilenewcells;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

import java.util.Arrays;
import java.util.List;

import models.PMProfileItem;

public class ProfileCellRadioNew extends RelativeLayout implements TextWatcher {

    Context mContext;
    List<String> list;
    TextView mNameTextView;
    RadioGroup mRecapRadioGroup;
    /**
     * The item given to the constructor; afterTextChanged writes into it, and the radio listener
     * writes into the same object through setContent's parameter.
     */
    PMProfileItem mItem;

    public ProfileCellRadioNew(Context context, PMProfileItem item){
        super(context);
        mItem = item;
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.custom_cell_profile_radio_new, this);

        mNameTextView = itemView.findViewById(R.id.profile_new_recapName);
        mRecapRadioGroup = itemView.findViewById(R.id.profile_new_recapRadioGrup);

        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, mContext.getResources().getDisplayMetrics());
        mRecapRadioGroup.setPadding(margin, margin, margin*2, margin);
        mNameTextView.setText(item.getName());
        setContent(item);
    }

    private void setContent(final PMProfileItem item){

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The options are fixed, and list keeps them so the listener can map a button id back to
        // its label.
        String[] items = new String[]{"Yes", "No"};

        list = Arrays.asList(items);

        // Buttons are only added when the item already has a value; with a null value the group
        // stays empty, but the listener below is still installed.
        if (item != null){

            if (item.getValue() != null){

                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, mContext.getResources().getDisplayMetrics());

                for (int i = 0; i < list.size(); i++){

                    RadioButton button = (RadioButton) inflater.inflate(R.layout.custom_radio_button, null);

                    button.setPadding(margin, margin, margin, margin);
                    button.setTextColor(Color.WHITE);
                    button.setText(list.get(i));

                    // Matching ignores case, so a stored value of "yes" checks the first button; a
                    // value that matches neither option leaves both unchecked.
                    if (item.getValue().equalsIgnoreCase(list.get(i))) {

                        button.setChecked(true);
                    }

                    // Each id equals the button's index in list (Yes is 0, No is 1), which lets
                    // the listener use checkedId directly as an index.
                    button.setId(i);
                    mRecapRadioGroup.addView(button);
                }

            }
        }

        mRecapRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // RadioGroup reports -1 when the check is cleared; the bounds test skips that and
                // any id outside the two options.
                if (checkedId >= 0 && checkedId < list.size()){
                    item.setValue(list.get(checkedId));
                }
            }
        });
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
}
