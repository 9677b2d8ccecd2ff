/*
 * Shows a multi-choice field as a title plus a count of selected values, and picks the values in
 * ProfileCellComboActivity. A tap starts that activity for a result with the position, title and
 * item, and records this cell in the static profileCellComboNew. The result is then passed to that
 * cell's onActivityResult, which replaces the item's options with the returned list. The context
 * must be a MainActivityWithToggle, since the tap casts it to start the activity.
 */
package customcells.profilenewcells;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.MainActivity;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.views.ProfileCellComboActivity;

import java.util.ArrayList;

import models.PMProfileItem;

public class ProfileCellComboNew extends RelativeLayout implements TextWatcher {

    Context context;
    /**
     * Holds the combo cell that last opened the picker (else the most recently constructed one),
     * so a result delivered to the activity can be passed on to it. It is cleared when that cell
     * is detached from its window.
     */
    public static ProfileCellComboNew profileCellComboNew;
    boolean[] temporaryCheckedIndex;
    //---------------------------------------------------------------
    // UI
    //---------------------------------------------------------------
    private TextView mNameTextView;
    private TextView mValueTextView;

    //---------------------------------------------------------------
    // Properties
    //---------------------------------------------------------------
    private PMProfileItem mItem;


    /**
     * position is only passed on to the picker activity, so the caller can match the result to its
     * list row.
     */
    public ProfileCellComboNew(final Context context, final PMProfileItem item, final int position) {
        super(context);
        mItem = item;
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.layout_signup_custom_cell_two, this);

        mNameTextView = (TextView) v.findViewById(R.id.signup_cell_two_title_text_view);
        mValueTextView = (TextView) v.findViewById(R.id.signup_cell_two_selection_text_view);
        mNameTextView.setText(this.mItem.getName());

        // This value is overwritten straight away by the selection summary below.
        mValueTextView.setText(item.getValue());


        showStatusSelectedOptions(this.mItem);


        // set onclick
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent((MainActivityWithToggle) context, ProfileCellComboActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("title", mItem.getName());
                intent.putExtra("item", mItem);
                // The result is handed to the cell that asked for it, not to the last one built.
                profileCellComboNew = ProfileCellComboNew.this;
                ((MainActivityWithToggle) context).startActivityForResult(intent, MainActivity.PROFILE_CELL_COMBO);

            }
        });

        // Set at build time too, so a cell that has not been tapped can still receive a result if
        // it was the last one built.
        profileCellComboNew = this;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only clears the static field if no other cell has taken it, so detaching an older cell
        // cannot drop a newer cell's claim.
        if (profileCellComboNew == this) {
            profileCellComboNew = null;
        }
    }

    private void showStatusSelectedOptions(PMProfileItem mItem) {
        // Uses countSelectedValues, so the text follows the item's selected values, not the number
        // of options.
        int countArray = mItem.countSelectedValues();
        //if there is no selected item
        if (countArray == 0) mValueTextView.setText("No items selected");
        else {
            // The plural depends on the count: 1 gives "1 item selected", and 4 gives "4 items
            // selected".
            mValueTextView.setText(countArray + " item" + (countArray == 1 ? "" : "s") + " selected");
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

        mItem.setValue(s.toString());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MainActivity.PROFILE_CELL_COMBO) {
            // The picker returns the whole option list under "items", and it replaces the item's
            // options rather than being merged into them.
            ArrayList items = (ArrayList) data.getSerializableExtra("items");
            mItem.setPossibleOptions(items);
        }
    }
}
