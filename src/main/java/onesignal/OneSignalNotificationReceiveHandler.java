/*
 * On every notification that arrives, turns sound and vibration on and makes OneSignal show
 * notifications in the system tray even while the app is in the foreground.
 */
package onesignal;

import android.content.Context;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

public class OneSignalNotificationReceiveHandler implements OneSignal.NotificationReceivedHandler {

    private Context context;


    public OneSignalNotificationReceiveHandler(Context context){
        this.context = context;
    }
    @Override
    public void notificationReceived(OSNotification notification) {
        OneSignal.enableSound(true);
        OneSignal.enableVibrate(true);
        OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
    }
}
