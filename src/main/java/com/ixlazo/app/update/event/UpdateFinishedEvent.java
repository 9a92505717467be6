/*
 * An empty marker that subscribers on the main-thread bus receive when restartAppWith runs.
 */
package com.ixlazo.app.update.event;

public class UpdateFinishedEvent {
}
