/*
 * Sample activity that wires the SDK into its lifecycle: it reports one event on create and
 * forwards pause and resume.
 */
package cn.teltanex.bisdk;

import android.app.Activity;
import android.os.Bundle;

import cn.teltanex.bisdk.util.DeviceInfo;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		DeviceInfo.getOperatorName(this);
		LbManager.onEvent(this, "dsf", "sf");
	}
	
	@Override
	protected void onPause() {
		LbManager.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Records the activity and open time that the next onPause's close task will report.
		LbManager.onResume(this);
		super.onResume();
	}
}
