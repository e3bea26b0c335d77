/*
 * Click handler for the refresh control that reruns MainActivity.loadHome to recheck the network
 * and reload.
 */
package com.example.administrator.cndrugs360askcjb;

import android.view.View;

class RefreshListener implements View.OnClickListener {
	final MainActivity activity;

	RefreshListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadHome();
	}
}
