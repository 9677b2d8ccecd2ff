package com.quaviren.pushmodels;

import android.content.Context;
import android.preference.PreferenceManager;

import models.newmodels.events.LoginUserModel;

public class PushModels {

    public static final int NOTIFICATION_ID = 255;
    private static final String DAYS_BACK = "com.quaviren.pushmodels.daysback";
    private static LoginUserModel loginUserModel;

    /**
     * Returns 30 when no value has been stored.
     */
    public static int getDAYS_BACK(Context ctx) {
        return PreferenceManager
                .getDefaultSharedPreferences(ctx).getInt(DAYS_BACK, 30);
    }

    /**
     * commit() writes synchronously and returns only after the value is saved.
     */
    public static void setDAYS_BACK(Context ctx, int value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putInt(DAYS_BACK, value).commit();
    }
}
