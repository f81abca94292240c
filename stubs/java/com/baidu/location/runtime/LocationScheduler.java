// Stand-in for the Baidu location SDK's scheduler (not served), which stops its scheduled work:
// only what ShutdownRunnable calls.
package com.baidu.location.runtime;

public class LocationScheduler {
    public boolean running = true;

    public void shutdown() {
        running = false;
    }

    /** Runs tasks for the scheduler it belongs to (outer). */
    public class TaskHost {
        final LocationScheduler outer = LocationScheduler.this;
    }
}
