/*
 * Downloads the user's event list from the server, decodes it with Gson and a custom date parser,
 * and keeps it in one shared instance so the rest of the app can read it. Check-in and check-out
 * read the device's last known location and post it with the event id and password when online;
 * when offline they offer to save or delete a pending entry in the local database. Every network
 * callback reads mContext when it runs, so the context stored by the latest getInstance call
 * receives the dialogs. A listener set before getEventsFromServer is told when a download has been
 * handled, and getmEvents then returns the new list.
 */
package com.quaviren.pushmodels.controllers.new_controllers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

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
import com.quaviren.pushmodels.controllers.EventsController;

import database.DatabaseHelper;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import models.SavedEventModel;
import models.newmodels.events.UserEvent;

import networkUtils.ConnectionChangeReceiver;
import networkUtils.ServerRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DialogUtils;

/**
 * Singleton controller class that handles events retrieval from the server,
 * return the events in an array which can be used throughout the entire app.
 */
public class NewEventsController {

    /**
     * Created eagerly and never replaced; getInstance only swaps the context stored on it.
     */
    private static NewEventsController ourInstance = new NewEventsController();
    /**
     * Request codes passed to requestPermissions so the permission result can tell a check-in
     * attempt (182) from a check-out attempt (181).
     */
    public static final int PERMISSION_REQUEST_LOCATION_CHECK_IN = 182;
    public static final int PERMISSION_REQUEST_LOCATION_CHECK_OUT = 181;

    /**
     * Used for dialogs, toasts, the database and the location service, and overwritten on every
     * getInstance call. Several paths cast it to Activity, so it must be an Activity when
     * check-in, check-out or the alert dialogs run, or the cast throws.
     */
    private Context mContext;
    /**
     * Starts empty and is replaced as a whole by each successful decode, never merged, so an
     * earlier list is dropped.
     */
    private ArrayList<UserEvent> mEvents = new ArrayList<>();
    /**
     * Notified after a download whose result was non-null, whether or not decoding succeeded; one
     * listener at a time, and the last setter wins.
     */
    private EventsController.EventsControllerCompletionHandler eventsDownloadListener;

    /**
     * Held only for callers through its getter and setter; nothing in this class reads it.
     */
    private String photosName;

    /**
     * Held only for callers through its getter and setter, like photosName.
     */
    private String receiptsName;

    /**
     * Stores the given context before returning, so a later call with another context redirects
     * dialogs from requests that are still pending.
     */
    public static NewEventsController getInstance(Context context) {
        ourInstance.setmContext(context);
        return ourInstance;
    }

    private NewEventsController() {
    }

    /**
     * Retrieves the events from the server, starting a configured number of days back.
     */
    public void getEventsFromServer(final ProgressDialog dialog) throws JSONException {
        // Used only as the content name in the analytics logs; the request itself is chosen by its
        // request type.
        final String url = ServerRequest.mApiURL +
                ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_UpcomingEventList);

