/*
 * Shows the cities-to-work field as a title plus a summary of how many options are checked. A tap
 * is handed to an OnCityClick callback, which does the actual picking. The callback must be set
 * with setClickCallback before the cell is tapped, because the click handler calls it without a
 * null check.
 */
package customcells.profilenewcells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

import models.PMProfileItem;

public class ProfileCellCityToWorkNew extends RelativeLayout {

    //---------------------------------------------------------------
    // UI
    //---------------------------------------------------------------
    private TextView mNameTextView;
    private TextView mValueTextView;

    //---------------------------------------------------------------
    // Properties
    //---------------------------------------------------------------
    private PMProfileItem mItem;

    //---------------------------------------------------------------
    // Callbacks
    //---------------------------------------------------------------
    public interface OnCityClick {
        void onCityClick();
    }

    private OnCityClick clickCallback;

    public void setClickCallback(OnCityClick clickCallback) {
        this.clickCallback = clickCallback;
    }

    public ProfileCellCityToWorkNew(Context context, PMProfileItem item) {
        super(context);

        mItem = item;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.layout_signup_custom_cell_two, this);

        mNameTextView = (TextView) v.findViewById(R.id.signup_cell_two_title_text_view);
        mValueTextView = (TextView) v.findViewById(R.id.signup_cell_two_selection_text_view);
        mNameTextView.setText(mItem.getName());


        // With null or empty options the summary text is left as the layout sets it.
        if (mItem.getPossibleOptions() != null && mItem.getPossibleOptions().size() > 0) {

            if (this.mItem.countCheckedOptions() > 0) {
                // The count is prefixed to the label, so three checked options read "3 items
                // selected", and one checked option reads "1 items selected".
                mValueTextView.setText(String.valueOf(this.mItem.countCheckedOptions() + " items selected"));

            } else {

                mValueTextView.setText("Select");

            }


        }


        this.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The cell passes no data to the callback; the receiver must already know which
                // item it is for.
                clickCallback.onCityClick();
            }
        });
    }
}
