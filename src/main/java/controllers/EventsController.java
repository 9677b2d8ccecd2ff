/*
 * Drives the event list screen and event check-in and check-out, using two parallel request paths
 * to the server: the callback-based ServerRequest and Volley JsonObjectRequests queued on a shared
 * singleton. Each fetched response is parsed twice. One parse fills the static EventsModel list
 * that all instances share, sorted by start date and then split into upcoming before past. The
 * other is a Gson parse into a per-instance UserEvent list. Check-in and check-out flip the
 * checked-in flag on matching shared models. When offline, the user can store a SavedEventModel in
 * the database, and checkOffline later replays each stored record as a check-in or check-out
 * depending on that flag. Results reach callers through EventsControllerCompletionHandler and
 * through dialogs and toasts shown on the stored Context.
 */
package controllers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quaviren.pushmodels.PushModels;

import database.DatabaseHelper;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import models.BaseModel;
import models.EventsModel;
import models.SavedEventModel;
import models.newmodels.events.UserEvent;

import networkApi.VolleySingleton;

import networkUtils.ConnectionChangeReceiver;
import networkUtils.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

import utils.PreferenceUtils;

/**
 * Implements LocationListener with empty callbacks. Instances are cheap to create: checkOffline
 * builds a fresh one for each saved record and relies on the static fields to share the event list
 * and coordinates.
 */
public class EventsController implements LocationListener
{
    /**
     * Returns the UserEvent list filled by the last successful Gson parse in getEventsList or
     * volleyGetEventsList. It is null until one of their response handlers has parsed data, and a
     * later response that fails to parse leaves the previous list in place.
     */
    public ArrayList<UserEvent> getNewEvents() {
        return events;
    }

    /**
     * Used for every dialog, toast, DatabaseHelper, preference read and the Volley singleton, so
     * it has to be a context that AlertDialog.Builder can show dialogs on.
     */
    private Context mContext;
    /**
     * Static, so every instance, including the ones checkOffline creates, reads and updates the
     * same list. setEvents and sortEvents replace it with a new list rather than merging into it.
     */
    private static ArrayList<EventsModel> mEvents;
    /**
     * Static scratch values. Each request path writes either the live fix or a saved record's
     * coordinates here, then copies them into the request as strings.
     */
    private static double mLatitude;
    private static double mLongitude;
    /**
     * Per-instance Gson view of the same response's data.userEvent array, exposed through
     * getNewEvents.
     */
    private ArrayList<UserEvent> events;
    /**
     * Holds the ServerRequest built by the most recent getEventsList call and is reassigned on
     * each call.
     */
    private ServerRequest getEventsRequest;

