/*
 * Lets the user pick a country, one of its states and a set of work cities for the PMProfileItem
 * passed in, then returns the edited item to the caller when Back is pressed. The country and
 * state choices are stored as list indexes in preferences under the WORK_CITIES_* keys, and
 * setViews reads them back to restore the labels on start. Each row opens a picker activity for
 * its result, with request code 6, 7 or 8, and onActivityResult applies the choice. Choosing a
 * state starts an asynchronous city download through StatesController. Choosing a country clears
 * the stored state and the cities.
 */
package com.quaviren.pushmodels.Activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.StatesController;
import com.quaviren.pushmodels.views.ProfileCellComboActivity;
import com.quaviren.pushmodels.views.signup.SelectItemsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import models.PMProfileItem;
import models.PossibleValuesModel;

import utils.PreferenceUtils;

public class SelectWorkCities extends AppCompatActivity {
    /**
     * The country and state keys name preference entries that hold indexes into the sorted lists;
     * all three are also reused as intent extra names for the picker lists.
     */
    public static final String WORK_CITIES_COUNTRY = "work_cities_country" ;
    public static final String WORK_CITIES_STATES = "work_cities_states" ;
    public static final String WORK_CITIES_CITIES = "work_cities_cities" ;
    private List<String> countries;
    /**
     * Position supplied by the caller, or -1 when absent; it is handed back unchanged in
     * onBackPressed.
     */
    private int itemPosition;
    private List<String> states;
    /**
     * Null until cities are restored, downloaded or returned by the city picker; set back to null
     * when a new country is chosen.
     */
    private List<PossibleValuesModel> cities;
    private PMProfileItem profileItemWorkCities;
    private LinearLayout countryContainer;
    private LinearLayout stateContainer;
    private LinearLayout citiesContainer;

    private TextView countryTitleTV;
    private TextView countryValueTV;

    private TextView stateTitleTV;
    private TextView stateValueTV;

