/*
 * Builds a multiple-choice question row with one CheckBox per option parsed from the question
 * model, and checks each box whose text appears in the stored answer. Answers live in the
 * RecapsController singleton's map, keyed by the question's rqId. The constructor adds an empty
 * RecapAnswerModel there when the rqId has no entry, and every checkbox listener later rewrites
 * that same entry. The stored answer is one string of checked option texts, each joined by "||",
 * so the row and the controller share state only through that string.
 */
package com.quaviren.pushmodels.views.recaps.customcells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.new_controllers.RecapsController;
import com.quaviren.pushmodels.models.RecapAnswerModel;
import com.quaviren.pushmodels.models.RecapQuestionModel;

import java.util.regex.Pattern;

import utils.PreferenceUtils;
import utils.StringUtils;

/**
 * A class that creates a CheckBox selection active component.
 */
public class QuestionCheckBoxCell extends LinearLayout {


    private static final String TAG = "CheckBoxCell";
    /**
     * Kept so that checkboxes created in the loop use the same context the constructor received.
     */
    private final Context mContext;
    private TextView questionTextView;
    private LinearLayout checkBoxContainer;

    private RecapsController controller;

    public QuestionCheckBoxCell(final Context context, final RecapQuestionModel questionModel) {
        super(context);
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.question_checkbox_cell_layout, this);

        controller = RecapsController.getInstance();

        questionTextView = findViewById(R.id.question_text_CheckBox);
        checkBoxContainer = findViewById(R.id.checkbox_container);

        questionTextView.setText(questionModel.getQuestion());

        // The entry is created only once per rqId, so a rebuilt row reads back the earlier answer
        // instead of starting over. The model id comes from the "pref_model_id" preference and
        // defaults to an empty string.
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

        // Converts 10 dp to pixels for the screen density; at density 2.0 this gives 20 px, and
        // the cast drops any fraction.
        int paddingInPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, paddingInDp,
                context.getResources().getDisplayMetrics());

        // Stored answer holds the checked options joined by "||"
        String[] strings = controller.getAnswerQuestionMap().get(questionModel.getRqId()).getAnswer().split(Pattern.quote("||"));

        // Options are added in the order StringUtils returns them. A box is checked when any
        // stored part equals its text exactly, with case and spacing included.
        for (String option : optionsArray) {
            CheckBox cbOption = new CheckBox(mContext);
            cbOption.setButtonDrawable(R.drawable.checkbox_selector);
            cbOption.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
            cbOption.setGravity(Gravity.CENTER_VERTICAL);
            cbOption.setText(option);
            for(String s : strings) {
                // setChecked runs before the listener is attached, so restoring saved state does
                // not append the option to the answer a second time.
                if(s.equals(option)) cbOption.setChecked(true);
            }


            cbOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking appends "||" plus the option text; for example, an answer "||Red"
                    // becomes "||Red||Blue" after Blue is checked.
                    if(isChecked) {
                        controller.getAnswerQuestionMap().get(questionModel.getRqId()).setAnswer(controller.getAnswerQuestionMap().get(questionModel.getRqId()).getAnswer() + "||" + buttonView.getText().toString());
                    } else {
                        // Unchecking splits the stored answer on "||" and joins again the parts
                        // that differ from the option text, so only exact matches of that option
                        // are dropped from the string.
                        String[] values = controller.getAnswerQuestionMap().get(questionModel.getRqId()).getAnswer().split(Pattern.quote("||"));
                        StringBuilder stringBuilder = new StringBuilder();
                        for(String  s: values) {
                            // Empty parts, such as the leading one produced by the "||" prefix,
                            // are skipped. Unchecking Red in "||Red||Blue" yields "||Blue", and
                            // unchecking the last checked option yields an empty string.
                            if(!s.isEmpty() && !s.equals(buttonView.getText().toString())) stringBuilder.append("||").append(s);
                        }
                        controller.getAnswerQuestionMap().get(questionModel.getRqId()).setAnswer(stringBuilder.toString());
                    }

                    if(controller.getAnswerQuestionMap().get(questionModel.getRqId()).getAnswer().isEmpty()) {}
                }
            });

            checkBoxContainer.addView(cbOption);
        }


    }
}
