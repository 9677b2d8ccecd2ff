/*
 * Shows one question in one of two modes chosen by its question type. The select type shows a
 * tappable text holding the stored answer; any other type shows one row per option, each with a
 * percentage. Taps are handed to the RecapsCallback given through setRecapsCallback together with
 * the list of choices. The result comes back through onActivityResult with request code 5, which
 * writes the RecapsController answer and refreshes the shared adapter. Percentage answers are kept
 * in percentagesMap in option order and written out by updateAnswerValue as
 * "name|||value%%%name|||value".
 */
package com.quaviren.pushmodels.views.recaps.customcells;

import adapters.newadapters.RecapsQuestionsAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callbacks.RecapsCallback;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.new_controllers.RecapsController;
import com.quaviren.pushmodels.models.RecapAnswerModel;
import com.quaviren.pushmodels.models.RecapQuestionModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import utils.PreferenceUtils;
import utils.StringUtils;

/**
 * A class for showing question with select answer from a list.
 */
public class QuestionSelectCell extends LinearLayout {


    private static final String TAG = "QuestionSelectCell";
    private final Context mContext;
    /**
     * Parsed options, filled after both branches so onActivityResult can turn an answer position
     * into its text in select mode.
     */
    private final String[] options;
    private final RecapQuestionModel mQuestionModel;
    private TextView questionTextView;
    private TextView showDialogTextView;
    private LinearLayout percentageOptionsContainer;

    /**
     * Maps option name to percentage text in insertion order. It is created only in the percentage
     * branch, so getMapKey and updateAnswerValue depend on that branch having run.
     */
    private LinkedHashMap<String, String> percentagesMap;
    private RecapsController controller;
    /**
     * Holds the 21 choices "0" to "100"; the answer index in the result intent points into this
     * array.
     */
    private String[] percents;
    private RecapsCallback recapsCallback;

