/*
 * Marks the app as having gone to the background when, at run time, the foreground package
 * reported by DeviceInfo differs from this app's package. onPause posts this task with a 200 ms
 * delay.
 */
package cn.teltanex.bisdk;

import android.content.Context;

import cn.teltanex.bisdk.util.DeviceInfo;
import cn.teltanex.bisdk.util.Logger;

class ForegroundCheckTask implements Runnable {
	private final Context context;

	ForegroundCheckTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			// 判断任务是否在后台运行
			if (!context.getPackageName().equals(DeviceInfo.getTopPackageName(context))) {
				// Only ever sets the flag; onResume clears it and sends an open record.
				LbManager.isBackground = true;
			}
		}catch (Exception e) {
			Logger.error("关闭activity进入后台记录失败", e);
		}
	}

}
