/*
 * One static, mutable Properties shared by the whole process; Ixlazo.onCreate fills it when the
 * app starts.
 */
package com.ixlazo.app.update;

import java.util.Properties;

public class UpdatePlugin {
    /**
     * The packaged bundle's properties, under the UpdateUtils.BUNDLE_* keys; loaded at start.
     */
    public static final Properties BUNDLE_PROPERTIES = new Properties();
}
