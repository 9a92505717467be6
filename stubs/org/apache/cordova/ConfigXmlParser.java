/*
 * Only preference entries are read, and a missing config.xml throws here, where Cordova logs an
 * error and returns.
 */
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Stand-in for Apache Cordova's ConfigXmlParser, which is not served: reads the
 * <preference name="..." value="..."/> entries of the app's res/xml/config.xml.
 */
public class ConfigXmlParser {

    private final CordovaPreferences preferences = new CordovaPreferences();

    public void parse(Context ctx) {
        int id = ctx.getResources().getIdentifier("config", "xml", ctx.getPackageName());
        try (XmlResourceParser xml = ctx.getResources().getXml(id)) {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "preference".equals(xml.getName())) {
                    preferences.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    public CordovaPreferences getPreferences() {
        return preferences;
    }
}
