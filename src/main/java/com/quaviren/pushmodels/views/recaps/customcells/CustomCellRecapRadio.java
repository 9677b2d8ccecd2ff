/*
 * Shows a single-choice question as a radio group, one button per recap option, and writes the
 * chosen option back into the recap. The listener is attached only after setContent, so
 * pre-checking the stored value while the buttons are built does not write it back.
 */
package com.quaviren.pushmodels.views.recaps.customcells;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

import models.PMRecap;

public class CustomCellRecapRadio extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    PMRecap mRecap;
    TextView mNameTextView;
    RadioGroup mRecapRadioGroup;

    public CustomCellRecapRadio(Context context, PMRecap recap) {
        super(context);

        mRecap = recap;
        setLayoutElements(context, recap);
        setContent(recap);
        mRecapRadioGroup.setOnCheckedChangeListener(this);
    }

    private void setLayoutElements(Context context, PMRecap recap){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_cell_recap_radio, this);

        mNameTextView = (TextView)findViewById(R.id.recapName);
        mRecapRadioGroup = (RadioGroup) findViewById(R.id.recapRadioGrup);
    }

    private void setContent(PMRecap recap){

        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (recap != null && recap.getOptions() != null){
            for (int index = 0; index < recap.getOptions().size();index++){

                // Inflated with no parent, so the group supplies the layout params when the button
                // is added.
                RadioButton av = (RadioButton) inflater.inflate(R.layout.custom_radio_button,null);

                av.setText(recap.getOptions().get(index).toString());
                // Using the option's index as the view id lets onCheckedChanged map straight back
                // to the option list.
                av.setId(index);

                if (recap.getValue() != null){
                    // Compares the stored value with the option's text, so a stored value of
                    // another type never matches.
                    if (recap.getValue().equals(recap.getOptions().get(index).toString())){
                        av.setChecked(true);
                    }
                }

                mRecapRadioGroup.addView(av);
            }
        }

        mNameTextView.setText(recap.rq_question());
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is the index set when the buttons were built: checking the third button stores
        // getOptions().get(2).
        mRecap.setValue(mRecap.getOptions().get(checkedId));
    }
}
