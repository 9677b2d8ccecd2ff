/*
 * Application class that runs once per process. It stores the days-back setting in the default
 * SharedPreferences and registers the OneSignal push handlers at startup.
 */
package com.quaviren.pushmodels;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.onesignal.OneSignal;

import models.newmodels.events.LoginUserModel;

import onesignal.OneSignalNotificationOpenedHandler;
import onesignal.OneSignalNotificationReceiveHandler;

import utils.PreferenceUtils;

public class PushModels extends Application {

    public static final int NOTIFICATION_ID = 255;
    private static final String DAYS_BACK = "com.quaviren.pushmodels.daysback";
    private static LoginUserModel loginUserModel;

    /**
     * Reads the stored value, falling back to 30 when none has been written.
     */
    public static int getDAYS_BACK(Context ctx) {
        return PreferenceManager
                .getDefaultSharedPreferences(ctx).getInt(DAYS_BACK, 30);
    }

    public static void setDAYS_BACK(Context ctx, int value) {
        // commit writes synchronously, so a getDAYS_BACK call right after sees the new value.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putInt(DAYS_BACK, value).commit();
    }

    /**
     * App start: the push handlers go to OneSignal (opening a notification opens the main screen),
     * and the OneSignal id is kept as the push token LoginController sends to the server.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler(this))
                .setNotificationReceivedHandler(new OneSignalNotificationReceiveHandler(this))
                .init();
        // The callback may run later, after onCreate returns; it stores userId under the same key
        // that MainActivity.ONE_SIGNAL_TOKEN names.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                PreferenceUtils.writePreferenceValue(PushModels.this, MainActivity.ONE_SIGNAL_TOKEN, userId);
            }
        });
    }
}