    private TextView citiesTitleTV;
    private TextView citiesValueTV;
    /**
     * Key of the state whose cities were last requested in setCities.
     */
    private String stateKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_work_cities);
        setTitle("Work Cities");
        // When this extra is missing the item is null, so setViews and setCountries restore
        // nothing.
        profileItemWorkCities = (PMProfileItem)  getIntent().getSerializableExtra("profileItemWorkCities");
        itemPosition = getIntent().getIntExtra("itemPosition",-1);
        // setViews must run before setListeners because the listeners use the container views it
        // looks up; it also calls setCountries itself, before it indexes into countries.
        setViews();
        setCountries();
        setListeners();



    }

    private void setViews(){
        countryContainer = (LinearLayout)findViewById(R.id.work_cities_countries);
        stateContainer = (LinearLayout)findViewById(R.id.work_cities_states);
        citiesContainer = (LinearLayout)findViewById(R.id.work_cities_cities);


        countryTitleTV = (TextView)countryContainer.findViewById(R.id.signup_cell_two_title_text_view);
        countryValueTV = (TextView) countryContainer.findViewById(R.id.signup_cell_two_selection_text_view);

        stateTitleTV = (TextView) stateContainer.findViewById(R.id.signup_cell_two_title_text_view);
        stateValueTV = (TextView) stateContainer.findViewById(R.id.signup_cell_two_selection_text_view);

        citiesTitleTV = (TextView) citiesContainer.findViewById(R.id.signup_cell_two_title_text_view);
        citiesValueTV = (TextView) citiesContainer.findViewById(R.id.signup_cell_two_selection_text_view);

        countryTitleTV.setText("Country");
        stateTitleTV.setText("State");
        citiesTitleTV.setText("Work Cities");

        if (profileItemWorkCities!= null){
            setCountries();
            //sort states for item country
            if (PreferenceUtils.getPreferenceValue(this, WORK_CITIES_COUNTRY, 0) >= 0) {
                Collections.sort(profileItemWorkCities.getChildrenItems().get( PreferenceUtils
                        .getPreferenceValue(this,WORK_CITIES_COUNTRY ,
                                0)).getPossibleOptionsValues());
            }
            // This check uses default -1, so the country label is restored only when a real index
            // was stored. That index is used directly into the sorted countries list.
            if (PreferenceUtils.getPreferenceValue(this, WORK_CITIES_COUNTRY, -1) >= 0){
                countryValueTV.setText(countries.get(PreferenceUtils.getPreferenceValue(this, WORK_CITIES_COUNTRY, -1)));
                profileItemWorkCities.setSelectedValue(countries.get(PreferenceUtils.getPreferenceValue(this, WORK_CITIES_COUNTRY, -1)));
            }
            // States are restored only when a country label is showing, and a stored state index
            // of -1 leaves the state label empty.
            if (!countryValueTV.getText().toString().isEmpty()){
                if (PreferenceUtils.getPreferenceValue(this,WORK_CITIES_STATES , -1) >= 0){
                    //get states for selected country
                    setStates(PreferenceUtils.getPreferenceValue(this, WORK_CITIES_COUNTRY ,-1));
                    stateValueTV.setText(this.states.get(PreferenceUtils.getPreferenceValue(this, WORK_CITIES_STATES, -1)));
                    // On restore the cities come from the item's reference options, which hold the
                    // last downloaded or checked list, so no new download is made.
                    if(cities == null){
                        cities = profileItemWorkCities.getItemReference().getPossibleOptions();
                        profileItemWorkCities.getCheckedOptions();
                    }
                }else{
                    stateValueTV.setText("");
                }
            }
            // The checked-city count is shown even when no state could be restored.
            citiesValueTV.setText(String.valueOf(profileItemWorkCities.countCheckedOptions()));
        }

    }

    /**
     * Countries are the item's option values, sorted with CountryComparator, so they are in
     * reverse alphabetical order.
     */
    private void setCountries(){
        //set countries
        if (profileItemWorkCities != null){
            this.countries = profileItemWorkCities.getPossibleOptionsValues();
            Collections.sort(this.countries, new CountryComparator());

        }
    }
    /**
     * States are the option values of the child at the country index, sorted in case-sensitive
     * natural order, so "Texas" comes before "ohio".
     */
    private void setStates(int position){
        this.states = profileItemWorkCities.getChildrenItems().get(position).getPossibleOptionsValues();
        Collections.sort(this.states);
    }

    /**
     * The country's child options are sorted by value, and the picker's state position is then
     * used as an index into that sorted list to find the state key. This relies on the option
     * order matching the order of the string list from setStates. The country index is read with
     * default 0.
     */
    private void setCities(int statePosition){
        Collections.sort(profileItemWorkCities.getChildrenItems().get( PreferenceUtils.getPreferenceValue(
                this,WORK_CITIES_COUNTRY ,
                0)).getPossibleOptions(),new StateComparotor());
        stateKey =  profileItemWorkCities.getChildrenItems().get( PreferenceUtils
                .getPreferenceValue(this,WORK_CITIES_COUNTRY ,
                        0)).getPossibleOptions().get(statePosition).getKey();
        // The download is asynchronous. On success, cities is replaced by the sorted response and
        // stored on the item reference. On failure a dialog is shown and cities keeps its previous
        // value.
        StatesController.getInstance().getCitiesForState(this, stateKey, new StatesController.StateComplition() {
            @Override
            public void downloadFailed(String errorMessage) {
                showDialog("Select Work Cities","Failed to download cities for state");
            }

            @Override
            public void downloadComplete(LinkedList<PossibleValuesModel> response) {
                cities = response;
                Collections.sort(cities, new Comparator<PossibleValuesModel>() {
                    @Override
                    public int compare(PossibleValuesModel o1, PossibleValuesModel o2) {
                        return o1.getValue().compareTo(o2.getValue());
                    }
                });
                profileItemWorkCities.getItemReference().setPossibleOptions(cities);
                profileItemWorkCities.getCheckedOptions();
            }
        });
    }

    private void setListeners(){
        countryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is copied into an ArrayList so it can go into the intent as a
                // serializable extra.
                ArrayList<String> temp = new ArrayList<>(countries);
                Intent i = new Intent(SelectWorkCities.this,SelectItemsActivity.class);

                i.putExtra("typ",6);
                i.putExtra(WORK_CITIES_COUNTRY,temp);
                startActivityForResult(i,6);

            }
        });

        stateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The states are rebuilt from the stored country index each time, so they match
                // the last country chosen.
                if (!countryValueTV.getText().toString().isEmpty()) {
                    //set country states before opening view
                    setStates(PreferenceUtils.getPreferenceValue(SelectWorkCities.this,
                            WORK_CITIES_COUNTRY, 0));

                    ArrayList<String> temp = new ArrayList<>(states);
                    Collections.sort(temp);

                    Intent i = new Intent(SelectWorkCities.this, SelectItemsActivity.class);

                    i.putExtra("typ", 7);
                    i.putExtra(WORK_CITIES_STATES, temp);
                    startActivityForResult(i, 7);
                }
                else {
                    showDialog("Select Work Cities","Please select a country first");
                }


            }
        });

        citiesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!countryValueTV.getText().toString().isEmpty()) {
                    if (!stateValueTV.getText().toString().isEmpty()) {
                        // An empty list is sent when no cities exist yet, for example while a
                        // download is still running or after it failed.
                        ArrayList<PossibleValuesModel> temp ;

                        if (cities == null){
                            temp = new ArrayList<>();
                        }else {
                            temp = new ArrayList<>(cities);
                        }
                        Intent i = new Intent(SelectWorkCities.this, ProfileCellComboActivity.class);

                        i.putExtra("type", 8);
                        i.putExtra(WORK_CITIES_CITIES, temp);
                        i.putExtra("title", "Work Cities");
                        startActivityForResult(i, 8);

                    }
                    else{
                        showDialog("Select Work Cities","Please select a state first");
                    }

                }else {
                    showDialog("Select Work Cities","Please select a country first");
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A null intent, for example when a picker closes without returning data, changes nothing.
        // resultCode is not checked.
        if (intent != null) {
            if (requestCode == 6) {
                int position = intent.getIntExtra("countryPosition", -1);


                // The index is written even when it is -1, which clears the stored country so that
                // the restore step in setViews skips it next time.
                PreferenceUtils.writePreferenceValue(this,
                        WORK_CITIES_COUNTRY,
                        position);
                if (position >= 0) {
                    profileItemWorkCities.setValue(countries.get(position));
                    countryValueTV.setText(countries.get(position));
                    profileItemWorkCities.setSelectedValue(countries.get(position));
                    // A new country invalidates the state and the cities. The stored state index
                    // becomes -1, cities becomes null, and the item's options are emptied.
                    stateValueTV.setText("");
                    citiesValueTV.setText("0");
                    PreferenceUtils.writePreferenceValue(this,
                            WORK_CITIES_STATES,
                            -1);
                    cities = null;
                    profileItemWorkCities.getItemReference().setPossibleOptions(new ArrayList<PossibleValuesModel>());
                    profileItemWorkCities.getCheckedOptions();
                }
            }else if (requestCode == 7) {
                // The default is 0, so a result without statePosition selects the first state.
                int position = intent.getIntExtra("statePosition", 0);
                PreferenceUtils.writePreferenceValue(this,
                        WORK_CITIES_STATES,
                        position);

                stateValueTV.setText(states.get(position));

                // The count is reset at once. The downloaded cities only arrive later through the
                // callback, and the count changes again only when the city picker returns.
                setCities(position);
                citiesValueTV.setText("0");



            }else if (requestCode == 8) {
                // The picker's checkedValues list replaces cities. The old list is cleared first
                // and then stored on the item reference.
                int nrSelectedOptions = intent.getIntExtra("nrSelectedOptions",0);
                citiesValueTV.setText(String.valueOf(nrSelectedOptions));
                if (cities != null) {
                    cities.clear();
                }
                cities = (ArrayList<PossibleValuesModel>) intent.getSerializableExtra("checkedValues");
                profileItemWorkCities.getItemReference().setPossibleOptions(cities);
                profileItemWorkCities.getCheckedOptions();
            }
        }
    }

    private class CountryComparator implements Comparator<String>{

        @Override
        public int compare(String lhs, String rhs) {
            // Negating the case-insensitive result reverses the order. For "angola" and "Brazil"
            // the base comparison is negative, so the result is positive and "Brazil" sorts first.
            return lhs.compareToIgnoreCase(rhs) * -1;
        }
    }
    private class StateComparotor implements Comparator<PossibleValuesModel>{

        @Override
        public int compare(PossibleValuesModel lhs, PossibleValuesModel rhs) {
            // Orders by value with case sensitivity, the same order used for the downloaded
            // cities.
            return lhs.getValue().compareTo(rhs.getValue());
        }
    }

    private void showDialog(String title, String message){
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK",null)
                .create().show();
    }

    /**
     * The result code is 9 rather than RESULT_OK, so the caller must match 9. finish() is called
     * directly instead of the default back handling.
     */
    @Override
    public void onBackPressed() {

        Intent returnIntent = new Intent();
        returnIntent.putExtra("position",itemPosition);
        returnIntent.putExtra("item",profileItemWorkCities);
        setResult(9,returnIntent);
        finish();

    }
}
