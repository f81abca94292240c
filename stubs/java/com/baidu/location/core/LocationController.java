// Stand-in for the Baidu location SDK's controller (not served), which stops the location service:
// only what ShutdownRunnable calls.
package com.baidu.location.core;

public class LocationController {
    private static final LocationController instance = new LocationController();

    /** Set once the location scheduler has shut down. */
    public boolean shutdown;

    public static LocationController getInstance() {
        return instance;
    }

    public void onShutdown() {
        shutdown = true;
    }
}
