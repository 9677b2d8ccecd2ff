/*
 * Loads the list of upcoming events from the server and keeps the parsed UserEvent list in one
 * shared instance. It also shares an event's booked messages through the Twitter app. getInstance
 * swaps in the caller's context each time, and that context is later used to build the request and
 * the timeout dialog. When the response arrives, the JSON array is parsed with Gson and then the
 * registered EventsControllerCompletionHandler is called, so callers read getmEvents only after
 * that callback. DateDeserializer turns the server's date strings into Date values for any Date
 * fields Gson meets in the payload.
 */
package controllers.new_controllers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quaviren.pushmodels.PushModels;

import controllers.EventsController;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import models.newmodels.events.UserEvent;

import networkUtils.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class NewEventsController {
    private static NewEventsController ourInstance = new NewEventsController();
    private ArrayList<UserEvent> mEvents= new ArrayList<>();
    private EventsController.EventsControllerCompletionHandler eventsDownloadListener;
    private Context mContext;

    /**
     * Each call overwrites the shared context. A timeout dialog for a request already in flight is
     * built with whichever context was set last, not the one that started the request.
     */
    public static NewEventsController getInstance(Context context) {
        ourInstance.setmContext(context);
        return ourInstance;
    }

    private NewEventsController() {
    }

    public void getEventsFromServer(ProgressDialog progressDialog) throws JSONException {

        ServerRequest eventsListRequest = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_UpcomingEventList, mContext, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject response) {
                final GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(Date.class, new DateDeserializer());
                final Gson gson = builder.create();
                final Type typeUserEvent = new TypeToken< List<UserEvent> >(){}.getType();
                try {
                    // The whole list is replaced, not merged. If "data" or "userEvent" is missing,
                    // the stack trace is printed and the old list stays, but the listener below is
                    // still called.
                    mEvents = gson.fromJson(response.getJSONObject("data").getJSONArray("userEvent").toString(), typeUserEvent);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                if (eventsDownloadListener != null) {
                    eventsDownloadListener.onEventsListGenerated();
                }
            }

            @Override
            public void onRequestTimeout() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setTitle("Connection timeout");
                dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
            }
        });
        Calendar calendar = Calendar.getInstance();
        // Moves today back by the configured number of days. For example, a value of 7 makes
        // begin_date the day one week ago, formatted as yyyy-MM-dd.
        calendar.add(Calendar.DATE, -1 * PushModels.getDAYS_BACK(mContext));
        eventsListRequest.addParametersToUrl("begin_date", new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));

        // The begin_date parameter must be added before this call, because the request is sent
        // here.
        eventsListRequest.get(true);
    }

    public ArrayList<UserEvent> getmEvents() {
        return mEvents;
    }

    public void setEventsDownloadListener(EventsController.EventsControllerCompletionHandler eventsDownloadListener) {
        this.eventsDownloadListener = eventsDownloadListener;
    }

    public void shareOnTwitter(UserEvent userEvent, Context context) {
        if (isPackageInstalled("com.twitter.android", context)) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/*");
            shareIntent.setPackage("com.twitter.android");
            // With an empty past-events message the text is only the upcoming-events message.
            // Otherwise it is the past message, a newline, then the upcoming message.
            shareIntent.putExtra(Intent.EXTRA_TEXT, (!userEvent.getTwitterShareMessage().getBookedPastEvents().isEmpty() ? userEvent.getTwitterShareMessage().getBookedPastEvents() + "\n" : "")+ "" + userEvent.getTwitterShareMessage().getBookedUpcomingEvents());
            context.startActivity(shareIntent);
        } else {
            Toast.makeText(context, "You should install Twitter app first", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Walks every installed application and compares package names exactly. A name that differs
     * only in case counts as not installed.
     */
    public boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> app = pm.getInstalledApplications(0);
        for (ApplicationInfo info : app) {
            if (info.packageName.equals(packagename)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Tries the date-with-time pattern first and falls back to the date-only pattern. A date-only
     * string fails the first parse because it has no time, then parses as midnight. A string
     * matching neither pattern yields null instead of an exception.
     */
    public class DateDeserializer implements
            JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement arg0, Type arg1,
                                JsonDeserializationContext arg2) throws JsonParseException {

            Date date = null;
            // The patterns include literal double quotes because arg0.toString() gives the JSON
            // text of a string element, quotes included.
            SimpleDateFormat formats = new SimpleDateFormat("\"MM/dd/yyyy HH:mm:ss\"");
            SimpleDateFormat formats1 = new SimpleDateFormat("\"MM/dd/yyyy\"");
            try {
                date = formats.parse(arg0.toString());
            } catch (ParseException e) {
                try {
                    date = formats1.parse(arg0.toString());
                } catch (ParseException e1) {
                }
            }
            return date;
        }
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }
}
