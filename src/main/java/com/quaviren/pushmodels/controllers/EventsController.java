/*
 * Fetches the upcoming-event list from the server and posts check-in and check-out requests for
 * single events. Each request goes either through the project's ServerRequest wrapper or through a
 * Volley JsonObjectRequest queued on VolleySingleton. A fetch fills two lists: the static
 * EventsModel list, which every check-in or check-out success handler walks to flip the checked-in
 * flag, and a per-instance UserEvent list parsed by Gson. With no network, checkIn, checkOut and
 * volleyCheckOut offer to store the event, the save time and the current location as a row in the
 * local database. checkOffline later offers to replay those rows, and
 * completeCheckInChekOutOffline sends each one as a check-in or a check-out, depending on the
 * state held by NewEventsController. Outcomes reach callers through
 * EventsControllerCompletionHandler callbacks and through dialogs and toasts built on the stored
 * context.
 */
package com.quaviren.pushmodels.controllers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.ActivityCompat;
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
import com.quaviren.pushmodels.MainActivity;
import com.quaviren.pushmodels.PushModels;
import com.quaviren.pushmodels.controllers.new_controllers.NewEventsController;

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
 * Class that handles all methods related to events.
 */
public class EventsController implements LocationListener {
    /**
     * Context used for system services, preferences, the database helper and every dialog and
     * toast. getCurrentLocation casts it to Activity when it has to request permissions, so
     * callers are expected to pass an Activity.
     */
    private Context mContext;
    /**
     * Static, so one list is shared by every EventsController, including the short-lived ones
     * created in completeCheckInChekOutOffline. It stays null until a fetch method runs.
     * checkOffline reads null as "list not fetched yet", and each check-in or check-out success
     * handler iterates over it to update mIsCheckedIn.
     */
    private static ArrayList<EventsModel> mEvents;
    /**
     * Kept as a field because getEventsList builds the request first and adds the begin_date
     * parameter afterwards, before sending it.
     */
    private ServerRequest getEventsRequest;

    //latitude and longitude
    private static double mLatitude, mLongitude;

    //Location requests related things
    public static final int LOCATION_PERMISSION_CODE = 300;

    /**
     * Per-instance UserEvent list parsed from data.userEvent. It is null until a fetch completes
     * on this same instance, and each fetch replaces it rather than merging into it.
     * getCheckInCheckOutEvent searches this list.
     */
    private ArrayList<UserEvent> events;

    /**
     * Returns the live list reference, or null when this instance has not yet completed a fetch.
     */
    public ArrayList<UserEvent> getNewEvents() {
        return events;
    }

    /**
     * Initializes a new Event Controller with a given context
     * @param context Context from a given activity
     */
    public EventsController(Context context) {
        // Only the context is stored. The per-instance events list starts as null, and the static
        // list keeps whatever an earlier instance fetched.
        this.mContext = context;
    }

    /**
     * Gets the upcoming events to populate the Event list
     * @param completionHandler
     */
    public void getEventsList(final EventsControllerCompletionHandler completionHandler) {
        // Creating an empty list before the request means getmEvents() no longer returns null from
        // here on, even if the response fails. The loops in the check-in and check-out handlers
        // can therefore always iterate it.
        if(mEvents == null)
            mEvents = new ArrayList<>();

        //Answers tracking - Set up event and call name
        final String url = ServerRequest.mApiURL+ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_UpcomingEventList);

        // The handler runs when the server answers. It first rebuilds the static EventsModel list,
        // then parses the same JSON again with Gson into the per-instance UserEvent list.
        // onEventsListGenerated is called last, after both lists are in place.
        getEventsRequest = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_UpcomingEventList, mContext, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(final JSONObject result) {
                // setEvents replaces mEvents only when success is "true". On a null or failed
                // result, the list from an earlier fetch (or the empty list created above) is
                // kept, and it is still re-sorted below.
                setEvents(result);
                // sortEvents splits the list into two groups, upcoming first and past second, and
                // keeps the start-date order from setEvents inside each group. Example: start days
                // 1 (past), 3 (past) and 5 (upcoming) leave setEvents as 1, 3, 5 and leave
                // sortEvents as 5, 1, 3. The result is a new list, so a reference taken earlier
                // from getmEvents() no longer tracks the stored one.
                mEvents = sortEvents(mEvents);

                GsonBuilder gsonBuilder = new GsonBuilder();
                // Any Date field Gson meets while building UserEvent objects is read by
                // DateDeserializer. It accepts the two quoted MM/dd/yyyy shapes and yields null
                // for anything else instead of throwing.
                gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());

                Gson gson = gsonBuilder.create();

                // The anonymous TypeToken subclass keeps the List<UserEvent> generic type at
                // runtime, which type erasure would otherwise lose. This lets Gson build UserEvent
                // elements rather than plain maps.
                Type listType = new TypeToken<List<UserEvent>>() {
                }.getType();

                // Only the getJSONObject and getJSONArray lookups can throw JSONException here.
                // When data or data.userEvent is missing, events keeps its previous value (null on
                // a fresh instance), and the completion handler below still runs.
                try {
                    //If the result (request) is not null, attempt to insert data into the list of model's JSON array
                    if (result != null) {
                        //Log Answers event
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "true"));

