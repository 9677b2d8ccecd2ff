package models;

import org.json.JSONArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A view over one event object of the "userEvent" array. Each ue_ accessor returns the raw string
 * for its key, or null when the key is absent. The same class also serves as a list separator
 * (item type Separator, with a name and a position), built with the no-argument constructor.
 */
public class EventsModel extends BaseModel {

	public enum EventItemType {
		Item,
		Separator
	}

	private EventItemType mItemType = EventItemType.Item;
	private String mSeparatorName;
	private int mSeparatorPosition;
	private boolean mIsCheckedIn;
	private ArrayList<ImageModel> mImages = new ArrayList<>();

	public EventsModel() {
		super();
	}

	public EventsModel(JSONArray arr, int i) {
		super(arr, i);
		// Starts from the server's state; check in and check out change it afterwards.
		mIsCheckedIn = mInternalModel != null && mInternalModel.optInt("ue_is_checked_in") == 1;
	}

	public String ue_id() {
		return getField("ue_id");
	}

	public String ue_name() {
		return getField("ue_name");
	}

	public String ue_rf_id() {
		return getField("ue_rf_id");
	}

	public String ue_check_in_password() {
		return getField("ue_check_in_password");
	}

	/**
	 * "MM/dd/yyyy".
	 */
	public String ue_start_date() {
		return getField("ue_start_date");
	}

	public String ue_street_address() {
		return getField("ue_street_address");
	}

	public String ue_zipcode() {
		return getField("ue_zipcode");
	}

	public String customer_image_url() {
		return getField("customer_image_url");
	}

	public LocationModel getLocation() {
		return new LocationModel(getObject("location"));
	}

	public ArrayList<EventTimeModel> getEventTimes() {
		ArrayList<EventTimeModel> times = new ArrayList<>();
		JSONArray arr = getArray("eventtime");
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				times.add(new EventTimeModel(arr, i));
			}
		}
		return times;
	}

	/**
	 * True when the start date falls on the current calendar day.
	 */
	public boolean isToday() {
		Date startDate = parseDate(ue_start_date());
		if (startDate == null) {
			return false;
		}
		Calendar current = Calendar.getInstance();
		Calendar given = Calendar.getInstance();
		given.setTime(startDate);

		return given.get(Calendar.YEAR) == current.get(Calendar.YEAR)
				&& given.get(Calendar.MONTH) == current.get(Calendar.MONTH)
				&& given.get(Calendar.DATE) == current.get(Calendar.DATE);
	}

	/**
	 * Past when there is no end date, or when the end is before now and the start is not today.
	 */
	public boolean isPast() {
		Date endDate = parseDate(getField("ue_end_date"));
		if (endDate == null) {
			return true;
		}
		return endDate.getTime() < Calendar.getInstance().getTimeInMillis() && !isToday();
	}

	/**
	 * Reads "MM/dd/yyyy HH:mm:ss" or "MM/dd/yyyy"; anything else gives null.
	 */
	private static Date parseDate(String value) {
		if (value == null) {
			return null;
		}
		try {
			return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).parse(value);
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(value);
			} catch (ParseException e1) {
				return null;
			}
		}
	}

	public boolean ismIsCheckedIn() {
		return mIsCheckedIn;
	}

	public void setmIsCheckedIn(boolean mIsCheckedIn) {
		this.mIsCheckedIn = mIsCheckedIn;
	}

	public void addImage(ImageModel image) {
		mImages.add(image);
	}

	public EventItemType getmItemType() {
		return mItemType;
	}

	public void setmItemType(EventItemType mItemType) {
		this.mItemType = mItemType;
	}

	public String getmSeparatorName() {
		return mSeparatorName;
	}

	public void setmSeparatorName(String mSeparatorName) {
		this.mSeparatorName = mSeparatorName;
	}

	public int getmSeparatorPosition() {
		return mSeparatorPosition;
	}

	public void setmSeparatorPosition(int mSeparatorPosition) {
		this.mSeparatorPosition = mSeparatorPosition;
	}
}
