/*
 * Shows a free-text question with an editable answer and writes every edit straight back into the
 * recap. The constructor inflates the layout, attaches this cell as the text watcher, then fills
 * in the question and any existing String value.
 */
package com.quaviren.pushmodels.views.recaps.customcells;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

import models.PMRecap;

public class CustomCellRecap extends LinearLayout implements TextWatcher{

    PMRecap mRecap;
    TextView mNameTextView;
    EditText mValueEditText;
    TextView mValueTextView;

    public CustomCellRecap(Context context, PMRecap recap) {
        super(context);


        mRecap = recap;
        setLayoutElements(context, recap);
        setContent(recap);
    }

    private void setLayoutElements(Context context, PMRecap recap){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_cell_recap, this);

        mNameTextView = (TextView)findViewById(R.id.recapName);
        mValueEditText = (EditText)findViewById(R.id.recapValue);
        mValueTextView = (TextView) findViewById(R.id.valueTextView);

        // Attached before setContent, so setting the initial text fires onTextChanged and writes
        // the same value back into the recap.
        mValueEditText.addTextChangedListener(this);
    }

    private void setContent(PMRecap recap){

        mNameTextView.setText(recap.rq_question());

        if (recap.getValue() != null){
            // A value that is not a String leaves the field empty, and the first edit replaces it
            // with a String.
            if (recap.getValue() instanceof String){
                mValueEditText.setText((String)recap.getValue());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Runs on each change, so the recap always holds the full current text; an emptied field
        // stores an empty string, not null.
        mRecap.setValue(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
