/*
 * Reads the ed_id, ed_ue_id, ed_start_time and ed_end_time keys of one JSON object through
 * BaseModel.getField, so each comes back as a raw string, or null when absent.
 */
package models;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventTimeModel extends BaseModel{

	public EventTimeModel(){
		super();
	}	
	
	public EventTimeModel(JSONObject obj) {
		super(obj);		
	}
	
	public EventTimeModel(JSONArray arr, int i) {
		super(arr, i);		
	}
	
	public String ed_ue_id() {
		return getField("ed_ue_id");
	}
	
	public String ed_end_time() {
		return getField("ed_end_time");
	}
	
	public String ed_id() {
		return getField("ed_id");
	}
	
	public String ed_start_time() {
		return getField("ed_start_time");
	}
}
