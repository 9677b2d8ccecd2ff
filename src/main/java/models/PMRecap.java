/*
 * Holds one recap question with its type, its options and the answer given. It is built either
 * from a title, a value and a type, or from a server JSON object. Options come from the
 * "rq_options" string split on "||". A percentage question gets one combo sub-recap per option,
 * each offering 0 to 100 in steps of 5. Answers are filled by setValue, by either
 * setSelectedValues overload, or by setSelectedValuesForPercentage, and are read back as a list or
 * as a boolean array parallel to the options.
 */
package models;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PMRecap {

	public enum PMRecapType{
		
		PMRecapType_text,
		PMRecapType_combo,
		PMRecapType_radio,
		PMRecapType_textarea,
		PMRecapType_checkbox,
		PMRecapType_select,
		PMRecapType_percentage,
		PMRecapType_image,
		PMRecapType_seek;
	}
	
	
	private String rq_question;
	private String rq_id;
	String rq_rf_id;
	String rq_question_type;
	String rq_question_report_type;
	Object value;
	int sliderValue;
	ArrayList<Object> selectedValues;


	PMRecapType type;
	ArrayList<Object> options;
	
	boolean canAddImage;
	ArrayList<PMRecap> recapsForPercentage;

	public PMRecap(String title, String value, PMRecapType type) {
		this.rq_question = title;
		this.value = value;
		this.type = type;
	}
	
	/**
	 * Each rq_ key read with getString must be present, or JSONException leaves the constructor. A
	 * question type outside the seven strings below leaves type null.
	 */
	public PMRecap(JSONObject obj) throws JSONException {
		this.rq_id = obj.getString("rq_id");
		this.rq_rf_id = obj.getString("rq_rf_id");
		this.rq_question = obj.getString("rq_question");
		this.rq_question_type = obj.getString("rq_question_type");
		
		this.rq_question_report_type = obj.getString("rq_question_report_type");
		
		if(rq_question_type.equals("text")){
			type = PMRecapType.PMRecapType_text;
		}else if(rq_question_type.equals("textarea")){
			type = PMRecapType.PMRecapType_textarea;
		}else if(rq_question_type.equals("checkbox")){
			type = PMRecapType.PMRecapType_checkbox;
		}else if(rq_question_type.equals("radio")){
			type = PMRecapType.PMRecapType_radio;
		}else if(rq_question_type.equals("percentage")){
			type = PMRecapType.PMRecapType_percentage;
		}else if(rq_question_type.equals("select")){
			type = PMRecapType.PMRecapType_select;
		}else if(rq_question_type.equals("barchart")){
			type = PMRecapType.PMRecapType_seek;
		}
		
		String possibleOpt = obj.optString("rq_options");
		
		if(possibleOpt != null && possibleOpt.length() > 0){
			// The -1 limit keeps empty pieces, so "A||B||" yields three options, the last one
			// empty.
			String[] arr = possibleOpt.split("\\|\\|", -1);
			for (int i = 0; i < arr.length; i++) {
				if(options == null){
					options = new ArrayList<>();
				}
				options.add(arr[i]);
			}
		}
		
		if(type == PMRecapType.PMRecapType_percentage && getOptions() != null && getOptions().size() > 0){
			if(recapsForPercentage == null){
				recapsForPercentage = new ArrayList<>();
			}
			ArrayList<Object> possible = new ArrayList<>();
			// Produces the 21 strings "0", "5" and so on up to "100".
			for (int i = 0; i <= 100; i += 5) {
				possible.add(Integer.toString(i));
			}
			for (int i = 0; i < getOptions().size(); i++) {
				
				// Sub-recap i sits at index i to match option i. Every sub-recap shares this same
				// list of steps.
				PMRecap rc = new PMRecap(getOptions().get(i).toString(), "", PMRecapType.PMRecapType_combo);
				recapsForPercentage.add(rc);
				if(recapsForPercentage != null && recapsForPercentage.size() > 0){
					recapsForPercentage.get(i).setOptions(possible);
				}
			}
		}
	}
	
	public Object getValue() {
		return value;
	}

	public String getID() {
		return rq_id;
	}
	
	public String rq_question() {
		return rq_question;
	}

	public PMRecapType getType() {
		return type;
	}

	public ArrayList<Object> getOptions() {
		return options;
	}
	
	public ArrayList<Object> getSelectedValues() {
		return selectedValues;
	}
	
	/**
	 * Index i is true when option i equals one of the selected values. The result is null without
	 * options and all false when nothing was selected.
	 */
	public boolean[] getSelectedValuesAsBooleanArray(){
		if(options == null){
			return null;
		}
		boolean[] arr = new boolean[options.size()];
		if(selectedValues == null){
			return arr;
		}
		for (int i = 0; i < options.size(); i++) {
			if(selectedValues.contains(options.get(i))){
				arr[i] = true;
			}
		}
		return arr;
	}

	public boolean canAddImage() {
		return canAddImage;
	}

	public void setCanAddImage(boolean canAddImage) {
		this.canAddImage = canAddImage;
	}

	public void setValue(Object value) {
		this.value = value;
	}
	
	public void setOptions(ArrayList<Object> options) {
		this.options = options;
	}
	
	/**
	 * Replaces the selection, with checked[i] picking options.get(i), so checked must not be
	 * longer than the options. An empty array leaves selectedValues null.
	 */
	public void setSelectedValues(boolean[] checked) {
		selectedValues = null;
		for (int i = 0; i < checked.length; i++) {
			if(selectedValues == null){
				selectedValues = new ArrayList<>();
			}
			if(checked[i]){
				selectedValues.add(options.get(i));
			}
		}
	}

	@Override
	public String toString() {
		return "PMRecap [rq_question=" + rq_question + ", rq_id=" + rq_id
				+ ", rq_rf_id=" + rq_rf_id + ", rq_question_type="
				+ rq_question_type + ", rq_question_report_type="
				+ rq_question_report_type + ", value=" + value
				+ ", sliderValue=" + sliderValue + ", selectedValues="
				+ selectedValues + ", type=" + type + ", options=" + options
				+ ", canAddImage=" + canAddImage + ", recapsForPercentage="
				+ recapsForPercentage + "]";
	}

	/**
	 * Adds to any selection already held instead of replacing it. Each "||" piece equal to an
	 * option string adds that option, and pieces with no match are ignored.
	 */
	public void setSelectedValues(String possibleOpt) {
		if(possibleOpt != null && possibleOpt.length() > 0){
			String[] arr = possibleOpt.split("\\|\\|", -1);
			for (int i = 0; i < arr.length; i++) {
				if(this.options != null){
					for (Object item : options) {
						if(item instanceof String){
							if(item.equals(arr[i])){
								if(selectedValues == null){
									selectedValues = new ArrayList<>();
								}
								selectedValues.add(item);
							}	
						}
					}
					
				}
			}
		}
	}
	/**
	 * Entries are separated by "%%%", and the text after the first "|||" of entry i becomes the
	 * value of sub-recap i. For example, "x|||30%%%y|||70" sets 30 and 70. Entries without "|||"
	 * are skipped. possibleOpt must be non-null and must not hold more entries than there are
	 * sub-recaps.
	 */
	public void setSelectedValuesForPercentage(String possibleOpt) {
		if(recapsForPercentage != null && recapsForPercentage.size() > 0){
			if(possibleOpt.length() > 0){
				String[] items = possibleOpt.split("\\%\\%\\%", -1);
				for (int i = 0; i < items.length; i++) {
					String[] options = items[i].split("\\|\\|\\|", -1);
					if(options.length > 1){
						recapsForPercentage.get(i).setValue(options[1]);
					}
				}
			}
			
		}
	}
	
	public ArrayList<PMRecap> getRecapsForPercentage() {
		return recapsForPercentage;
	}
	
	public void setRecapsForPercentage(ArrayList<PMRecap> recapsForPercentage) {
		this.recapsForPercentage = recapsForPercentage;
	}
}
