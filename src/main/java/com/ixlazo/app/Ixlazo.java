/*
 * Application start-up: reads the packaged bundle's properties from assets into the shared
 * UpdatePlugin.BUNDLE_PROPERTIES. Then, only when UpdateUtils judges the packaged bundle newer
 * than the downloaded one, it copies that bundle's properties into the update preferences.
 * getPreferences builds a new parser and reads config.xml again on every call.
 */
package com.ixlazo.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.ixlazo.app.update.UpdatePlugin;
import com.ixlazo.app.update.UpdateUtils;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPreferences;

import java.io.IOException;
import java.io.InputStream;

public class Ixlazo extends Application {

    private static final String TAG = Ixlazo.class.getName();

    private static final String BUNDLE_PROPERTIES_ASSET = "www/bundle.properties";

    /**
     * The preferences of the app's config.xml.
     */
    public static CordovaPreferences getPreferences(Context ctx) {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(ctx);
        return parser.getPreferences();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A missing or unreadable asset is only logged, so the properties stay empty and the
        // newer-bundle check below still runs.
        try (InputStream in = getAssets().open(BUNDLE_PROPERTIES_ASSET)) {
            UpdatePlugin.BUNDLE_PROPERTIES.load(in);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        if (UpdateUtils.isPackagedBundleNewerThanDownloadedBundle(this)) {
            UpdateUtils.copyPackagedBundlePropertiesToPreferences(this);
        }
    }
}
