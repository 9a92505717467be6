/*
 * Nothing is kept between calls; Crashlytics holds the keys for the next report.
 */
package com.crashlytics.android.core;

import android.util.Log;

/**
 * Stand-in for the Crashlytics core: each key with its value, and each exception, goes to
 * android.util.Log under TAG instead of a crash report.
 */
public class CrashlyticsCore {

    public static final String TAG = "Crashlytics";

    public void logException(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public void setLong(String key, long value) {
        set(key, value);
    }

    public void setString(String key, String value) {
        set(key, value);
    }

    public void setBool(String key, boolean value) {
        set(key, value);
    }

    public void setInt(String key, int value) {
        set(key, value);
    }

    private void set(String key, Object value) {
        Log.i(TAG, key + "=" + value);
    }
}
