/*
 * Exercises UpdateUtils against Robolectric's application and its SharedPreferences. It covers how
 * ids are compared, how a version is stored and mirrored as key=value crash-report lines, when a
 * bundle file counts as downloaded, density matching, the order of a restart against its event,
 * and the defaults for unset or mistyped keys. Each test writes the keys it reads, because every
 * test gets a fresh application.
 */
package com.ixlazo.app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.core.CrashlyticsCore;
import com.ixlazo.app.update.api.LatestVersion;
import com.ixlazo.app.update.event.UpdateFinishedEvent;
import com.ixlazo.app.util.BusProvider;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilsTest {

    /**
     * JUnit builds a new instance for each test, so these fields follow that test's fresh
     * application.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = UpdateUtils.getPreferences(ctx);

    private static LatestVersion version(long configurationId, Date modificationTime) {
        LatestVersion version = new LatestVersion();
        version.configurationId = configurationId;
        version.url = "https://example.com/bundles/" + configurationId + ".zip";
        version.hash = "hash" + configurationId;
        version.critical = true;
        version.screenDensity = "xhdpi";
        version.apiVersion = 4;
        version.modificationTime = modificationTime;
        return version;
    }

    /**
     * Collects the messages CrashlyticsCore logged under its tag: one key=value line per set call,
     * or an exception message.
     */
    private static List<String> crashReport() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CrashlyticsCore.TAG)) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void updateIsAvailableOnlyForANewerConfigurationId() {
        // With 42 stored, only a strictly larger id such as 43 counts as an update; an equal id
        // does not.
        preferences.edit().putLong(UpdateUtils.BUNDLE_CONFIGURATION_ID, 42).apply();

        assertTrue(UpdateUtils.isUpdateAvailable(ctx, version(43, null)));
        assertFalse(UpdateUtils.isUpdateAvailable(ctx, version(42, null)));
    }

    @Test
    public void updateBundlePreferencesStoresVersionAndSendsItToCrashReports() {
        // Drops earlier log lines so that the report holds only what this call writes.
        ShadowLog.clear();
        // Date(0) is the epoch; the test compares the modification time to the stored string
        // rather than to a fixed text, so its format does not matter.
        UpdateUtils.updateBundlePreferences(ctx, version(200, new Date(0)));

        assertEquals(200, preferences.getLong(UpdateUtils.BUNDLE_CONFIGURATION_ID, -1));
        assertTrue(preferences.getBoolean(UpdateUtils.BUNDLE_CRITICAL, false));
        assertEquals(4, preferences.getInt(UpdateUtils.BUNDLE_API_VERSION, -1));
        List<String> report = crashReport();
        assertTrue(report.contains("bundle.configurationId=200"));
        assertTrue(report.contains("bundle.hash=hash200"));
        assertTrue(report.contains(UpdateUtils.BUNDLE_MODIFICATION_TIME + "="
                + preferences.getString(UpdateUtils.BUNDLE_MODIFICATION_TIME, null)));
    }

    @Test
    public void bundlePathIsDownloadedOnlyWhenItsFileExists() throws Exception {
        // The path is stored before the file exists, so getBundlePath returns it while
        // isUpdateDownloaded stays false until createNewFile makes the file.
        File bundle = new File(ctx.getFilesDir(), "bundle.zip");

        UpdateUtils.setBundlePath(ctx, bundle.getPath());
        assertEquals(bundle.getPath(), UpdateUtils.getBundlePath(ctx));
        assertFalse(UpdateUtils.isUpdateDownloaded(ctx));

        assertTrue(bundle.createNewFile());
        assertTrue(UpdateUtils.isUpdateDownloaded(ctx));
    }

    @Test
    public void screenDensityIsComparedToTheBundleIgnoringCase() {
        // Robolectric's default screen is mdpi.
        assertEquals("mdpi", UpdateUtils.getDensityName(ctx));

        preferences.edit().putString(UpdateUtils.BUNDLE_SCREEN_DENSITY, "MDPI").apply();
        assertTrue(UpdateUtils.isDeviceScreenDensitySameAsBundle(ctx));

        // With no density stored, the comparison gives false rather than failing.
        preferences.edit().remove(UpdateUtils.BUNDLE_SCREEN_DENSITY).apply();
        assertFalse(UpdateUtils.isDeviceScreenDensitySameAsBundle(ctx));
    }

    @Test
    public void restartStoresThePathBeforeTheEventIsPosted() {
        List<String> seen = new ArrayList<>();
        // Records the configuration path at the moment the event arrives, which shows the path was
        // saved before posting.
        Object subscriber = new Object() {
            @Subscribe
            public void onUpdateFinished(UpdateFinishedEvent event) {
                seen.add(UpdateUtils.getConfigurationPath(ctx));
            }
        };
        BusProvider.MAIN_THREAD_BUS.register(subscriber);
        // The bus is static and shared, so unregistering in finally keeps this subscriber out of
        // later tests even if restartAppWith throws.
        try {
            UpdateUtils.restartAppWith(ctx, UpdateUtils.FILES_DIR_CONFIGURATION_PATH);
        } finally {
            BusProvider.MAIN_THREAD_BUS.unregister(subscriber);
        }

        // Exactly one event arrived, and by then the files-dir path was already stored; after the
        // restart the bundle type reads diff.
        assertEquals(List.of(UpdateUtils.FILES_DIR_CONFIGURATION_PATH), seen);
        assertEquals("diff", UpdateUtils.getBundleType(ctx));
    }

    @Test
    public void errorPathsKeepTheirDefaults() {
        // An unset configuration path is the packaged one, a full bundle.
        assertEquals(UpdateUtils.ASSETS_CONFIGURATION_PATH, UpdateUtils.getConfigurationPath(ctx));
        assertEquals("full", UpdateUtils.getBundleType(ctx));

        // Bundle keys stored under another type are logged and read as -1.
        ShadowLog.clear();
        // getInt and getLong throw ClassCastException when a String is stored under the key, so
        // this writes one such String for each of the two keys. Exactly two log lines mean each
        // failure was caught separately, and the check still returns true.
        preferences.edit()
                .putString(UpdateUtils.BUNDLE_API_VERSION, "9")
                .putString(UpdateUtils.BUNDLE_CONFIGURATION_ID, "999")
                .apply();
        assertTrue(UpdateUtils.isPackagedBundleNewerThanDownloadedBundle(ctx));
        assertEquals(2, ShadowLog.getLogsForTag(UpdateUtils.class.getName()).size());

        // A version without modificationTime still saves the other keys.
        UpdateUtils.updateBundlePreferences(ctx, version(300, null));
        assertEquals(300, preferences.getLong(UpdateUtils.BUNDLE_CONFIGURATION_ID, -1));
        assertEquals("https://example.com/bundles/300.zip", preferences.getString(UpdateUtils.BUNDLE_URL, null));
    }
}
