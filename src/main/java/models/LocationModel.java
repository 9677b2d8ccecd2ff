/*
 * Reads place, county, state, country, city_id, city_status and the coordinate pairs lati/longi
 * and lati_rad/longi_rad from one JSON object through BaseModel.getField. None of the values is
 * parsed into a number: each comes back as the stored string, or null when its key is absent.
 */
package models;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationModel extends BaseModel {

	public LocationModel() {
		super();
	}	
	
	public LocationModel(JSONObject obj) {
		super(obj);
	}
	
	public LocationModel(JSONArray arr, int i) {
		super(arr, i);
	}
	
	public String lati_rad() {
		return getField("lati_rad");
	}
	
	public String city_id() {
		return getField("city_id");
	}
	
	public String county() {
		return getField("county");
	}
	
	public String state() {
		return getField("state");
	}
	
	public String city_status() {
		return getField("city_status");
	}
	
	public String lati() {
		return getField("lati");
	}
	
	public String place() {
		return getField("place");
	}
	
	public String longi_rad() {
		return getField("longi_rad");
	}
	
	public String longi() {
		return getField("longi");
	}
	
	public String country() {
		return getField("country");
	}
}
