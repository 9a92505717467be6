/*
 * Keeps the state of the web bundle in a private preferences file and answers the update checks
 * around it. A LatestVersion, either from the server or built from the packaged bundle properties,
 * is written through updateBundlePreferences, which also copies the same values into Crashlytics
 * keys. The checks compare the stored configuration id, API version and screen density against a
 * server reply, the packaged bundle or the device. restartAppWith stores the chosen configuration
 * path and then posts UpdateFinishedEvent on the main-thread bus. getConfigurationPath and
 * getBundleType read that path back and default to the assets URI.
 */
package com.ixlazo.app.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.ixlazo.app.Ixlazo;
import com.ixlazo.app.update.api.LatestVersion;
import com.ixlazo.app.update.event.UpdateFinishedEvent;
import com.ixlazo.app.util.BusProvider;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

@SuppressWarnings("HardCodedStringLiteral")
public class UpdateUtils {

    private static final String TAG = UpdateUtils.class.getName();

    /**
     * Preference key for the configuration URI in use. restartAppWith stores it, and getBundleType
     * tells full from diff by comparing it with ASSETS_CONFIGURATION_PATH.
     */
    public static final String CONFIGURATION_PATH = "configuration_path";
    public static final String FILES_DIR_CONFIGURATION_PATH = "content://com.ixlazo.n21019.provider/files/resources/configuration.json";
    public static final String ASSETS_CONFIGURATION_PATH = "content://com.ixlazo.n21019.provider/assets/www/resources/configuration.json";

    /**
     * These keys name entries in this preferences file and Crashlytics custom keys. All of them
     * except the API version also name entries in UpdatePlugin.BUNDLE_PROPERTIES.
     */
    public static final String BUNDLE_CONFIGURATION_ID = "bundle.configurationId";
    public static final String BUNDLE_URL = "bundle.url";
    public static final String BUNDLE_HASH = "bundle.hash";
    public static final String BUNDLE_CRITICAL = "bundle.critical";
    public static final String BUNDLE_PATH = "bundle.path";
    public static final String BUNDLE_SCREEN_DENSITY = "bundle.screenDensity";
    public static final String BUNDLE_API_VERSION = "bundle.apiVersion";
    public static final String BUNDLE_MODIFICATION_TIME = "bundle.modificationTime";

    public static final String DATE_FORMAT_RFC_822 = "EEE, dd MMM yyyy HH:mm:ss Z";
    /**
     * Locale.US keeps English day and month names, so stored times format and parse the same way
     * whatever the device locale is.
     */
    private static final SimpleDateFormat RFC_822 = new SimpleDateFormat(DATE_FORMAT_RFC_822, Locale.US);

    private static final String PREFS_NAME = "config.properties";
    private static final String BUNDLE_TYPE_FULL = "full";
    private static final String BUNDLE_TYPE_DIFF = "diff";

    public static SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isUpdateDownloaded(Context ctx) {
        // True only when a file exists at the path stored under BUNDLE_PATH.
        File bundle = new File(getBundlePath(ctx));
        return bundle.exists();
    }

    public static String getBundlePath(Context ctx) {
        return getPreferences(ctx).getString(BUNDLE_PATH, "");
    }

    public static void setBundlePath(Context ctx, String value) {
        getPreferences(ctx).edit()
                .putString(BUNDLE_PATH, value)
                .apply();
    }

    public static boolean isUpdateAvailable(Context ctx, LatestVersion latestVersion) {
        SharedPreferences preferences = getPreferences(ctx);

        // The default of -1 means that when nothing is stored, any server id of 0 or more counts
        // as newer. For example, stored 41 and server 42 gives true, while equal ids give false.
        long configurationId = preferences.getLong(BUNDLE_CONFIGURATION_ID, -1);

        return latestVersion.configurationId > configurationId;
    }

    public static boolean isDeviceScreenDensitySameAsBundle(Context ctx) {
        SharedPreferences preferences = getPreferences(ctx);
        String bundledScreenDensity = preferences.getString(BUNDLE_SCREEN_DENSITY, "");
        String currentScreenDensity = getDensityName(ctx);

        return currentScreenDensity.equalsIgnoreCase(bundledScreenDensity);
    }

    public static boolean isPackagedBundleNewerThanDownloadedBundle(Context ctx) {
        // The packaged API version comes from the app's own preferences and the downloaded one
        // from this file. Both sides fall back to -1.
        int version = Ixlazo.getPreferences(ctx).getInteger("com.ixlazo.api_version", -1);

        int downloadedVersion = -1;
        // If the value was stored with another type, the getter throws. The catch logs the error
        // and leaves -1, so the packaged side counts as newer.
        try {
            downloadedVersion = getPreferences(ctx).getInt(UpdateUtils.BUNDLE_API_VERSION, -1);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Crashlytics.getInstance().core.logException(e);
        }

        long id = Long.parseLong(UpdatePlugin.BUNDLE_PROPERTIES.getProperty(BUNDLE_CONFIGURATION_ID));

        long downloadedId = -1;
        try {
            downloadedId = getPreferences(ctx).getLong(UpdateUtils.BUNDLE_CONFIGURATION_ID, -1);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Crashlytics.getInstance().core.logException(e);
        }

        // A higher value on either field is enough. For example, packaged id 10 and API 3 against
        // downloaded id 12 and API 2 still returns true, because 3 > 2.
        return (version > downloadedVersion || id > downloadedId);
    }

