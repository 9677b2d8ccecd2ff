/*
 * A multi-line version of the text cell: it shows the field's name, fills the box from the
 * PMProfileItem, and copies each edit back into that item, so the model stays in step with the
 * box.
 */
package customcells;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

import models.PMProfileItem;

public class ProfileCellTextArea extends RelativeLayout implements TextWatcher {

    TextView mNameTextView;
    EditText mValueEditText;
    PMProfileItem mItem;


    public ProfileCellTextArea(Context context, PMProfileItem item ) {
        super(context);

        mItem = item;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.custom_cell_profile_text_area, this);

        mNameTextView = (TextView) v.findViewById(R.id.custom_cell_profile_text_nameTextView);
        mValueEditText = (EditText) v.findViewById(R.id.custom_cell_profile_text_valueEditText);

        mNameTextView.setText(mItem.getName());

        // The text is set before the watcher is registered, so the initial fill does not call
        // setValue.
        mValueEditText.setText(mItem.getValue());

        // Only TextColor_Red items get the customOrange name colour; other items keep the layout's
        // colour.
        if(mItem.getColor() == PMProfileItem.TextColor.TextColor_Red)
            mNameTextView.setTextColor(context.getResources().getColor(R.color.customOrange));


        mValueEditText.addTextChangedListener(this);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Each change stores the complete current text, not just the edited span.
        mItem.setValue(s.toString());
    }
}
