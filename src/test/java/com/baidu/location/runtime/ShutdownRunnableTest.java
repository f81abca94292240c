/*
 * Checks that ShutdownRunnable stops a LocationScheduler through its TaskHost and sets the
 * LocationController singleton's shutdown flag, also when the scheduler's shutdown throws.
 */
package com.baidu.location.runtime;

import com.baidu.location.core.LocationController;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShutdownRunnableTest {

    @Test
    public void shutsDownTheSchedulerThenTellsTheControllerEvenIfShutdownFails() {
        LocationScheduler scheduler = new LocationScheduler();
        new ShutdownRunnable(scheduler.new TaskHost()).run();
        assertFalse(scheduler.running);
        assertTrue(LocationController.getInstance().shutdown);

        // The controller is a shared singleton; without this reset, the second assertion would
        // pass on the first run's flag.
        LocationController.getInstance().shutdown = false;
        // Its shutdown throws, so the test passes only if run() still sets the flag and does not
        // propagate the exception.
        LocationScheduler failing = new LocationScheduler() {
            @Override
            public void shutdown() {
                throw new IllegalStateException();
            }
        };
        new ShutdownRunnable(failing.new TaskHost()).run();
        assertTrue(LocationController.getInstance().shutdown);
    }
}