    /**
     * Gson adapter for Date fields of UserEvent. element.toString() returns the JSON text with its
     * surrounding quote characters, which is why both patterns begin and end with a literal quote.
     * A date with a time matches the first pattern; a date alone falls through to the second.
     */
    public class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement element, Type arg1, JsonDeserializationContext arg2)
                throws JsonParseException {
            // New formatters are built on every call with the default locale, so no
            // SimpleDateFormat instance is shared between parses.
            SimpleDateFormat dateFormat = new SimpleDateFormat("\"MM/dd/yyyy HH:mm:ss\"");
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("\"MM/dd/yyyy\"");
            Date result = null;
            try{
                // The date-and-time pattern is tried first. A date-only string fails here because
                // the closing quote arrives where the time is expected, and it is retried below.
                result = dateFormat.parse(element.toString());
            }catch(ParseException ex){
                try {
                    result = dateFormat2.parse(element.toString());
                }catch(ParseException ex2)
                {
                }
            }
            // If neither pattern parses, both ParseExceptions are swallowed and null is returned.
            // That Date field is then left null instead of failing the whole list parse.
            return result;
        }
    }

    /**
     * Class constructor
     * @param context The activity context
     */
    public EventsController(Context context)
    {
        // Only the context is stored. No request, database or location work starts until a public
        // method is called.
        mContext = context;
    }

    /**
     * The check-in and check-out paths call their method only when the response's success field
     * reads true. The list paths call onEventsListGenerated after any response that reaches their
     * success handler. No caller in this class uses the boolean it returns.
     */
    public interface EventsControllerCompletionHandler
    {
        public boolean onEventsListGenerated();
        public void onCheckInComplete();
        public void onCheckOutComplete();
    }

    /**
     * Generates the list of models to be used for the event list screen
     * @param completionHandler The completion handler
     */
    public void getEventsList(final EventsControllerCompletionHandler completionHandler)
    {
        // The static list is made non-null before the request starts. This way the sortEvents call
        // in the handler has a list even when setEvents leaves it untouched because the response
        // was null or unsuccessful.
        if (mEvents == null)
            mEvents = new ArrayList<>();

        // The handler is registered here but runs only after get(true) below has sent the request
        // and a response or timeout comes back.
        getEventsRequest = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_UpcomingEventList, mContext, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject results) {
                // Order matters. setEvents replaces mEvents with a list sorted by start date, then
                // sortEvents moves past events after upcoming ones while keeping the date order
                // within each group.
                setEvents(results);
                mEvents = sortEvents(mEvents);
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
                Gson gson = gsonBuilder.create();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // UserEvent objects rather than untyped maps.
                Type listType = new TypeToken<List<UserEvent>>(){}.getType();

                try {
                    // setEvents tolerates a null response, but getJSONObject on a null reference
                    // would throw NullPointerException. So the Gson parse is skipped for null, and
                    // events keeps its previous value.
                    if (results != null)
                        events = gson.fromJson(results.getJSONObject("data").getJSONArray("userEvent").toString(), listType);
                } catch (JSONException e) {
                    // A missing data or userEvent key ends up here. Execution still continues to
                    // the completion call below.
                    e.printStackTrace();
                }

                // Called for null, unsuccessful and successful responses alike. A caller must read
                // getmEvents or getNewEvents instead of assuming either one changed.
                completionHandler.onEventsListGenerated();
            }

            @Override
            public void onRequestTimeout() {
                // On timeout only a dialog is shown. The completion handler is not called, so a
                // caller waiting for onEventsListGenerated gets no signal.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Connection timeout");
                // The empty listener still gives the dialog an Ok button. AlertDialog buttons
                // dismiss their dialog on click without any code in the listener.
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });
        // begin_date is the current day minus the configured number of days, formatted as
        // yyyy-MM-dd. For example, if getDAYS_BACK returns 30, the server is asked for events from
        // 30 days before today onward, which is why past events can appear and need sortEvents.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -PushModels.getDAYS_BACK(mContext));
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        String date = sd.format(cal.getTime());
        // The date is added as a URL parameter before get(true) sends the request.
        getEventsRequest.addParametersToUrl("begin_date", date);
        getEventsRequest.get(true);
    }

    /**
     * Generates the list of models to be used for the event list screen
     * This function serves as an replacement to the AsyncTask ServerRequest call
     */
    public void volleyGetEventsList(ProgressDialog progressDialog, final EventsControllerCompletionHandler completionHandler)
    {
        // Same guard as in getEventsList, so sortEvents in the listener always has a list.
        if (mEvents == null)
            mEvents = new ArrayList<>();
        // The progress dialog is dismissed before the request is even built, so no spinner is
        // shown while the response is awaited.
        if (progressDialog != null)
            progressDialog.dismiss();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -PushModels.getDAYS_BACK(mContext));
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");

        String date = sd.format(cal.getTime());
        // A missing token falls back to the empty default. The request is still sent, with an
        // empty token value.
        String token = PreferenceUtils.getPreferenceValue(mContext, "pref_token", "");
        String apiResourceName = ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_UpcomingEventList);
        String url = ServerRequest.mApiURL + apiResourceName;

        // For example, with token abc the URL becomes the endpoint followed by
        // ?token=abc&begin_date= and the formatted date. String.format inserts both values as they
        // are.
        String formattedUrl = String.format(url + "?token=%1$s&begin_date=%2$s",token, date);

        // With Method.GET and no body, Volley sends no request body. Volley delivers the listeners
        // on the main thread, which lets them show dialogs.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, formattedUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Same two-step replace-then-partition of the shared list as in getEventsList.
                setEvents(response);
                mEvents = sortEvents(mEvents);
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
                Gson gson = gsonBuilder.create();
                Type listType = new TypeToken<List<UserEvent>>(){}.getType();

                try {
                    // A missing data or userEvent key leaves events at its previous value. The
                    // caller is still notified below.
                    events = gson.fromJson(response.getJSONObject("data").getJSONArray("userEvent").toString(), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                completionHandler.onEventsListGenerated();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure lands here, whether a timeout, an HTTP error status or an
                // unparsable body. The completion handler is not called.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Error retrieving events");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        // Queued on the shared Volley queue. The listeners above run when the queue delivers a
        // result.
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Checks into an event
     * @param event The model for the selected event
     * @param completionHandler The completion handler
     */
    public void checkIn(final EventsModel event, final EventsControllerCompletionHandler completionHandler)
    {
        // Network state is checked first. When online, the request is posted now; when offline,
        // the user is offered the option to store the check-in for later.
        if (ConnectionChangeReceiver.isNetworkAccess(mContext))
        {
            // Built before the location check, but posted below only when a location is available.
            ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckIn, mContext, new ServerRequest.ServerRequestHandler() {
                @Override
                public void onRequestCompleted(JSONObject results) {

                    // A null result only shows a toast. Otherwise the success field decides the
                    // outcome. getString also returns the text of a JSON boolean, so both true and
                    // "true" match.
                    if (results != null)
                    {
                        try {
                            if (results.getString("success").equals("true"))
                            {
                                // Every shared model with this ue_id is updated in place. The
                                // change is visible to anything holding the list and to later
                                // checkOffline decisions.
                                for (EventsModel model : getmEvents())
                                {
                                    if (model.ue_id().equals(event.ue_id()))
                                    {
                                        model.setmIsCheckedIn(true);
                                    }
                                }
                                // The dialog is shown before the handler runs, so a handler that
                                // refreshes the screen does so with the dialog already up.
                                showAlertDialog("Check in complete!", event.ue_name() + " successfully checked in!");
                                completionHandler.onCheckInComplete();
                            }
                            else
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("Check in failed");
                                // The server's data.message becomes the dialog text. If data or
                                // message is missing, a JSONException ends in the catch below and
                                // nothing is shown.
                                builder.setMessage(results.getJSONObject("data").getString("message"));
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                // A message reading unauthorized in any letter case, lowercased
                                // with Locale.US, suppresses the dialog. The other failure paths
                                // in this class check data.errorCode for 401 instead.
                                if (!results.getJSONObject("data").getString("message").toLowerCase(Locale.US).equals("unauthorized"))
                                    builder.create().show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    else
                        Toast.makeText(mContext, "Unable to check in", Toast.LENGTH_SHORT).show();
                }

                // A timeout on a live check-in is silent: no dialog, no toast and no handler call.
                @Override
                public void onRequestTimeout() {

                }
            });

            // A null location stops here with a toast, and the request built above is never
            // posted.
            Location location = getCurrentLocation();
            if (location == null)
                Toast.makeText(mContext, "Your GPS coordinates are not valid. Please turn on your location services.", Toast.LENGTH_SHORT).show();
            else
            {
                // The live fix goes into the shared coordinates and then into the body as decimal
                // strings; for example, 12.5 is sent as "12.5".
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
                // The body carries the event id and check-in password from the model, plus the
                // model user id from preferences, which is empty if unset.
                request.addParametersToBody("checkInUeId", event.ue_id());
                request.addParametersToBody("checkInPassword", event.ue_check_in_password());
                request.addParametersToBody("checkInModelUserId", PreferenceUtils.getPreferenceValue(mContext, "pref_model_id", ""));
                request.addParametersToBody("latitude", String.valueOf(mLatitude));
                request.addParametersToBody("longitude", String.valueOf(mLongitude));
                request.post(true);
            }
        }
        else
        {
            // When offline, the database decides which dialog appears. If a saved record already
            // exists for this ue_id, the dialog offers to delete it; otherwise it asks whether to
            // save one.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("No network connection available");
            DatabaseHelper db = new DatabaseHelper(mContext);

            // getSavedEvent looks a record up by ue_id alone, the same key checkOut and
            // volleyCheckOut use. So a pending saved check-out also counts as already saved here.
            if (db.getSavedEvent(event.ue_id()) != null)
            {
                builder.setMessage("This event has already been saved");
                // Deletes by ue_id, the same key used for the lookup above, and opens its own
                // DatabaseHelper when the button is tapped.
                builder.setPositiveButton("Delete saved event", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper db = new DatabaseHelper(mContext);
                        db.deleteSavedEvent(event.ue_id());
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            else
            {
                // Saving stores the id, the password and the time of the tap. Coordinates are
                // added only if a location is available, so a record can be stored without them.
                builder.setMessage("Event check in cannot be performed at the moment, because no network connection is available. Would you like to save the event and check in when a network connection becomes available?");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper db = new DatabaseHelper(mContext);
                        // The saved time, in the server's own date format, is sent later
                        // unchanged as checkInSavedTime.
                        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
                        Location location = getCurrentLocation();
                        // The record does not say whether it is meant as a check-in or a
                        // check-out. checkOffline works that out later from the shared model's
                        // checked-in flag.
                        SavedEventModel model = new SavedEventModel(event.ue_id(), event.ue_check_in_password(), time);
                        if (location != null)
                        {
                            model.setmLatitude(location.getLatitude());
                            model.setmLongitude(location.getLongitude());
                        }
                        // Nothing is sent now. The record waits until checkOffline prompts the
                        // user to replay it.
                        db.insertSavedEvent(model);

                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
            }
            // Shows whichever of the two dialogs was configured above.
            builder.create().show();
        }
    }

    /**
     * Checks in saved event data when network access becomes available
     * @param savedEvent The model for the selected event
     * @param completionHandler The completion handler
     */
    public void checkInWithSavedEvent(final SavedEventModel savedEvent, final EventsControllerCompletionHandler completionHandler)
    {
        // The full URL is built only to serve as the content name for the Answers events below.
        // The request itself is built from the request type.
        String apiResourceName = ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckIn);
        final String url = ServerRequest.mApiURL + apiResourceName;

        // A replay needs no network check here. It is started from checkOffline once a connection
        // is reported.
        ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckIn, mContext, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject results) {
                // The saved record is deleted as soon as any response arrives, before success is
                // checked. So a failed or null reply also removes it, and checkOffline will not
                // offer it again.
                DatabaseHelper db = new DatabaseHelper(mContext);
                db.deleteSavedEvent(savedEvent.getmId());

                if (results != null)
                {
                    try {
                        if (results.getString("success").equals("true"))
                        {
                            // A successful replay is logged to Answers with the endpoint URL as
                            // the content name and a Success attribute of true.
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName(url)
                                    .putCustomAttribute("Success", "true"));
                            for (EventsModel model : getmEvents())
                            {
                                // Saved records are keyed by ue_id, so getmId is matched against
                                // ue_id in the shared list.
                                if (model.ue_id().equals(savedEvent.getmId()))
                                {
                                    model.setmIsCheckedIn(true);
                                }
                            }
                            showAlertDialog("Check in complete!", "Saved event successfully checked in!");
                            completionHandler.onCheckInComplete();
                        }
                        else
                        {
                            // A 401 errorCode produces neither a dialog nor an Answers event.
                            // Other failures show data.message and log it.
                            if (!results.getJSONObject("data").getString("errorCode").equals("401"))
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("Check in failed");
                                builder.setMessage(results.getJSONObject("data").getString("message"));
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                builder.create().show();

                                // The Success attribute joins false and the server message with a
                                // newline, so the logs keep the reason.
                                Answers.getInstance().logContentView(new ContentViewEvent()
                                        .putContentName(url)
                                        .putCustomAttribute("Success", "false\n" + results.getJSONObject("data").getString("message")));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures are logged with the exception message, and no dialog is
                        // shown.
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "false\n" + e.getMessage()));
                    }
                }
                else
                    Toast.makeText(mContext, "Unable to check in", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestTimeout() {
                // A timeout is only logged. The saved record stays in the database, because the
                // deletion happens only in onRequestCompleted.
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "false - time out"));
            }
        });

        // The current location only decides whether the request is sent. The coordinates posted
        // are the ones stored with the record, copied into the shared fields even when nothing is
        // sent.
        Location location = getCurrentLocation();
        mLatitude = savedEvent.getmLatitude();
        mLongitude = savedEvent.getmLongitude();
        if (location == null)
            Toast.makeText(mContext, "Your GPS coordinates are not valid. Please turn on your location services.", Toast.LENGTH_SHORT).show();
        else
        {
            request.addParametersToBody("checkInUeId", savedEvent.getmId());
            request.addParametersToBody("checkInPassword", savedEvent.getmCheckInPassword());
            request.addParametersToBody("checkInModelUserId", PreferenceUtils.getPreferenceValue(mContext, "pref_model_id", ""));
            request.addParametersToBody("latitude", String.valueOf(mLatitude));
            request.addParametersToBody("longitude", String.valueOf(mLongitude));
            // The time captured when the record was saved, in yyyy-MM-dd HH:mm:ss form, is sent
            // alongside the other fields.
            request.addParametersToBody("checkInSavedTime", savedEvent.getmTimeSaved());
            request.post(true);
        }
    }

    /**
     * Checks in saved event data when network access becomes available
     * This function serves as an replacement to the AsyncTask ServerRequest call
     * @param savedEvent The model for the selected event
     * @param completionHandler The completion handler
     */
    public void volleyCheckInWithSavedEvent(final SavedEventModel savedEvent, final EventsControllerCompletionHandler completionHandler, final ProgressDialog progressDialog)
    {
        // The dialog is shown here and later dismissed by whichever outcome follows: a missing
        // location, a response or an error.
        if (progressDialog != null)
            progressDialog.show();

        // The token goes into the URL query, while the check-in fields travel in the JSON body.
        String token = PreferenceUtils.getPreferenceValue(mContext, "pref_token", "");
        String apiResourceName = ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckIn);
        String url = ServerRequest.mApiURL + apiResourceName;

        String formattedUrl = String.format(url + "?token=%1$s", token);
        mLatitude = savedEvent.getmLatitude();
        mLongitude = savedEvent.getmLongitude();
        // The body is built before the location check. If a put throws, the exception is printed
        // and the request still goes out with the fields added so far.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("checkInUeId", savedEvent.getmId());
            jsonObject.put("checkInPassword", savedEvent.getmCheckInPassword());
            jsonObject.put("checkInModelUserId", PreferenceUtils.getPreferenceValue(mContext, "pref_model_id", ""));
            jsonObject.put("latitude", String.valueOf(mLatitude));
            jsonObject.put("longitude", String.valueOf(mLongitude));
            jsonObject.put("checkInSavedTime", savedEvent.getmTimeSaved());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Location only decides whether anything is sent. When it is null, nothing is posted and
        // the saved record is kept.
        Location location = getCurrentLocation();
        if (location == null)
        {
            if (progressDialog != null)
                progressDialog.dismiss();
            Toast.makeText(mContext, "Your GPS coordinates are not valid. Please turn on your location services.", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Explicit POST. Volley serializes jsonObject as the request body.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, formattedUrl, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            DatabaseHelper db = new DatabaseHelper(mContext);
                            // As in checkInWithSavedEvent, the record is deleted on any delivered
                            // response, before success is examined.
                            db.deleteSavedEvent(savedEvent.getmId());

                            // Unlike checkInWithSavedEvent, this path sends nothing to Answers,
                            // whether the outcome is success, failure or an exception.
                            if (response != null)
                            {
                                try {
                                    if (response.getString("success").equals("true"))
                                    {
                                        for (EventsModel model : getmEvents())
                                        {
                                            if (model.ue_id().equals(savedEvent.getmId()))
                                            {
                                                model.setmIsCheckedIn(true);
                                            }
                                        }
                                        showAlertDialog("Check in complete!", "Saved event successfully checked in!");
                                        completionHandler.onCheckInComplete();
                                    }
                                    else
                                    {
                                        // A 401 errorCode gets no dialog. Any other failure shows
                                        // data.message.
                                        if (!response.getJSONObject("data").getString("errorCode").equals("401"))
                                        {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                            builder.setTitle("Check in failed");
                                            builder.setMessage(response.getJSONObject("data").getString("message"));
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            builder.create().show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            else
                                Toast.makeText(mContext, "Unable to check in", Toast.LENGTH_SHORT).show();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or HTTP error only dismisses the spinner. The saved record
                            // is not deleted, so checkOffline can offer it again.
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        }
                    });
            VolleySingleton.getInstance(mContext).addToRequestQueue(request);
        }
    }

    /**
     * Checks out of an event
     * @param event The model for the selected event
     * @param completionHandler The completion handler
     */
    public void checkOut(final EventsModel event, final EventsControllerCompletionHandler completionHandler)
    {
        // Same structure as checkIn, but it uses the check-out endpoint and clears the checked-in
        // flag on success.
        if (ConnectionChangeReceiver.isNetworkAccess(mContext))
        {
            ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckOut, mContext, new ServerRequest.ServerRequestHandler() {
                @Override
                public void onRequestCompleted(JSONObject results) {
                    // A null result is dropped without a toast, unlike checkIn, and a timeout
                    // below is silent too.
                    if (results != null) {
                        try {
                            if (results.getString("success").equals("true")) {
                                for (EventsModel model : getmEvents()) {
                                    if (model.ue_id().equals(event.ue_id())) {
                                        model.setmIsCheckedIn(false);
                                    }
                                }
                                showAlertDialog("Check out complete!", event.ue_name() + " successfully checked out!");
                                completionHandler.onCheckOutComplete();
                            } else {
                                // Failures are filtered by data.errorCode equal to the string 401,
                                // not by the message text as in checkIn.
                                if (!results.getJSONObject("data").getString("errorCode").equals("401")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                    builder.setTitle("Check out failed");
                                    builder.setMessage(results.getJSONObject("data").getString("message"));
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    builder.create().show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onRequestTimeout() {

                }
            });
            // As in checkIn, a null location ends with a toast, and the built request is never
            // posted.
            Location location = getCurrentLocation();
            if (location == null)
                Toast.makeText(mContext, "Your GPS coordinates are not valid. Please turn on your location services.", Toast.LENGTH_SHORT).show();
            else {
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
                // The check-out body reuses the checkIn-prefixed keys and sends the event's
                // check-in password.
                request.addParametersToBody("checkInUeId", event.ue_id());
                request.addParametersToBody("checkInPassword", event.ue_check_in_password());
                request.addParametersToBody("checkInModelUserId", PreferenceUtils.getPreferenceValue(mContext, "pref_model_id", ""));
                request.addParametersToBody("latitude", String.valueOf(mLatitude));
                request.addParametersToBody("longitude", String.valueOf(mLongitude));
                request.post(true);
            }
        }
        else
        {
            // The offline branch matches checkIn's except for the message text. Both write the
            // same kind of record, with no direction stored.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("No network connection available");
            DatabaseHelper db = new DatabaseHelper(mContext);

            // The lookup is by ue_id alone, so a pending saved check-in for this event also shows
            // as already saved here.
            if (db.getSavedEvent(event.ue_id()) != null)
            {
                builder.setMessage("This event has already been saved");
                builder.setPositiveButton("Delete saved event", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper db = new DatabaseHelper(mContext);
                        db.deleteSavedEvent(event.ue_id());
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            else
            {
                builder.setMessage("Event check out cannot be performed at the moment, because no network connection is available. Would you like to save the event and check out when a network connection becomes available?");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper db = new DatabaseHelper(mContext);
                        // Uses the same yyyy-MM-dd HH:mm:ss pattern as the check-in path, so every
                        // saved time has one format.
                        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
                        Location location = getCurrentLocation();
                        // Only the id, password and time go into the record. checkOffline chooses
                        // check-out when the shared model is flagged as checked in.
                        SavedEventModel model = new SavedEventModel(event.ue_id(), event.ue_check_in_password(), time);
                        if (location != null)
                        {
                            model.setmLatitude(location.getLatitude());
                            model.setmLongitude(location.getLongitude());
                        }
                        // Stored for checkOffline to replay. The completion handler is not called
                        // for a saved record.
                        db.insertSavedEvent(model);

                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            builder.create().show();
        }
    }

    /**
     * Checks out of an event
     * This function serves as an replacement to the AsyncTask ServerRequest call
     * @param event The model for the selected event
     * @param completionHandler The completion handler
     */
    public void volleyCheckOut(final EventsModel event, final ProgressDialog progressDialog, final EventsControllerCompletionHandler completionHandler)
    {
        // The dialog is shown before the network check. The offline branch below dismisses it
        // first.
        if (progressDialog != null)
            progressDialog.show();

        // The token, URL and location are read only when online. The offline branch below works
        // purely from the database.
        if (ConnectionChangeReceiver.isNetworkAccess(mContext))
        {
            String token = PreferenceUtils.getPreferenceValue(mContext, "pref_token", "");
            String apiResourceName = ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckOut);
            String url = ServerRequest.mApiURL + apiResourceName;

            String formattedUrl = String.format(url + "?token=%1$s", token);

            // Location is checked before the body is built. When it is null, the only output is a
            // toast after the spinner is dismissed.
            Location location = getCurrentLocation();

            if (location == null) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                Toast.makeText(mContext, "Your GPS coordinates are not valid. Please turn on your location services.", Toast.LENGTH_SHORT).show();
            }
            else {
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("checkInUeId", event.ue_id());
                    jsonObject.put("checkInPassword", event.ue_check_in_password());
                    jsonObject.put("checkInModelUserId", PreferenceUtils.getPreferenceValue(mContext, "pref_model_id", ""));
                    jsonObject.put("latitude", String.valueOf(mLatitude));
                    jsonObject.put("longitude", String.valueOf(mLongitude));

                    // This constructor takes no method argument. Volley picks POST because the
                    // body is non-null.
                    JsonObjectRequest request = new JsonObjectRequest(formattedUrl, jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            if (response != null) {
                                try {
                                    if (response.getString("success").equals("true")) {
                                        for (EventsModel model : getmEvents()) {
                                            if (model.ue_id().equals(event.ue_id())) {
                                                model.setmIsCheckedIn(false);
                                            }
                                        }
                                        showAlertDialog("Check out complete!", event.ue_name() + " successfully checked out!");
                                        completionHandler.onCheckOutComplete();
                                    } else {
                                        if (!response.getJSONObject("data").getString("errorCode").equals("401")) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                            builder.setTitle("Check out failed");
                                            builder.setMessage(response.getJSONObject("data").getString("message"));
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            builder.create().show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                }
                            });
                    // Building and queueing the request both sit inside the try. If any put
                    // throws, nothing is queued.
                    VolleySingleton.getInstance(mContext).addToRequestQueue(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            if (progressDialog != null)
                progressDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("No network connection available");
            DatabaseHelper db = new DatabaseHelper(mContext);

            if (db.getSavedEvent(event.ue_id()) != null)
            {
                builder.setMessage("This event has already been saved");
                builder.setPositiveButton("Delete saved event", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper db = new DatabaseHelper(mContext);
                        db.deleteSavedEvent(event.ue_id());
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            else
            {
                builder.setMessage("Event check out cannot be performed at the moment, because no network connection is available. Would you like to save the event and check out when a network connection becomes available?");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper db = new DatabaseHelper(mContext);
                        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
                        Location location = getCurrentLocation();
                        SavedEventModel model = new SavedEventModel(event.ue_id(), event.ue_check_in_password(), time);
                        if (location != null)
                        {
                            model.setmLatitude(location.getLatitude());
                            model.setmLongitude(location.getLongitude());
                        }
                        db.insertSavedEvent(model);

                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            builder.create().show();
        }
    }

    /**
     * Checks out of saved event data when network access becomes available
     * @param savedEvent The model for the selected event
     * @param completionHandler The completion handler
     */
    public void checkOutWithSavedEvent(final SavedEventModel savedEvent, final EventsControllerCompletionHandler completionHandler)
    {
        // Unlike checkInWithSavedEvent, there is no Answers logging, and the shared coordinates
        // are set only when a location is present.
        ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckOut, mContext, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject results) {
                DatabaseHelper db = new DatabaseHelper(mContext);
                // The record is deleted on any completed response, before success is checked, the
                // same as in the check-in replay.
                db.deleteSavedEvent(savedEvent.getmId());
                if (results != null)
                {
                    try {
                        if (results.getString("success").equals("true"))
                        {
                            for (EventsModel model : getmEvents())
                            {
                                if (model.ue_id().equals(savedEvent.getmId()))
                                {
                                    model.setmIsCheckedIn(false);
                                }
                            }
                            // The success text names no event, because a SavedEventModel carries
                            // only the id, password, time and coordinates.
                            showAlertDialog("Check out complete!", "Saved successfully checked out!");
                            completionHandler.onCheckOutComplete();
                        }
                        else
                        {
                            if (!results.getJSONObject("data").getString("errorCode").equals("401"))
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("Check out failed");
                                builder.setMessage(results.getJSONObject("data").getString("message"));
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                builder.create().show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                    Toast.makeText(mContext, "Unable to check out", Toast.LENGTH_SHORT).show();
            }

            // A timeout is silent. Because deletion happens only in onRequestCompleted, the saved
            // record survives it.
            @Override
            public void onRequestTimeout() {

            }
        });

        // The live location only gates the request. The saved coordinates are what gets sent.
        Location location = getCurrentLocation();
        if (location == null)
            Toast.makeText(mContext, "Your GPS coordinates are not valid. Please turn on your location services.", Toast.LENGTH_SHORT).show();
        else
        {
            // The saved coordinates are copied into the shared fields and then posted with the
            // saved time, the same as in the check-in replay.
            mLatitude = savedEvent.getmLatitude();
            mLongitude = savedEvent.getmLongitude();
            request.addParametersToBody("checkInUeId", savedEvent.getmId());
            request.addParametersToBody("checkInPassword", savedEvent.getmCheckInPassword());
            request.addParametersToBody("checkInModelUserId", PreferenceUtils.getPreferenceValue(mContext, "pref_model_id", ""));
            request.addParametersToBody("latitude", String.valueOf(mLatitude));
            request.addParametersToBody("longitude", String.valueOf(mLongitude));
            request.addParametersToBody("checkInSavedTime", savedEvent.getmTimeSaved());
            request.post(true);
        }
    }

    /**
     * Checks out of saved event data when network access becomes available
     * This function serves as an replacement to the AsyncTask ServerRequest call
     * @param savedEvent The model for the selected event
     * @param completionHandler The completion handler
     */
    public void volleyCheckOutWithSavedEvent(final SavedEventModel savedEvent, final ProgressDialog progressDialog, final EventsControllerCompletionHandler completionHandler)
    {
        // The spinner is shown first and then dismissed on a missing location, a response or a
        // Volley error.
        if (progressDialog != null)
            progressDialog.show();

        String token = PreferenceUtils.getPreferenceValue(mContext, "pref_token", "");
        String apiResourceName = ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckOut);
        String url = ServerRequest.mApiURL + apiResourceName;

        String formattedUrl = String.format(url + "?token=%1$s", token);

        Location location = getCurrentLocation();

        if (location == null) {
            if (progressDialog != null)
                progressDialog.dismiss();
            Toast.makeText(mContext, "Your GPS coordinates are not valid. Please turn on your location services.", Toast.LENGTH_SHORT).show();
        }
        else {
            // The posted coordinates are the saved ones, not the live fix that gated the request.
            mLatitude = savedEvent.getmLatitude();
            mLongitude = savedEvent.getmLongitude();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("checkInUeId", savedEvent.getmId());
                jsonObject.put("checkInPassword", savedEvent.getmCheckInPassword());
                jsonObject.put("checkInModelUserId", PreferenceUtils.getPreferenceValue(mContext, "pref_model_id", ""));
                jsonObject.put("latitude", String.valueOf(mLatitude));
                jsonObject.put("longitude", String.valueOf(mLongitude));
                jsonObject.put("checkInSavedTime", savedEvent.getmTimeSaved());

                // No method argument is given, so Volley uses POST because the body is non-null.
                // The response handling mirrors checkOutWithSavedEvent.
                JsonObjectRequest request = new JsonObjectRequest(formattedUrl, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        DatabaseHelper db = new DatabaseHelper(mContext);
                        // Deleted before success is examined, so the record is removed on any
                        // delivered response, including a failure.
                        db.deleteSavedEvent(savedEvent.getmId());
                        if (response != null)
                        {
                            try {
                                if (response.getString("success").equals("true"))
                                {
                                    for (EventsModel model : getmEvents())
                                    {
                                        if (model.ue_id().equals(savedEvent.getmId()))
                                        {
                                            model.setmIsCheckedIn(false);
                                        }
                                    }
                                    showAlertDialog("Check out complete!", "Saved successfully checked out!");
                                    completionHandler.onCheckOutComplete();
                                }
                                else
                                {
                                    if (!response.getJSONObject("data").getString("errorCode").equals("401"))
                                    {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                        builder.setTitle("Check out failed");
                                        builder.setMessage(response.getJSONObject("data").getString("message"));
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                        builder.create().show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else
                            Toast.makeText(mContext, "Unable to check out", Toast.LENGTH_SHORT).show();
                    }
                },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            }
                        });
                VolleySingleton.getInstance(mContext).addToRequestQueue(request);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the events from the JSON object and sorts them by start date
     * @param jsonObject The JSON object
     */
    private void setEvents(JSONObject jsonObject)
    {
        try {
            // Only a response whose success reads true replaces mEvents. A null or unsuccessful
            // response leaves the list as it was.
            if (jsonObject != null && jsonObject.getString("success").equals("true"))
            {
                // BaseModel builds the EventsModel list from the data object. The old list is
                // dropped rather than updated, so references taken earlier through getmEvents keep
                // the old entries.
                BaseModel baseModel = new BaseModel(jsonObject.getJSONObject("data"));
                mEvents = baseModel.getEvents();

                // Sorted ascending by ue_start_date using that value's compareTo. Collections.sort
                // is stable, so equal start dates keep the server's order, and sortEvents keeps
                // that order within each group.
                Collections.sort(mEvents, new Comparator<EventsModel>() {
                    @Override
                    public int compare(EventsModel lhs, EventsModel rhs) {
                        return lhs.ue_start_date().compareTo(rhs.ue_start_date());
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the list of events
     * @return The list of events
     */
    public static ArrayList<EventsModel> getmEvents()
    {
        // Static so that callers without an instance can read the shared list. Returns null until
        // a list fetch has started.
        return mEvents;
    }

    /**
     * Looks through the enabled location providers; no location is obtained, so this always returns null
     * @return Location
     */
    private Location getCurrentLocation()
    {
        ArrayList<String> providers;
        // getProviders(true) lists only the enabled providers.
        LocationManager manager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        providers = (ArrayList<String>)manager.getProviders(true);

        // Each loop stops at its match without reading a location from it, so the result below
        // does not depend on which providers are enabled.
        for (String i : providers)
        {
            if (i.equals(LocationManager.GPS_PROVIDER))
            {
                break;
            }
        }

        for (String i : providers)
        {
            if (i.equals(LocationManager.NETWORK_PROVIDER))
            {
                break;
            }
        }
        return null;
    }

    /**
     * Checks for offline/saved events and prompts the user when network access becomes available
     */
    public void checkOffline(boolean offline)
    {
        DatabaseHelper db = new DatabaseHelper(mContext);
        final ArrayList<SavedEventModel> savedEvents = db.getAllSavedEvents();
        // The prompt appears only when at least one saved record exists, the caller passes offline
        // as true, and a username is stored in preferences.
        if (savedEvents != null && savedEvents.size() > 0 && offline && !TextUtils.isEmpty(PreferenceUtils.getPreferenceValue(mContext,"pref_username","")))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Network connection available!");
            builder.setMessage("There is a network connection available. Do you want to check in/out at saved events?");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // One new controller and request are created for each saved record that
                    // matches a shared model. Records with no matching ue_id stay in the database.
                    for (final SavedEventModel model : savedEvents)
                    {
                        // dismiss runs on every pass. Calling it on a dialog that is already
                        // dismissed has no effect.
                        dialog.dismiss();
                        // With no shared list, the direction of each record cannot be decided, so
                        // the replay stops and all records stay saved.
                        if (getmEvents() == null)
                            break;

                        // Loop through local list of events and compare the check in status
                        for (EventsModel model1 : getmEvents())
                        {
                            if (model1.ue_id().equals(model.getmId()))
                            {
                                // The direction comes from the shared flag. A model that is not
                                // checked in is replayed as a check-in, and one that is checked in
                                // is replayed as a check-out.
                                if (!model1.ismIsCheckedIn())
                                    new EventsController(mContext).checkInWithSavedEvent(model, new EventsControllerCompletionHandler() {
                                        @Override
                                        public void onCheckInComplete() {
                                            // Deletes the record by ue_id again after success.
                                            // checkInWithSavedEvent has already deleted it when
                                            // the response arrived.
                                            new DatabaseHelper(mContext).deleteSavedEvent(model.getmId());
                                        }

                                        @Override
                                        public void onCheckOutComplete() {

                                        }

                                        @Override
                                        public boolean onEventsListGenerated() {
                                            // The replay never calls this, and no caller reads its
                                            // return value.
                                            return false;
                                        }
                                    });//The user is currently not checked in, so proceed with checking in
                                else
                                    new EventsController(mContext).checkOutWithSavedEvent(model, new EventsControllerCompletionHandler() {
                                        @Override
                                        public void onCheckOutComplete() {
                                            // The second delete after a successful check-out
                                            // replay, matching the check-in case above.
                                            new DatabaseHelper(mContext).deleteSavedEvent(model.getmId());
                                        }

                                        @Override
                                        public void onCheckInComplete() {

                                        }

                                        @Override
                                        public boolean onEventsListGenerated() {
                                            return false;
                                        }
                                    });//The user is currently checked in, so proceed with checking out
                            }
                        }
                    }
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
    }

    /**
     * Rearranges the list of events to put upcoming events above past events, while retaining the original sort order on all the sections
     * @param events The list of events
     * @return A list of events sorted by date, with upcoming events listed first
     */
    private ArrayList<EventsModel> sortEvents(ArrayList<EventsModel> events)
    {
        // The input is scanned in two passes, upcoming events first and past ones second, and each
        // pass keeps the input order. For example, [A past, B, C past, D] becomes [B, D, A, C].
        ArrayList<EventsModel> upcomingEvents = new ArrayList<>();

        for (EventsModel model : events)
        {
            if (!model.isPast())
                upcomingEvents.add(model);
        }

        // The second pass appends the past events to the same list. Each model is added once,
        // because isPast puts it in exactly one of the two passes.
        for (EventsModel model : events)
        {
            if (model.isPast())
                upcomingEvents.add(model);
        }

        // A new list is returned and the input list is left unchanged. Callers assign the result
        // back to mEvents.
        return upcomingEvents;
    }

    /**
     * Shared success dialog with a single Ok button. Every success path in the class shows it
     * before calling its completion handler.
     */
    private void showAlertDialog(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * LocationListener callbacks. Nothing in this class registers the instance with a
     * LocationManager, and all four methods are empty.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
