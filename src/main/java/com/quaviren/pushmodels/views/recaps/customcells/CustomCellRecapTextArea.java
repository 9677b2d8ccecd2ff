/*
 * Shows a multi-line free-text question and writes each edit back into the recap as a String. The
 * constructor inflates the layout, adds a touch handler and the text watcher, then loads any
 * existing String value into the field.
 */
package com.quaviren.pushmodels.views.recaps.customcells;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

import models.PMRecap;

public class CustomCellRecapTextArea extends LinearLayout implements TextWatcher{

    PMRecap mRecap;
    TextView mNameTextView;
    EditText mValueEditText;
    TextView mValueTextView;

    public CustomCellRecapTextArea(Context context, PMRecap recap) {
        super(context);

        mRecap = recap;
        setLayoutElements(context, recap);
        setContent(recap);
    }

    private void setLayoutElements(Context context, PMRecap recap){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_cell_recap_text_area, this);

        mNameTextView = (TextView)findViewById(R.id.recapName);
        mValueEditText = (EditText)findViewById(R.id.recapValue);
        mValueTextView = (TextView) findViewById(R.id.valueTextView);

        mValueEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parents from taking over the touch stream, so a drag inside the field
                // scrolls its text rather than an enclosing scroll view.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the touch unconsumed, so the field still handles it for
                // focus, cursor and scrolling.
                return false;
            }
        });

        // Attached before setContent, so loading the initial value fires the watcher and writes
        // the same text back into the recap.
        mValueEditText.addTextChangedListener(this);
    }

    private void setContent(PMRecap recap){

        mNameTextView.setText(recap.rq_question());

        if (recap.getValue() != null){
            if (recap.getValue() instanceof String){
                mValueEditText.setText((String) recap.getValue());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Keeps the recap in step on each change; clearing the field stores an empty string, not
        // null.
        mRecap.setValue(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
