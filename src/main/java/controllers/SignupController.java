/*
 * Holds the data entered across a multi-step signup form in one shared instance and sends it to
 * the server as a model signup. The screens record each spinner choice as an index (-1 meaning
 * nothing chosen), record multi-select choices as lists of indexes, and fill three model objects:
 * personal info, stats and interests, and privacy settings. The lookup data for the form is
 * fetched once and cached in requiredSignupInformationModel, and city lists are then loaded per
 * state into that same model, so it must arrive before any city request. Each network operation
 * has two variants, one through ServerRequest and one through the Volley queue, and each reports
 * back with dialogs, toasts or the IGetCitiesResponse callback. clear() resets the shared instance
 * so a new signup does not see the previous one's choices.
 */
package controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import callbacks.OnRequiredSignupInformationReceived;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quaviren.pushmodels.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import json.RequiredSignupInformationJsonObjectReader;
import json.SignupProfileItemJsonObjectReader;

import models.signup.PersonalInformationModel;
import models.signup.PrivacyPolicyModel;
import models.signup.ProfileItemModel;
import models.signup.RequiredSignupInformationModel;
import models.signup.StatsInterestsModel;

import networkApi.SignupModelRequest;
import networkApi.VolleySingleton;

import networkUtils.ServerRequest;
import networkUtils.ServerRequest.ServerRequestCall;
import networkUtils.ServerRequest.ServerRequestHandler;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRequiredSignupInformationReceived so the ServerRequest path can hand the parsed
 * lookup data to onRequiredSignupInformationReceivedSuccess, which caches it on this instance.
 */
public class SignupController implements OnRequiredSignupInformationReceived{
	/**
	 * Stays null until a screen calls setPersonalInfo; signupModel reads it without a null check,
	 * so it must be set before submitting.
	 */
	private PersonalInformationModel personalInfo;
	private StatsInterestsModel statsInterestsModel;
	private PrivacyPolicyModel privacyPolicyModel;
	/**
	 * Cached lookup data for the form; null until one of the two fetch methods succeeds, and both
	 * fetch methods return early once it is set.
	 */
	private RequiredSignupInformationModel requiredSignupInformationModel;
	/**
	 * Single listener notified when a city request has been processed; setting a new one replaces
	 * the old one.
	 */
	private IGetCitiesResponse citiesRequestListener;
	/**
	 * Work cities picked by the user; may be null until set, which signupModel treats as no
	 * cities.
	 */
	private ArrayList<ProfileItemModel> selectedWorkCities;
	/**
	 * The one shared instance returned by getStaticInstance, so every signup screen reads and
	 * writes the same state.
	 */
	private static SignupController signupStaticInstance;
	/**
	 * Replaced on every getStaticInstance call; dialogs, toasts, resource lookups and request
	 * queues all use whichever context was passed most recently.
	 */
	private Context context;

	/**
	 * Each selected...Position field is an index into a spinner list, with -1 standing for no
	 * selection; clear() puts them back to -1.
	 */
	private int selectedCountryPosition = -1;
	private int selectedStatePosition = -1;
	private int selectedNearestCityPosition = -1;
	private int selectedGenderPosition = -1;
	private int selectedWaistSizePosition = -1;
	private int selectedHeightPosition = -1;
	private int selectedEyeColorPosition = -1;
	private int selectedHairColorPosition = -1;
	private int selectedPrimaryLanguagePosition = -1;
	private int selectedSecondLanguagePosition = -1;
	private int selectedThirdLanguagePosition = -1;
	private int selectedShoeSizePosition = -1;
	private int selectedBusinessAptitudePosition = -1;
	private int selectedSalesAptitudePosition = -1;
	private int selectedSpeakingCapabilitiesPosition = -1;
	private int selectedSmokePosition = -1;
	private int selectedBustSizePosition = -1;
	private int selectedHipSizePosition = -1;
	private int selectedDressSizePosition = -1;
	private int selectedBustCupPosition = -1;
	private int selectedSuitSizePosition = -1;
	private int selectedNeckSizePosition = -1;
	private int selectedChestSizePosition = -1;
	private int selectedMinimumHourlyRatePosition = -1;
	private int selectedMinimumFlatRatePosition = -1;
	private int selectedHowHearAboutUsPosition = -1;
	private int selectedRecruiterNamePosition = -1;
	private int selectedNotificationPosition = -1;

	/**
	 * Multi-select choices stored as list indexes; they can hold duplicates, since the add methods
	 * do not check for an existing entry.
	 */
	private List<Integer> selectedInterestsPositions;
	private List<Integer> selectedLooksPositions;
	private List<Integer> selectedEthnicitiesPositions;

	/**
	 * Private so callers go through getStaticInstance; creates empty stats and privacy models and
	 * empty selection lists, while personalInfo stays null.
	 */
	private SignupController(Context context){ 
		this.context = context;
		statsInterestsModel = new StatsInterestsModel();
		privacyPolicyModel = new PrivacyPolicyModel();
		// The fields are still null when the constructor runs, so each list starts out as a new
		// empty ArrayList.
		if (selectedInterestsPositions == null) {
			selectedInterestsPositions = new ArrayList<Integer>();
		} 
		if (selectedLooksPositions == null) {
			selectedLooksPositions = new ArrayList<Integer>();
		}
		if (selectedEthnicitiesPositions == null) {
			selectedEthnicitiesPositions = new ArrayList<Integer>();
		}
		
	}

