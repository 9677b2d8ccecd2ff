/*
 * The caller only constructs the dialog; the constructor stores the item and listener and then
 * shows it, and onCreate builds the list from the item's options. The checkboxes are a working
 * copy: the options change only when OK is pressed, and closing the dialog any other way leaves
 * them as they were. The listener gets back the same item object that was passed in.
 */
package com.quaviren.pushmodels.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

import java.util.List;

import models.PMProfileItem;
import models.PossibleValuesModel;

/**
 * Shows itself on construction with the item's options (the cities of a state) as checkboxes.
 * OK writes the checks back into the options and hands the item to the listener.
 */
public class SelectCityDialog extends Dialog {

    private PMProfileItem mItem;
    private OnCitiesSelected mListener;

    public SelectCityDialog(Context context, PMProfileItem item, OnCitiesSelected listener) {
        super(context);
        this.mItem = item;
        this.mListener = listener;
        // show() comes last because it leads to onCreate, which reads mItem and mListener.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this must
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_city);

        ((TextView) findViewById(R.id.select_city_title)).setText(mItem.getName());

        final List<PossibleValuesModel> cities = mItem.getPossibleOptions();
        // A null option list is treated as empty, so the dialog still opens with no rows.
        int count = cities != null ? cities.size() : 0;
        String[] names = new String[count];
        for (int i = 0; i < count; i++)
            names[i] = cities.get(i).getValue();

        final ListView citiesList = (ListView) findViewById(R.id.select_city_list);
        citiesList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, names));
        citiesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        for (int i = 0; i < count; i++)
            citiesList.setItemChecked(i, cities.get(i).isChecked());

        Button okButton = (Button) findViewById(R.id.select_city_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list was built from cities, so its count equals cities.size() and each index
                // maps to the same city.
                for (int i = 0; i < citiesList.getCount(); i++)
                    cities.get(i).setChecked(citiesList.isItemChecked(i));
                // A null listener is allowed; the checks are still written into the options.
                if (mListener != null)
                    mListener.onCitiesSelected(mItem);
                dismiss();
            }
        });
    }

    public interface OnCitiesSelected {
        void onCitiesSelected(PMProfileItem item);
    }
}
