/*
 * Shows a question with a slider and labels it with the recap's options, spread left, centre and
 * right beneath it. At construction it loads the stored value into the slider, or stores "0" when
 * none is set, then writes each later move back as a String rounded to a multiple of 5. The
 * recap's value is read as a String throughout, so a value of any other type throws on the cast.
 */
package com.quaviren.pushmodels.views.recaps.customcells;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

import models.PMRecap;

public class CustomCellSeekBar extends LinearLayout {

    private PMRecap recap;
    private SeekBar mSeekBar;
    private LinearLayout mOptionsContainer;
    private TextView mQuestionTextView;

    public CustomCellSeekBar(Context context, final PMRecap recap) {
        super(context);

        this.recap = recap;
        setLayoutElements(context, recap);
    }

    private void setLayoutElements(Context context, final PMRecap recap){

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_cell_recap_seekbar, this);

        // Find SeekBar
        mSeekBar = (SeekBar) findViewById(R.id.custom_cell_recap_seekbar);
        mQuestionTextView = (TextView) findViewById(R.id.custom_cell_recapName);
        mOptionsContainer = (LinearLayout) findViewById(R.id.custom_cell_options_container);
        mQuestionTextView.setText(recap.rq_question());

        if (recap.getValue() != null && ((String)recap.getValue()).length() > 0){
            try {
                // A value that does not parse only logs the error; the slider keeps its default
                // progress.
                mSeekBar.setProgress(Integer.parseInt((String)recap.getValue()));
            } catch (NumberFormatException e){
                e.printStackTrace();
            }

            // Keeps whatever String was stored, even one that failed to parse.
            recap.setValue((String)recap.getValue());
        } else {
            mSeekBar.setProgress(0);
            // Stores a default so the recap holds a value even if the slider is never moved.
            recap.setValue(Integer.toString(0));
        }

        // Attached after the initial setProgress, so loading the stored value does not fire the
        // listener and rewrite it.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Round the progress to the nearest multiple of 5
                float currentProgress = progress + 2.5f;
                // Progress 12 gives 14.5 / 5 = 2, stored as 10; 13 gives 15.5 / 5 = 3, stored as
                // 15. Only the stored value is rounded, and the slider keeps its exact position.
                int integerPart = (int) (currentProgress / 5);
                progress = integerPart * 5;

                recap.setValue(Integer.toString(progress));
            }
        });

        int index;

        // The first option gets the left label, the last the right, and any in between are
        // centred. With two options the loop is skipped and index stays 1.
        int endIndex = recap.getOptions().size();

        addTextView(recap.getOptions().get(0).toString(), Position.LEFT);

        for (index = 1; index < endIndex - 1; index ++){
            addTextView(recap.getOptions().get(index).toString(), Position.CENTER);
        }

        addTextView(recap.getOptions().get(index).toString(), Position.RIGHT);

    }

    private enum Position{
        LEFT,
        CENTER,
        RIGHT
    }

    private void addTextView(final String text, Position position){
        // Width 0, height WRAP_CONTENT (-2) and weight 1, so every label takes an equal share of
        // the row's width.
        TableRow.LayoutParams params = new TableRow.LayoutParams(0, -2, 1);

        TextView textView = new TextView(getContext());

        switch (position){
            case LEFT:
                textView.setGravity(Gravity.START);
                break;
            case CENTER:
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case RIGHT:
                textView.setGravity(Gravity.END);
            default:
                break;
        }

        textView.setText(text);
        textView.setLayoutParams(params);
        textView.setTextColor(getResources().getColor(R.color.customLight));

        mOptionsContainer.addView(textView);
    }
}