        ServerRequest serverRequest = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_UpcomingEventList,
                mContext, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject result) {
                // With no result, the cached list is kept and the listener is not notified, so a
                // waiting screen gets no completion call.
                if (result == null) {
                    DialogUtils.showDialog(
                            "Events",
                            "No events received.",
                            mContext);
                    return;
                }
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "true"));
                // The custom Date adapter lets Date fields in each event decode from the server's
                // month/day/year text.
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
                Gson gson = gsonBuilder.create();
                // The anonymous TypeToken subclass keeps the generic List<UserEvent> type, which
                // erasure would otherwise lose, so Gson builds UserEvent objects rather than maps.
                Type listType = new TypeToken<List<UserEvent>>() {
                }.getType();


                try {

                    // Expects the shape {"data":{"userEvent":[...]}}; if either key is missing,
                    // getJSONObject or getJSONArray throws JSONException and mEvents keeps its
                    // previous value.
                    mEvents = gson.fromJson(result.getJSONObject("data").getJSONArray("userEvent").toString(), listType);


                } catch (JSONException e) {
                    e.printStackTrace();
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Exception", e.getMessage()));
                } catch (NullPointerException e){
                    // A NullPointerException thrown while decoding is logged and reported to the
                    // user as an offline connection; the OK button dismisses the dialog and reads
                    // the cached list without sending a new request.
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Exception", e.getMessage()));
                    new AlertDialog.Builder(mContext).setTitle("Events").setMessage("The Internet connection appears to be offline.").setNegativeButton("Cancel", null).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ourInstance.getmEvents();
                        }
                    }).show();
                    e.printStackTrace();
                }
                // Reached after success and after either caught exception, so the listener must
                // read getmEvents and cope with a list that did not change.
                if (eventsDownloadListener != null) {
                    eventsDownloadListener.onEventsListGenerated();
                }

            }

            @Override
            public void onRequestTimeout() {
                // On timeout only an alert is shown; its button adds nothing beyond the default
                // dismiss, and the listener is not called.
                AlertDialog.Builder timeoutAlert = new AlertDialog.Builder(mContext);
                timeoutAlert.setTitle("Connection timeout");
                timeoutAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                timeoutAlert.show();
            }
        });

        // Calendar.add rolls back across month and year boundaries, so a DAYS_BACK of 30 asks for
        // events starting 30 days before today.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -PushModels.getDAYS_BACK(mContext));

        // Locale.US keeps the date digits ASCII and matching the yyyy-MM-dd form on every device
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        serverRequest.addParametersToUrl("begin_date", sdf.format(cal.getTime()));
        serverRequest.get(true);
    }

    /**
     * Returns the field itself, not a copy, so changes made by callers affect the shared list
     * until the next download replaces it.
     */
    public ArrayList<UserEvent> getmEvents() {
        return mEvents;
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setEventsDownloadListener(EventsController.EventsControllerCompletionHandler completionListener) {
        this.eventsDownloadListener = completionListener;
    }

    // Share the message of check in in twitter
    public void shareOnTwitter(UserEvent event, Context context) {
        // ACTION_SEND with the package set to the Twitter app sends the text straight to that app
        // rather than through a chooser.
        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setType("text/*");
        String check;
        // Checked first so that startActivity is never called for an app that is not installed.
        if (isPackageInstalled("com.twitter.android", context)) {
            waIntent.setPackage("com.twitter.android");
            // Past events line only when the server sent one
            String text = event.getTwitterShareMessage().getBookedPastEvents().isEmpty() ? "" : event.getTwitterShareMessage().getBookedPastEvents() + "\n" + "";
            // With a past line "A" and an upcoming line "B", the shared text is "A\nB"; with an
            // empty past line it is just "B".
            check = text + event.getTwitterShareMessage().getBookedUpcomingEvents();
            waIntent.putExtra(Intent.EXTRA_TEXT, check);
            context.startActivity(waIntent);
        } else {
            Toast toast = Toast.makeText(context, "You should install Twitter app first", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Scans every installed application for an exact package-name match and returns false when
     * none matches.
     */
    public boolean isPackageInstalled(String packagename, Context context) {
        final PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        for (ApplicationInfo app : apps) {
            if (app.packageName.equals(packagename)) {
                return true;
            }
        }
        return false;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    // Check out an event
    public void checkOut(final UserEvent event, final EventsController.EventsControllerCompletionHandler completionHandler) {
        // Used only as the content name in the analytics logs.
        final String url = ServerRequest.mApiURL +
                ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckOut);

        // Passing false makes any permission request use the check-out code; when the location is
        // null, checkOut ends without a request, dialog or toast.
        final Location location = getCurrentLocation(false);
        if (location != null) {
            // Online goes straight to the server; offline leads to the saved-event dialog below.
            if (ConnectionChangeReceiver.isNetworkAccess(mContext)) {
                ServerRequest checkingOut = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckOut,
                        mContext, new ServerRequest.ServerRequestHandler() {
                    @Override
                    public void onRequestCompleted(JSONObject result) {
                        // A null result is reported as an offline connection and logged; the
                        // handler is not called.
                        if (result == null) {
                            DialogUtils.showDialog(
                                    "Events",
                                    "The Internet connection appears to be offline.",
                                    mContext);

                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName(url)
                                    .putCustomAttribute("Success", "false - result is null"));
                            return;
                        }
                        if (result != null) {
                            try {
                                // A missing "success" or "data.message" key throws JSONException,
                                // which is caught below, so no dialog appears and only the
                                // analytics entry records the error.
                                if (result.getString("success").equals("true")) {
                                    Answers.getInstance().logContentView(new ContentViewEvent()
                                            .putContentName(url)
                                            .putCustomAttribute("Success", "true"));
                                    // The local flag is cleared before the handler runs, so a
                                    // screen refreshed by onCheckOutComplete already sees the
                                    // event as checked out.
                                    event.setIsCheckedIn(0);
                                    showAlertDialog(mContext, "Check out complete!", event.getName() + " successfully checked out!");
                                    completionHandler.onCheckOutComplete();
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
                                    alertDialog.create();
                                    // Skips showing the dialog when the activity is finishing, so
                                    // nothing is attached to a window that is closing.
                                    if (!((Activity) mContext).isFinishing()) {
                                        alertDialog.show();
                                    }
                                    Answers.getInstance().logContentView(new ContentViewEvent()
                                            .putContentName(url)
                                            .putCustomAttribute("Success", "false\n" + result.getJSONObject("data").getString("message")));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Answers.getInstance().logContentView(new ContentViewEvent()
                                        .putContentName(url)
                                        .putCustomAttribute("Success", "false\n" + e.getMessage()));
                            }
                        }

                    }

                    @Override
                    public void onRequestTimeout() {
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "false - time out"));
                    }

                });


                // The body carries the event id, the check-in password and both coordinates as
                // decimal strings, for example a latitude of 40.5 becomes "40.5".
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    checkingOut.addParametersToBody("checkInUeId", event.getId());
                    checkingOut.addParametersToBody("checkInPassword", event.getCheckInPassword());
                    checkingOut.addParametersToBody("latitude", String.valueOf(latitude));
                    checkingOut.addParametersToBody("longitude", String.valueOf(longitude));
                    checkingOut.post(true);

                } else {
                    Toast.makeText(mContext, "Your GPS coordinates are not valid. Please turn on your location services.", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Offline: what the dialog offers depends on whether an entry for this event id is
                // already saved.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                alertDialog.setTitle("No network connection available");
                DatabaseHelper helper = new DatabaseHelper(mContext);

                // A saved entry is found by event id; when one exists, the dialog offers only to
                // delete it, so the same event is never saved twice.
                boolean containsEvent = helper.getSavedEvent(event.getId()) != null;
                if (containsEvent) {
                    alertDialog.setMessage("This event has already been saved");
                    alertDialog.setPositiveButton("Delete saved event", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Delete the event
                            DatabaseHelper helper = new DatabaseHelper(mContext);
                            helper.deleteSavedEvent(event.getId());
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing, just dismiss the dialog
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Saving stores the id, password, a timestamp and the coordinates; unlike
                    // check-in, saving here leaves the event's flags unchanged.
                    alertDialog.setMessage("Event check out cannot be performed at the moment, because no network connection is available. Would you like to save the event and check out when a network connection becomes available?");
                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Save the event for later check out
                            DatabaseHelper helper = new DatabaseHelper(mContext);
                            // HH gives a 24-hour clock and Locale.US fixes the digits, for example
                            // "13:05:00" instead of "1:05:00".
                            String timeOfSaving = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
                            SavedEventModel model = new SavedEventModel(event.getId(), event.getCheckInPassword(), timeOfSaving);
                            // The coordinates read at save time are stored with the entry, so a
                            // later submission has a position even if none is available then.
                            if (location != null) {
                                model.setmLatitude(location.getLatitude());
                                model.setmLongitude(location.getLongitude());
                            }
                            helper.insertSavedEvent(model);
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing, just dismiss the dialog
                            dialog.dismiss();
                        }
                    });
                }
                // This dialog is shown without the isFinishing check used elsewhere.
                AlertDialog alert = alertDialog.create();
                alert.show();


            }
        }
    }

    // Check in an event

    public void checkIn(final UserEvent event, final EventsController.EventsControllerCompletionHandler completionHandler) {
        final String url = ServerRequest.mApiURL +
                ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckIn);
        // Passing true makes any permission request use the check-in code 182; a null location
        // leads to the GPS toast at the end of the method.
        final Location location = getCurrentLocation(true);
        if (location != null) {
            if (ConnectionChangeReceiver.isNetworkAccess(mContext)) {
                ServerRequest checkingIn = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_EventCheckIn,
                        mContext, new ServerRequest.ServerRequestHandler() {
                    @Override
                    public void onRequestCompleted(JSONObject result) {
                        if (result == null) {
                            DialogUtils.showDialog(
                                    "Events",
                                    "The Internet connection appears to be offline.",
                                    mContext);
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName(url)
                                    .putCustomAttribute("Success", "false - result null"));
                            return;
                        }
                        if (result != null) {

                            try {


                                if (result.getString("success").equals("true")) {
                                    Answers.getInstance().logContentView(new ContentViewEvent()
                                            .putContentName(url)
                                            .putCustomAttribute("Success", "true"));
                                    // Both flags are set to 1 before the handler runs, so a screen
                                    // refreshed by onCheckInComplete sees the event as checked in.
                                    event.setIsCheckedIn(1);
                                    event.setChekIn(1);
                                    showAlertDialog(mContext, "Check in complete!", event.getName() + " successfully checked in!");
                                    completionHandler.onCheckInComplete();


                                } else {
                                    // On a failed check-in both flags are reset to 0, even if they
                                    // were set by an earlier offline save.
                                    event.setIsCheckedIn(0);
                                    event.setChekIn(0);
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                                    alertDialog.setTitle("Check in failed");
                                    alertDialog.setMessage(result.getJSONObject("data").getString("message"));
                                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    // A message equal to "unauthorized" in any letter case, for
                                    // example "Unauthorized", suppresses the dialog; the failure
                                    // is still logged below.
                                    if (!result.getJSONObject("data").getString("message").toLowerCase(Locale.US).equals("unauthorized")) {
                                        if (!((Activity) mContext).isFinishing()) {
                                            alertDialog.create().show();
                                        }

                                    }
                                    Answers.getInstance().logContentView(new ContentViewEvent()
                                            .putContentName(url)
                                            .putCustomAttribute("Success", "false\n" + result.getJSONObject("data").getString("message")));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Answers.getInstance().logContentView(new ContentViewEvent()
                                        .putContentName(url)
                                        .putCustomAttribute("Success", "false\n" + e.getMessage()));
                            }
                        } else {
                            Toast.makeText(mContext, "Unable to check in", Toast.LENGTH_SHORT).show();
                        }


                    }

                    @Override
                    public void onRequestTimeout() {
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "false - time out"));
                    }

                });

                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    checkingIn.addParametersToBody("checkInUeId", event.getId());
                    checkingIn.addParametersToBody("checkInPassword", event.getCheckInPassword());
                    checkingIn.addParametersToBody("latitude", String.valueOf(latitude));
                    checkingIn.addParametersToBody("longitude", String.valueOf(longitude));
                    checkingIn.post(true);

                } else {
                    Toast.makeText(mContext, "Your GPS coordinates are not valid. Please turn on your location services.", Toast.LENGTH_SHORT).show();
                }
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                // The offline title differs from the one check-out uses, but the save and delete
                // choices work the same way.
                alertDialog.setTitle("The Internet connection appears to be offline.");
                DatabaseHelper helper = new DatabaseHelper(mContext);

                boolean containsEvent = helper.getSavedEvent(event.getId()) != null;
                if (containsEvent) {
                    alertDialog.setMessage("This event has already been saved");
                    alertDialog.setPositiveButton("Delete saved event", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Delete the event
                            DatabaseHelper helper = new DatabaseHelper(mContext);
                            helper.deleteSavedEvent(event.getId());
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing, just dismiss the dialog
                            dialog.dismiss();
                        }
                    });
                } else {
                    alertDialog.setMessage("Event check in cannot be performed at the moment, because no network connection is available. Would you like to save the event and check in when a network connection becomes available?");
                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Save the event for later check in
                            DatabaseHelper helper = new DatabaseHelper(mContext);
                            String timeOfSaving = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
                            SavedEventModel model = new SavedEventModel(event.getId(), event.getCheckInPassword(), timeOfSaving);
                            if (location != null) {
                                model.setmLatitude(location.getLatitude());
                                model.setmLongitude(location.getLongitude());
                            }
                            helper.insertSavedEvent(model);
                            // After an offline save only setChekIn is set to 1, while isCheckedIn
                            // keeps its value until the server confirms a check-in.
                            event.setChekIn(1);
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing, just dismiss the dialog
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
                AlertDialog alert = alertDialog.create();
                alert.show();


            }
        } else {
            // Shown when no location could be read, including the case where a permission request
            // was just started and has not been answered yet.
            Toast.makeText(mContext, "Your GPS coordinates are not valid. Please turn on your location services.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns a fix only when the GPS provider is enabled and both location permissions are
     * granted: the cached GPS fix, or if that is null, the cached network fix, which may also be
     * null. For example, with providers [network, gps], both permissions granted and no GPS fix,
     * the network fix is returned; with only [network] enabled, the result is null.
     * requestPermissions is asynchronous, so a call that starts a request still returns null, and
     * the caller must try again after the user answers.
     */
    private Location getCurrentLocation(boolean isCheckingIn) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        ArrayList<String> enabledProviders = (ArrayList<String>) locationManager.getProviders(true);
        if (enabledProviders.isEmpty()) {
            // With no provider enabled, permissions are still requested if either one is missing,
            // so that a later attempt can succeed.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        isCheckingIn ? PERMISSION_REQUEST_LOCATION_CHECK_IN : PERMISSION_REQUEST_LOCATION_CHECK_OUT);
            }
        }
        for (String provider : enabledProviders) {
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // getLastKnownLocation is read twice; the second read returns whatever fix is
                    // cached at that moment.
                    if (locationManager.getLastKnownLocation(provider) != null) {
                        return locationManager.getLastKnownLocation(provider);
                    } else {
                        return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                } else {
                    // A GPS provider without both permissions starts a request and the loop goes
                    // on, so the method returns null.
                    ActivityCompat.requestPermissions((Activity) mContext,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                            isCheckingIn ? PERMISSION_REQUEST_LOCATION_CHECK_IN : PERMISSION_REQUEST_LOCATION_CHECK_OUT);
                }
            }
        }
        return null;
    }


    /**
     * Inner class, so each instance is tied to the controller, which is why the download handler
     * can create it directly. json.toString() returns the JSON text including its quotes, and the
     * double quote is not a SimpleDateFormat pattern letter, so the quotes in both patterns are
     * matched literally. A string with month/day/year and hours:minutes:seconds parses with the
     * first pattern; one with only month/day/year fails the first and parses with the second;
     * anything else yields null. Both formats use the default locale and time zone.
     */
    public class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            Date date1 = null;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("\"MM/dd/yyyy HH:mm:ss\"");
            SimpleDateFormat dateOnly = new SimpleDateFormat("\"MM/dd/yyyy\"");
            try {
                date1 = simpleDateFormat.parse(json.toString());
                return date1;
            } catch (ParseException e) {
                try {
                    date1 = dateOnly.parse(json.toString());
                    return date1;
                } catch (ParseException ex) {
                    // Neither format matched; the date stays null
                }
            }
            return date1;
        }
    }

    /**
     * Shared success dialog for check-in and check-out; like the failure dialogs, it is skipped
     * when the activity is finishing.
     */
    private void showAlertDialog(Context ctx, String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog1 = alertDialog.create();
        if (!((Activity) ctx).isFinishing()) {
            alertDialog1.show();
        }


    }

    public String getPhotosName() {
        return photosName;
    }

    public void setPhotosName(String photosName) {
        this.photosName = photosName;
    }

    public String getReceiptsName() {
        return receiptsName;
    }

    public void setReceiptsName(String receiptsName) {
        this.receiptsName = receiptsName;
    }

    /**
     * Wraps the caller's handler: the result is passed on first and then logged, and a timeout is
     * logged before it is passed on, so completion must be non-null. A null result is logged as
     * the text "null".
     */
    public void deletePhotos(final Context context, String[] photoIds, final ServerRequest.ServerRequestHandler completion) {
        final String url = ServerRequest.mApiURL +
                ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_deleteRecapPhotos);
        ServerRequest deleteRequest = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_deleteRecapPhotos, context, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject result) {
                completion.onRequestCompleted(result);
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "true\n" + result));
            }

            @Override
            public void onRequestTimeout() {
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "false - time out"));
                completion.onRequestTimeout();
            }
        });

        // Locally stored photos carry an "internal_" prefix that the server does not know
        JSONArray mPhotoIds = new JSONArray();
        for (String current :
                photoIds) {
            // Removes every occurrence of the prefix, so "internal_42" is sent as "42"; null ids
            // go to put unchanged.
            if (current != null && current.contains("internal_")) {
                current = current.replace("internal_", "");
            }

            mPhotoIds.put(current);
        }
        // The ids travel as one JSON array under "photoIds", in the same order as the input.
        deleteRequest.addParametersToBody("photoIds", mPhotoIds);
        deleteRequest.post(true);
    }
}
