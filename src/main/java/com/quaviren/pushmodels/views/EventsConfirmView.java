/*
 * Shows a commitment checklist for one event and posts the user's confirm or decline to the
 * server. onCreateView reads the event's name, date, time, id and list position from the
 * arguments, and updateIfInfluencer switches the checklist and pickers between an influencer form
 * and a timed-activation form. The date and time pickers fill the shared selectedDateTime
 * calendar. The confirm handler rebuilds date and time strings from that calendar and compares
 * them with the event's own before posting. The event entry in NewEventsController's list, found
 * by eventPosition, gets its confirmation status updated, and a result fragment replaces
 * fragment_container.
 */
package com.quaviren.pushmodels.views;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.new_controllers.NewEventsController;
import com.quaviren.pushmodels.views.event.EventsDetailsFragment;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import networkApi.VolleySingleton;

import networkUtils.ConnectionChangeReceiver;
import networkUtils.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

import utils.PreferenceUtils;

public class EventsConfirmView extends DialogFragment {
    LinearLayout btn_Confirm;
    LinearLayout btn_notConfirm;
    ScrollView scroll_list;
    CheckBox cb_confirm_dates,cb_confirm_15min,cb_confirm_ready_to_work,cb_confirm_friendly_attitude,cb_confirm_return_products;
    /**
     * Text colors of the first checkbox, captured at creation; unchecked boxes turn red and
     * checked ones get these colors back.
     */
    ColorStateList originalColor;

    private RelativeLayout eventContainer;
    private LinearLayout selectDateContainer;
    private LinearLayout selectTimeContainer;

    private TextView eventNameTextView;
    private TextView eventDateTextView;
    private TextView eventLocationTextView;
    private TextView dateTextView;
    private TextView timeTextView;
    private TextView title;
    private TextView talentRole;
    private TextView talentRoleDetails;

    private EventsDetailsFragment eventDetailsInstance;
    NewEventsController eventsController;
    /**
     * Stays null until the date or time picker sets it, and the confirm handler will not proceed
     * without it. Each picker creates it from the current moment if needed, so picking only one
     * leaves the other half at now.
     */
    private Calendar selectedDateTime;
    int selectedMonth;
    String selectedDateString;
    String selectedTimeString;
    String s_event_name;
    String s_event_date;
    /**
     * Event time as passed in, expected as hour:minutes:seconds followed by a space and AM or PM;
     * for influencer events the confirm handler overwrites it with the picked time.
     */
    String s_event_hour;
    String s_event_ue_id;
    /**
     * Index into NewEventsController's event list, used to read and update the event being
     * confirmed.
     */
    int eventPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The keys match those written by newInstance, so the fragment is expected to be created
        // through that factory.
        s_event_name = getArguments().getString("name");
        s_event_date = getArguments().getString("date");
        s_event_hour = getArguments().getString("time");
        s_event_ue_id = getArguments().getString("ue_id");
        eventPosition = getArguments().getInt("eventPosition");

        View view = inflater.inflate(R.layout.fragment_events_confirm, container, false);

        btn_Confirm = (LinearLayout) view.findViewById(R.id.btn_Confirm);
        btn_notConfirm = (LinearLayout) view.findViewById(R.id.btn_notConfirm);

        cb_confirm_dates = (CheckBox) view.findViewById(R.id.cb_confirm_dates);
        cb_confirm_15min = (CheckBox) view.findViewById(R.id.cb_confirm_15min);
        cb_confirm_ready_to_work = (CheckBox) view.findViewById(R.id.cb_confirm_ready_to_work);
        cb_confirm_friendly_attitude = (CheckBox) view.findViewById(R.id.cb_confirm_friendly_attitude);
        cb_confirm_return_products = (CheckBox) view.findViewById(R.id.cb_confirm_return_products);

        scroll_list = (ScrollView) view.findViewById(R.id.scroll_list);

        eventContainer = (RelativeLayout) view.findViewById(R.id.confirm_event_container);
        selectDateContainer = (LinearLayout) view.findViewById(R.id.confirm_select_date_container);
        selectTimeContainer = (LinearLayout) view.findViewById(R.id.confirm_select_time_container);

