/*
 * Builds an app-open record on the handler thread and sends or caches it through persistOrSend.
 * onResume posts this task when the app comes back from the background.
 */
package cn.teltanex.bisdk;

import android.content.Context;

import cn.teltanex.bisdk.util.Logger;

import org.json.JSONObject;

class OpenRecordTask implements Runnable {
	private final Context context;
	OpenRecordTask(Context context) {
		this.context = context;
	}
	@Override
	public void run() {
		try {
			 JSONObject openJson = LbManager.buildOpenRecord(context);
			//发送或缓存
			LbManager.persistOrSend(context, openJson);
		} catch (Exception e) {
			Logger.error("上传打开记录失败", e);
		}
	}
}
