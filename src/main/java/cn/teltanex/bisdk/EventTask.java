/*
 * Wraps a single custom event into a record of the form {"biEvents":[event]} and passes it to
 * LbManager.persistOrSend. The event time is taken when run executes on the handler thread, not
 * when onEvent was called.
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

class EventTask implements Runnable {
	private final Context context;
	private final String  eventName;
	private final String  eventDetail;
	private final String  uid;

	EventTask(Context context, String uid, String eventName, String eventDetail) {
		this.context = context;
		this.uid = uid;
		this.eventName = eventName;
		this.eventDetail = eventDetail;
	}

	@Override
	public void run() {
		try {
			Map<String, Object> event = new HashMap<String, Object>();
			event.put("eventTime", DeviceInfo.getCurrentTime());
			event.put("appVersion", DeviceInfo.getAppVersion(context));
			event.put("channel", DeviceInfo.getChannel(context));
			event.put("uid",DeviceInfo.emptyIfNull(uid));
			event.put("eventName", eventName);
			event.put("eventDetail", eventDetail);
			List<Map<String, Object>> biEvents = new ArrayList<Map<String, Object>>();
			biEvents.add(event);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("biEvents", biEvents);
			// JSONObject(Map) converts the nested list and map into a JSON array and object.
			JSONObject record = new JSONObject(map);
			Logger.error(record.toString());
			//发送或缓存
			LbManager.persistOrSend(context, record);
		} catch (Exception e) {
			// Failures are logged and the event is dropped.
			Logger.error("点击事件失败", e);
		}
	}
}
