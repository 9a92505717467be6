/*
 * Names stay case-sensitive and values decimal-only, unlike Cordova.
 */
package org.apache.cordova;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Apache Cordova's CordovaPreferences, which is not served: the preferences of
 * config.xml by name.
 */
public class CordovaPreferences {

    private final Map<String, String> values = new HashMap<>();

    public void set(String name, String value) {
        values.put(name, value);
    }

    public int getInteger(String name, int defaultValue) {
        String value = values.get(name);
        return value == null ? defaultValue : Integer.parseInt(value);
    }
}