        eventNameTextView = (TextView) eventContainer.findViewById(R.id.eventItem_nameTextView);
        eventDateTextView = (TextView) eventContainer.findViewById(R.id.eventItem_dateTextView);
        eventLocationTextView = (TextView) eventContainer.findViewById(R.id.eventItem_placeTextView);
        // The date and time rows reuse one cell layout, so the same id is looked up inside each
        // container to get two distinct text views.
        dateTextView = (TextView) selectDateContainer.findViewById(R.id.signup_cell_two_selection_text_view);
        timeTextView = (TextView) selectTimeContainer.findViewById(R.id.signup_cell_two_selection_text_view);

        view.findViewById(R.id.eventItem_right_image_view).setVisibility(View.GONE);

        title = (TextView) view.findViewById(R.id.tv_confirmcomment1);
        talentRole = (TextView)view.findViewById(R.id.talent_role);
        talentRoleDetails = (TextView)view.findViewById((R.id.talent_role_details));

        eventNameTextView.setText(s_event_name);

        // Captured before any recoloring so the original colors can be restored later.
        originalColor = cb_confirm_dates.getTextColors();

        eventsController = NewEventsController.getInstance(getActivity());

        // Listeners are wired first; updateIfInfluencer then only changes texts, visibility and
        // checked state.
        listener_confirm_checked();
        updateIfInfluencer();

