/*
 * A Yes/No profile row built from a radio group. It adds one inflated radio button per label,
 * checks the one matching the item's value, and writes the label the user picks back to the item.
 * Each button's id is its index in the label list, which is how the change listener maps a checked
 * id back to "Yes" or "No". If the item or its value is null, no buttons are added, though the
 * listener is still attached.
 */
package customcells;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

import java.util.Arrays;
import java.util.List;

import models.PMProfileItem;

public class ProfileCellRadio extends RelativeLayout implements TextWatcher {
    TextView mNameTextView;
    PMProfileItem mItem;
    Context mContext;
    List<String> list;
    RadioGroup mRecapRadioGroup;


    public ProfileCellRadio(Context context, PMProfileItem item) {
        super(context);
        mItem = item;
        mContext = context;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_cell_profile_radio, this);
        mNameTextView = (TextView) findViewById(R.id.profile_recapName);
        mRecapRadioGroup = (RadioGroup) findViewById(R.id.profile_recapRadioGrup);
        mNameTextView.setText(item.getName());
        if (item.getColor() == PMProfileItem.TextColor.TextColor_Red) {
            mNameTextView.setTextColor(context.getResources().getColor(R.color.customOrange));
        }
        setContent(item);
    }

    private void setContent(final PMProfileItem item) {
        final LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = Arrays.asList("Yes", "No");
        if (item != null && item.getValue() != null) {
            for (int i = 0; i < list.size(); i++) {
                RadioButton rB = (RadioButton) mInflater.inflate(R.layout.custom_radio_button, null);
                rB.setText(list.get(i).toString());
                // Matching ignores case, so "yes" checks Yes. Any value other than yes or no
                // leaves both buttons unchecked.
                if (item.getValue().equalsIgnoreCase(list.get(i))) {
                    rB.setChecked(true);
                }
                // Ids 0 and 1 double as list indexes, so the listener can read the label straight
                // from the list.
                rB.setId(i);
                mRecapRadioGroup.addView(rB);
            }
        }

        // Attached after the initial check is set, so building the row does not rewrite the item's
        // value. The stored casing is kept until the user makes a choice.
        mRecapRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ignores ids outside the list, such as -1 when the group's check is cleared.
                if(checkedId >=0 && checkedId <list.size()){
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
        // Stores the edited text verbatim. It is not limited to "Yes" or "No".
        mItem.setValue(s.toString());
    }
}
