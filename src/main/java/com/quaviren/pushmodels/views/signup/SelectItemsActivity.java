/*
 * A full-screen picker: it reads whichever option lists the caller put in the launching intent,
 * joins them into one list shown by a SelectItemsAdaptor, and on a tap sends a result intent back
 * and closes. The "typ" extra is passed to the adaptor for rendering and also picks which result
 * code and extras the tap returns. The tap handler looks up the tapped position in the one source
 * list for that type, so positions match only when the caller sends just the list that fits the
 * type.
 */
package com.quaviren.pushmodels.views.signup;

import adapters.newadapters.SelectItemsAdaptor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.fragments.BackHandlerFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import models.PMProfileItem;
import models.PossibleValuesModel;
import models.signup.ProfileItemModel;

public class SelectItemsActivity extends AppCompatActivity implements BackHandlerFragment.BackHandlerInterface,  Serializable {

    private ListView listView;
    private SelectItemsAdaptor selectItemsAdaptor;

    private List<String> statesList;
    private List<String>countriesList;
    private List<PossibleValuesModel> possibleValuesModels;
    private List<ProfileItemModel>itemModelList;
    private List<Integer>nrDaysPastForEvent;
    private List<String> forgotPassMethods;
    private List<String> recapsQuestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_item_activity);

        final Intent receivedData = getIntent();
        // May be null; it is read only for the title fallback and, for type 2, is changed and sent
        // back.
        final PMProfileItem pmProfileItem = (PMProfileItem) receivedData.getSerializableExtra("mItem");
        String title = receivedData.getStringExtra("titleName");
        // An explicit "titleName" wins; otherwise the item name is used with every colon removed,
        // so "Height:" becomes "Height". With neither, the title is set to null.
        if (title == null && pmProfileItem != null) {
            title = pmProfileItem.getName().replace(":","");
        }
        setTitle(title);
        // Missing means -1, which matches no branch below, so a tap then closes the screen without
        // setting a result.
        final int type = receivedData.getIntExtra("typ",-1);
//        1 for profile items
//        2 for possible values
//        3 for number of days past event
//        4 for forgot password methods
//        5 for recap questions
//        6 for work_cities_country
//        7 for work_cities_states

        itemModelList = (List<ProfileItemModel>) receivedData.getSerializableExtra("itemList");
        nrDaysPastForEvent = (ArrayList<Integer>) receivedData.getSerializableExtra("nrDaysPastForEvent");
        forgotPassMethods = (ArrayList<String>) receivedData.getSerializableExtra("forgotPassMethods");
        recapsQuestions = (ArrayList<String>) receivedData.getSerializableExtra("recapsValues");
        statesList = (ArrayList<String>) receivedData.getSerializableExtra("work_cities_states");
        countriesList = (ArrayList<String>) receivedData.getSerializableExtra("work_cities_country");

        List<Object>list = new ArrayList<>();
        // Copied into a new list so the later addAll calls never change itemModelList, which the
        // type 1 branch still indexes.
        if (itemModelList != null) list = new ArrayList<Object>(itemModelList);

        List<PossibleValuesModel> nrDays = new ArrayList<>();
        possibleValuesModels = (List<PossibleValuesModel>) receivedData.getSerializableExtra("possibleValue");
        if (possibleValuesModels != null) {
           nrDays = new ArrayList<>(possibleValuesModels);
            list.addAll(nrDays);
        }
        // Lists are appended in a fixed order: profile items, possible values, day counts, reset
        // methods, recap questions, countries, states.
        if (nrDaysPastForEvent != null) list.addAll(nrDaysPastForEvent);
        if (forgotPassMethods != null) list.addAll(forgotPassMethods);
        if (recapsQuestions != null) list.addAll(recapsQuestions);
        if (countriesList != null) list.addAll(countriesList);
        if (statesList != null) list.addAll(statesList);

        listView = (ListView) findViewById(R.id.select_item_listView);
        selectItemsAdaptor = new SelectItemsAdaptor(SelectItemsActivity.this, list, type);
        listView.setAdapter(selectItemsAdaptor);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 returns the tapped model under "data", with result code 100, and passes
                // the caller's "type" extra straight back.
                if (type == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("data", (Serializable) itemModelList.get(position));
                    intent.putExtra("type", (Serializable) receivedData.getSerializableExtra("type"));
                    intent.putExtra("position", position);
                    setResult(100, intent);
                } else if (type == 2) {
                    // Type 2 stores the chosen value and its index in the profile item, then
                    // returns it with code 15 and the caller's "itemPosition" (-1 if absent).
                    pmProfileItem.setValue(possibleValuesModels.get(position).getValue());
                    pmProfileItem.setTheSelectedItem(position);
                    Intent intent = new Intent();
                    intent.putExtra("profileItem", pmProfileItem);
                    intent.putExtra("position", receivedData.getIntExtra("itemPosition", -1));
                    setResult(15, intent);
                } else if (type == 3) {
                    Intent intent = new Intent();
                    // Types 3 and 4 return the picked element itself, with the type number as the
                    // result code.
                    intent.putExtra("value", nrDaysPastForEvent.get(position));
                    setResult(3, intent);
                } else if (type == 4) {
                    Intent intent = new Intent();
                    intent.putExtra("method", forgotPassMethods.get(position));
                    setResult(4, intent);
                } else if (type == 5) {
                    Intent intent = new Intent();
                    // Type 5 returns only indexes: the tapped answer plus the caller's item
                    // position, question type and selected position, all echoed from the launching
                    // intent.
                    intent.putExtra("answerPosition", position);
                    intent.putExtra("itemPosition", receivedData.getIntExtra("itemPosition", -1));
                    intent.putExtra("questionType", receivedData.getStringExtra("questionType"));
                    intent.putExtra("selectedPosition", receivedData.getIntExtra("selectedPosition", -1));
                    setResult(5, intent);
                } else if (type == 6) {
                    Intent intent = new Intent();
                    // Types 6 and 7 send back only the tapped index, so the caller maps it onto
                    // its own country or state list.
                    intent.putExtra("countryPosition", position);
                    setResult(6, intent);
                } else if (type == 7) {
                    Intent intent = new Intent();
                    intent.putExtra("statePosition", position);
                    setResult(7, intent);
                }
                // Runs after every tap, whatever the type.
                finish();
            }
        });
    }

    /**
     * Does nothing: the activity keeps no reference to the fragment it is given.
     */
    @Override
    public void setSelectedFragment(BackHandlerFragment backHandlerFragment) {

    }
}
