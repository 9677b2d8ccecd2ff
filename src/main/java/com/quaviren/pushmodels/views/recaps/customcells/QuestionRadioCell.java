/*
 * Builds a single-choice question row with one RadioButton per parsed option inside a RadioGroup;
 * the button whose text equals the stored answer starts checked. It first makes sure the
 * RecapsController answer map holds a RecapAnswerModel for the question's rqId. The group listener
 * then overwrites that answer with the checked button's text, so after a selection the answer
 * holds exactly one option text.
 */
package com.quaviren.pushmodels.views.recaps.customcells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.new_controllers.RecapsController;
import com.quaviren.pushmodels.models.RecapAnswerModel;
import com.quaviren.pushmodels.models.RecapQuestionModel;

import utils.PreferenceUtils;
import utils.StringUtils;

/**
 * A class for showing the Choice Selction elements.
 */
public class QuestionRadioCell extends LinearLayout {


    @SuppressWarnings("unused")
    private static final String TAG = "RadioCell";
    private final Context mContext;
    private TextView questionTextView;
    private RadioGroup radioGroup;

    private RecapsController controller;

    public QuestionRadioCell(final Context context, final RecapQuestionModel questionModel) {
        super(context);
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.question_radio_cell_layout, this);
        controller = RecapsController.getInstance();
        questionTextView = findViewById(R.id.question_text_radio);
        radioGroup = findViewById(R.id.question_radiogroup_area);

        questionTextView.setText(questionModel.getQuestion());

        // The entry is created only once per rqId, so a row rebuilt for the same question shows
        // the choice already made.
        if (controller.getAnswerQuestionMap().get(questionModel.getRqId()) == null) {
            controller.getAnswerQuestionMap().put(
                    questionModel.getRqId(),
                    new RecapAnswerModel(questionModel.getRqId(),
                            controller.getEventId(),
                            PreferenceUtils.getPreferenceValue(context, "pref_model_id", ""),
                            questionModel.getQuestion()));

        }


        String[] optionsArray = StringUtils.getAnswersFromQuestion(questionModel);

        int paddingInDp = 10;

        int paddingInPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, paddingInDp,
                context.getResources().getDisplayMetrics());

        for (int i = 0; i < optionsArray.length; i++) {
            String option = optionsArray[i];

            RadioButton rbOption = new RadioButton(mContext);
            // The button id is the numeric rqId times the option index, so rqId must parse as an
            // integer or parseInt throws NumberFormatException. For rqId 7 the ids are 0, 7, 14
            // and so on.
            rbOption.setId(Integer.parseInt(questionModel.getRqId()) * i);
            rbOption.setButtonDrawable(R.drawable.check_box_selector);
            rbOption.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
            rbOption.setGravity(Gravity.CENTER_VERTICAL);
            rbOption.setText(option);

            // This is an exact string match, so a stored answer equal to no option leaves every
            // button unchecked.
            if (controller.getAnswerQuestionMap().get(questionModel.getRqId()).getAnswer().equals(option)) {
                rbOption.setChecked(true);
            }

            radioGroup.addView(rbOption);

        }

        // The listener is attached after the buttons are added and restored, so restoring the
        // saved choice does not write it back. It finds the checked button by id within the group
        // and stores that button's text.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                controller.getAnswerQuestionMap().get(questionModel.getRqId()).setAnswer(((RadioButton) group.findViewById(checkedId)).getText().toString());
            }
        });
    }


}
