/*
 * Timer task that clears MainActivity.exitPending, closing the window in which a second Back press
 * exits.
 */
package com.example.administrator.cndrugs360askcjb;

import java.util.TimerTask;

class ExitResetTask extends TimerTask {
	final MainActivity activity;

	ExitResetTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MainActivity.exitPending = false;
	}
}
