/*
 * A profile row that shows an item's name and its currently selected city, and opens a
 * SelectCityDialog for that item when tapped. It passes along the caller's OnCitiesSelected
 * listener. The row itself only reads the item when it is built. Reacting to a new selection is
 * left to the listener, since nothing here updates the label after the dialog is opened.
 */
package customcells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.views.SelectCityDialog;

import models.PMProfileItem;

public class ProfileCellCityToWork extends RelativeLayout {
    private TextView mNameTextView;
    private TextView mValueTextView;
    private PMProfileItem mItem;

    public ProfileCellCityToWork(final Context context, final PMProfileItem item, final SelectCityDialog.OnCitiesSelected listener) {
        super(context);
        mItem = item;
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_cell_profile_select, this);
        mNameTextView = (TextView) findViewById(R.id.custom_cell_profile_text_nameTextView);
        mValueTextView = (TextView) findViewById(R.id.customCellProfileSelectValue);

        mNameTextView.setText(item.getName());

        if (item.getColor() == PMProfileItem.TextColor.TextColor_Red) {
            mNameTextView.setTextColor(context.getResources().getColor(R.color.customOrange));
        }
        // The value label is set only when the item has options. Otherwise it keeps whatever text
        // the layout gives it. With options but no selection it reads "Select".
        if (mItem.getPossibleOptions() != null && mItem.getPossibleOptions().size() > 0) {
            if (item.getSelectedItem() != null) {
                mValueTextView.setText(item.getSelectedItem().getValue());
            } else {
                mValueTextView.setText("Select");
            }
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is constructed on every tap, with the same item and listener each
                // time.
                new SelectCityDialog(context, mItem, listener);
            }
        });
    }
}