	/**
	 * Lazily creates the shared instance on the first call; later calls reuse it and only swap in
	 * the new context.
	 */
	public static SignupController getStaticInstance(Context context) {
		if( signupStaticInstance == null ){
			signupStaticInstance = new SignupController(context);
		}
		// Done on every call, not only on creation, so callbacks that show dialogs use the screen
		// that asked most recently.
		signupStaticInstance.context = context;
		return signupStaticInstance;
	} 
	
	/**
	 * Does nothing if no instance was ever created; otherwise resets the positions to -1 and gives
	 * each selection list a new empty list, so references handed out earlier keep their old
	 * contents.
	 */
	public static void clear() {
		
		if (signupStaticInstance != null) {
		
			signupStaticInstance.setSelectedCountryPosition(-1);
			signupStaticInstance.setSelectedStatePosition(-1);
			signupStaticInstance.setSelectedNearestCityPosition(-1);
			signupStaticInstance.setSelectedBusinessAptitudePosition(-1);
			signupStaticInstance.setSelectedBustCupPosition(-1);
			signupStaticInstance.setSelectedBustSizePosition(-1);
			signupStaticInstance.setSelectedChestSizePosition(-1);
			signupStaticInstance.setSelectedCountryPosition(-1);
			signupStaticInstance.setSelectedDressSizePosition(-1);
			signupStaticInstance.setSelectedEyeColorPosition(-1);
			signupStaticInstance.setSelectedGenderPosition(-1);
			signupStaticInstance.setSelectedHairColorPosition(-1);
			signupStaticInstance.setSelectedHeightPosition(-1);
			signupStaticInstance.setSelectedHipSizePosition(-1);
			signupStaticInstance.setSelectedHowHearAboutUsPosition(-1);
			signupStaticInstance.setSelectedMinimumFlatRatePosition(-1);
			signupStaticInstance.setSelectedMinimumHourlyRatePosition(-1);
			signupStaticInstance.setSelectedNearestCityPosition(-1);
			signupStaticInstance.setSelectedNeckSizePosition(-1);
			signupStaticInstance.setSelectedNotificationPosition(-1);
			signupStaticInstance.setSelectedPrimaryLanguagePosition(-1);
			signupStaticInstance.setSelectedRecruiterNamePosition(-1);
			signupStaticInstance.setSelectedSalesAptitudePosition(-1);
			signupStaticInstance.setSelectedSecondLanguagePosition(-1);
			signupStaticInstance.setSelectedShoeSizePosition(-1);
			signupStaticInstance.setSelectedSmokePosition(-1);
			signupStaticInstance.setSelectedSpeakingCapabilitiesPosition(-1);
			signupStaticInstance.setSelectedStatePosition(-1);
			signupStaticInstance.setSelectedSuitSizePosition(-1);
			signupStaticInstance.setSelectedThirdLanguagePosition(-1);
			signupStaticInstance.setSelectedWaistSizePosition(-1);
			
			// New lists rather than clearing the old ones, so a screen still holding the previous
			// list is not changed under it.
			signupStaticInstance.setSelectedWorkCities(new ArrayList<ProfileItemModel>());
			signupStaticInstance.setSelectedInterestsPositions(new ArrayList<Integer>());
			signupStaticInstance.setSelectedLooksPositions(new ArrayList<Integer>());
			signupStaticInstance.setSelectedEthnicitiesPositions(new ArrayList<Integer>());
			
			// Replaces personalInfo with a fresh model only when one exists, so a never-filled
			// instance keeps a null personalInfo.
			if (signupStaticInstance.getPersonalInfo() != null) {
				signupStaticInstance.setPersonalInfo(new PersonalInformationModel());
			}
			
			// Resets only the birth date parts to -1, the weight to 0 and the gender to null;
			// other values held in the stats model stay as they were.
			if (signupStaticInstance.getStatsInterestsModel() != null) {
				signupStaticInstance.getStatsInterestsModel().setDay(-1);
				signupStaticInstance.getStatsInterestsModel().setMonth(-1);
				signupStaticInstance.getStatsInterestsModel().setYear(-1);
				signupStaticInstance.getStatsInterestsModel().setWeight(0);
				signupStaticInstance.getStatsInterestsModel().setGenderModel(null);
			}
		}
	}
	
	

	public PersonalInformationModel getPersonalInfo() {
		return personalInfo;
	}

	public void setPersonalInfo(PersonalInformationModel personalInfo) {
		this.personalInfo = personalInfo;
	}

	public StatsInterestsModel getStatsInterestsModel() {
		return statsInterestsModel;
	}

	public void setStatsInterestsModel(StatsInterestsModel statsInterestsModel) {
		this.statsInterestsModel = statsInterestsModel;
	}

	public PrivacyPolicyModel getPrivacyPolicyModel() {
		return privacyPolicyModel;
	}

	public void setPrivacyPolicyModel(PrivacyPolicyModel privacyPolicyModel) {
		this.privacyPolicyModel = privacyPolicyModel;
	}

	/**
	 * Returns null until the lookup data has been received.
	 */
	public RequiredSignupInformationModel getRequiredSignupInformationModel() {
		return requiredSignupInformationModel;
	}

	public int getSelectedGenderPosition() {
		return selectedGenderPosition;
	}

	public void setSelectedGenderPosition(int selectedGenderPosition) {
		this.selectedGenderPosition = selectedGenderPosition;
	}

	public int getSelectedWaistSizePosition() {
		return selectedWaistSizePosition;
	}

	public void setSelectedWaistSizePosition(int selectedWaistSizePosition) {
		this.selectedWaistSizePosition = selectedWaistSizePosition;
	}

	public int getSelectedHeightPosition() {
		return selectedHeightPosition;
	}

	public void setSelectedHeightPosition(int selectedHeightPosition) {
		this.selectedHeightPosition = selectedHeightPosition;
	}