    /**
     * Records the packaged bundle through the same path as a downloaded one. The API version is
     * taken from the app preferences rather than the bundle properties.
     */
    public static void copyPackagedBundlePropertiesToPreferences(Context ctx) {
        LatestVersion version = new LatestVersion();

        version.configurationId = Long.parseLong(UpdatePlugin.BUNDLE_PROPERTIES.getProperty(BUNDLE_CONFIGURATION_ID));
        version.url = UpdatePlugin.BUNDLE_PROPERTIES.getProperty(BUNDLE_URL);
        version.hash = UpdatePlugin.BUNDLE_PROPERTIES.getProperty(BUNDLE_HASH);
        version.critical = Boolean.valueOf(UpdatePlugin.BUNDLE_PROPERTIES.getProperty(BUNDLE_CRITICAL));
        version.screenDensity = UpdatePlugin.BUNDLE_PROPERTIES.getProperty(BUNDLE_SCREEN_DENSITY);

        version.apiVersion = Ixlazo.getPreferences(ctx).getInteger("com.ixlazo.api_version", -1);
        // If parsing fails, the error is only logged and modificationTime keeps whatever value
        // LatestVersion gave it.
        try {
            version.modificationTime = RFC_822.parse(UpdatePlugin.BUNDLE_PROPERTIES.getProperty(BUNDLE_MODIFICATION_TIME));
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        updateBundlePreferences(ctx, version);
    }

    public static void updateBundlePreferences(Context ctx, LatestVersion version) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();

        editor.putLong(UpdateUtils.BUNDLE_CONFIGURATION_ID, version.configurationId);
        editor.putString(UpdateUtils.BUNDLE_URL, version.url);
        editor.putString(UpdateUtils.BUNDLE_HASH, version.hash);
        editor.putBoolean(UpdateUtils.BUNDLE_CRITICAL, version.critical);
        editor.putString(UpdateUtils.BUNDLE_SCREEN_DENSITY, version.screenDensity);

        editor.putInt(UpdateUtils.BUNDLE_API_VERSION, version.apiVersion);
        // Formatting sits in its own try, so a missing or unformattable time skips only this key
        // and every other value is still applied.
        try {
            editor.putString(UpdateUtils.BUNDLE_MODIFICATION_TIME, RFC_822.format(version.modificationTime));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Crashlytics.getInstance().core.logException(e);
        }

        // apply writes to disk asynchronously, but the in-memory preferences already return the
        // new values to later getters.
        editor.apply();
        sendBundlePreferencesToCrashlytics(version);
    }

    public static void sendBundlePreferencesToCrashlytics(LatestVersion version) {
        CrashlyticsCore crashlytics = Crashlytics.getInstance().core;

        crashlytics.setLong(BUNDLE_CONFIGURATION_ID, version.configurationId);
        crashlytics.setString(BUNDLE_URL, version.url);
        crashlytics.setString(BUNDLE_HASH, version.hash);
        crashlytics.setBool(BUNDLE_CRITICAL, version.critical);
        crashlytics.setString(BUNDLE_SCREEN_DENSITY, version.screenDensity);
        crashlytics.setInt(BUNDLE_API_VERSION, version.apiVersion);

        try {
            crashlytics.setString(UpdateUtils.BUNDLE_MODIFICATION_TIME, RFC_822.format(version.modificationTime));
        } catch (Exception e) {
            crashlytics.logException(e);
        }
    }

    /**
     * Thresholds are checked from the top down. For example, 2.625 is below 3.0 but at least 2.0,
     * so it gives xhdpi; anything under 1.0 gives ldpi.
     */
    public static String getDensityName(Context ctx) {
        float density = ctx.getResources().getDisplayMetrics().density;
        if (density >= 3.0f) {
            return "xxhdpi";
        }
        if (density >= 2.0f) {
            return "xhdpi";
        }
        if (density >= 1.5f) {
            return "hdpi";
        }
        if (density >= 1.0f) {
            return "mdpi";
        }
        return "ldpi";
    }

    public static void restartAppWith(Context ctx, String configurationPath) {
        // The path is stored before the event is posted, so getConfigurationPath called after the
        // event returns the new value.
        getPreferences(ctx).edit()
                .putString(UpdateUtils.CONFIGURATION_PATH, configurationPath)
                .apply();

        BusProvider.MAIN_THREAD_BUS.post(new UpdateFinishedEvent());
    }

    protected static String getBundleType(Context ctx) {
        SharedPreferences preferences = getPreferences(ctx);
        String configurationPath = preferences.getString(UpdateUtils.CONFIGURATION_PATH, UpdateUtils.ASSETS_CONFIGURATION_PATH);

        // Returns full when the stored path is the assets URI or when no path is stored, and diff
        // for any other path.
        return UpdateUtils.ASSETS_CONFIGURATION_PATH.equals(configurationPath) ? BUNDLE_TYPE_FULL : BUNDLE_TYPE_DIFF;
    }

    public static String getConfigurationPath(Context ctx) {
        SharedPreferences preferences = getPreferences(ctx);

        return preferences.getString(UpdateUtils.CONFIGURATION_PATH, UpdateUtils.ASSETS_CONFIGURATION_PATH);
    }
}
