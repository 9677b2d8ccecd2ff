/*
 * Groups several percentage entries under one question, building one child combo cell for each
 * sub-recap. Each child keeps a reference back to this cell and calls getSumOfTheOthers when its
 * picker opens, so this cell totals the group's values. A null sub-recap list leaves the group
 * with no entries.
 */
package com.quaviren.pushmodels.views.recaps.customcells;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.views.recaps.customcells.Observer.Percents;

import java.util.ArrayList;

import models.PMRecap;

public class CustomCellRecapPercentage extends LinearLayout{

    PMRecap mRecap;
    TextView mNameTextView;
    LinearLayout mItemsContainer;

    public CustomCellRecapPercentage(Context context, PMRecap recap) {
        super(context);

        mRecap = recap;
        setLayoutElements(context, recap);
        setContent(context, recap);
    }

    private void setLayoutElements(Context context, PMRecap recap){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_cell_recap_percentage, this);

        mNameTextView = (TextView)findViewById(R.id.recapName);
        mItemsContainer = (LinearLayout)findViewById(R.id.itemsContainer);



    }

    private void setContent(Context context, PMRecap recap){

        // One Percents instance is shared by every child created below.
        Percents allPercents = new Percents();

        mNameTextView.setText(recap.rq_question());

        if (mRecap.getRecapsForPercentage() != null){
            int count = mRecap.getRecapsForPercentage().size();

            for (int i = 0; i < count; i++){
                CustomCellPercentageCombo cell = new CustomCellPercentageCombo(context, this,
                        mRecap.getRecapsForPercentage().get(i), allPercents);

                mItemsContainer.addView(cell);
            }
        }
    }

    /**
     * Adds the integer values of every sub-recap except the given one, matched by reference, not
     * by equals. With values "20", "30" and "", asking for the "20" entry returns 30.
     */
    public int getSumOfTheOthers(PMRecap recap){

        int procent = 0;
        ArrayList<PMRecap> percentageRecaps = mRecap.getRecapsForPercentage();

        if (percentageRecaps != null){
            for (PMRecap itemRecap : mRecap.getRecapsForPercentage()){

                if (itemRecap != recap){

                    // Each value is cast to String and parsed, so a non-String value or text such
                    // as "25%" throws; null and empty values count as 0.
                    if (itemRecap.getValue() != null && ((String)itemRecap.getValue()).length() > 0){

                        procent += Integer.parseInt((String)itemRecap.getValue());
                    }
                }
            }
        }


        return procent;
    }
}