    public QuestionSelectCell(final Context context, final RecapQuestionModel questionModel) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.question_select_cell_layout, this);
        controller = RecapsController.getInstance();

        mQuestionModel = questionModel;


        questionTextView = findViewById(R.id.question_text);
        showDialogTextView = findViewById(R.id.question_show_select_dialog);
        percentageOptionsContainer = findViewById(R.id.percentage_questions_container);

        questionTextView.setText(questionModel.getQuestion());

        // The entry is created only once per rqId, so a rebuilt cell shows the earlier answer.
        if (controller.getAnswerQuestionMap().get(questionModel.getRqId()) == null) {
            controller.getAnswerQuestionMap().put(
                    questionModel.getRqId(),
                    new RecapAnswerModel(questionModel.getRqId(),
                            controller.getEventId(),
                            PreferenceUtils.getPreferenceValue(context, "pref_model_id", ""),
                            questionModel.getQuestion()));

        }


        if (questionModel.getQuestionType() == RecapQuestionModel.QuestionType.select) {

            // -1 is the packed ARGB value 0xFFFFFFFF, which is opaque white.
            showDialogTextView.setTextColor(-1);
            showDialogTextView.setText(controller.getAnswerQuestionMap().get(questionModel.getRqId()).getAnswer());

        } else {
            showDialogTextView.setVisibility(GONE);

            percentagesMap = new LinkedHashMap<>();
            percents = getPercentsArray();

            LayoutInflater layoutInflater = LayoutInflater.from(mContext);

            String[] percentageQuestionOptionsArray = StringUtils.getAnswersFromQuestion(questionModel);

            int[] values;

            // An empty answer gives one zero per option; otherwise the saved string is parsed,
            // which also seeds percentagesMap.
            if (controller.getAnswerQuestionMap().get(questionModel.getRqId()).getAnswer().isEmpty()) {
                values = new int[percentageQuestionOptionsArray.length];
            } else {
                values = getValuesFromAnswer(controller.getAnswerQuestionMap().get(questionModel.getRqId()).getAnswer(), percentageQuestionOptionsArray.length);
            }


            for (int i = 0; i < percentageQuestionOptionsArray.length; i++) {

                // Keys already put by getValuesFromAnswer keep their saved values. For options A
                // and B with saved "A|||40%%%B|||60", the map already has size 2, so this put is
                // skipped for both rows.
                if (percentagesMap == null || percentagesMap.size() <= i) {
                    percentagesMap.put(percentageQuestionOptionsArray[i], "" + values[i]);
                }

                final View view = layoutInflater.inflate(R.layout.percent_element_layout, null);
                TextView tvAnswerName = view.findViewById(R.id.percent_option_name);
                TextView tvAnswerValue = view.findViewById(R.id.percent_option_value);

                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 10, 10, 10);
                percentageOptionsContainer.addView(view);
                view.setLayoutParams(layoutParams);
                // Name and value are read back from the map by position rather than from the
                // options array, so the row follows the map's key order.
                tvAnswerName.setText(getMapKey(percentagesMap, i));
                tvAnswerValue.setText(percentagesMap.get(getMapKey(percentagesMap, i)) + "%");

                // Copied into a final local so each click listener reports its own row index.
                final int selectedPosition = i;
                // A row tap passes the percent list and this row's index, which comes back as
                // "selectedPosition" in onActivityResult.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // let the callback present the percentage choices
                        recapsCallback.onItemClick(new ArrayList<>(Arrays.asList(percents)), selectedPosition);
                    }
                });
            }
        }

        options = StringUtils.getAnswersFromQuestion(questionModel);

        // This passes -1 instead of a row index. In percentage mode this view is GONE and cannot
        // be tapped.
        showDialogTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // let the callback present the answer choices
                recapsCallback.onItemClick(new ArrayList<>(Arrays.asList(options)), -1);
            }
        });


    }

    /**
     * @return Array list of values starting from zero(0) to Hundred(100) in Multiple of five(5).
     */
    private String[] getPercentsArray() {
        // The 21 entries cover 0 to 100 in steps of 5: index i holds 5*i, so index 4 is "20" and
        // index 20 is "100".
        String[] stringArray = new String[21];

        for (int i = 0; i < stringArray.length; i++)
            stringArray[i] = 5 * i + "";
        return stringArray;
    }

    /**
     * Parses a stored answer of the form "name|||value%%%name|||value" into its values,
     * putting each non-empty value into percentagesMap.
     */
    private int[] getValuesFromAnswer(String answer, int length) {
        int[] values;

        LinkedHashMap<String, String> listValues = new LinkedHashMap<>();

        values = new int[length];

        if (answer != null && !answer.isEmpty()) {
            // For example, "A|||40%%%B|||60%" splits into "A|||40" and "B|||60%". Each part is
            // split on "|||" and stripped of characters other than digits and dots, which gives 40
            // and 60.
            String[] tempAnswerArray = answer.split(Pattern.quote("%%%"));

            for (int i = 0; i < tempAnswerArray.length; i++) {
                String[] temporaryAnswerValue = tempAnswerArray[i].split(Pattern.quote("|||"));
                String number = "";

                // A part without "|||" throws ArrayIndexOutOfBoundsException here. The exception
                // is caught, number stays empty, and it becomes "0" below.
                try {
                    number = temporaryAnswerValue[1].replaceAll("[^0-9.]", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (number != null) {
                if (!number.isEmpty()) {
                    percentagesMap.put(temporaryAnswerValue[0], number);
                } else {
                    number = "0";
                }
                }

                // values is filled in the order of the parts in the answer, not in option order.
                values[i] = Integer.parseInt(number);
            }

        }
        return values;
    }

    /**
     * Show the single checkable dialogs with single selection.
     */
    private void showSingleChoiceDialog(final String[] items, final TextView tvName, final TextView tvValue) {

        // A null tvValue picks the select dialog, which stores the picked text directly; otherwise
        // the dialog updates one percentage row. Both dialogs start with item 0 preselected.
        if (tvValue == null) {
            new AlertDialog.Builder(mContext)
                    .setSingleChoiceItems(items, 0, null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // The checked position starts at 0, so pressing OK without touching
                            // the list picks the first item.
                            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            showDialogTextView.setText(items[selectedPosition]);
                            controller.getAnswerQuestionMap().get(mQuestionModel.getRqId()).setAnswer(items[selectedPosition]);
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        } else {

            new AlertDialog.Builder(mContext)
                    .setSingleChoiceItems(items, 0, null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            // Keyed by the row's shown name, so the option's existing entry is
                            // replaced in place and the map order is kept.
                            percentagesMap.put(tvName.getText().toString(), items[selectedPosition]);
                            tvValue.setText(items[selectedPosition] + "%");
                            updateAnswerValue();
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    /**
     * Helper method for updating the value of the question when user make selection to attributes or object.
     */
    private void updateAnswerValue() {
        String value = "";

        // Each entry becomes "name|||value%%%", and the final three characters are then cut; A=40
        // and B=60 give "A|||40%%%B|||60".
        for (String keyMap : percentagesMap.keySet()) {
            value += keyMap + "|||" + percentagesMap.get(keyMap) + "%%%";
        }

        // The map must be non-empty, since an empty one makes this substring(0, -3) throw.
        String valueSubStr = value.substring(0, value.length() - 3);
        controller.getAnswerQuestionMap().get(mQuestionModel.getRqId()).setAnswer(valueSubStr);
    }

    /**
     * Must be called before any tap, because both click listeners call recapsCallback.
     */
    public void setRecapsCallback(RecapsCallback recapsCallback) {
        this.recapsCallback = recapsCallback;
    }

    /**
     * Returns the key at the given position of the map.
     */
    public String getMapKey(LinkedHashMap map, int index) {
        // Copies the key set into an array on every call, so each lookup is linear in map size;
        // index must be between 0 and size-1.
        Object o = map.keySet().toArray()[index];
        return (String) o;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs request code 5 and a non-null intent; "questionType" is compared with the enum
        // name, ignoring case.
        if (requestCode == 5 && data != null) {

            if (data.getStringExtra("questionType").equalsIgnoreCase(String.valueOf(RecapQuestionModel.QuestionType.select))) {
                // "answerPosition" indexes options; if the extra is absent, the -1 default throws
                // ArrayIndexOutOfBoundsException.
                controller.getAnswerQuestionMap().get(mQuestionModel.getRqId()).setAnswer(options[data.getIntExtra("answerPosition", -1)]);
                showDialogTextView.setText(options[data.getIntExtra("answerPosition", -1)]);
                // Refreshes the list through the adapter's static instance, so rebuilt rows show
                // the new answer.
                RecapsQuestionsAdapter.questionsAdapter.notifyDataSetChanged();
            } else if (data.getStringExtra("questionType").equalsIgnoreCase(String.valueOf(RecapQuestionModel.QuestionType.percentage))) {
                int selectedPosition = data.getIntExtra("selectedPosition", -1);
                int answerPosition = data.getIntExtra("answerPosition", -1);
                // "selectedPosition" picks the row key by order and "answerPosition" picks the
                // percent text; row 1 with answer 12 sets the second option to "60".
                percentagesMap.put(getMapKey(percentagesMap, selectedPosition), percents[answerPosition]);
                updateAnswerValue();
                RecapsQuestionsAdapter.questionsAdapter.notifyDataSetChanged();
            }

        }
    }

}
