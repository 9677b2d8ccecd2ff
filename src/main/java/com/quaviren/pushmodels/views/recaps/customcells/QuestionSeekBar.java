/*
 * Builds a numeric-scale question from a SeekBar and a row of option labels spread evenly across
 * the width; the bar's progress is stored as the answer. The constructor makes sure the
 * RecapsController answer map has an entry for the question's rqId, lays out the labels, and
 * attaches the listener. Only after that does it restore a saved value, so the restore passes
 * through onProgressChanged and writes the same value again. The labels are display only; the
 * stored answer is the integer progress as a string.
 */
package com.quaviren.pushmodels.views.recaps.customcells;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.new_controllers.RecapsController;
import com.quaviren.pushmodels.models.RecapAnswerModel;
import com.quaviren.pushmodels.models.RecapQuestionModel;

import utils.PreferenceUtils;
import utils.StringUtils;

/**
 * A class for showing Number selection Seek bar active elements.
 */

public class QuestionSeekBar extends LinearLayout {


    private static final String TAG = "QuestionSeekBar";
    private final Context mContext;
    private RecapsController controller;
    private SeekBar seekBar;
    private TextView questionTextView;
    private LinearLayout seekOptionsContainer;


    public QuestionSeekBar(Context context, final RecapQuestionModel questionModel) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.question_seekbar_cell_layout, this);

        controller = RecapsController.getInstance();

        questionTextView = findViewById(R.id.question_text_seekbar);
        seekBar = findViewById(R.id.question_seekbar);
        seekOptionsContainer = findViewById(R.id.seek_options_container);

        // The entry is created only once per rqId, so a rebuilt row starts from the saved
        // progress.
        if (controller.getAnswerQuestionMap().get(questionModel.getRqId()) == null) {
            controller.getAnswerQuestionMap().put(
                    questionModel.getRqId(),
                    new RecapAnswerModel(questionModel.getRqId(),
                            controller.getEventId(),
                            PreferenceUtils.getPreferenceValue(context, "pref_model_id", ""),
                            questionModel.getQuestion()));

        }

        String[] optionsArray = StringUtils.getAnswersFromQuestion(questionModel);

        // For n options this adds n labels and n-1 spacers, so options "1","2","3" give label,
        // spacer, label, spacer, label.
        for (int i = 0; i < optionsArray.length; i++) {
            TextView tvOption = new TextView(context);
            tvOption.setText(optionsArray[i]);
            tvOption.setTextColor(Color.parseColor("#ffffff"));
            tvOption.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));


            seekOptionsContainer.addView(tvOption);

            // Weighted spacer between option labels
            if (i != optionsArray.length - 1) {
                final View view = new View(mContext);
                // Each spacer has zero width and weight 1, so all spacers take equal shares of the
                // leftover width and push the first and last labels to the edges.
                view.setLayoutParams(new LayoutParams(0, 0, 1));
                seekOptionsContainer.addView(view);
            }
        }

        questionTextView.setText(questionModel.getQuestion());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs for user drags and for programmatic setProgress alike, because
                // fromUser is not checked; progress 7 is stored as "7".
                controller.getAnswerQuestionMap().get(questionModel.getRqId()).setAnswer(String.valueOf(progress));
                Log.d(TAG, "onProgressChanged: ");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // An empty answer leaves the bar at its layout default. A non-empty answer must be a plain
        // integer, since parseInt throws on anything else, and setProgress clamps it to the bar's
        // range.
        if(!controller.getAnswerQuestionMap().get(questionModel.getRqId()).getAnswer().isEmpty()) {
            seekBar.setProgress(Integer.parseInt(controller.getAnswerQuestionMap().get(questionModel.getRqId()).getAnswer()));
        }

        }
}
