/*
 * Builds a page-view record for the activity that is pausing and hands it to
 * LbManager.persistOrSend on the LbManager handler thread. The activity name and open time are
 * copied from LbManager's static fields when the task is constructed, on the calling thread, while
 * the close time is stamped when run executes. The record is wrapped as {"biViews":[view]}.
 */
package cn.teltanex.bisdk;

import android.content.Context;

import cn.teltanex.bisdk.util.DeviceInfo;
import cn.teltanex.bisdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class ActivityCloseTask implements Runnable {
	private final Context context;
	// the activity that pauses, taken before the next one's onResume replaces it
	private final String activity = LbManager.activity;
	/**
	 * Copied at construction, so a later onResume that overwrites LbManager.openTime does not
	 * change this record.
	 */
	private final String openTime = LbManager.openTime;
	private final long openTimeMillis = LbManager.openTimeMillis;

	ActivityCloseTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			LbManager.closeTimeMillis=System.currentTimeMillis();
			// Skips the record when the clock reads earlier than the open time, for example after
			// the system clock was set back.
			if(LbManager.closeTimeMillis>=openTimeMillis){
				LbManager.closeTime = DeviceInfo.getCurrentTime();
				Map<String, Object> view = new HashMap<String, Object>();
				view.put("openTime", openTime);
				view.put("closeTime", LbManager.closeTime);
				view.put("appVersion", DeviceInfo.getAppVersion(context));
				view.put("channel", DeviceInfo.getChannel(context));
				view.put("uid",DeviceInfo.emptyIfNull(LbManager.uid));
				view.put("activity",activity);
				List<Map<String, Object>> biViews = new ArrayList<Map<String, Object>>();
				biViews.add(view);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("biViews", biViews);
				JSONObject record = new JSONObject(map);
				Logger.error(record.toString());
				//发送或缓存
				LbManager.persistOrSend(context, record);
				
			}
		} catch (Exception e) {
			// Any failure, including one from persistOrSend, is only logged and the record is
			// dropped.
			Logger.error("关闭activity记录失败", e);

		}
	}
}
