/*
 * A profile row for picking several options at once. Its label shows how many of the item's
 * options are checked rather than their names. A tap opens a multi-choice dialog. Checkbox toggles
 * are collected in temporaryCheckedIndex and copied into the item's PossibleValuesModel options
 * only when Save is pressed, after which the label count is recomputed. Cancel only recomputes the
 * label. The labels, the checked states and the option models must all line up by index for the
 * copy to be correct.
 */
package customcells;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

import models.PMProfileItem;
import models.PossibleValuesModel;

public class ProfileCellCombo extends RelativeLayout implements TextWatcher {
    private TextView mNameTextView;
    private TextView mValueTextView;
    private PMProfileItem mItem;
    boolean[] temporaryCheckedIndex;

    public ProfileCellCombo(final Context context, final PMProfileItem item) {
        super(context);
        mItem = item;
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_cell_profile_select, this);
        mNameTextView = (TextView) findViewById(R.id.custom_cell_profile_text_nameTextView);
        mValueTextView = (TextView) findViewById(R.id.customCellProfileSelectValue);

        mNameTextView.setText(item.getName());
        // The raw value is shown only briefly, because the next call replaces it with the
        // selected-count summary.
        mValueTextView.setText(item.getValue());
        showStatusSelectedOptions(mItem);

        if (item.getColor() == PMProfileItem.TextColor.TextColor_Red) {
            mNameTextView.setTextColor(context.getResources().getColor(R.color.customOrange));
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken again on every tap, so each dialog starts from the item's current checked
                // states.
                temporaryCheckedIndex = item.getCheckedOptions();
                if (item.getPossibleOptionsValues() != null && item.getPossibleOptionsValues().size() > 0) {
                    // The label array is sized by the option count but filled from the option
                    // values. toArray enlarges it if there are more values than options.
                    AlertDialog dialogBuilder = new AlertDialog.Builder(context)
                            .setMultiChoiceItems(item.getPossibleOptionsValues().toArray(new CharSequence[item.getPossibleOptions().size()]), item.getCheckedOptions(), new DialogInterface.OnMultiChoiceClickListener() {
                                // which is the index of the toggled checkbox
                                @Override
                                public void onClick(DialogInterface dialog, int which,
                                                    boolean isChecked) {
                                    // which is an index into the option list, so this array must
                                    // be at least as long as the number of options.
                                    temporaryCheckedIndex[which] = isChecked;
                                }
                            })
                            .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Example: with 3 options and only index 1 ticked, the loop
                                    // sets checked to false, true, false, and the label reads "1
                                    // item selected".
                                    for (int i = 0; i < item.getPossibleOptions().size(); i += 1) {
                                        ((PossibleValuesModel) item.getPossibleOptions().get(i)).setChecked(temporaryCheckedIndex[i]);
                                    }
                                    showStatusSelectedOptions(mItem);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // No option model is written here, so the label reflects the
                                    // states saved before the dialog was opened.
                                    showStatusSelectedOptions(mItem);
                                }
                            })
                            .create();
                    dialogBuilder.show();
                }
            }
        });
    }

    /**
     * Example: 0 gives "No items selected", 1 gives "1 item selected", 3 gives "3 items selected".
     */
    private void showStatusSelectedOptions(PMProfileItem item) {
        int selectedCount = item.countSelectedValues();
        if (selectedCount == 0) {
            mValueTextView.setText("No items selected");
        } else {
            mValueTextView.setText(selectedCount + " item" + (selectedCount == 1 ? "" : "s") + " selected");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Stores the edited text verbatim as the item's value.
        mItem.setValue(s.toString());
    }
}
