/*
 * Inflates the same icon-and-label button as the plain custom button, but here the icon starts
 * untinted (only the label is gray) and it darkens while pressed. setActiveButton records orange
 * in lastColor and lastMode and applies it. onTouchEvent multiplies the icon by gray on press, and
 * on release it either clears the filter or reapplies the recorded one.
 */
package com.quaviren.pushmodels;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomOpportunityButton extends RelativeLayout {

    ImageView mImageView;
    TextView mText;


    /**
     * While this is still Color.GRAY, setActiveButton has not run; ACTION_UP compares against it
     * to choose between clearing and reapplying the filter.
     */
    int lastColor;
    PorterDuff.Mode lastMode;

    public CustomOpportunityButton(Context context) {
        super(context);
    }
    public CustomOpportunityButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CustomButton, 0, 0);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_button, this);
        // In the layout preview the children are never looked up, so the fields stay null.
        if (isInEditMode()) {
            a.recycle();
            return;
        }
        mImageView = (ImageView) findViewById(R.id.customButtonImageView);
        mText = (TextView) findViewById(R.id.customButtonText);

        mImageView.setBackgroundResource(a.getResourceId(0,0));
        mText.setText(a.getString(1));
        a.recycle();

        lastColor = Color.GRAY;
        lastMode = PorterDuff.Mode.SRC_ATOP;

        mText.setTextColor(Color.GRAY);
    }

    public void setActiveButton(){

        lastColor = getResources().getColor(R.color.customOrange);
        lastMode = PorterDuff.Mode.SRC_ATOP;

        mImageView.getBackground().setColorFilter(lastColor, lastMode);
        mText.setTextColor(getResources().getColor(R.color.customOrange));
    }

    int i = 0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch( event.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                // Multiplying by gray darkens the icon while the finger is down. ACTION_UP restores
                // the orange filter set by setActiveButton, or removes the filter otherwise.
                mImageView.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                break;
            case MotionEvent.ACTION_UP:
                if (lastColor == Color.GRAY) {
                    mImageView.getBackground().clearColorFilter();
                } else {
                    mImageView.getBackground().setColorFilter(lastColor, lastMode);
                }
                break;
        }
        // The tint changes do not consume the event; whether it is handled is left to the default
        // View behaviour.
        return super.onTouchEvent(event);
    }
}
