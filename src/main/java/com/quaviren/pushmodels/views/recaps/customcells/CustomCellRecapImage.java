/*
 * Shows an add-image button for a recap and forwards taps on it to a listener. Whether the button
 * appears is decided once, at construction, from the recap; setContent adds nothing.
 */
package com.quaviren.pushmodels.views.recaps.customcells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviren.pushmodels.R;

import models.PMRecap;

public class CustomCellRecapImage extends LinearLayout implements View.OnClickListener{

    PMRecap mRecap;
    ImageView mAddImage;
    OnAddImageButtonListener listener;

    public CustomCellRecapImage(Context context, PMRecap recap, OnAddImageButtonListener listener) {
        super(context);

        mRecap = recap;
        this.listener = listener;
        setLayoutElements(context, recap);
        setContent(recap);
    }

    private void setLayoutElements(Context context, PMRecap recap){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_cell_recap_image, this);

        mAddImage = (ImageView)findViewById(R.id.addImage);

        // Checked only here, so a later change in the recap does not show or hide the button.
        if (recap.canAddImage()){
            mAddImage.setVisibility(VISIBLE);
        } else {
            mAddImage.setVisibility(GONE);
        }

        mAddImage.setOnClickListener(this);
    }

    private void setContent(PMRecap recap){}

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.addImage){
            // A null listener is allowed, and the tap is then ignored.
            if (listener != null){
                listener.onAddImageButtonClicked();
            }
        }
    }

    /**
     * The callback takes no arguments, so the implementer has to know on its own which recap this
     * cell belongs to.
     */
    public interface OnAddImageButtonListener{
        void onAddImageButtonClicked();
    }
}