        return view;
    }

    private void updateIfInfluencer() {
        // An out-of-range position leaves the layout's own texts and states untouched.
        if (eventPosition >= 0 && eventPosition < eventsController.getmEvents().size()) {
            if (eventsController.getmEvents().get(eventPosition).isInfluencer()) {
                eventDateTextView.setText(s_event_date);
                // Influencer events need only a date, so the time row is hidden; the confirm
                // handler puts the picked time into s_event_hour so the time check still passes.
                selectTimeContainer.setVisibility(View.GONE);
                cb_confirm_dates.setText("The content I post will be my own.");
                cb_confirm_15min.setText("The required posts will remain live for 30 days.");
                cb_confirm_ready_to_work.setText("I know that I will not be paid until my agreement is fulfilled.");
                cb_confirm_friendly_attitude.setText("I understand and am committed to the details listed above.");
                // The fifth box is hidden but still checked below, because the confirm handler
                // requires all five to be checked.
                cb_confirm_return_products.setVisibility(View.GONE);
                cb_confirm_dates.setChecked(true);
                cb_confirm_15min.setChecked(true);
                cb_confirm_ready_to_work.setChecked(true);
                cb_confirm_friendly_attitude.setChecked(true);
                cb_confirm_return_products.setChecked(true);
                title.setText("Are you committed to the Influencer Program bellow?");
                talentRoleDetails.setVisibility(View.VISIBLE);
                talentRole.setVisibility(View.VISIBLE);
                talentRoleDetails.setText(eventsController.getmEvents().get(eventPosition).getTalentRole() + "\n"
                        + eventsController.getmEvents().get(eventPosition).getAdditionalDetails());
            } else {
                // Drops the seconds for display: "7:30:00 PM" splits into "7", "30", "00 PM", then
                // "00 PM" into "00", "PM", giving "7:30 PM". A time without two colons and a space
                // after the seconds throws ArrayIndexOutOfBoundsException.
                final String[] splitTime1 = s_event_hour.split(":");
                final String[] splitTime2 = splitTime1[2].split(" ");
                final String newTimeFormat = splitTime1[0] + ":" + splitTime1[1] + " " + splitTime2[1];
                eventDateTextView.setText(s_event_date + ", " + newTimeFormat);
                selectTimeContainer.setVisibility(View.VISIBLE);

                // Check box texts and initial state
                cb_confirm_dates.setText("I will work the dates and times above.");
                cb_confirm_15min.setText("I will be 15 min early for this activation.");
                cb_confirm_ready_to_work.setText("I will arrive prepared and ready to work.");
                cb_confirm_friendly_attitude.setText("I will have an upbeat, outgoing, friendly attitude.");
                cb_confirm_return_products.setText("I will return all product, uniform or materials i was given.");
                cb_confirm_return_products.setVisibility(View.VISIBLE);
                // Every box starts unchecked, so the user must tick each one.
                cb_confirm_dates.setChecked(false);
                cb_confirm_15min.setChecked(false);
                cb_confirm_ready_to_work.setChecked(false);
                cb_confirm_friendly_attitude.setChecked(false);
                cb_confirm_return_products.setChecked(false);
                title.setText("Are you committed?");
                // Role details are shown only in the influencer form.
                talentRoleDetails.setVisibility(View.GONE);
                talentRole.setVisibility(View.GONE);
            }
        }
    }

    public void listener_confirm_checked(){
        btn_Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every action here needs network access; offline, the handler shows an alert and
                // changes nothing.
                Boolean connected = ConnectionChangeReceiver.isNetworkAccess(getActivity());
                if(connected) {
                    // Either picker creates selectedDateTime; without it there is nothing to
                    // compare.
                    if (selectedDateTime != null) {
                        // Calendar.MONTH is zero-based, so one is added; month and day are
                        // zero-padded to two digits, so month index 2 and day 5 give "03/05/"
                        // followed by the year, the form the event date must match exactly.
                        selectedMonth = selectedDateTime.get(Calendar.MONTH) + 1;
                        String day = "" + selectedDateTime.get(Calendar.DAY_OF_MONTH);
                        if(day.length() == 1){
                            day = "0" + day;
                        }

                        if(selectedMonth < 10)
                            selectedDateString = "0" + selectedMonth + "/" + day + "/" + selectedDateTime.get(Calendar.YEAR);
                        else
                            selectedDateString = selectedMonth + "/" + day + "/" + selectedDateTime.get(Calendar.YEAR);

                        // Converts 24-hour time to the event's 12-hour form: 0 becomes 12 AM, 1 to
                        // 11 stay AM, 12 stays 12 PM, and 13 to 23 drop 12 and are PM. The hour is
                        // not padded, the minute is, and seconds are always ":00", so 14:05 gives
                        // "2:05:00 PM".
                        int hour = selectedDateTime.get(Calendar.HOUR_OF_DAY);
                        String dayPeriod = "PM";
                        if (hour == 0) {
                            hour = 12;
                            dayPeriod = "AM";
                        } else if (hour < 12) {
                            dayPeriod = "AM";
                        } else if (hour > 12) {
                            hour = hour - 12;
                        }

                        selectedTimeString = hour + ":" + ((selectedDateTime.get(Calendar.MINUTE) < 10) ? "0" + selectedDateTime.get(Calendar.MINUTE) : selectedDateTime.get(Calendar.MINUTE)) + ":00 " + dayPeriod;

                        // The influencer form hides the time picker, so the event time is replaced
                        // by the computed one and the time comparison always matches.
                        if(eventsController.getmEvents().get(eventPosition).isInfluencer()) {
                            s_event_hour = selectedTimeString;
                        }

                        // Confirmation needs all five boxes checked and both strings equal to the
                        // event's; this is exact string equality, so a one-minute or one-day
                        // difference fails.
                        if (cb_confirm_dates.isChecked() == true && cb_confirm_15min.isChecked() == true &&
                                cb_confirm_ready_to_work.isChecked() == true && cb_confirm_friendly_attitude.isChecked() == true
                                && cb_confirm_return_products.isChecked() == true && s_event_date.equals(selectedDateString)
                                && s_event_hour.equals(selectedTimeString)) {
                            // The local status is set before the server replies; the request
                            // callback sets it again only on a "true" success.
                            eventsController.getmEvents().get(eventPosition).setConfirmationStatus(true);
                            confirmEventServerRequest(true);

                            // The completion view replaces fragment_container and is added to the
                            // back stack, so Back returns here.
                            ConfirmCompleteDialog dialogFragment = ConfirmCompleteDialog.newInstance(eventPosition);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.fragment_container, dialogFragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                        else {
                            // Each failed check shows its own alert, so a wrong date and a wrong
                            // time open two alerts; unchecked boxes alone show none and are only
                            // marked red.
                            if(selectedDateString.isEmpty() || !s_event_date.equals(selectedDateString)){
                                showDialog("Error", "The selected date isn't correct");
                            }

                            if(selectedTimeString.isEmpty() || !s_event_hour.equals(selectedTimeString)) {
                                showDialog("Error", "The selected time isn't correct");
                            }

                            // Returns the checklist to the top and marks every unchecked box red.
                            scroll_list.scrollTo(0,0);
                            change_radio_colors();
                            change_date_color();
                        }
                    }
                    else {
                        showDialog("Error", "Please select the date for event.");
                    }
                }
                else
                {
                    showDialog("Confirm","The Internet connection appears to be offline.");
                }

            }
        });

        btn_notConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean connected = ConnectionChangeReceiver.isNetworkAccess(getActivity());
                if(connected)
                {
                    // Declining sends model_confirms "0"; the local confirmation status changes
                    // only when the server reply succeeds.
                    confirmEventServerRequest(false);

                    // Unlike the confirm path, the declined view is not added to the back stack.
                    ConfirmDeniedDialog dialogFragment = ConfirmDeniedDialog.newInstance(eventPosition);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, dialogFragment);
                    transaction.commit();
                }
                else
                {
                    showDialog("Decline","The Internet connection appears to be offline.");
                }
            }
        });

        // Each box recolors itself on every click: red once unchecked, back to the saved colors
        // once checked.
        cb_confirm_dates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change_radio_colors(cb_confirm_dates);
            }
        });
        cb_confirm_15min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change_radio_colors(cb_confirm_15min);
            }
        });
        cb_confirm_ready_to_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change_radio_colors(cb_confirm_ready_to_work);
            }
        });
        cb_confirm_friendly_attitude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change_radio_colors(cb_confirm_friendly_attitude);
            }
        });
        cb_confirm_return_products.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change_radio_colors(cb_confirm_return_products);
            }
        });

        // Tapping either row opens its picker; a pick is stored only in selectedDateTime and the
        // row's display string.
        selectDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        selectTimeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog();
            }
        });
    }

    /**
     * Alert with a single OK button; the null listener just dismisses it.
     */
    private void showDialog(String title, String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

    /**
     * Checked boxes get the colors saved in onCreateView, unchecked ones plain red.
     */
    private void change_radio_colors(CheckBox radio) {
        if(radio.isChecked()){
            radio.setTextColor(originalColor);
        }
        else{
            radio.setTextColor(Color.RED);
        }
    }
    private void  change_date_color()
    {
        if (s_event_date.equals(selectedDateString)){
            s_event_hour.equals(selectedTimeString);
        }
    }
    /**
     * Same coloring as the single-box version, applied to all five boxes at once, including the
     * fifth box that the influencer form hides and keeps checked.
     */
    private void change_radio_colors() {
        CheckBox[] radio_list = new CheckBox[]{cb_confirm_dates,cb_confirm_15min,cb_confirm_ready_to_work,cb_confirm_friendly_attitude,cb_confirm_return_products};
        for(CheckBox radio : radio_list)
        {
            if(radio.isChecked()){
                radio.setTextColor(originalColor);
            }
            else{
                radio.setTextColor(Color.RED);
            }
        }

        s_event_date.equals(selectedDateString);
    }

    /**
     * Stores the event values under the keys onCreateView reads; arguments set this way are kept
     * by the fragment system across recreation. eventPosition must index NewEventsController's
     * event list.
     */
    public static EventsConfirmView newInstance(String date, String time, String name, String ue_id, int eventPosition){
        EventsConfirmView confirmInstance = new EventsConfirmView();
        Bundle bundle = new Bundle();
        bundle.putString("date",date);
        bundle.putString("time", time);
        bundle.putString("name",name);
        bundle.putString("ue_id", ue_id);
        bundle.putInt("eventPosition", eventPosition);
        confirmInstance.setArguments(bundle);
        return confirmInstance;
    }


    /**
     * Posts the choice for s_event_ue_id as model_confirms "1" or "0". Only a "success" value
     * whose string form is "true" sets the event's confirmation status to the choice. Every outcome is logged to Answers
     * under the request URL.
     */
    private void confirmEventServerRequest(final boolean isConfirmed)
    {
        // Within this method mDestURL serves only as the content name of the Answers log entries.
        final String serverMethod = ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_SaveModelConfirmationSelection);
        final String mDestURL = ServerRequest.mApiURL + serverMethod;

        // Send a request to server with the event status.
        // If Success, update event data array.
        ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_SaveModelConfirmationSelection, getActivity(),
                new ServerRequest.ServerRequestHandler() {
                    @Override
                    public void onRequestCompleted(JSONObject object) {
                        try {
                            // A null reply is logged as a failure; a non-null reply whose success
                            // value is not "true" leaves the status unchanged and logs nothing.
                            if(object != null) {
                                // get throws JSONException when "success" is missing, which lands
                                // in the catch block; toString lets both a boolean true and the
                                // string "true" match.
                                if(object.get("success").toString().equals("true")) {
                                    eventsController.getmEvents().get(eventPosition).setConfirmationStatus(isConfirmed);
                                    Answers.getInstance().logContentView(new ContentViewEvent()
                                            .putContentName(mDestURL)
                                            .putCustomAttribute("Success", "true"));
                                }
                            }
                            else {
                                Answers.getInstance().logContentView(new ContentViewEvent()
                                        .putContentName(mDestURL)
                                        .putCustomAttribute("Success", "false - result is null"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName(mDestURL)
                                    .putCustomAttribute("Success", "false\n" + e.getMessage()));
                        }
                    }

                    @Override
                    public void onRequestTimeout() {
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(mDestURL)
                                .putCustomAttribute("Success", "false - time out"));
                    }

                }
        );

        // The body carries the event id and "1" for confirm or "0" for decline.
        request.addParametersToBody("ue_id", s_event_ue_id);
        request.addParametersToBody("model_confirms", (isConfirmed) ? "1" : "0");
        request.post(true);
    }

    /**
     * Posts the same two fields as JSON through the Volley queue, with the stored token appended
     * as a token query parameter. Both the success and error listeners only dismiss the optional
     * progress dialog, so the reply is not read and no event status changes.
     */
    private void volleyConfirmEventServerRequest(boolean isConfirmed, final ProgressDialog progressBar)
    {
        if(progressBar != null) {
            progressBar.show();
        }
        final String token = PreferenceUtils.getPreferenceValue(getContext(),"pref_token","");

        final String serverMethod = ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_SaveModelConfirmationSelection);
        final String mDestURL = ServerRequest.mApiURL + serverMethod;

        String serverURL = String.format(mDestURL + "?token=%1$s", token);

        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ue_id", s_event_ue_id);
            jsonObject.put("model_confirms", (isConfirmed) ? "1" : "0");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest confirmEventRequest = new JsonObjectRequest(Request.Method.POST, serverURL, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(progressBar != null) {
                            progressBar.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(progressBar != null) {
                    progressBar.dismiss();
                }
            }
        });
        VolleySingleton.getInstance(getContext()).addToRequestQueue(confirmEventRequest);
    }

    /**
     * The picker opens on today's date.
     */
    private void showDatePickerDialog() {
        Calendar calendarNow = Calendar.getInstance();
        int year = calendarNow.get(Calendar.YEAR);
        int month = calendarNow.get(Calendar.MONTH);
        int day = calendarNow.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // Created lazily so an earlier time pick is kept; only the date fields are
                // overwritten.
                if(selectedDateTime == null) {
                    selectedDateTime = Calendar.getInstance();
                }

                selectedDateTime.set(Calendar.YEAR, selectedYear);
                selectedDateTime.set(Calendar.MONTH, selectedMonth);
                selectedDateTime.set(Calendar.DATE, selectedDay);

                // This string is not zero-padded; the confirm handler rebuilds the padded form
                // from selectedDateTime before comparing, so this value only fills the row text.
                selectedDateString = (selectedMonth + 1) + "/" + selectedDay + "/" + selectedYear;
                dateTextView.setText(selectedDateString);
            }
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                -1, datePickerListener, year, month, day);

        // Uses reflection to call setCalendarViewShown(false) on the picker, hiding its calendar
        // view where that method exists; any failure is ignored and the default picker is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method mSetCalendarViewShownMethod = datePickerDialog.getDatePicker().getClass().getMethod("setCalendarViewShown", boolean.class);
                mSetCalendarViewShownMethod.invoke(datePickerDialog.getDatePicker(), false);
            } catch (Exception ignored) {

            }
        }
        Calendar.getInstance();

        datePickerDialog.show();
    }

    private void showTimePickerDialog() {
        // The picker starts at the current time in 12-hour mode.
        Calendar calendarNow = Calendar.getInstance();
        int hour = calendarNow.get(Calendar.HOUR_OF_DAY);
        int minute = calendarNow.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Created lazily so an earlier date pick is kept; only hour and minute change.
                if(selectedDateTime == null) {
                    selectedDateTime = Calendar.getInstance();
                }

                selectedDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                selectedDateTime.set(Calendar.MINUTE, minute);

                // The display form pads the hour, as in "02:05 PM", unlike the "2:05:00 PM" form
                // that the confirm handler rebuilds from selectedDateTime for the comparison.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                selectedTimeString = sdf.format(selectedDateTime.getTime());
                timeTextView.setText(selectedTimeString);
            }
        };
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                timePickerListener, hour, minute, false);
        timePickerDialog.show();
    }


}
