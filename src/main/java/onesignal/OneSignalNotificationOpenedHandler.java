/*
 * Opens the main screen when the user taps a push notification, passing whether the list should
 * refresh, plus the notification's title and body, as intent extras. OneSignal calls
 * notificationOpened with the tap result, and the context given at construction is used to build
 * and start the activity.
 */
package onesignal;

import android.content.Context;
import android.content.Intent;

import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONException;

public class  OneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler{

    private Context context;


    public OneSignalNotificationOpenedHandler (Context context){
        this.context = context;
    }
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

        Intent launchIntent = new Intent(context, MainActivityWithToggle.class); //Your App's MainActivity
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //Use if you are calling from a non-activity context.

        // refreshList is always set: it takes the payload value when the key exists and reads as a
        // boolean, and false otherwise. org.json's getBoolean also accepts the strings "true" and
        // "false", so {"requiresRefresh":"true"} gives true, while a value such as 1 throws and
        // falls back to false.
        if (result != null && result.notification != null && result.notification.payload != null
                && result.notification.payload.additionalData != null
                && result.notification.payload.additionalData.has("requiresRefresh")) {
            try {
                boolean requiresRefresh = result.notification.payload.additionalData.getBoolean("requiresRefresh");
                launchIntent.putExtra("refreshList", requiresRefresh);
            } catch (JSONException e) {
                e.printStackTrace();
                launchIntent.putExtra("refreshList", false);
            }
        } else {
            launchIntent.putExtra("refreshList", false);
        }

        launchIntent.putExtra("notification_body", result.notification.payload.body);
        launchIntent.putExtra("notification_title", result.notification.payload.title);



        context.startActivity(launchIntent);
    }
}
