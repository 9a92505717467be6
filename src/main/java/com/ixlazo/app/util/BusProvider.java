/*
 * One shared Otto bus that throws when it is used off the main thread.
 */
package com.ixlazo.app.util;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BusProvider {
    public static final Bus MAIN_THREAD_BUS = new Bus(ThreadEnforcer.MAIN);
}
