/*
 * Builds a free-text question row whose EditText mirrors one answer in the RecapsController map,
 * keyed by the question's rqId. The constructor makes sure the entry exists, limits input to 200
 * characters, and fills the field with the saved answer. Only then does it attach the watcher, so
 * each later edit replaces the stored answer with the field's full current text.
 */
package com.quaviren.pushmodels.views.recaps.customcells;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.new_controllers.RecapsController;
import com.quaviren.pushmodels.models.RecapAnswerModel;
import com.quaviren.pushmodels.models.RecapQuestionModel;

import utils.PreferenceUtils;

/**
 * A class for showing a simple Edit Text verticle view area.
 */
public class QuestionTextCell extends LinearLayout {

    private final Context mContext;
    private TextView questionTextView;
    private EditText questionAnswer;
    private RecapsController controller;

    public QuestionTextCell(final Context context, final RecapQuestionModel questionModel) {
        super(context);
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.question_text_cell_layout, this);

        controller = RecapsController.getInstance();

        questionTextView = findViewById(R.id.question_text);
        questionTextView.setText(questionModel.getQuestion());
        questionAnswer = findViewById(R.id.question_text_area);



        controller.getAnswerQuestionMap().get(questionModel.getRqId());

        // The entry is created only once per rqId, so a rebuilt row keeps what was typed.
        if (controller.getAnswerQuestionMap().get(questionModel.getRqId()) == null) {
            controller.getAnswerQuestionMap().put(
                    questionModel.getRqId(),
                    new RecapAnswerModel(questionModel.getRqId(),
                            controller.getEventId(),
                            PreferenceUtils.getPreferenceValue(context, "pref_model_id", ""),
                            questionModel.getQuestion()));

        }

        // LengthFilter also applies to setText, so a saved answer longer than 200 characters shows
        // cut to 200. The stored value stays as it was until the next edit.
        questionAnswer.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

        if(controller.getAnswerQuestionMap().get(questionModel.getRqId()) != null) {
            // The text is set before the watcher is added, so restoring the answer does not write
            // it back.
            questionAnswer.setText(controller.getAnswerQuestionMap().get(questionModel.getRqId()).getAnswer());
        }
        questionAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the whole text on every change; clearing the field stores an empty
                // string.
                controller.getAnswerQuestionMap().get(questionModel.getRqId()).setAnswer(s.toString());
            }
        });
    }


}
