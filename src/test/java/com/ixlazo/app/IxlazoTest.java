/*
 * Checks under Robolectric that starting the app as Ixlazo leaves the packaged bundle's properties
 * in the update preferences. It then checks that a larger downloaded configuration id means the
 * packaged bundle is no longer newer.
 */
package com.ixlazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlazo.app.update.UpdatePlugin;
import com.ixlazo.app.update.UpdateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class IxlazoTest {

    @Test
    public void startCopiesPackagedBundleIntoPreferences() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = UpdateUtils.getPreferences(ctx);
        SimpleDateFormat rfc822 = new SimpleDateFormat(UpdateUtils.DATE_FORMAT_RFC_822, Locale.US);

        // Robolectric creates the manifest's application class, so this proves that
        // Ixlazo.onCreate ran before the checks below.
        assertEquals(Ixlazo.class, ctx.getClass());
        assertEquals(100, preferences.getLong(UpdateUtils.BUNDLE_CONFIGURATION_ID, -1));
        assertEquals("https://example.com/bundles/100.zip", preferences.getString(UpdateUtils.BUNDLE_URL, null));
        // Both sides are parsed to Dates, so the stored text need not match the asset text
        // exactly; only the instants must agree.
        assertEquals(rfc822.parse(UpdatePlugin.BUNDLE_PROPERTIES.getProperty(UpdateUtils.BUNDLE_MODIFICATION_TIME)),
                rfc822.parse(preferences.getString(UpdateUtils.BUNDLE_MODIFICATION_TIME, null)));
        assertEquals(3, preferences.getInt(UpdateUtils.BUNDLE_API_VERSION, -1));

        // A stored id of 101, above the packaged 100 asserted above, turns the check false.
        preferences.edit().putLong(UpdateUtils.BUNDLE_CONFIGURATION_ID, 101).apply();
        assertFalse(UpdateUtils.isPackagedBundleNewerThanDownloadedBundle(ctx));
    }
}
