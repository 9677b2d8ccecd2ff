/*
 * Wraps one JSON object and reads its members as strings, objects or arrays, printing a stack
 * trace and returning null when a key is missing or of the wrong type. Subclasses add one getter
 * per key. The first object given to the JSONObject constructor becomes a static root shared by
 * all instances, and the array constructor never sets it.
 */
package models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel {

	protected JSONObject mInternalModel;
	protected static JSONObject mRootModel;
	
	public BaseModel() {
	}
	public BaseModel(JSONObject jsonObject) {
		mInternalModel = jsonObject;
		if(mRootModel == null){
			mRootModel = mInternalModel;
		}
	}	
	public BaseModel(JSONArray jsonArray, int position) {
		try {
			mInternalModel = jsonArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	

	public JSONObject getmInternalModel() {
		return mInternalModel;
	}

	protected String getField(String field) {
		try {
			return mInternalModel.getString(field);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected JSONObject getObject(String field) {
		try {
			return mInternalModel.getJSONObject(field);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected JSONArray getArray(String field) {
		try {
			return mInternalModel.getJSONArray(field);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}
	public ArrayList<EventsModel> getEvents(){
		ArrayList<EventsModel> events = new ArrayList<>();
		JSONArray arr = getArray("userEvent");
		for (int i = 0; i < arr.length(); i++) {
			events.add(new EventsModel(arr, i));
		}
		return events;
	}

}
