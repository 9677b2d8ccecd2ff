/*
 * Shows a date field and edits it with a DatePickerDialog that refuses future dates. At
 * construction the stored "yyyy-MM-dd" value seeds year, month and day; if the value is empty or
 * unparsable, today is used. A valid pick updates the label, the item's value and the seed fields,
 * so reopening the dialog starts from the last accepted date. A future pick only clears the label.
 * setDatePicker, getEnDateFormat and isFutureDate all reuse the calendar field as scratch space.
 */
package customcells.profilenewcells;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviren.pushmodels.R;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import models.PMProfileItem;

import utils.Objects;

public class ProfileCellDateSelectNew extends RelativeLayout implements TextWatcher {

    //---------------------------------------------------------------
    // Callbacks
    //---------------------------------------------------------------
    public interface OnGenderChange {
        void onGenderChange(PMProfileItem.Gender gender);
    }
    //---------------------------------------------------------------
    // UI
    //---------------------------------------------------------------
    private TextView mNameTextView;
    private TextView mValueTextView;
    //---------------------------------------------------------------
    // Properties
    //---------------------------------------------------------------
    private PMProfileItem mItem;
    private Context mContext;

    private Calendar calendar;

    /**
     * month is 0-based as Calendar and DatePicker use it; only the strings built from it add 1.
     */
    private int year, month, day;
    public ProfileCellDateSelectNew(final Context context, PMProfileItem item) {
        super(context);
        mItem = item;
        mContext = context;


        // The seed fields are read here, before any view exists, because the click handler passes
        // them to the dialog.
        setDatePicker(item);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.layout_signup_custom_cell_two, this);

        mNameTextView = (TextView) v.findViewById(R.id.signup_cell_two_title_text_view);
        mValueTextView = (TextView) v.findViewById(R.id.signup_cell_two_selection_text_view);

        mNameTextView.setText(mItem.getName());

        mValueTextView.setText(mItem.getValue());

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(mContext, -1,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // The string has no zero padding, and the month is shifted to
                                // 1-based; the "yyyy-MM-dd" parsers still accept it because the
                                // fields are split by dashes.
                                String date = year + "-"
                                        + (monthOfYear + 1) + "-" + dayOfMonth;

                                Log.v("dates", "selected date  " + date);
                                if (!isFutureDate(date)) {
                                    // Show selected date
                                    String date2 = year + "-"
                                            + (monthOfYear + 1) + "-" + dayOfMonth;

                                    mValueTextView.setText(date);
                                    mItem.setValue(date2);
                                    ProfileCellDateSelectNew.this.year = year;
                                    ProfileCellDateSelectNew.this.month = monthOfYear;
                                    ProfileCellDateSelectNew.this.day = dayOfMonth;

                                } else {
                                    // On rejection the item keeps its previous value and the seed
                                    // fields keep the last accepted date; only the label is
                                    // cleared.
                                    mValueTextView.setText("");
                                    Toast.makeText(context, "Please select a date wich is not from the future", Toast.LENGTH_SHORT).show();

                                }


                            }
                        }, year, month, day);
                // Hides the calendar pane on pickers that have setCalendarViewShown; any
                // reflection failure is ignored, and the picker shows in its default form.
                if (android.os.Build.VERSION.SDK_INT >= 11) {
                    try {
                        Method mCalendarView = dialog.getDatePicker().getClass().getMethod("setCalendarViewShown", boolean.class);
                        mCalendarView.invoke(dialog.getDatePicker(), false);
                    } catch (Exception e1) {
                    }
                }

                dialog.show();
            }
        });


    }



    /**
     * An empty value, or one that fails to parse, seeds the picker with today.
     */
    private void setDatePicker(PMProfileItem item) {
        SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try {
            calendar = Calendar.getInstance();
            // An empty value skips parsing, and calendar stays at the current time.
            if (item.getValue().length() > 0) {
                Date date = dateFormatLocal.parse(item.getValue());
                calendar.setTime(date);
            }

            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);


        } catch (ParseException e) {
            e.printStackTrace();
            // The date-format parse failed before setTime, so this takes today's date from the
            // calendar.
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

    }

    /**
     * Turns "yyyy-MM-dd" into month-day-year with a 1-based month and no padding, or returns "No
     * date selected!" when parsing fails.
     */
    private String getEnDateFormat(String date) {
        SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String entDateFormat = "";
        Objects.requireNonNull(date, "Date should not be null");

        try {
            calendar = Calendar.getInstance();
            Date mDate = dateFormatLocal.parse(date);
            calendar.setTime(mDate);

            int _year = calendar.get(Calendar.YEAR);
            int _month = calendar.get(Calendar.MONTH);
            int _day = calendar.get(Calendar.DAY_OF_MONTH);
            // The pre-increment turns Calendar's 0-based month into the 1-based month shown.
            entDateFormat = ++_month + "-" + _day + "-" + _year;


        } catch (ParseException e) {
            e.printStackTrace();
            entDateFormat = "No date selected!";
        }
        return entDateFormat;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        mItem.setValue(s.toString());
    }

    /**
     * Returns true only when the chosen day is strictly after today; today itself is allowed, and
     * a parse failure counts as not future.
     */
    private boolean isFutureDate(String dateSelected) {

        Date cDate = null;
        Date uDate = null;
        try {
            calendar = Calendar.getInstance();
            int _year = calendar.get(Calendar.YEAR);
            int _month = calendar.get(Calendar.MONTH);
            int _day = calendar.get(Calendar.DAY_OF_MONTH);

            // Rebuilding today from its day, month and year drops the time of day, so both dates
            // compare at midnight.
            cDate = new SimpleDateFormat("MM-dd-yyyy", Locale.US).parse((_month + 1) + "-" + _day + "-" + _year);
            // the selected date is built as year-month-day
            uDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateSelected);

            Log.v("dates", "cdate " + cDate + " udate " + uDate);

            long diff = uDate.getTime() - cDate.getTime();

            // Picking tomorrow gives a positive difference of one day's milliseconds, while
            // picking today gives 0 and is accepted.
            if (diff > 0) {
                Log.v("dates", "diferenta " + diff);
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return false;
    }
}
