/*
 * Dialog for picking work cities through three linked controls: a country spinner, a state spinner
 * and a city list, all fed from SignupController's signup information model. Choosing a country
 * rebuilds the state spinner, and choosing a state either shows cities already held at once or
 * asks the controller for them, with the answer arriving through onCitiesResponese. The dismiss
 * button reports to the OkCallback before closing.
 */
package com.quaviren.pushmodels.views.signup;

import adapters.SignupCityAdapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.SignupController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import models.signup.ProfileItemModel;

public class CustomCitiesDialog extends Dialog implements SignupController.IGetCitiesResponse{
	private Context mContext;
	private SignupCityAdapter adapter;
	private Button dismissButton;
	private OkCallback okCallback;
	private ArrayList<ProfileItemModel> statesArrayList;
	private ArrayList<ProfileItemModel> citiesArrayList;
	private ArrayList<ProfileItemModel> countriesArrayList;
	private ListView citiesList;
	private Spinner countriesSpinner;
	private Spinner statesSpinner;
	private SignupController signupController;
	/**
	 * State position whose cities were requested but not yet received; onCitiesResponese compares
	 * it to the current selection.
	 */
	private int statePos;

	public CustomCitiesDialog(Context ctx, OkCallback okCallback){
		super(ctx);
		this.mContext=ctx;
		this.okCallback=okCallback;
		adapter=new SignupCityAdapter(ctx);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.multiple_list_dialog);
		signupController=SignupController.getStaticInstance(mContext);
		countriesSpinner=(Spinner)findViewById(R.id.countries_spinner);
		statesSpinner=(Spinner)findViewById(R.id.states_province_spinner);
		citiesList=(ListView)findViewById(R.id.work_cities_list);
		// Any missing link in the controller chain yields an empty country list, which leaves the
		// country spinner empty and skips the initial state load.
		if (signupController!=null && signupController.getRequiredSignupInformationModel()!=null && signupController.getRequiredSignupInformationModel().getCountriesList()!=null)
			countriesArrayList=(ArrayList<ProfileItemModel>)signupController.getRequiredSignupInformationModel().getCountriesList();
		else 
			countriesArrayList=new ArrayList<ProfileItemModel>();
		dismissButton=(Button)findViewById(R.id.dismiss_dialog_button);
		setCanceledOnTouchOutside(false);
		dismissButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				okCallback.onOkButtonClicked();
				dismiss();
			}
		});
		// Registered as the cities listener so a cities fetch started by the state spinner ends in
		// onCitiesResponese.
		signupController.setCitiesRequestListener(this);

		// Spinner labels are the country values in list order, so spinner position i maps to
		// countriesArrayList index i.
		String[] array=new String[countriesArrayList.size()];

		for (int i=0; i<array.length; i++)
			array[i]=countriesArrayList.get(i).getValue();

		ArrayAdapter<String> aa=new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, array);
		countriesSpinner.setAdapter(aa);

		// Loads states for the country selected at creation so the state spinner is filled before
		// any user choice.
		if (!countriesArrayList.isEmpty())
			statesArrayList=(ArrayList<ProfileItemModel>)reloadStates(countriesArrayList.get(countriesSpinner.getSelectedItemPosition()).getKey(), statesSpinner);


		countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int arg2, long arg3) {
				statesArrayList=(ArrayList<ProfileItemModel>)reloadStates(countriesArrayList.get(countriesSpinner.getSelectedItemPosition()).getKey(), statesSpinner);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		statesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int pos, long id) {

				// Cities already held for this state key are shown directly; otherwise the
				// position is remembered and a fetch starts, e.g. selecting position 3 with no
				// list held sets statePos to 3.
				if (signupController.getRequiredSignupInformationModel().getCitiesList(statesArrayList.get(pos).getKey())!=null)
					reloadCities(pos);
				else {
					statePos=pos;
					signupController.getCitiesForState(statesArrayList.get(pos));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		super.onCreate(savedInstanceState);
	}

	/**
	 * Shows the cities for the state at position, sorted by value, or an empty list when the
	 * controller, model or city list is missing.
	 */
	private void reloadCities(int position) {

		if (signupController!=null && signupController.getRequiredSignupInformationModel()!=null && signupController.getRequiredSignupInformationModel().getCitiesList(statesArrayList.get(position).getKey())!=null)
			citiesArrayList=(ArrayList<ProfileItemModel>)signupController.getRequiredSignupInformationModel().getCitiesList(statesArrayList.get(position).getKey());
		else 
			citiesArrayList=new ArrayList<ProfileItemModel>();	

		Collections.sort(citiesArrayList, new Comparator<ProfileItemModel>() {

			@Override
			public int compare(ProfileItemModel p1, ProfileItemModel p2) {
				return p1.getValue().compareTo(p2.getValue());
			}
		});
		// Reattaching the adapter makes the ListView rebuild from the new items.
		adapter.setItems(citiesArrayList);
		citiesList.setAdapter(adapter);
	}

	
	/**
	 * Sorts the country's states by value, puts their values on childSpinner and returns the list
	 * from the model; the state listener indexes that returned list by spinner position, so its
	 * order must match the spinner labels.
	 */
	private List<ProfileItemModel> reloadStates(String country, Spinner childSpinner){

		// The array is sized before sorting, from the same list, so each sorted entry gets a slot.
		String[] arr= new String[signupController.getRequiredSignupInformationModel().getStatesList(country).size()];

		List<ProfileItemModel> statesArrayList = signupController.getRequiredSignupInformationModel().getStatesList(country);
		Collections.sort(statesArrayList, new Comparator<ProfileItemModel>() {
			@Override
			public int compare(ProfileItemModel lhs, ProfileItemModel rhs) {
				return lhs.getValue().compareTo(rhs.getValue());
			}
		});

		for (int i=0; i<arr.length; i++ ){
			arr[i]=statesArrayList.get(i).getValue();
		}
		ArrayAdapter adapter=new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, arr);
		childSpinner.setAdapter(adapter);

		return signupController.getRequiredSignupInformationModel().getStatesList(country);

	}

	public ArrayList<ProfileItemModel> getStatesArrayList() {
		return statesArrayList;
	}


	public void setStatesArrayList(ArrayList<ProfileItemModel> statesArrayList) {
		this.statesArrayList = statesArrayList;
	}

    public ArrayList<ProfileItemModel> getCitiesArrayList() {
        return citiesArrayList;
    }

    public void setCitiesArrayList(ArrayList<ProfileItemModel> citiesArrayList) {
        this.citiesArrayList = citiesArrayList;
    }

    /**
     * Receives the dismiss button press.
     */
    public interface OkCallback {
		void onOkButtonClicked();
	}

	/**
	 * A response for a state no longer selected is ignored, e.g. a request made at position 2
	 * after the user has moved to position 4.
	 */
	@Override
	public void onCitiesResponese() {
		// statePos holds the state position from when the request was made; it is shown only
		// while that position is still selected in the current states list.
		if (statePos==statesSpinner.getSelectedItemPosition() && statesArrayList!=null && statePos<statesArrayList.size())
			reloadCities(statePos);
	}
}
