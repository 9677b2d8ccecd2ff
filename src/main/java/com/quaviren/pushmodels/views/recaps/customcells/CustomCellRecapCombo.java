/*
 * Displays a recap's question and its answer as read-only text, with no editing or click handling
 * of its own. Checkbox recaps show the one selected value, a count such as "3 items selected", or
 * a fixed no-selection message. Other types show their value when it is a String.
 */
package com.quaviren.pushmodels.views.recaps.customcells;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

import models.PMRecap;

public class CustomCellRecapCombo extends LinearLayout {

    PMRecap mRecap;
    RelativeLayout mValueContainer;
    TextView mNameTextView;
    TextView mValueTextView;

    public CustomCellRecapCombo(Context context, PMRecap recap) {
        super(context);

        mRecap = recap;

        setLayoutElements(context, recap);
        setContent(recap);
    }

    private void setLayoutElements(Context context, PMRecap recap){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_cell_recap_combo, this);

        mNameTextView = (TextView)findViewById(R.id.recapName);
        mValueTextView = (TextView) findViewById(R.id.valueTextView);
        mValueContainer = (RelativeLayout)findViewById(R.id.valueContainer);

    }

    private void setContent(PMRecap recap){

        mNameTextView.setText(recap.rq_question());

        if (recap.getType().equals(PMRecap.PMRecapType.PMRecapType_checkbox)) {

            // A null list and an empty list both lead to the no-selection text below.
            if (recap.getSelectedValues() != null && recap.getSelectedValues().size() != 0){
                if (recap.getSelectedValues() != null && recap.getSelectedValues().size() > 0){
                    if (recap.getSelectedValues().size() == 1){
                        // Uses toString on the item, so selected values of any type can be shown.
                        mValueTextView.setText(recap.getSelectedValues().get(0).toString());
                    } else {
                        mValueTextView.setText(recap.getSelectedValues().size() + " items selected");
                    }
                }
            } else {
                mValueTextView.setText("No items selected");
            }

        } else {
            // A null or non-String value leaves the text as the layout sets it.
            if (recap.getValue() instanceof String){
                mValueTextView.setText((String)recap.getValue());
            }
        }
    }
}
