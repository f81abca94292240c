/*
 * Shuts down the task host's outer object, then notifies the LocationController singleton of the
 * shutdown.
 */
package com.baidu.location.runtime;

import com.baidu.location.core.LocationController;

/**
 * 定位终止
 */
class ShutdownRunnable implements Runnable{
	ShutdownRunnable(LocationScheduler.TaskHost taskHost) {
		this.owner = taskHost;
	}

	final LocationScheduler.TaskHost owner;

	@Override
	public void run() {
		// Any exception from shutdown is swallowed, so the controller is notified even when
		// shutdown fails.
		try {
			owner.outer.shutdown();
		} catch (Exception e) {}
		LocationController.getInstance().onShutdown();
	}
}