	public int getSelectedEyeColorPosition() {
		return selectedEyeColorPosition;
	}

	public void setSelectedEyeColorPosition(int selectedEyeColorPosition) {
		this.selectedEyeColorPosition = selectedEyeColorPosition;
	}

	public int getSelectedHairColorPosition() {
		return selectedHairColorPosition;
	}

	public void setSelectedHairColorPosition(int selectedHairColorPosition) {
		this.selectedHairColorPosition = selectedHairColorPosition;
	}

	public int getSelectedPrimaryLanguagePosition() {
		return selectedPrimaryLanguagePosition;
	}

	public void setSelectedPrimaryLanguagePosition(
			int selectedPrimaryLanguagePosition) {
		this.selectedPrimaryLanguagePosition = selectedPrimaryLanguagePosition;
	}

	public int getSelectedSecondLanguagePosition() {
		return selectedSecondLanguagePosition;
	}

	public void setSelectedSecondLanguagePosition(
			int selectedSecondLanguagePosition) {
		this.selectedSecondLanguagePosition = selectedSecondLanguagePosition;
	}

	public int getSelectedThirdLanguagePosition() {
		return selectedThirdLanguagePosition;
	}

	public void setSelectedThirdLanguagePosition(int selectedThirdLanguagePosition) {
		this.selectedThirdLanguagePosition = selectedThirdLanguagePosition;
	}

	public int getSelectedShoeSizePosition() {
		return selectedShoeSizePosition;
	}

	public void setSelectedShoeSizePosition(int selectedShoeSizePosition) {
		this.selectedShoeSizePosition = selectedShoeSizePosition;
	}

	public int getSelectedBusinessAptitudePosition() {
		return selectedBusinessAptitudePosition;
	}

	public void setSelectedBusinessAptitudePosition(
			int selectedBusinessAptitudePosition) {
		this.selectedBusinessAptitudePosition = selectedBusinessAptitudePosition;
	}

	public int getSelectedSalesAptitudePosition() {
		return selectedSalesAptitudePosition;
	}

	public void setSelectedSalesAptitudePosition(int selectedSalesAptitudePosition) {
		this.selectedSalesAptitudePosition = selectedSalesAptitudePosition;
	}

	public int getSelectedSpeakingCapabilitiesPosition() {
		return selectedSpeakingCapabilitiesPosition;
	}

	public void setSelectedSpeakingCapabilitiesPosition(
			int selectedSpeakingCapabilitiesPosition) {
		this.selectedSpeakingCapabilitiesPosition = selectedSpeakingCapabilitiesPosition;
	}

	public int getSelectedSmokePosition() {
		return selectedSmokePosition;
	}

	public void setSelectedSmokePosition(int selectedSmokePosition) {
		this.selectedSmokePosition = selectedSmokePosition;
	}

	public int getSelectedMinimumHourlyRatePosition() {
		return selectedMinimumHourlyRatePosition;
	}

	public void setSelectedMinimumHourlyRatePosition(
			int selectedMinimumHourlyRatePosition) {
		this.selectedMinimumHourlyRatePosition = selectedMinimumHourlyRatePosition;
	}

	public int getSelectedMinimumFlatRatePosition() {
		return selectedMinimumFlatRatePosition;
	}

	public void setSelectedMinimumFlatRatePosition(
			int selectedMinimumFlatRatePosition) {
		this.selectedMinimumFlatRatePosition = selectedMinimumFlatRatePosition;
	}

	public int getSelectedCountryPosition() {
		return selectedCountryPosition;
	}

	public void setSelectedCountryPosition(int selectedCountryPosition) {
		this.selectedCountryPosition = selectedCountryPosition;
	}

	public int getSelectedStatePosition() {
		return selectedStatePosition;
	}

	public void setSelectedStatePosition(int selectedStatePosition) {
		this.selectedStatePosition = selectedStatePosition;
	}

	public int getSelectedNearestCityPosition() {
		return selectedNearestCityPosition;
	}

	public void setSelectedNearestCityPosition(int selectedNearestCityPosition) {
		this.selectedNearestCityPosition = selectedNearestCityPosition;
	}

	public int getSelectedBustSizePosition() {
		return selectedBustSizePosition;
	}

	public void setSelectedBustSizePosition(int selectedBustSizePosition) {
		this.selectedBustSizePosition = selectedBustSizePosition;
	}

	public int getSelectedHipSizePosition() {
		return selectedHipSizePosition;
	}

	public void setSelectedHipSizePosition(int selectedHipSizePosition) {
		this.selectedHipSizePosition = selectedHipSizePosition;
	}

	public int getSelectedDressSizePosition() {
		return selectedDressSizePosition;
	}

	public void setSelectedDressSizePosition(int selectedDressSizePosition) {
		this.selectedDressSizePosition = selectedDressSizePosition;
	}

	public int getSelectedBustCupPosition() {
		return selectedBustCupPosition;
	}

	public void setSelectedBustCupPosition(int selectedBustCupPosition) {
		this.selectedBustCupPosition = selectedBustCupPosition;
	}

	public int getSelectedSuitSizePosition() {
		return selectedSuitSizePosition;
	}

	public void setSelectedSuitSizePosition(int selectedSuitSizePosition) {
		this.selectedSuitSizePosition = selectedSuitSizePosition;
	}

	public int getSelectedNeckSizePosition() {
		return selectedNeckSizePosition;
	}

	public void setSelectedNeckSizePosition(int selectedNeckSizePosition) {
		this.selectedNeckSizePosition = selectedNeckSizePosition;
	}

	public int getSelectedChestSizePosition() {
		return selectedChestSizePosition;
	}

