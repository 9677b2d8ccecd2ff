/*
 * Compound button that inflates custom_button into itself and fills the icon background and label
 * from the CustomButton styled attributes, the icon from index 0 and the text from index 1. Both
 * start tinted gray, and setActiveButton switches both to customOrange. The label is kept to one
 * line and ends in an ellipsis when it is too long.
 */
package com.quaviren.pushmodels;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomButton extends RelativeLayout {

    ImageView mImageView;
    TextView mText;

    int lastColor;
    PorterDuff.Mode lastMode;

    /**
     * Inflates nothing and leaves the child views null, so setActiveButton needs the attribute
     * constructor.
     */
    public CustomButton(Context context) {
        super(context);
    }
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CustomButton, 0, 0);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_button, this);
        // In the layout preview only the inflated layout is shown; the children are not looked up
        // and no tint is set.
        if (isInEditMode()) {
            a.recycle();
            return;
        }
        mImageView = (ImageView) findViewById(R.id.customButtonImageView);
        mText = (TextView) findViewById(R.id.customButtonText);

        mImageView.setBackgroundResource(a.getResourceId(0,0));
        mText.setText(a.getString(1));
        // The typed array is recycled only after both attribute values are read.
        a.recycle();
        mText.setEllipsize(TextUtils.TruncateAt.END);
        mText.setLines(1);

        lastColor = Color.GRAY;
        lastMode = PorterDuff.Mode.SRC_ATOP;

        mImageView.getBackground().setColorFilter(lastColor, lastMode);
        mText.setTextColor(Color.GRAY);
    }

    public void setActiveButton(){

        lastColor = getResources().getColor(R.color.customOrange);
        lastMode = PorterDuff.Mode.SRC_ATOP;

        mImageView.getBackground().setColorFilter(lastColor, lastMode);
        mText.setTextColor(getResources().getColor(R.color.customOrange));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
