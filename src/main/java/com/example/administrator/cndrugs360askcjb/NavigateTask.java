/*
 * Delayed step that opens the main screen unless the splash activity is already finishing.
 */
package com.example.administrator.cndrugs360askcjb;

class NavigateTask implements Runnable {
	final SplashActivity activity;

	NavigateTask(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isFinishing()) {
			activity.openMainActivity();
		}
	}
}