	public int getSelectedHowHearAboutUsPosition() {
		return selectedHowHearAboutUsPosition;
	}

	public void setSelectedHowHearAboutUsPosition(int selectedHowHearAboutUsPosition) {
		this.selectedHowHearAboutUsPosition = selectedHowHearAboutUsPosition;
	}

	public int getSelectedRecruiterNamePosition() {
		return selectedRecruiterNamePosition;
	}

	public void setSelectedRecruiterNamePosition(int selectedRecruiterNamePosition) {
		this.selectedRecruiterNamePosition = selectedRecruiterNamePosition;
	}

	public void setSelectedChestSizePosition(int selectedChestSizePosition) {
		this.selectedChestSizePosition = selectedChestSizePosition;
	}

	public int getSelectedNotificationPosition() {
		return selectedNotificationPosition;
	}

	public void setSelectedNotificationPosition(int selectedNotificationPosition) {
		this.selectedNotificationPosition = selectedNotificationPosition;
	}
	
	/**
	 * Appends without checking for duplicates, so adding the same index twice stores it twice.
	 */
	public void addSelectedInterestPosition(int position) {
		selectedInterestsPositions.add(position);
	}
	
	/**
	 * Boxing the index makes List.remove(Object) remove the matching value; remove(int) would
	 * instead treat it as a list index. Only the first match is removed, so one of two duplicates
	 * remains.
	 */
	public void removeSelectedInterestPosition(int position) {
		selectedInterestsPositions.remove(new Integer(position));
	}
	
	public void addSelectedLookPosition(int position) {
		selectedLooksPositions.add(position);
	}
	
	public void removeSelectedLookPosition(int position) {
		selectedLooksPositions.remove(new Integer(position));
	}
	
	public void addSelectedEthnicityPosition(int position) {
		selectedEthnicitiesPositions.add(position);
	}
	
	public void removeSelectedEthnicityPosition(int position) {
		selectedEthnicitiesPositions.remove(new Integer(position));
	}

	/**
	 * Returns the live list, so changes made by the caller are seen by this controller.
	 */
	public List<Integer> getSelectedInterestsPositions() {
		return selectedInterestsPositions;
	}

	public List<Integer> getSelectedLooksPositions() {
		return selectedLooksPositions;
	}

	public List<Integer> getSelectedEthnicitiesPositions() {
		return selectedEthnicitiesPositions;
	}

	/**
	 * Replaces the list reference; the add and remove methods then work on the list passed in,
	 * which must not be null.
	 */
	public void setSelectedInterestsPositions(
			List<Integer> selectedInterestsPositions) {
		this.selectedInterestsPositions = selectedInterestsPositions;
	}

	public void setSelectedLooksPositions(List<Integer> selectedLooksPositions) {
		this.selectedLooksPositions = selectedLooksPositions;
	}

	public void setSelectedEthnicitiesPositions(
			List<Integer> selectedEthnicitiesPositions) {
		this.selectedEthnicitiesPositions = selectedEthnicitiesPositions;
	}
	
