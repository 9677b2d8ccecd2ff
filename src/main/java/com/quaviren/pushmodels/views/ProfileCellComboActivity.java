/*
 * Shows a list of options with checkboxes and lets the user tick any number of them. The options
 * come from the passed item when there is one, otherwise from the work cities extra, and are
 * copied into mOptions, which the list rows mirror by index. Each tap copies that row's check
 * state into its option, so mOptions always holds the current choice. Only onBackPressed sets a
 * result, and it returns that list.
 */
package com.quaviren.pushmodels.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.Activities.SelectWorkCities;

import java.util.ArrayList;
import java.util.List;

import models.PMProfileItem;
import models.PossibleValuesModel;

/**
 * Multiple choice picker. It edits the checked flags of the options of extra "item" (profile
 * combo cell) or of extra "work_cities_cities" (SelectWorkCities), and returns them on back.
 */
public class ProfileCellComboActivity extends AppCompatActivity {

    /**
     * Null when the screen is opened with the work cities extra instead of an item; the "item"
     * extra of the result is then null too.
     */
    private PMProfileItem mItem;
    /**
     * Passed back unchanged so the caller knows which row to update; 0 when the extra is absent.
     */
    private int mPosition;
    private ArrayList<PossibleValuesModel> mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_cell_combo);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setTitle(title);
        ((TextView) findViewById(R.id.profile_cell_combo_title)).setText(title);

        mItem = (PMProfileItem) intent.getSerializableExtra("item");
        mPosition = intent.getIntExtra("position", 0);
        // An item wins: when "item" is present the work cities extra is not read at all.
        List<PossibleValuesModel> options = mItem != null ? mItem.getPossibleOptions()
                : (List<PossibleValuesModel>) intent.getSerializableExtra(SelectWorkCities.WORK_CITIES_CITIES);
        // Neither source gives an empty list, so the screen shows no rows and back returns zero
        // selected.
        mOptions = options != null ? new ArrayList<>(options) : new ArrayList<PossibleValuesModel>();

        String[] values = new String[mOptions.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = mOptions.get(i).getValue();

        final ListView listView = (ListView) findViewById(R.id.profile_cell_combo_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, values));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Row i and mOptions.get(i) share an index, so the initial checks are the options' own
        // flags.
        for (int i = 0; i < values.length; i++)
            listView.setItemChecked(i, mOptions.get(i).isChecked());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In multiple choice mode the ListView has already toggled the row before this
                // listener runs, so isItemChecked gives the new state.
                mOptions.get(position).setChecked(listView.isItemChecked(position));
            }
        });
    }

    /**
     * Back returns the edited options under every key the callers read: "item" and "position"
     * (ProfileAdapter), "items" (ProfileCellComboNew), "nrSelectedOptions" and "checkedValues"
     * (SelectWorkCities).
     */
    @Override
    public void onBackPressed() {
        // Counts checked options, e.g. 5 options with 2 ticked give nrSelectedOptions 2.
        int selected = 0;
        for (PossibleValuesModel option : mOptions)
            if (option.isChecked())
                selected++;

        Intent returnIntent = new Intent();
        returnIntent.putExtra("item", mItem);
        returnIntent.putExtra("position", mPosition);
        returnIntent.putExtra("items", mOptions);
        returnIntent.putExtra("nrSelectedOptions", selected);
        returnIntent.putExtra("checkedValues", mOptions);
        // The result is RESULT_OK even when nothing was changed.
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
