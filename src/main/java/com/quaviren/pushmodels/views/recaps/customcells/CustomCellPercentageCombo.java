/*
 * Shows one percentage entry inside a percentage group cell, with its question and current value,
 * and opens a list of percentages when tapped. The parent cell is kept so the picker can ask how
 * much of 100 the other entries already use and offer only what remains, in steps of 5. Choosing
 * an item writes to the recap and updates the shown text in place. Checkbox recaps show their
 * selection instead of a percentage.
 */
package com.quaviren.pushmodels.views.recaps.customcells;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.views.recaps.customcells.Observer.Percents;

import java.util.ArrayList;

import models.PMRecap;

public class CustomCellPercentageCombo extends LinearLayout{

    PMRecap mRecap;
    RelativeLayout mValueContainer;
    TextView mNameTextView;
    TextView mValueTextView;
    /**
     * Supplies the sum of the sibling entries, so it must be non-null before the cell is tapped.
     */
    CustomCellRecapPercentage parentCell;
    /**
     * Rebuilt each time the picker opens, so the list matches the sibling sum at that moment.
     */
    ArrayList<String> mrecapsWithPercentage;

    private boolean wasUpdated;
    private boolean lastClicked;
    private Percents procents;

    public CustomCellPercentageCombo(Context context, CustomCellRecapPercentage parentCell , PMRecap recap, Percents procents) {
        super(context);

        mRecap = recap;
        this.procents = procents;
        this.parentCell = parentCell;

        setLayoutElements(context, recap);
        setContent(recap);
    }

    private void setLayoutElements(Context context, PMRecap recap){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_cell_recap_combo_for_percentage, this);

        mNameTextView = (TextView)findViewById(R.id.recapName);
        mValueTextView = (TextView) findViewById(R.id.valueTextView);
        mValueContainer = (RelativeLayout)findViewById(R.id.valueContainer);

    }

    private void setContent(PMRecap recap){

        mNameTextView.setText(recap.rq_question());

        if (recap.getType().equals(PMRecap.PMRecapType.PMRecapType_checkbox)) {

            // A null or empty selection leaves the value text as the layout sets it.
            if (recap.getSelectedValues() != null && recap.getSelectedValues().size() > 0){
                if (recap.getSelectedValues().size() == 1){
                    mValueTextView.setText(recap.getSelectedValues().get(0).toString());
                } else {
                    mValueTextView.setText(recap.getSelectedValues().size() + " items selected");
                }
            }
        } else {
            // instanceof is false for null, so a null value also leaves the text as laid out.
            if (recap.getValue() instanceof String){
                if (recap.getValue() != null && ((String) recap.getValue()).length() > 0){
                    mValueTextView.setText((String)recap.getValue() + "%");
                }
            }
        }

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
    }

    private void showPicker(){

        // With no options a tap does nothing and no dialog opens.
        if (mRecap.getOptions() != null){

            mrecapsWithPercentage = new ArrayList<String>();

            // The upper bound is what the others leave: if the siblings sum to 70, the list runs
            // 0%, 5%, up to 30%, seven items. If they sum past 100, the body never runs and the
            // dialog shows no items.
            for (int i = 0; i <= 100 - parentCell.getSumOfTheOthers(mRecap); i = i + 5){

                mrecapsWithPercentage.add(Integer.toString(i) + "%");
            }

            // setItems takes a CharSequence array, so the list is copied into one of the same
            // size.
            final CharSequence[] percentagess = mrecapsWithPercentage.toArray(new CharSequence[mrecapsWithPercentage.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(mRecap.rq_question());
            builder.setItems(percentagess, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    wasUpdated = true;
                    // which is the row index in the dialog, and the stored value is the recap
                    // option at that same index.
                    mRecap.setValue(mRecap.getOptions().get(which));

                    // The stored value is cast to String, so the chosen option must be a String or
                    // this throws.
                    mValueTextView.setText((String)mRecap.getValue() + "%");
                    lastClicked = true;
                }
            });

            AlertDialog percentage = builder.create();
            percentage.show();
        }
    }
}