	/**
	 * Fetches the lookup data through ServerRequest unless it is already cached; on a "true"
	 * success flag the "data" object is parsed and stored through
	 * onRequiredSignupInformationReceivedSuccess.
	 */
	public void getRequiredSignupInformation() {
		// The lookup data is fetched at most once per instance; clear() does not reset it.
		if (requiredSignupInformationModel != null) {
			return;
		}

		// The handler runs when the request finishes; a null result, a non-"true" flag or a JSON
		// error leaves the cache null, so a later call will try again.
		ServerRequest request =  new ServerRequest(ServerRequestCall.PMServerRequestType_getRequiredSignUpInformation, context, new ServerRequestHandler() {

			@Override
			public void onRequestCompleted(JSONObject result) {

				RequiredSignupInformationJsonObjectReader reader = new RequiredSignupInformationJsonObjectReader();

				if (result != null) {
					try {
						// getString throws JSONException when "success" is missing, which the
						// catch below logs.
						String success = result.getString("success");
						if (success.equalsIgnoreCase("true")) {
							RequiredSignupInformationModel model = reader.readJsonObject(result.getJSONObject("data"));
							onRequiredSignupInformationReceivedSuccess(model);

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			// A timeout is ignored here, leaving the cache null with no message shown to the user.
			@Override
			public void onRequestTimeout() {

			}
		});

		// The boolean passed to get is defined in ServerRequest.
		request.get(true);
	}
	
	/**
	 * Volley variant of the lookup fetch that shows the given progress dialog while the request
	 * runs; a null dialog is allowed.
	 */
	public void volleyGetRequiredSignupInformation(final ProgressDialog progressDialog) {
		
		// Returns before the dialog is shown, so a cached result never flashes the dialog.
		if (requiredSignupInformationModel != null) {
			return;
		}
		
		// The dialog is dismissed in both the response and the error listener, so it is closed
		// whichever way the request ends.
		if (progressDialog != null) {
			progressDialog.show();
		}
		
		// Builds the same endpoint as the ServerRequest variant by joining the base API address
		// with the request name.
		String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequestCall.PMServerRequestType_getRequiredSignUpInformation);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject result) {
				RequiredSignupInformationJsonObjectReader reader = new RequiredSignupInformationJsonObjectReader();
				
				if (progressDialog != null)
					progressDialog.dismiss();
				
				if (result != null) {
					try {
						String success = result.getString("success");
						if (success.equalsIgnoreCase("true")) {
							RequiredSignupInformationModel model = reader.readJsonObject(result.getJSONObject("data"));
							// Stores the parsed model directly instead of going through
							// onRequiredSignupInformationReceivedSuccess; both end with the same
							// field set.
							requiredSignupInformationModel = model;

						} else if (success.equalsIgnoreCase("false")){
							
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}, new Response.ErrorListener() {
			
			// On a network or server error the cache stays null, so the next call requests it
			// again.
			@Override
			public void onErrorResponse(VolleyError error) {
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		});
		
		// Sent through the shared Volley queue, so the listeners run later and this method returns
		// at once.
		VolleySingleton.getInstance(context).addToRequestQueue(request);
	}

	/**
	 * Reads personalInfo, statsInterestsModel, privacyPolicyModel and selectedWorkCities, adds
	 * them as body fields and up to three JPEG photos, and posts them through ServerRequest; a
	 * missing required value stops the send with a toast.
	 */
	@SuppressWarnings("deprecation")
	public void signupModel() {

		// Handler results are shown as dialogs on the current context; the success dialog closes
		// the calling Activity when OK is pressed.
		ServerRequest request = new ServerRequest(ServerRequestCall.PMServerRequestType_signUpModel, context, new ServerRequestHandler() {
			
			// A timeout only tells the user; the entered data is kept, so the user can submit
			// again.
			@Override
			public void onRequestTimeout() {
				AlertDialog alert = new AlertDialog.Builder(context).
						setTitle("Signup failed").
						setMessage("The request has timed out").
						setNeutralButton("OK", new OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				// Not cancelable by touching outside, so the user has to press OK to close it.
				alert.setCanceledOnTouchOutside(false);
				alert.show();
			}
			
			@Override
			public void onRequestCompleted(JSONObject result) {
				Log.d("signup", "ok");
				if (result != null) {
					
					try {
						String success = result.getString("success");
						// A "true" flag shows the pending-approval text from resources, and
						// "false" shows the server's message; any other value shows nothing.
						if (success.equalsIgnoreCase("true")) {
							String message = context.getResources().getString(R.string.pending_approval_description); 
							AlertDialog alert = new AlertDialog.Builder(context).
							setTitle("Signup successful").
							setMessage(message).
							setNeutralButton("OK", new OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Finishing is skipped when the context is not an Activity,
									// for example an application context passed to
									// getStaticInstance.
									if (context instanceof Activity) {
										((Activity)context).finish();
									}
								}
							}).create();
							alert.setCanceledOnTouchOutside(false);
							alert.show();
						} else if (success.equalsIgnoreCase("false")){
							// optString gives an empty string when the server sends no message, so
							// the dialog still opens with no text.
							String message = result.optString("message");
							AlertDialog alert = new AlertDialog.Builder(context).
							setTitle("Signup failed").
							setMessage(message).
							setNeutralButton("OK", new OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
							alert.setCanceledOnTouchOutside(false);
							alert.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});

		// Every getter chain below runs inside this try: a null personalInfo or an unselected
		// model makes it throw NullPointerException, which the catch at the end turns into a toast
		// before anything is posted.
		try {
			request.addParametersToBody("user_name", personalInfo.getUserName());
			request.addParametersToBody("user_password", personalInfo.getPassword());

			request.addParametersToBody("model_fname", personalInfo.getFirstName());
			request.addParametersToBody("model_lname", personalInfo.getLastName());
			request.addParametersToBody("model_email", personalInfo.getEmailId());
			// The site URL value is the first name joined to the last name with no separator, so
			// "ab" and "cd" give "abcd".
			request.addParametersToBody("model_site_url", personalInfo.getFirstName()+personalInfo.getLastName());
			request.addParametersToBody("model_address", personalInfo.getAddress());
			request.addParametersToBody("model_apartment_number", personalInfo.getApartmentNumber());
			// Country, state and nearest city send the key of the chosen model, while the typed
			// current city is sent as entered under a separate name.
			request.addParametersToBody("model_country", personalInfo.getCountryModel().getKey());
			request.addParametersToBody("model_state", personalInfo.getStateModel().getKey());
			request.addParametersToBody("model_city2", personalInfo.getCurrentCity());
			request.addParametersToBody("model_city", personalInfo.getNearestCityModel().getKey());
			request.addParametersToBody("model_zipcode", personalInfo.getZipCode());
			request.addParametersToBody("model_phone", personalInfo.getPhone());
			request.addParametersToBody("model_mobile", personalInfo.getMobile());
			request.addParametersToBody("model_fax", personalInfo.getFax());
			// The date string format is defined by StatsInterestsModel; clear() sets day, month
			// and year to -1.
			request.addParametersToBody("model_birth_date", statsInterestsModel.getDateString());
			request.addParametersToBody("model_gender", statsInterestsModel.getGenderModel().getKey());

			// The size fields depend on the gender key, compared ignoring case: "male" adds suit,
			// neck and chest, "female" adds bust, hip, dress and cup, and any other key adds none
			// of them.
			if (statsInterestsModel.getGenderModel().getKey().equalsIgnoreCase("male")) {
				// Integer.valueOf parses the model key, so these keys must be numeric strings such
				// as "12".
				request.addParametersToBody("model_suit_size_id", Integer.valueOf(statsInterestsModel.getSuitSizeModel().getKey()));
				request.addParametersToBody("model_neck_size_id", Integer.valueOf(statsInterestsModel.getNeckSizeModel().getKey()));
				request.addParametersToBody("model_chest_id", Integer.valueOf(statsInterestsModel.getChestSizeModel().getKey()));
			} else if (statsInterestsModel.getGenderModel().getKey().equalsIgnoreCase("female")) {
				request.addParametersToBody("model_bust_size_id", Integer.valueOf(statsInterestsModel.getBustSizeModel().getKey()));
				request.addParametersToBody("model_hip_size", Integer.valueOf(statsInterestsModel.getHipSizeModel().getKey()));
				request.addParametersToBody("model_dress_size_id", Integer.valueOf(statsInterestsModel.getDressSizeModel().getKey()));
				request.addParametersToBody("model_bust_cup_id", Integer.valueOf(statsInterestsModel.getBustCupModel().getKey()));
			}

			// Waist, height, weight, eye and hair colour, the three languages and shoe size are
			// sent whatever the gender.
			request.addParametersToBody("model_waist_id", Integer.valueOf(statsInterestsModel.getWaistModel().getKey()));
			request.addParametersToBody("model_height", Integer.valueOf(statsInterestsModel.getHeightModel().getKey()));
			// Weight is sent as held in the model; clear() sets it to 0.
			request.addParametersToBody("model_weight", statsInterestsModel.getWeight());

			request.addParametersToBody("model_eye_color", Integer.valueOf(statsInterestsModel.getEyeColorModel().getKey()));
			request.addParametersToBody("model_hair_color_id", Integer.valueOf(statsInterestsModel.getHairColorModel().getKey()));
			request.addParametersToBody("model_primary_language", statsInterestsModel.getPrimaryLanguageModel().getKey());
			request.addParametersToBody("model_second_language", statsInterestsModel.getSecondLanguageModel().getKey());
			request.addParametersToBody("model_third_language", statsInterestsModel.getThirdLanguageModel().getKey());
			request.addParametersToBody("model_show_size", Integer.valueOf(statsInterestsModel.getShoeSizeModel().getKey()));

			// The three multi-select answers are read from the stats model's lists of items, not
			// from the selected...Positions index lists.
			List<ProfileItemModel>interestsList = statsInterestsModel.getInterestsList();
			List<ProfileItemModel>looksList = statsInterestsModel.getLooksList();
			List<ProfileItemModel>ethnicitiesList= statsInterestsModel.getEthnicitiesList();

			// Each loop joins keys with commas and no trailing comma: keys "3", "7" and "9" give
			// "3,7,9", one key gives just that key, and an empty list gives "".
			String interests = "";
			// Reading interestsList.size() throws NullPointerException when the list is null,
			// which the outer catch handles.
			for (int index = 0; index < interestsList.size(); index++) {
				ProfileItemModel model = interestsList.get(index);
				if (index < interestsList.size() - 1) {
					interests = interests + model.getKey() + ","; 
				} else {
					interests = interests + model.getKey();
				}
			}

			String looks = "";
			for (int index = 0; index < looksList.size(); index++) {
				ProfileItemModel model = looksList.get(index);
				if (index < looksList.size() - 1) {
					looks = looks + model.getKey() + ",";
				} else {
					looks = looks + model.getKey();
				}
			}

			String ethnicities = "";
			for (int index = 0; index < ethnicitiesList.size(); index++) {
				ProfileItemModel model =ethnicitiesList.get(index);
				if (index < ethnicitiesList.size() - 1) {
					ethnicities = ethnicities + model.getKey() + ",";
				} else {
					ethnicities = ethnicities + model.getKey();
				}
			}

			request.addParametersToBody("model_intrest_ar", interests);
			request.addParametersToBody("model_looks_as_ar", looks);
			request.addParametersToBody("model_ethnicity_ar", ethnicities);

			request.addParametersToBody("model_business_aptitude", statsInterestsModel.getBusinessAptitudeModel().getKey());
			request.addParametersToBody("model_sales_aptitude", statsInterestsModel.getSalesAptitudeModel().getKey());
			request.addParametersToBody("model_speaking_capability", statsInterestsModel.getSpeakingCapabilitiesModel().getKey());
			// The smoking answer is lower-cased before sending; a null answer throws and ends in
			// the toast.
			request.addParametersToBody("model_smoking", statsInterestsModel.getSmoke().toLowerCase());

			request.addParametersToBody("model_min_hourly_rate", Integer.valueOf(privacyPolicyModel.getMinimumHourlyRateModel().getKey()));
			request.addParametersToBody("model_min_flat_rate", Integer.valueOf(privacyPolicyModel.getMinimumFlatRateModel().getKey()));
			request.addParametersToBody("model_receive_mail", privacyPolicyModel.getActivityEmailNotification());
			request.addParametersToBody("model_receive_sms", privacyPolicyModel.getActivitySMSNotification());
			request.addParametersToBody("user_comes_from", privacyPolicyModel.getHowHearAboutUsModel().getKey());

			// The recruiter id is added only when the answer's key exactly equals "Recruiting
			// Agent", compared with case.
			if (privacyPolicyModel.getHowHearAboutUsModel().getKey().equals("Recruiting Agent")) {
				request.addParametersToBody("model_recruiter_agent_user_id", privacyPolicyModel.getRecruiterNameModel().getKey());
			}

			// A null selectedWorkCities sends an empty "city" value; otherwise the keys are joined
			// with commas the same way as the interests.
			String workCitiesString = "";
			if (selectedWorkCities != null) {
				for (int index = 0; index < selectedWorkCities.size(); index++) {
					ProfileItemModel model = selectedWorkCities.get(index);
					if (index < selectedWorkCities.size() - 1) {
						workCitiesString = workCitiesString + model.getKey() +",";
					} else {
						workCitiesString = workCitiesString + model.getKey();
					}
				}
			}


			request.addParametersToBody("city", workCitiesString);

			// Photos go into a separate multipart entity that is attached to the request after all
			// plain fields are added.
			MultipartEntity mpEntity = new MultipartEntity();

			try {

				// The headshot is read without a prior null or empty check; a null path makes new
				// File throw NullPointerException, which the outer catch turns into the toast.
				InputStream iStream = context.getContentResolver().openInputStream(Uri.fromFile(new File(personalInfo.getHeadShotUri())));
				ByteArrayOutputStream bout = new ByteArrayOutputStream();

				// decodeAndClose closes the stream; BitmapFactory returns null for data it cannot
				// decode, and compress on null then throws into the outer catch.
				Bitmap bitmap = decodeAndClose(iStream);


				// Re-encoded as JPEG at quality 50 whatever the source format, and every photo
				// part gets the file name "image.jpg".
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bout);
				byte[] data = bout.toByteArray();

				ByteArrayBody fileBody = new ByteArrayBody(data, "image.jpg");
				mpEntity.addPart("model_headshot_img", fileBody);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();

			}

			// The mid shot is optional: it is skipped when its path is null or empty, and a
			// missing file only logs, so the signup is still sent.
			if (personalInfo.getMidShotUri()!= null && !personalInfo.getMidShotUri().isEmpty()) {
				try {

					InputStream iStream = context.getContentResolver().openInputStream(Uri.fromFile(new File(personalInfo.getMidShotUri())));
					ByteArrayOutputStream bout = new ByteArrayOutputStream();

					Bitmap bitmap = decodeAndClose(iStream);


					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bout);
					byte[] data = bout.toByteArray();

					ByteArrayBody fileBody = new ByteArrayBody(data, "image.jpg");
					mpEntity.addPart("model_midshot_img", fileBody);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			}
			
			// Same optional handling as the mid shot, sent under the full body part name.
			if (personalInfo.getBodyShotUri() != null && !personalInfo.getBodyShotUri().isEmpty()) {
				try {

					InputStream iStream = context.getContentResolver().openInputStream(Uri.fromFile(new File(personalInfo.getBodyShotUri())));
					ByteArrayOutputStream bout = new ByteArrayOutputStream();

					Bitmap bitmap = decodeAndClose(iStream);


					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bout);
					byte[] data = bout.toByteArray();

					ByteArrayBody fileBody = new ByteArrayBody(data, "image.jpg");
					mpEntity.addPart("model_fullbody_img", fileBody);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			}
			
			// Attached only after every field and photo is added, so an exception above means
			// nothing is sent.
			request.setMultipartEntity(mpEntity);
			request.post(true);
		} catch (NullPointerException e) {
			// The request is dropped and the entered data kept, so the user can fill in what is
			// missing and submit again.
			e.printStackTrace();
			Toast.makeText(context, "Something went wrong.Please fill all your data and try again", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Volley variant of the submit; SignupModelRequest builds the request body from the given
	 * context, and the response is shown with the same dialogs as signupModel.
	 */
	public void volleySignupModel(final ProgressDialog progressDialog) {

		if (progressDialog != null) {
			progressDialog.show();
		}
		
		String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequestCall.PMServerRequestType_signUpModel);
		// The listener receives the raw response object and the error listener handles network
		// failures; the progress dialog is dismissed in both.
		SignupModelRequest request = new SignupModelRequest(context, Request.Method.POST, url,
				new com.quaviren.pushmodels.controllers.SignupController.SignupListener() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void onSignupResponseReceived(Object response) {
						if (progressDialog != null)
							progressDialog.dismiss();
						
						// Anything that is not a JSONObject, including null, is ignored after the
						// dialog is dismissed.
						if (response != null && response instanceof JSONObject) {
							JSONObject result = (JSONObject)response;
							// optString returns "" for a missing flag, so a response without
							// "success" matches neither branch and shows nothing.
							String success = result.optString("success");
							String message = result.optString("message");
							
							// On "true" the pending-approval dialog finishes the calling Activity
							// when OK is pressed; on "false" the server's message is shown and the
							// screen stays open.
							if (success.equalsIgnoreCase("true")) {
								Log.d("signup", "success");
								String msg = context.getResources().getString(R.string.pending_approval_description); 
								AlertDialog alert = new AlertDialog.Builder(context).
								setTitle("Signup successful").
								setMessage(msg).
								setNeutralButton("OK", new OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										if (context instanceof Activity) {
											((Activity)context).finish();
										}
									}
								}).create();
								alert.setCanceledOnTouchOutside(false);
								alert.show();
							} else if (success.equalsIgnoreCase("false")){
								Log.d("signup", "failed");
								AlertDialog alert = new AlertDialog.Builder(context).
								setTitle("Signup failed").
								setMessage(message).
								setNeutralButton("OK", new OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
								alert.setCanceledOnTouchOutside(false);
								alert.show();
							}
						}
						
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and server errors are reported with the same toast that
						// signupModel shows for missing data.
						Log.d("error", "error");
						if (progressDialog != null)
							progressDialog.dismiss();
						Toast.makeText(context, "Something went wrong.Please fill all your data and try again", Toast.LENGTH_SHORT).show();
					}
				});
		
		// Queued on the shared Volley queue, so the method returns before any response arrives.
		VolleySingleton.getInstance(context).addToRequestQueue(request);
	}

	/**
	 * Loads the cities of one state through ServerRequest, stores them in the cached lookup model
	 * under the state's key, logs the outcome to Answers and then tells the cities listener.
	 */
	public void getCitiesForState(final ProfileItemModel stateModel) {
		
		// This URL is only used as the content name in the Answers events; the request itself is
		// built from the request type.
		final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequestCall.PMServerRequestType_getCitiesForSignupState);
		
		ServerRequest request = new ServerRequest(ServerRequestCall.PMServerRequestType_getCitiesForSignupState, context, new ServerRequestHandler() {

			@Override
			public void onRequestCompleted(JSONObject result) {
				Log.d("cities", "ok");
				if (result != null) {
					SignupProfileItemJsonObjectReader reader = new SignupProfileItemJsonObjectReader();
					try {
						List<ProfileItemModel> citiesList = reader.readJsonObject(result.getJSONObject("data"));
						// Relies on the lookup data having been received first, since
						// setCitiesList is called on the cached model.
						requiredSignupInformationModel.setCitiesList(stateModel.getKey(), citiesList);
						Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url).putCustomAttribute("Success", "true"));
					} catch (JSONException e) {
						Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url).putCustomAttribute("Success", "false\n"+e.getMessage()));
						e.printStackTrace();
					}
				} else {
					Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url).putCustomAttribute("Success", "false - result is null"));
				}

				// Called after the result is handled, whether parsing worked or not, so the
				// listener must check the lookup model for the state's cities itself.
				if (citiesRequestListener != null) {
					citiesRequestListener.onCitiesResponese();
				}

			}

			// A timeout logs and shows a toast but does not call the cities listener.
			@Override
			public void onRequestTimeout() {
				Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url).putCustomAttribute("Success", "false - time out"));
				Toast.makeText(context, "Loading the cities failed...", Toast.LENGTH_SHORT).show();
			}
		});
		
