// Stands in for Crashlytics Answers' ContentViewEvent (com.crashlytics.sdk.android:answers), which
// Maven Central does not serve. A small stand-in: it keeps the content name and custom attributes
// so Answers can log them.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A content view event built fluently: a content name plus custom attributes kept in the order
 * they were put.
 */
public class ContentViewEvent {

    private String contentName;
    private final Map<String, String> customAttributes = new LinkedHashMap<>();

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    public ContentViewEvent putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "{contentName=" + contentName + ", customAttributes=" + customAttributes + "}";
    }
}