                        // data.userEvent is turned back into a JSON string and handed to Gson. For
                        // a List target type Gson builds an ArrayList, which the assignment to the
                        // ArrayList field relies on.
                        events = gson.fromJson(result.getJSONObject("data")
                                .getJSONArray("userEvent").toString(), listType);

                    } else {
                        // A null result leaves an empty list rather than the previous one, so
                        // getNewEvents() reports no events after such a response.
                        events = new ArrayList<UserEvent>();

                        //Log Answers event if failed
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "false"));
                    }
                } catch (JSONException ex) {

                    // The stack trace is the only record of the parse failure; control falls
                    // through to onEventsListGenerated.
                    ex.printStackTrace();
                }

                //Invoke the event list completion
                completionHandler.onEventsListGenerated();
            }

            // On timeout only the dialog and the Answers log happen. onEventsListGenerated is not
            // called, so a caller waiting on it gets no callback.
            @Override
            public void onRequestTimeout() {
                // The dialog is built on mContext, so the context has to be one that can show a
                // window.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                alertDialog.setTitle("Connection timeout");

                //Log event - time out
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "false - time out"));

                // An empty click listener is enough, because AlertDialog closes itself after a
                // button press.
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        });

        //Add the parameter to the request URL
        Calendar calendar = Calendar.getInstance();
        //go back the configured number of days
        calendar.add(Calendar.DATE, -(PushModels.getDAYS_BACK(mContext)));

        // Locale.US keeps ASCII digits whatever the device locale. With getDAYS_BACK returning 7,
        // Calendar.add moves the time seven days back, rolling over month and year edges, and the
        // result is written as yyyy-MM-dd.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dateString = sdf.format(calendar.getTime());

        // Parameters have to be added before get() starts the request.
        getEventsRequest.addParametersToUrl("begin_date", dateString);
        // Starts the request. Results come back only through the handler above, so this method
        // returns before either list is updated.
        getEventsRequest.get(true);
    }

    /**
     * Retrieves the events via Volley library
     * @param progressDialog Dialog that is dismissed before the request starts
     * @param completionHandler
     */
    public void volleyGetEventsList(ProgressDialog progressDialog, final EventsControllerCompletionHandler completionHandler) {
        // Same lazy creation as in getEventsList, so later loops over getmEvents() have a list to
        // walk even if this request fails.
        if(mEvents == null)
            mEvents = new ArrayList<>();

        //Dismiss progress dialog
        if(progressDialog != null)
            progressDialog.dismiss();

        //Add the parameter to the request URL
        Calendar calendar = Calendar.getInstance();
        //go back the configured number of days
        calendar.add(Calendar.DATE, -(PushModels.getDAYS_BACK(mContext)));

        // Same begin-date rule as getEventsList: today minus getDAYS_BACK days, written as
        // yyyy-MM-dd in Locale.US.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dateString = sdf.format(calendar.getTime());

        // The login token comes from preferences with an empty-string default, so a missing token
        // still produces a request, with an empty token value.
        String token = PreferenceUtils.getPreferenceValue(mContext, "pref_token", "");

        String url = ServerRequest.mApiURL+ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_UpcomingEventList);
        // %1$s and %2$s are positional, so the token fills the token parameter and the date fills
        // begin_date. The URL takes the form ...?token=<token>&begin_date=<yyyy-MM-dd>.
        String requestURL = String.format(url+"?token=%1$s&begin_date=%2$s", token, dateString);

        // Volley delivers both listeners on the main thread, which is why they can build dialogs
        // directly.
        JsonObjectRequest VolleyGetEventListRequest = new JsonObjectRequest(Request.Method.GET, requestURL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                // Same two-step rebuild as in getEventsList: start-date sort in setEvents, then
                // upcoming-before-past in sortEvents.
                setEvents(result);
                mEvents = sortEvents(mEvents);

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());

                Gson gson = gsonBuilder.create();

                Type listType = new TypeToken<List<UserEvent>>() {
                }.getType();

                // Unlike the ServerRequest path, there is no null-result branch and no Answers
                // logging. A missing data.userEvent leaves events unchanged, and the completion
                // handler is still called.
                try {
                    events = gson.fromJson(result.getJSONObject("data")
                            .getJSONArray("userEvent").toString(), listType);

                } catch (JSONException ex) {

                    ex.printStackTrace();
                }

                //Invoke the event list completion
                completionHandler.onEventsListGenerated();
            }
        }, new Response.ErrorListener() {
            // On any Volley error the user sees a dialog, and onEventsListGenerated is not called.
            @Override
            public void onErrorResponse(VolleyError error) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                alertDialog.setTitle("Error retrieving events");
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        //add the request to a volley queue to be executed
        VolleySingleton.getInstance(mContext).addToRequestQueue(VolleyGetEventListRequest);
    }

    /**
     * Check the user into the event
     * @param event
     * @param completionHandler
     */
    public void checkIn(final EventsModel event, final EventsControllerCompletionHandler completionHandler) {
        // The connectivity check chooses between posting now and offering to save the event for a
        // later replay; the rest of the method is one of those two branches.
        if(ConnectionChangeReceiver.isNetworkAccess(mContext)) {
            // The ServerRequest is built before the location check, so when no location is
            // available it is simply left unsent.
            ServerRequest checkInRequest = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckIn, mContext, new ServerRequest.ServerRequestHandler() {
                @Override
                public void onRequestCompleted(final JSONObject result) {
                    try {
                        if(result != null) {
                            // Android's org.json getString turns a boolean true into the text
                            // "true", so this matches whether the server sends a boolean or a
                            // string. A missing success key throws and lands in the catch below.
                            if(result.getString("success").equals("true")) {

                                // Every entry with the same ue_id is marked, so duplicates in the
                                // shared list all flip. This instance's UserEvent list is not
                                // touched on this path.
                                for(EventsModel eventModel : getmEvents()) {
                                    if(eventModel.ue_id().equals(event.ue_id())) {
                                        eventModel.setmIsCheckedIn(true);
                                    }
                                }

                                // The confirmation dialog is shown before onCheckInComplete runs,
                                // so whatever the caller does in the callback happens while the
                                // dialog is on screen.
                                showAlertDialog("Check in complete!", event.ue_name()+" successfully checked in!");

                                //Invoke the checkin complete
                                completionHandler.onCheckInComplete();
                            } else {
                                // On a rejected check-in, onCheckInComplete is not called, and the
                                // server's data.message becomes the dialog text.
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                                alertDialog.setTitle("Check in failed");
                                alertDialog.setMessage(result.getJSONObject("data").getString("message"));
                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                // The message is lower-cased with Locale.US before comparing, so
                                // "Unauthorized" and "UNAUTHORIZED" both suppress the dialog and
                                // the failure stays silent. Any other message is shown.
                                if(!result.getJSONObject("data").getString("message").toLowerCase(Locale.US).equals("unauthorized"))
                                {
                                    alertDialog.create().show();
                                }

                            }
                        } else {
                            // A null result only shows a short toast; no callback is invoked.
                            Toast.makeText(mContext, "Unable to check in", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException ex) {
                        // A missing success, data or data.message key ends here with only a stack
                        // trace; the user sees nothing.
                        ex.printStackTrace();
                    }
                }

                // Timeouts are ignored on this path: no dialog, no log and no callback.
                @Override
                public void onRequestTimeout() {

                }
            });

            //latitude and longitude
            Location serverLoc = getCurrentLocation();

            // Without a current location the check-in is not sent at all; the user is only told to
            // enable location services.
            if(serverLoc == null)
                Toast.makeText(mContext, "Your GPS coordinates are not valid. Please turn on your location services.", Toast.LENGTH_SHORT).show();
            else {
                // The coordinates are written to the static fields first, so any instance reading
                // them later sees the last values written by any check-in or check-out.
                mLatitude = serverLoc.getLatitude();
                mLongitude = serverLoc.getLongitude();

                //Add parameters to the post body
                checkInRequest.addParametersToBody("checkInUeId", event.ue_id());
                // The check-in password comes from the event model itself, not from user input.
                checkInRequest.addParametersToBody("checkInPassword", event.ue_check_in_password());
                // pref_model_id defaults to an empty string, which is then posted as it is.
                checkInRequest.addParametersToBody("checkInModelUserId", PreferenceUtils.getPreferenceValue(mContext, "pref_model_id", ""));

                //Add latitude and longitude coordinates
                checkInRequest.addParametersToBody("latitude", String.valueOf(mLatitude));
                // Coordinates are posted as decimal text, so a latitude of 12.25 is sent as
                // "12.25".
                checkInRequest.addParametersToBody("longitude", String.valueOf(mLongitude));
                // Posts the body built above; the outcome arrives through the handler created at
                // the top of this branch.
                checkInRequest.post(true);
            }
        } else {
            // Offline branch: one dialog whose message and buttons depend on whether a saved row
            // already exists for this event.
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setTitle("No network connection available");

            // Saved rows are looked up by ue_id, the same key check-out saves use. An event saved
            // once, for either direction, cannot be saved again until its row is deleted.
            DatabaseHelper dbHelper = new DatabaseHelper(mContext);

            // With a row already present, the user can only delete it or keep it; no second row is
            // written.
            if(dbHelper.getSavedEvent(event.ue_id()) != null) {
                alert.setMessage("This event has already been saved");
                alert.setPositiveButton("Delete saved event", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      // The deletion uses the same ue_id key as the lookup above.
                      DatabaseHelper db = new DatabaseHelper(mContext);
                      db.deleteSavedEvent(event.ue_id());
                      dialog.dismiss();
                  }
                });
                alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                // Asks whether to save; the row is written only if the user presses Ok.
                alert.setMessage("Event check in cannot be performed at the moment, because no network connection is available. Would you like to save the event and check in when a network connection becomes available?");
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper db = new DatabaseHelper(mContext);
                        Calendar cal = Calendar.getInstance();
                        // Stored as the save time, in the server's own date format, and later
                        // posted unchanged as checkInSavedTime.
                        String timeSaved = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cal.getTime());
                        // The location is read when the user confirms and may be null, in which
                        // case the row keeps the model's default coordinates.
                        Location location = getCurrentLocation();

                        // The row holds the id, password, save time and optional coordinates, but
                        // no flag saying check-in or check-out. completeCheckInChekOutOffline
                        // later decides which request to replay from the checked-in state in
                        // NewEventsController.
                        SavedEventModel model = new SavedEventModel(event.ue_id(), event.ue_check_in_password(), timeSaved);
                        if(location != null) {
                            model.setmLatitude(location.getLatitude());
                            model.setmLongitude(location.getLongitude());
                        }

                        // Writes the row; nothing here marks the event as checked in.
                        db.insertSavedEvent(model);
                        dialog.dismiss();
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(dialog != null)
                            dialog.dismiss();
                    }
                });
            }

            // Shows whichever variant of the dialog was configured above.
            alert.create().show();
        }
    }

    /**
     * Check an user into a given event to which the event has already been saved and later results back online
     * by getting stored values from the SQLite Database
     * @param savedEvent
     * @param completionHandler
     */
    public void checkInWithSavedEvent(final SavedEventModel savedEvent, final EventsControllerCompletionHandler completionHandler) {
        //Answers tracking - Set up event and call name
        final String url = ServerRequest.mApiURL+ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckIn);

        // Built before the location gate, so it is only posted when a current location exists.
        ServerRequest checkInRequest = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckIn, mContext, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(final JSONObject result) {
                DatabaseHelper dbHelper = new DatabaseHelper(mContext);
                // The saved row is removed as soon as any response arrives, before success is
                // checked. A rejected or unreadable response therefore also drops the row, and
                // checkOffline will not offer it again. The timeout callback does not delete it.
                dbHelper.deleteSavedEvent(savedEvent.getmId());

                try {
                    if(result != null) {
                        if(result.getString("success").equals("true")) {
                            //Log Answers event
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName(url)
                                    .putCustomAttribute("Success", "true"));

                            // The saved row's id is compared with ue_id, the key the row was saved
                            // under.
                            for(EventsModel eventModel : getmEvents()) {
                                if(eventModel.ue_id().equals(savedEvent.getmId())) {
                                    eventModel.setmIsCheckedIn(true);
                                    // getCheckInCheckOutEvent searches this instance's events
                                    // list. When that list is null or lacks the id, it returns a
                                    // fresh default UserEvent that is stored nowhere, so these two
                                    // setter calls change nothing that is kept. On the replay path
                                    // from completeCheckInChekOutOffline the controller is new and
                                    // its list is null.
                                    getCheckInCheckOutEvent(savedEvent.getmId()).setChekIn(1);
                                    getCheckInCheckOutEvent(savedEvent.getmId()).setIsCheckedIn(1);
                                }
                            }

                            // The dialog text is generic because a saved row carries no event
                            // name.
                            showAlertDialog("Check in complete!", "Saved event successfully checked in!");

                            //Invoke the checkin complete
                            completionHandler.onCheckInComplete();
                        } else {
                            //Get error code and handle response code properly
                            String errorCode = null;

                            // has() guards the lookup, so a response without errorCode reaches the
                            // else branch with errorCode null instead of throwing.
                            if(result.getJSONObject("data").has("errorCode"))
                                 errorCode = result.getJSONObject("data").getString("errorCode");

                            // A 401 errorCode ends the handler with no dialog, no log and no
                            // callback.
                            if(errorCode != null && errorCode.equals("401")) {
                                //login token expired

                            } else {

                                // Resets both flags on the matching UserEvent, or on a detached
                                // default when none is found.
                                getCheckInCheckOutEvent(savedEvent.getmId()).setChekIn(0);
                                getCheckInCheckOutEvent(savedEvent.getmId()).setIsCheckedIn(0);

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                                alertDialog.setTitle("Check in failed");
                                alertDialog.setMessage(result.getJSONObject("data").getString("message"));
                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                // onCheckInComplete is not called on failure; the dialog and the
                                // log below are the only outcome.
                                alertDialog.create().show();

                                //If check in failed, log custom Answers event
                                Answers.getInstance().logContentView(new ContentViewEvent()
                                        .putContentName(url)
                                        .putCustomAttribute("Success", "false\n" + result.getJSONObject("data").getString("message")));
                            }



                        }
                    } else {
                        // Null result: toast only. The row was already deleted at the top of the
                        // handler.
                        Toast.makeText(mContext, "Unable to check in", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    // JSON errors are logged with the exception message, so in Answers they can be
                    // told apart from server rejections, which carry the server's message.
                    ex.printStackTrace();

                    //If exception is created, log custom Answers request tracking event
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "false " + ex.getMessage()));
                }
            }

            // A timeout only logs. The saved row is still stored, so a later checkOffline will
            // offer it again.
            @Override
            public void onRequestTimeout() {
                //If time out error happens, log custom Answers event
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "false - time out"));
            }
        });

        //latitude and longitude
        Location serverLoc = getCurrentLocation();

        //get the latitude and longitude values
        mLatitude = savedEvent.getmLatitude();
        // The coordinates posted are the ones stored when the row was saved, not the current ones.
        mLongitude = savedEvent.getmLongitude();

        // The current location serves only as a gate: a null fix stops the replay, and its
        // coordinates are not sent.
        if(serverLoc == null)
            Toast.makeText(mContext, "Your GPS coordinates are not valid. Please turn on your location services.", Toast.LENGTH_SHORT).show();
        else {
            //Add parameters to the post body
            checkInRequest.addParametersToBody("checkInUeId", savedEvent.getmId());
            // Password as stored with the row at save time.
            checkInRequest.addParametersToBody("checkInPassword", savedEvent.getmCheckInPassword());
            checkInRequest.addParametersToBody("checkInModelUserId", PreferenceUtils.getPreferenceValue(mContext, "pref_model_id", ""));
            //Add latitude and longitude coordinates
            checkInRequest.addParametersToBody("latitude", String.valueOf(mLatitude));
            checkInRequest.addParametersToBody("longitude", String.valueOf(mLongitude));
            //add time since saved
            checkInRequest.addParametersToBody("checkInSavedTime", savedEvent.getmTimeSaved());
            // The body also carries checkInSavedTime, the yyyy-MM-dd HH:mm:ss string written when
            // the row was saved.
            checkInRequest.post(true);
        }
    }

    /**
     * Check an user into a given event to which the event has already been saved and later results back online
     * by getting stored values from the SQLite Database with Volley library
     * @param savedEvent
     * @param completionHandler
     */
    public void volleyCheckInWithSavedEvent(SavedEventModel savedEvent, final EventsControllerCompletionHandler completionHandler, final ProgressDialog progressDialog) {
        // A final alias for the response listener to capture, since the parameter itself is not
        // declared final.
        final SavedEventModel event = savedEvent;

        //show progress bar
        if(progressDialog != null)
            progressDialog.show();

        // The token defaults to an empty string, as in volleyGetEventsList.
        String token = PreferenceUtils.getPreferenceValue(mContext, "pref_token", "");

        String url = ServerRequest.mApiURL+ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckIn);
        // Only the token travels in the query string; all check-in fields go in the JSON body
        // built below.
        String requestURL = String.format(url+"?token=%1$s", token);

        //get the latitude and longitude values
        mLatitude = savedEvent.getmLatitude();
        // Stored coordinates, copied into the shared static fields before being written to the
        // body.
        mLongitude = savedEvent.getmLongitude();

        //JSONObject parameters to pass with the request
        JSONObject jsonParameters = new JSONObject();

        // Every value is put as a String, so the body carries "latitude":"12.25" rather than a
        // number.
        try {
            jsonParameters.put("checkInUeId", savedEvent.getmId());
            jsonParameters.put("checkInPassword", savedEvent.getmCheckInPassword());
            jsonParameters.put("checkInModelUserId", PreferenceUtils.getPreferenceValue(mContext, "pref_model_id", ""));
            jsonParameters.put("latitude", String.valueOf(mLatitude));
            jsonParameters.put("longitude", String.valueOf(mLongitude));
            jsonParameters.put("checkInSavedTime", savedEvent.getmTimeSaved());
        } catch (JSONException e) {
            // A failure here is only printed; the request below still goes out with whatever
            // fields were added before it.
            e.printStackTrace();
        }

        //latitude and longitude
        Location serverLoc = getCurrentLocation();

        // No request follows on this path, so the progress dialog shown at the top has to be
        // closed here.
        if(serverLoc == null) {
            if(progressDialog != null)
                progressDialog.dismiss();
            Toast.makeText(mContext, "Your GPS coordinates are not valid. Please turn on your location services.", Toast.LENGTH_SHORT).show();
        } else {
            // An explicit POST with the JSON body, and the token in the URL.
            JsonObjectRequest VolleyCheckInRequest = new JsonObjectRequest(Request.Method.POST, requestURL, jsonParameters, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {
                    //dismiss progress bar
                    if(progressDialog != null)
                        progressDialog.dismiss();

                    // As in checkInWithSavedEvent, the row is deleted on any delivered response
                    // before success is checked. Responses routed to the error listener keep the
                    // row.
                    DatabaseHelper dbHelper = new DatabaseHelper(mContext);
                    dbHelper.deleteSavedEvent(event.getmId());

                    if(result != null) {
                        try {
                            // success must read "true"; anything else takes the failure branch.
                            if(result.getString("success").equals("true")) {
                                // Only the shared EventsModel list is updated on this path; no
                                // UserEvent flags are set.
                                for(EventsModel eventModel : getmEvents()) {
                                    if(eventModel.ue_id().equals(event.getmId())) {
                                        eventModel.setmIsCheckedIn(true);
                                    }
                                }

                                showAlertDialog("Check in complete!", "Saved event successfully checked in!");

                                //Invoke the checkin complete
                                completionHandler.onCheckInComplete();
                            } else {
                                //Get error code and handle response code properly
                                String errorCode = result.getJSONObject("data").getString("errorCode");

                                // getString throws when errorCode is absent, so such responses
                                // reach the catch and show nothing. With errorCode "401" the
                                // handler also stays silent. Any other code shows data.message.
                                if(errorCode == null || errorCode.equals("401")) {
                                    //login token expired

                                } else {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                                    alertDialog.setTitle("Check in failed");
                                    alertDialog.setMessage(result.getJSONObject("data").getString("message"));
                                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.create().show();
                                }
                            }

                        } catch (JSONException e) {
                            // Only printed; the saved row is already gone at this point.
                            e.printStackTrace();
                        }
                    } else {
                        // The toast is the only outcome; the row has already been deleted above.
                        Toast.makeText(mContext, "Unable to check in", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                // Network or HTTP errors only close the progress dialog. The saved row stays and
                // no message is shown.
                @Override
                public void onErrorResponse(VolleyError error) {
                    //dismiss progress bar
                    if(progressDialog != null)
                        progressDialog.dismiss();
                }
            });

            //add to the volley queue
            VolleySingleton.getInstance(mContext).addToRequestQueue(VolleyCheckInRequest);
        }

    }

    /**
     * Mirrors checkIn for leaving an event: it posts when online, offers to save when offline, and
     * on success sets mIsCheckedIn to false. Unlike checkIn, it also logs each outcome to Answers
     * and handles a 401 errorCode separately from other failures.
     */
    public void checkOut(final EventsModel event, final EventsControllerCompletionHandler completionHandler) {
        //Answers tracking - Set up event and call name
        final String url = ServerRequest.mApiURL+ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckOut);

        // Same split as checkIn: post now, or show the offline save prompt.
        if(ConnectionChangeReceiver.isNetworkAccess(mContext)) {
            ServerRequest checkOutRequest = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckOut, mContext, new ServerRequest.ServerRequestHandler() {
                @Override
                public void onRequestCompleted(final JSONObject result) {
                    try {
                        // There is no else here, so a null result produces no message, no log and
                        // no callback.
                        if(result != null) {
                            // Same success test as checkIn.
                            if(result.getString("success").equals("true")) {
                                //Log Answers event
                                Answers.getInstance().logContentView(new ContentViewEvent()
                                        .putContentName(url)
                                        .putCustomAttribute("Success", "true"));

                                // Clears the checked-in flag on every entry with this ue_id in the
                                // shared list.
                                for(EventsModel eventModel : getmEvents()) {
                                    if(eventModel.ue_id().equals(event.ue_id())) {
                                        eventModel.setmIsCheckedIn(false);
                                    }
                                }

                                showAlertDialog("Check out complete!", event.ue_name() + " successfully checked out!");

                                //Invoke the checkout complete
                                completionHandler.onCheckOutComplete();
                            } else {
                                //Get error code and handle response code properly
                                String errorCode = result.getJSONObject("data").getString("errorCode");

                                // errorCode is read with getString, which throws when the key is
                                // absent. Such a response is logged from the catch block and shows
                                // no dialog. A 401 is silent.
                                if(errorCode.equals("401")) {
                                    //login token expired
                                } else {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                                    alertDialog.setTitle("Check out failed");
                                    alertDialog.setMessage(result.getJSONObject("data").getString("message"));
                                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.create().show();

                                    // The failure log carries the server's message after a
                                    // newline.
                                    Answers.getInstance().logContentView(new ContentViewEvent()
                                            .putContentName(url)
                                            .putCustomAttribute("Success", "false\n" + result.getJSONObject("data").getString("message")));
                                }

                            }
                        }
                    } catch (JSONException ex) {
                        // Logged with the exception message, separate from server-side rejections.
                        ex.printStackTrace();

                        //Log Answers event - json exception
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "false\n" + ex.getMessage()));
                    }
                }

                // Timeout: log only, no dialog, no callback.
                @Override
                public void onRequestTimeout() {
                    //Log Answers event - request time out
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "false - time out"));
                }
            });

            //latitude and longitude
            Location serverLoc = getCurrentLocation();

            // Same gate as checkIn: no current location means no request.
            if(serverLoc == null)
                Toast.makeText(mContext, "Your GPS coordinates are not valid. Please turn on your location services.", Toast.LENGTH_SHORT).show();
            else {
                //get lat and long values
                mLatitude = serverLoc.getLatitude();
                // Unlike the saved-row replays, the live path sends the current fix.
                mLongitude = serverLoc.getLongitude();

                // Check-out reuses the check-in field names; only the request type chosen above
                // differs.
                checkOutRequest.addParametersToBody("checkInUeId", event.ue_id());
                checkOutRequest.addParametersToBody("checkInPassword", event.ue_check_in_password());
                checkOutRequest.addParametersToBody("checkInModelUserId", PreferenceUtils.getPreferenceValue(mContext, "pref_model_id", ""));

                //Add latitude and longitude coordinates
                checkOutRequest.addParametersToBody("latitude", String.valueOf(mLatitude));
                checkOutRequest.addParametersToBody("longitude", String.valueOf(mLongitude));
                // Posts; the result comes back through the handler built above.
                checkOutRequest.post(true);
            }
        } else {
            // Offline branch, identical to checkIn's apart from the wording.
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setTitle("No network connection available");

            DatabaseHelper dbHelper = new DatabaseHelper(mContext);

            // Uses the same ue_id key as check-in saves, so one row per event covers both
            // directions.
            if(dbHelper.getSavedEvent(event.ue_id()) != null) {
                alert.setMessage("This event has already been saved");
                alert.setPositiveButton("Delete saved event", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper db = new DatabaseHelper(mContext);
                        db.deleteSavedEvent(event.ue_id());
                        dialog.dismiss();
                    }
                });
                alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                // The row is written only if the user presses Ok.
                alert.setMessage("Event check out cannot be performed at the moment, because no network connection is available. Would you like to save the event and check out when a network connection becomes available?");
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper db = new DatabaseHelper(mContext);
                        Calendar cal = Calendar.getInstance();
                        // Same save time as in checkIn.
                        String timeSaved = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cal.getTime());
                        // The location is read at confirmation time and may be null, leaving the
                        // model's default coordinates.
                        Location location = getCurrentLocation();

                        // Same row shape as a check-in save; nothing records that this one was
                        // meant as a check-out.
                        SavedEventModel model = new SavedEventModel(event.ue_id(), event.ue_check_in_password(), timeSaved);
                        if(location != null) {
                            model.setmLatitude(location.getLatitude());
                            model.setmLongitude(location.getLongitude());
                        }

                        db.insertSavedEvent(model);
                        dialog.dismiss();
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }

            alert.create().show();
        }
    }

    /**
     * Checks an user out of the given event using the Volley library. In case if no network connection is available,
     * prompt the user to at least save the event and results back online once the network connection becomes available in further attempts
     * @param event
     * @param progressDialog
     * @param completionHandler
     */
    public void volleyCheckOut(final EventsModel event, final ProgressDialog progressDialog, final EventsControllerCompletionHandler completionHandler) {
        //show progress dialog
        if(progressDialog != null)
            progressDialog.show();

        // The progress dialog is already showing, so each exit path below dismisses it.
        if(ConnectionChangeReceiver.isNetworkAccess(mContext)) {
            String token = PreferenceUtils.getPreferenceValue(mContext, "pref_token", "");

            String url = ServerRequest.mApiURL+ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckOut);
            // Only the token goes in the query string; the other fields go in the body.
            String requestURL = String.format(url+"?token=%1$s", token);

            //latitude and longitude
            Location serverLoc = getCurrentLocation();

            // No current location: close the progress dialog and stop without a request.
            if(serverLoc == null) {
                if(progressDialog != null)
                    progressDialog.dismiss();
                Toast.makeText(mContext, "Your GPS coordinates are not valid. Please turn on your location services.", Toast.LENGTH_SHORT).show();
            } else {
                //get lat and long values
                mLatitude = serverLoc.getLatitude();
                mLongitude = serverLoc.getLongitude();

                // JSON body with string values, using the same field names as check-in.
                JSONObject jsonParameters = new JSONObject();

                try {
                    jsonParameters.put("checkInUeId", event.ue_id());
                    jsonParameters.put("checkInPassword", event.ue_check_in_password());
                    jsonParameters.put("checkInModelUserId", PreferenceUtils.getPreferenceValue(mContext, "pref_model_id", ""));
                    jsonParameters.put("latitude", String.valueOf(mLatitude));
                    jsonParameters.put("longitude", String.valueOf(mLongitude));

                    // This constructor takes no method argument. Volley's JsonObjectRequest then
                    // uses POST when a body is given and GET when it is null, so this is a POST.
                    JsonObjectRequest VolleyCheckOutRequest = new JsonObjectRequest(requestURL, jsonParameters, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject result) {
                            //dismiss progress dialog
                            if(progressDialog != null)
                                progressDialog.dismiss();

                            // A null result closes the progress dialog and then does nothing else.
                            if(result != null) {
                                try {
                                    if(result.getString("success").equals("true")) {
                                        // Clears the checked-in flag on every matching entry in
                                        // the shared list.
                                        for(EventsModel eventModel : getmEvents()) {
                                            if(eventModel.ue_id().equals(event.ue_id())) {
                                                eventModel.setmIsCheckedIn(false);
                                            }
                                        }

                                        showAlertDialog("Check out complete!", event.ue_name() + " successfully checked out!");

                                        //Invoke the checkout complete
                                        completionHandler.onCheckOutComplete();
                                    } else {
                                        //Get error code and handle response code properly
                                        String errorCode = result.getJSONObject("data").getString("errorCode");

                                        // Same errorCode rule as checkOut: an absent key throws
                                        // into the catch, 401 is silent, and any other code shows
                                        // data.message.
                                        if(errorCode.equals("401")) {
                                            //login token expired
                                        } else {
                                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                                            alertDialog.setTitle("Check out failed");
                                            alertDialog.setMessage(result.getJSONObject("data").getString("message"));
                                            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            alertDialog.create().show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Only printed; the user sees nothing.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        // Errors close the progress dialog without any message.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //dismiss progress dialog
                            if(progressDialog != null)
                                progressDialog.dismiss();
                        }
                    });

                    //add request to the queue
                    VolleySingleton.getInstance(mContext).addToRequestQueue(VolleyCheckOutRequest);
                } catch (JSONException e) {
                    // Building the body or the request can throw before queueing, in which case no
                    // request is sent.
                    e.printStackTrace();
                }
            }
        } else {
            // Closes the progress dialog before the offline prompt takes its place.
            if(progressDialog != null)
                progressDialog.dismiss();
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setTitle("No network connection available");

            DatabaseHelper dbHelper = new DatabaseHelper(mContext);

            // Same offline save-or-delete prompt as checkOut.
            if(dbHelper.getSavedEvent(event.ue_id()) != null) {
                alert.setMessage("This event has already been saved");
                alert.setPositiveButton("Delete saved event", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper db = new DatabaseHelper(mContext);
                        db.deleteSavedEvent(event.ue_id());
                        dialog.dismiss();
                    }
                });
                alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                alert.setMessage("Event check out cannot be performed at the moment, because no network connection is available. Would you like to save the event and check out when a network connection becomes available?");
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper db = new DatabaseHelper(mContext);
                        Calendar cal = Calendar.getInstance();
                        // Same save time as in checkIn.
                        String timeSaved = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cal.getTime());
                        // The location is read at confirmation time and may be null.
                        Location location = getCurrentLocation();

                        // Same row shape as the other offline saves.
                        SavedEventModel model = new SavedEventModel(event.ue_id(), event.ue_check_in_password(), timeSaved);
                        if(location != null) {
                            model.setmLatitude(location.getLatitude());
                            model.setmLongitude(location.getLongitude());
                        }

                        db.insertSavedEvent(model);
                        dialog.dismiss();
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }

            alert.create().show();
        }
    }

    /**
     * Replays a saved row as a check-out through ServerRequest. completeCheckInChekOutOffline
     * calls it when NewEventsController reports the event as checked in.
     */
    public void checkOutWithSavedEvent(final SavedEventModel savedEvent, final EventsControllerCompletionHandler completionHandler) {
        //Answers tracking - Set up event and call name
        final String url = ServerRequest.mApiURL+ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckOut);

        ServerRequest checkOutRequest = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckOut, mContext, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(final JSONObject result) {
                DatabaseHelper dbHelper = new DatabaseHelper(mContext);
                // The row is removed on any completed response, before success is checked, as in
                // checkInWithSavedEvent.
                dbHelper.deleteSavedEvent(savedEvent.getmId());

                try {
                    if(result != null) {
                        if(result.getString("success").equals("true")) {
                            //Log Answers event
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName(url)
                                    .putCustomAttribute("Success", "true"));

                            // Marks the shared EventsModel entries as checked out. Unlike
                            // checkInWithSavedEvent, no UserEvent flags are touched here.
                            for(EventsModel eventModel : getmEvents()) {
                                if(eventModel.ue_id().equals(savedEvent.getmId())) {
                                    eventModel.setmIsCheckedIn(false);
                                }
                            }

                            // Generic text, since a saved row has no event name.
                            showAlertDialog("Check out complete!", "Saved successfully checked out!");

                            //Invoke the checkout complete
                            completionHandler.onCheckOutComplete();
                        } else {
                            //Get error code and handle response code properly
                            String errorCode = result.getJSONObject("data").getString("errorCode");

                            // errorCode comes from getString, so an absent key goes to the catch,
                            // which logs it. A 401 is silent.
                            if(errorCode.equals("401")) {
                                //login token expired
                            } else {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                                alertDialog.setTitle("Check out failed");
                                alertDialog.setMessage(result.getJSONObject("data").getString("message"));
                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.create().show();

                                Answers.getInstance().logContentView(new ContentViewEvent()
                                        .putContentName(url)
                                        .putCustomAttribute("Success", "false\n" + result.getJSONObject("data").getString("message")));
                            }
                        }
                    } else {
                        // Null result: toast and log. The row was already removed above.
                        Toast.makeText(mContext, "Unable to check out", Toast.LENGTH_SHORT).show();

                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "false - result is null"));
                    }
                } catch (JSONException ex) {
                    // Logged with the exception message.
                    ex.printStackTrace();
                    //Log Answers event - json exception
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "false\n" + ex.getMessage()));
                }
            }

            // A timeout keeps the saved row, so it can be offered again later.
            @Override
            public void onRequestTimeout() {
                //Log Answers event - request time out
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "false - time out"));
            }
        });

        //latitude and longitude
        Location serverLoc = getCurrentLocation();

        // The current fix is only a gate; the coordinates posted come from the saved row.
        if(serverLoc == null)
            Toast.makeText(mContext, "Your GPS coordinates are not valid. Please turn on your location services.", Toast.LENGTH_SHORT).show();
        else {
            //get lat and long values
            mLatitude = savedEvent.getmLatitude();
            // Saved coordinates are copied into the shared static fields.
            mLongitude = savedEvent.getmLongitude();

            checkOutRequest.addParametersToBody("checkInUeId", savedEvent.getmId());
            checkOutRequest.addParametersToBody("checkInPassword", savedEvent.getmCheckInPassword());
            checkOutRequest.addParametersToBody("checkInModelUserId", PreferenceUtils.getPreferenceValue(mContext, "pref_model_id", ""));
            //Add latitude and longitude coordinates
            checkOutRequest.addParametersToBody("latitude", String.valueOf(mLatitude));
            checkOutRequest.addParametersToBody("longitude", String.valueOf(mLongitude));
            //add time since saved
            checkOutRequest.addParametersToBody("checkInSavedTime", savedEvent.getmTimeSaved());
            // The body includes checkInSavedTime, the local save time string.
            checkOutRequest.post(true);
        }
    }

    /**
     * Check an user out of the saved event (being saved while being offline) using Volley Library;
     * the saved values of the event (location, time, etc) are sent with the request
     * @param savedEvent
     * @param progressDialog
     * @param completionHandler
     */
    public void volleyCheckOutWithSavedEvent(final SavedEventModel savedEvent, final ProgressDialog progressDialog, final EventsControllerCompletionHandler completionHandler) {
        // The progress dialog is shown first, so every path below closes it.
        if(progressDialog != null)
            progressDialog.show();

        String token = PreferenceUtils.getPreferenceValue(mContext, "pref_token", "");

        String url = ServerRequest.mApiURL+ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckOut);
        String requestURL = String.format(url+"?token=%1$s", token);

        // Used only as a gate; its coordinates are not sent.
        Location location = getCurrentLocation();

        if(location == null) {
            if(progressDialog != null)
                progressDialog.dismiss();
            Toast.makeText(mContext, "Your GPS coordinates are not valid. Please turn on your location services.", Toast.LENGTH_SHORT).show();
        } else {
            // The coordinates come from the saved row, not from the current fix.
            mLatitude = savedEvent.getmLatitude();
            mLongitude = savedEvent.getmLongitude();

            JSONObject jsonParameters = new JSONObject();
            try {
                jsonParameters.put("checkInUeId", savedEvent.getmId());
                jsonParameters.put("checkInPassword", savedEvent.getmCheckInPassword());
                jsonParameters.put("checkInModelUserId", PreferenceUtils.getPreferenceValue(mContext, "pref_model_id", ""));
                jsonParameters.put("latitude", String.valueOf(mLatitude));
                jsonParameters.put("longitude", String.valueOf(mLongitude));
                jsonParameters.put("checkInSavedTime", savedEvent.getmTimeSaved());

                // POST, because a non-null body is given.
                JsonObjectRequest volleyCheckOutSavedEventRequest = new JsonObjectRequest(requestURL, jsonParameters, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject result) {
                        if(progressDialog != null)
                            progressDialog.dismiss();

                        DatabaseHelper dbHelper = new DatabaseHelper(mContext);
                        // The row is deleted on any delivered response before success is checked.
                        dbHelper.deleteSavedEvent(savedEvent.getmId());

                        if(result != null) {
                            try {
                                if(result.getString("success").equals("true")) {
                                    // Clears the checked-in flag on matching entries in the shared
                                    // list.
                                    for(EventsModel eventModel : getmEvents()) {
                                        if(eventModel.ue_id().equals(savedEvent.getmId())) {
                                            eventModel.setmIsCheckedIn(false);
                                        }
                                    }

                                    showAlertDialog("Check out complete!", "Saved successfully checked out!");

                                    //Invoke the checkout complete
                                    completionHandler.onCheckOutComplete();
                                } else {
                                    //Get error code and handle response code properly
                                    String errorCode = result.getJSONObject("data").getString("errorCode");

                                    // Same errorCode rule as the other check-out handlers.
                                    if(errorCode.equals("401")) {
                                        //login token expired
                                    } else {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                                        alertDialog.setTitle("Check out failed");
                                        alertDialog.setMessage(result.getJSONObject("data").getString("message"));
                                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        alertDialog.create().show();
                                    }
                                }
                            } catch (JSONException ex) {
                                // Only printed; the row is already gone.
                                ex.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mContext, "Unable to check out", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    // The error listener keeps the row and shows no message.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(progressDialog != null)
                            progressDialog.dismiss();
                    }
                });

                //add request to the queue
                VolleySingleton.getInstance(mContext).addToRequestQueue(volleyCheckOutSavedEventRequest);
            } catch (JSONException e) {
                // A failure here means no request is queued.
                e.printStackTrace();
            }
        }
    }

    //parses the events of a successful request and sorts them by start date
    private void setEvents(JSONObject result) {
        // Parses a fetch response into EventsModel objects through BaseModel and sorts them by
        // start date into the static list.
        try {
            if(result != null)  {
                // Anything but success "true" leaves mEvents untouched.
                if(result.getString("success").equals("true")) {
                    // The static reference is replaced only after BaseModel returns, so a
                    // JSONException thrown while building keeps the old list.
                    mEvents = new BaseModel(result.getJSONObject("data")).getEvents();
                    //sort
                    Collections.sort(mEvents, new Comparator<EventsModel>() {
                        @Override
                        public int compare(EventsModel lhs, EventsModel rhs) {
                            // Ascending, using the natural compareTo order of whatever
                            // ue_start_date() returns.
                            return lhs.ue_start_date().compareTo(rhs.ue_start_date());
                        }
                    });
                }
            }
        } catch (JSONException ex) {
            // On a JSON failure the previous list stays in place.
            ex.printStackTrace();
        }
    }

    /**
     * Returns the events list
     * @return Array List of EventsModels
     */
    public static ArrayList<EventsModel> getmEvents() {
        // Returns the shared list itself, not a copy, so changes made through it affect every
        // instance. It is null until a fetch method has run.
        return mEvents;
    }

    /**
     * Gets the user's current location through GPS coordinates
     * @return Location object which has location-related methods.
     */
    private Location getCurrentLocation() {
        // Asks the system LocationManager; no location updates are started here.
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // Only providers that are currently enabled are listed.
        ArrayList<String> providers = (ArrayList<String>) locationManager.getProviders(true);

        // With no enabled provider there is nothing to read. Permissions are requested if missing,
        // and this call returns null.
        if(providers.isEmpty()) {
            // If either permission is missing, both are requested.
            if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The cast needs an Activity. The user's answer arrives later in that Activity's
                // onRequestPermissionsResult with request code LOCATION_PERMISSION_CODE (300), not
                // here.
                ActivityCompat.requestPermissions((Activity) mContext, new String[] {
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        },
                        LOCATION_PERMISSION_CODE);
            }
        } else {
            // Only the GPS provider is acted on. If GPS is not enabled the loop finds nothing and
            // the method returns null, even when the network provider is on.
            for(String provider : providers) {
                if(provider.equals(LocationManager.GPS_PROVIDER)) {
                    // Missing permission: request it, and this call returns null.
                    if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) mContext, new String[] {
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION
                                },
                                LOCATION_PERMISSION_CODE);
                    } else {
                        // getLastKnownLocation returns a cached fix without starting a new one.
                        // The GPS fix is preferred, with the network provider's fix as the
                        // fallback, which may itself be null. Example: GPS enabled but no cached
                        // GPS fix means the network fix is returned.
                        if(locationManager.getLastKnownLocation(provider) != null)
                            return locationManager.getLastKnownLocation(provider);
                        else
                            return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
            }
        }

        // Callers treat null as "no valid GPS coordinates" and stop before sending anything.
        return null;
    }

    /**
     * Checks if the user comes back online to automatically do a check in / check out of previously saved events
     * Prompts the user to ask for checking in / out at saved events
     * @param isNetworkAccess Determines if the user has network connection available or not
     */
    public void checkOffline(boolean isNetworkAccess) {
        // Reads all saved rows up front; the click handler below replays this snapshot, not a
        // fresh read.
        final DatabaseHelper dbHelper = new DatabaseHelper(mContext);
        final ArrayList<SavedEventModel> savedEvents = dbHelper.getAllSavedEvents();

        //check if there are saved events locally before checking in / checking out the user
        if(savedEvents != null && savedEvents.size() > 0 && isNetworkAccess) {
            //Has saved events to check in to / check out of

            String username = PreferenceUtils.getPreferenceValue(mContext, "pref_username", "");

            // The prompt appears only when there is at least one saved row, network access is
            // reported, and pref_username is non-empty.
            if(!TextUtils.isEmpty(username)) {

                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setTitle("Network connection available!");
                alert.setMessage("There is a network connection available. Do you want to check in/out at saved events?");
                // Not cancelable, so the back key or an outside tap cannot close it; the user must
                // pick a button.
                alert.setCancelable(false);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets MainActivity's static flag before any replay starts.
                        MainActivity.flag = true;
                        //Check if Event list has been retrieved on first start up. If not, retrieve it
                        if(getmEvents() == null) {
                            //Get the event list
                            getEventsList(new EventsControllerCompletionHandler() {
                                // Used when the shared list has not been fetched yet; it replays
                                // each saved row once the list arrives.
                                @Override
                                public boolean onEventsListGenerated() {
                                    // Each row is handed to completeCheckInChekOutOffline, which
                                    // picks check-in or check-out.
                                    for(SavedEventModel savedEvent : savedEvents) {
                                        completeCheckInChekOutOffline(savedEvent);
                                    }
                                    // getEventsList does not read this return value.
                                    return false;
                                }

                                @Override
                                public void onCheckInComplete() {

                                }

                                @Override
                                public void onCheckOutComplete() {

                                }
                            });
                        }

                        // getEventsList returns as soon as its request is started, so this loop
                        // runs right away, whether or not a fetch was started above. savedEvents
                        // is non-empty here because the prompt required at least one row.
                        for(final SavedEventModel savedEvent : savedEvents) {
                            // Calling dismiss again on a dialog that is already closed has no
                            // further effect.
                            dialog.dismiss();
                            completeCheckInChekOutOffline(savedEvent);
                        }
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves every saved row stored for a later prompt.
                        dialog.dismiss();
                    }
                });
                // Shown once per checkOffline call that passes the checks above.
                alert.create().show();
            }
        }
    }

    /**
     * For one saved row, finds the matching events in NewEventsController's list and replays the
     * row through a fresh controller. If no event there has the row's id, nothing is sent and the
     * row stays stored.
     */
    private void completeCheckInChekOutOffline(final SavedEventModel savedEvent) {
        //get all events - online
        // Rows are saved on the event details screen, whose list (NewEventsController's) holds the
        // check-in state; this controller's list is not told of check-ins made there.
        for(final UserEvent event : NewEventsController.getInstance(mContext).getmEvents()) {
            // Matching is by id, and each matching entry triggers its own request.
            if(event.getId().equals(savedEvent.getmId())) {
                // Any value other than 1 counts as not checked in. Example: isCheckedIn()
                // returning 0 leads to checkInWithSavedEvent, and returning 1 leads to
                // checkOutWithSavedEvent.
                if(event.isCheckedIn() != 1) { // if online state says user is not checked in
                    //check in
                    EventsController localEventsController = new EventsController(mContext);
                    // The new controller has a null events list, so its own UserEvent updates land
                    // on detached defaults. The shared EventsModel list is static and is updated.
                    localEventsController.checkInWithSavedEvent(savedEvent, new EventsControllerCompletionHandler() {
                        @Override
                        public boolean onEventsListGenerated() {
                            // The return value is not read.
                            return false;
                        }

                        @Override
                        public void onCheckInComplete() {
                            //if check in complete delete the event from the locally stored events
                            DatabaseHelper dbHelper = new DatabaseHelper(mContext);
                            // Removes the row again by the same id; the replay method already
                            // removed it when the response arrived.
                            dbHelper.deleteSavedEvent(savedEvent.getmId());

                            // Looked up in this outer controller's events list, falling back to a
                            // detached default when the id is absent.
                            getCheckInCheckOutEvent(savedEvent.getmId()).setChekIn(0);
                            // Shown after the success dialog from checkInWithSavedEvent.
                            Toast.makeText(mContext, "Check In complete.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCheckOutComplete() {

                        }
                    });

                } else {
                    //check out
                    EventsController localEventsController = new EventsController(mContext);
                    // Same fresh-controller pattern as the check-in branch.
                    localEventsController.checkOutWithSavedEvent(savedEvent, new EventsControllerCompletionHandler() {
                        @Override
                        public boolean onEventsListGenerated() {
                            return false;
                        }

                        @Override
                        public void onCheckInComplete() {

                        }

                        @Override
                        public void onCheckOutComplete() {
                            //if check out complete delete the event from the locally stored events
                            DatabaseHelper dbHelper = new DatabaseHelper(mContext);
                            // Same second delete by id as in the check-in branch.
                            dbHelper.deleteSavedEvent(savedEvent.getmId());

                            // Updates the outer controller's UserEvent, or a detached default if
                            // it is absent.
                            getCheckInCheckOutEvent(savedEvent.getmId()).setChekIn(1);

                            Toast.makeText(mContext, "Check Out complete.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * The listener callbacks are empty; getCurrentLocation reads last-known fixes instead of
     * receiving updates.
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

    /**
     * Returns a new list with non-past events first and past events after, each group keeping the
     * input order. The input list is left as it was, and an empty input gives an empty list.
     */
    private ArrayList<EventsModel> sortEvents(ArrayList<EventsModel> events) {
        ArrayList<EventsModel> sortedEvents = new ArrayList<>();

        for(EventsModel event : events) {
            // First pass: events not in the past, in input order.
            if(!event.isPast())
                sortedEvents.add(event);
        }

        for(EventsModel event : events) {
            // Second pass over the same input: past events, appended after all upcoming ones.
            if(event.isPast())
                sortedEvents.add(event);
        }

        return sortedEvents;
    }

    /**
     * Returns the first event in this instance's list that has the id. When the list is null or
     * has no match, it returns a new UserEvent set to defaults that is not added to the list, so
     * changes made to it are not kept.
     */
    private UserEvent getCheckInCheckOutEvent(String id) {
        UserEvent updateEvent;

        if(events != null)
            for(UserEvent event : events) {
                // Compared with getId().equals, so ids in the list must be non-null.
                if(event.getId().equals(id))
                    return event;
            }

        updateEvent = new UserEvent();
        // Default values make the returned object usable even though it belongs to no list.
        updateEvent.setAllValuesDefault();

        return updateEvent;
    }

    /**
     * A titled, one-button message dialog on mContext; the Ok button only closes it.
     */
    private void showAlertDialog(String title, String message) {
        //Show alert dialog
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * The callback set for callers. Each method calls only the callback for its own operation, and
     * nothing in this class reads onEventsListGenerated's boolean result.
     */
    public interface EventsControllerCompletionHandler {
        public boolean onEventsListGenerated();
        /**
         * Called only after a successful check-in, after the confirmation dialog is shown.
         */
        public void onCheckInComplete();
        /**
         * Called only after a successful check-out, after the confirmation dialog is shown.
         */
        public void onCheckOutComplete();

    }

    /**
     * A non-static inner class, so it needs an enclosing EventsController; that is why it is
     * created inside the instance fetch methods.
     */
    public class DateDeserializer implements JsonDeserializer<Date> {

        @Override
        public Date deserialize(JsonElement element, Type type,
                                JsonDeserializationContext context) throws JsonParseException {
            Date date = null;
            // The patterns include literal double quotes because element.toString() on a JSON
            // string keeps its quotes, so a value of the form MM/dd/yyyy HH:mm:ss arrives wrapped
            // in them. No locale or time zone is given, so the device defaults apply.
            SimpleDateFormat format = new SimpleDateFormat("\"MM/dd/yyyy HH:mm:ss\"");
            SimpleDateFormat formatshort = new SimpleDateFormat("\"MM/dd/yyyy\"");
            try {
                // Tries the full date-time pattern first; a date-only string fails it at the space
                // and is retried with the short pattern.
                date = format.parse(element.toString());
            } catch (ParseException e) {

                try {
                    date = formatshort.parse(element.toString());
                } catch (ParseException e1) {
                    // Any other shape gives null instead of a JsonParseException, so one
                    // unreadable date field does not abort parsing of the whole list.
                    date = null;
                }
            }

            return date;
        }
    }
}