		// The state key is sent as the "state" query parameter.
		request.addParametersToUrl("state", stateModel.getKey());

		request.get(true);
	}
	
	/**
	 * Volley variant of the city fetch, with an optional progress dialog shown while it runs and
	 * dismissed when it ends.
	 */
	public void volleyGetCitiesForState(final ProfileItemModel stateModel, final ProgressDialog progressDialog) {
		
		if (progressDialog != null) {
			progressDialog.show();
		}
		
		String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequestCall.PMServerRequestType_getCitiesForSignupState);
		// Appends the state key as a query parameter: key "12" gives the endpoint followed by
		// "?state=12".
		String urlWithState = String.format(url+"?state=%1$s", stateModel.getKey());
		
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, urlWithState, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject result) {
				Log.d("cities", "ok");
				if (progressDialog != null)
					progressDialog.dismiss();
				
				if (result != null) {
					SignupProfileItemJsonObjectReader reader = new SignupProfileItemJsonObjectReader();
					try {
						
						// getBoolean throws JSONException when "success" is missing, so neither
						// branch runs and nothing is stored.
						if (result.getBoolean("success")) {
							List<ProfileItemModel> citiesList = reader.readJsonObject(result.getJSONObject("data"));
							// Same store as the ServerRequest variant, so the listener reads the
							// list the same way.
							requiredSignupInformationModel.setCitiesList(stateModel.getKey(), citiesList);
						} else {
							Toast.makeText(context, "Loading the cities failed...", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 

				// The listener is called even when the server reports failure, after the toast; it
				// is not called from the error listener.
				if (citiesRequestListener != null) {
					citiesRequestListener.onCitiesResponese();
				}

			}
		}, new Response.ErrorListener() {

			// A network or server error only dismisses the dialog and shows a toast, leaving no
			// city list stored for the state.
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("cities", "error");
				if (progressDialog != null) 
					progressDialog.dismiss();
				Toast.makeText(context, "Loading the cities failed...", Toast.LENGTH_SHORT).show();
			}
		});
		
		VolleySingleton.getInstance(context).addToRequestQueue(request);
	}

	@Override
	public void onRequiredSignupInformationReceivedFailed() {

	}

	/**
	 * Callback used by getRequiredSignupInformation; it replaces the cached lookup data with
	 * whatever model is passed.
	 */
	@Override
	public void onRequiredSignupInformationReceivedSuccess(RequiredSignupInformationModel requiredSignupInformationModel) {
		this.requiredSignupInformationModel = requiredSignupInformationModel;
	}

	public IGetCitiesResponse getCitiesRequestListener() {
		return citiesRequestListener;
	}

	/**
	 * Only one listener is kept; passing null stops the city callbacks.
	 */
	public void setCitiesRequestListener(IGetCitiesResponse citiesRequestListener) {
		this.citiesRequestListener = citiesRequestListener;
	}

	/**
	 * Callback run after a city response has been handled; the cities themselves are read from the
	 * lookup model.
	 */
	public interface IGetCitiesResponse  {
		public void onCitiesResponese();
	}

	/**
	 * Returns the list itself, not a copy, so changes made by the caller go into the next submit.
	 */
	public ArrayList<ProfileItemModel> getSelectedWorkCities() {
		return selectedWorkCities;
	}

	public void setSelectedWorkCities(ArrayList<ProfileItemModel> selectedWorkCities) {
		this.selectedWorkCities = selectedWorkCities;
	}
	
	/**
	 * Decodes a bitmap and always closes the stream in the finally block, even when decoding
	 * throws.
	 */
	private static Bitmap decodeAndClose(InputStream iStream) {
		try {
			// BitmapFactory returns null when the data is not an image, and the caller has to
			// handle that.
			return BitmapFactory.decodeStream(iStream);
		} finally {
			// A failure to close is only logged, so it never hides the decoded bitmap or an
			// exception thrown by the decode.
			try {
				iStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds and shows a dialog on the given context with a title, a message and an OK button that
	 * only dismisses it.
	 */
	private void showAlertDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Callback for SignupModelRequest that passes the response as a plain Object; receivers check
	 * its type, as volleySignupModel does with instanceof JSONObject.
	 */
	public interface SignupListener {
		public void onSignupResponseReceived(Object response);
	}
}
