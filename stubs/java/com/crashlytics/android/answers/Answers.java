// Stands in for Crashlytics Answers (com.crashlytics.sdk.android:answers), which Maven Central does
// not serve. A small stand-in: it only writes each event to the Android log.
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Analytics entry point. Events are written to the log under the tag "Answers" instead of being
 * sent anywhere.
 */
public class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.d(TAG, "contentView " + event);
    }
}
