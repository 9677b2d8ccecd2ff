/*
 * A profile row that shows a date and edits it with a DatePickerDialog. The item stores the date
 * as year-month-day, and the row displays it as month-day-year. setDatePicker seeds the year,
 * month and day fields from the item's value. Those fields are the dialog's starting date and are
 * updated on each pick. The item's value must be non-null, since both setDatePicker and
 * getEnDateFormat read it directly.
 */
package customcells;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import models.PMProfileItem;

import utils.Objects;

public class ProfilCellDateSelect extends RelativeLayout implements TextWatcher {
    private TextView mNameTextView;
    private TextView mValueTextView;
    private PMProfileItem mItem;
    private Context mContext;
    private Calendar calendar;
    private int year, month, day;

    public ProfilCellDateSelect(final Context context, final PMProfileItem item) {
        super(context);
        mItem = item;
        mContext = context;
        // Runs before inflation so the picker's start fields are ready before any tap. month holds
        // Calendar's 0-based month, which matches what DatePickerDialog expects.
        setDatePicker(item);
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_cell_profile_select, this);
        mNameTextView = (TextView) findViewById(R.id.custom_cell_profile_text_nameTextView);
        mValueTextView = (TextView) findViewById(R.id.customCellProfileSelectValue);

        mNameTextView.setText(item.getName());
        mValueTextView.setText(getEnDateFormat(item.getValue()));


        if (item.getColor() == PMProfileItem.TextColor.TextColor_Red) {
            mNameTextView.setTextColor(context.getResources().getColor(R.color.customOrange));
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog datePicker = new DatePickerDialog(mContext,-1, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
                        // selectedMonth is 0-based. Picking day 5 of month index 2 in year Y shows
                        // "3-5-Y" and stores "Y-3-5", with no zero padding in either.
                        String frDate = selectedMonth + 1 + "-" + selectedDay + "-" + selectedYear;
                        String enDate = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;
                        mValueTextView.setText(frDate);
                        // The year, month and day fields are updated here, so reopening the
                        // dialog starts from the last chosen date.
                        year = selectedYear;
                        month = selectedMonth;
                        day = selectedDay;
                        item.setValue(enDate);

                    }
                }, year, month, day);
                if (Build.VERSION.SDK_INT >= 11) {
                    try {
                        // Hides the picker's calendar view through reflection. Any failure is
                        // swallowed so the dialog still shows.
                        Method m = datePicker.getDatePicker().getClass().getMethod("setCalendarViewShown", boolean.class);
                        m.invoke(datePicker.getDatePicker(), false);
                    } catch (Exception ex) {
                    }
                }
                datePicker.show();
            }
        });
    }
    private void setDatePicker(PMProfileItem item){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date;
        try {
            calendar = Calendar.getInstance();
            // An empty value, or a non-empty value that fails to parse, keeps today's date.
            if (item.getValue().length() > 0) {
                date = sdf.parse(item.getValue());
                calendar.setTime(date);
            }
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } catch (ParseException e) {
            e.printStackTrace();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
    }
    /**
     * Turns a stored yyyy-MM-dd value into month-day-year for display. For example, "Y-07-04"
     * becomes "7-4-Y". A value that does not parse, including an empty one, shows "No date
     * selected!" instead. The calendar field is replaced here, but the picker's year, month and
     * day are left alone.
     */
    private String getEnDateFormat(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Objects.requireNonNull(date, "Date should not be null");
        String formatedDateString;
        try {
            calendar = Calendar.getInstance();
            Date dateObject;dateObject = sdf.parse(date);
            calendar.setTime(dateObject);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            formatedDateString =  month + "-" + day + "-" + year;
        } catch (ParseException e) {
            formatedDateString = "No date selected!";
            e.printStackTrace();
        }
        return formatedDateString;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Copies the edited text into the item as is, without the reformatting the date picker
        // applies.
        mItem.setValue(s.toString());
    }

    public interface OnGenderChange{
        void onGenderChange(PMProfileItem.Gender gender);
    }
}
