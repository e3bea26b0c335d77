/*
 * Static entry point that collects analytics: activity open and close pairs, custom events,
 * app-open records and device info. Each task is posted to one background HandlerThread, created
 * when the static instance field is initialized, so the tasks run one at a time in posting order.
 * persistOrSend chooses between an immediate upload and a cache write, based on the loaded
 * strategy and the network state. UploadTask later sends the cached data together with a new open
 * record and device info.
 */
package cn.teltanex.bisdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.teltanex.bisdk.model.LocationInfo;
import cn.teltanex.bisdk.model.SyncRecord;
import cn.teltanex.bisdk.storage.CacheWriteThread;
import cn.teltanex.bisdk.util.DeviceInfo;
import cn.teltanex.bisdk.util.HttpUtil;
import cn.teltanex.bisdk.util.Locks;
import cn.teltanex.bisdk.util.Logger;
import cn.teltanex.bisdk.util.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LbManager {

	/**
	 * Assigned in the private constructor, which runs when the static instance field is
	 * initialized at class load.
	 */
	static Handler handler = null;
	
	private static Map<String, String> params = new HashMap<String, String>();
	
	private LbManager() {
		HandlerThread thread = new HandlerThread("LBManager");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public static void init(Context context) {
		LbManager.init(context,"");
	}
	
	/**
	 * Resets the background flag and stores key as the default uid, with null becoming empty. It
	 * then loads the cached config before queueing a remote fetch and an upload of pending
	 * records, and these two tasks run in that order on the handler thread.
	 */
	public static void init(Context context,String key) {
		isBackground=false;
		uid=key==null?"":key;
		DeviceInfo.init(context);
		LbManager.loadConfig();
		LbManager.fetchConfig(context);
		LbManager.uploadPending(context);
	}
	
	public static void onEvent(final Context mContext,
			final String eventName,final String eventDetail) {
		LbManager.onEvent(mContext, eventName, eventDetail,uid);
	}
	
	/**
	 * The explicit uid overrides the default from init only for this event.
	 */
	public static void onEvent(final Context mContext,
			final String eventName,final String eventDetail,String uid) {
		handler.post(new EventTask(mContext, uid, eventName, eventDetail));
	}

	/**
	 * 统计缓存到本地的记录
	 */
	public static void sendRecord(JSONObject record, Context context) {
		if(handler!=null){
			// Uses the same cacheLock that UploadTask holds during its read, send and rewrite
			// cycle.
			synchronized (Locks.cacheLock) {
				handler.post(new CacheWriteThread(context, record));
			}
		}else{
			Logger.error("handler--null");
		}
	}

	/**
	 * 获取配置
	 */
	public static void fetchConfig(final Context context) {
		handler.post(new ConfigFetchTask(context));
	}
	
	/**
	 * 根据策略发送或缓存记录
	 * @param context 上下文
	 * @param record  要发送或缓存的json数据
	 */
	static void persistOrSend(final Context context,JSONObject record){
		// Sends immediately only when strategy is 3 and the network allowed by uploadWifi is up:
		// Wi-Fi only when uploadWifi is true, and any network otherwise. For example, strategy 1,
		// the default from loadConfig, always caches.
		if(strategy==3&&((uploadWifi && DeviceInfo.isWifiConnected(context)) ||(!uploadWifi && DeviceInfo.isNetworkAvailable(context)))){
			//直接发送
			SyncRecord syncRecord = postJson(context, record.toString());
			// A null result or any status other than 200 falls back to caching the record.
			if(syncRecord==null || syncRecord.getStatus()!=200){
				sendRecord(record, context);
			}
		}else{
			sendRecord(record, context);
		}
	}

	/**
	 * 将日志发送到服务端
	 * 
	 * @param postData
	 *            统计记录json对象字符串
	 */
	static SyncRecord postJson(final Context context, final String postData) {
		// The upload URL is keyed by app key and device id.
		String url = "http://stats.example/1/upload/"+DeviceInfo.getAppKey(context)+"/"+DeviceInfo.getDeviceId(context);
		return HttpUtil.post(url, postData);
	}

	/**
	 * 上传文件中的数据
	 */
	public static void uploadPending(final Context context) {
		handler.post(new UploadTask(context));
	}

	static String activity = null;
	static String openTime = null;
	static String closeTime = null;
	static long openTimeMillis=0;//打开时间
	static long closeTimeMillis=0;//关闭时间
	static String uid="";

	/**
	 * 退出时添加关闭activity记录
	 */
	public static void onPause(Context context) {
		// The background check is delayed 200 ms while the close record is queued at once, so the
		// close task runs first. The close task also captures the activity fields here, at
		// construction.
		handler.postDelayed(new ForegroundCheckTask(context), 200);
		handler.post(new ActivityCloseTask(context));
	}
	
	/**
	 * Set to true by ForegroundCheckTask; checked and cleared by onResume.
	 */
	static boolean isBackground = false;

	/**
	 * 添加打开activity的处理
	 */
	public static void onResume(Context context) {
		try {
			// These three fields are read by the ActivityCloseTask that the next onPause
			// constructs.
			activity = DeviceInfo.getContextClassName(context);
			openTime = DeviceInfo.getCurrentTime();
			openTimeMillis=System.currentTimeMillis();
			// An open record is sent only on return from the background, not on every resume;
			// after init, the open record comes from UploadTask instead.
			if (isBackground) {
				LbManager.isBackground=false;
				recordOpenLater(context);
			}
		} catch (Exception e) {
			Logger.error("打开activity记录失败", e);
		}

	}
	
	

	/** 从后台返回时发送打开记录 */
	private static void recordOpenLater(final Context context) {
		handler.post(new OpenRecordTask(context));
	}

	/**
	 * 创建应用启动记录的json对象
	 */
	static JSONObject buildOpenRecord(Context context) {
		// The location is fetched once and reused for every later open record.
		if(location==null){
			location = DeviceInfo.getLocation(context, true);
		}
		Map<String, Object> record = new HashMap<String, Object>();
		record.put("appVersion", DeviceInfo.getAppVersion(context));
		record.put("channel", DeviceInfo.getChannel(context));
		record.put("uid", DeviceInfo.emptyIfNull(LbManager.uid));
		// openTime is the time the record is built, not the onResume time.
		record.put("openTime", DeviceInfo.getCurrentTime());
		record.put("ip", DeviceInfo.getLocalIp());
		record.put("network", DeviceInfo.getNetworkType(context));
		record.put("lat", location.latitude);
		record.put("lng", location.longitude);
		// The region fields are sent empty.
		record.put("country", "");
		record.put("province", "");
		record.put("city", "");
		List<Map<String, Object>> biOpenRecords = new ArrayList<Map<String, Object>>();
		biOpenRecords.add(record);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("biOpenRecords", biOpenRecords);
		return new JSONObject(map);
	}

	/**
	 * 构建设备信息
	 */
	static JSONObject buildDeviceInfo(Context context) {
		// Resolution is the width by height in pixels of the default display, for example
		// "1080x1920".
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metric);
		Map<String, Object> device = new HashMap<String, Object>();
		device.put("brand", Build.BRAND);
		device.put("model", Build.MODEL);
		device.put("imei", DeviceInfo.getImei(context));
		device.put("serialno", Build.SERIAL);
		device.put("resolution", metric.widthPixels + "x" + metric.heightPixels);
		device.put("operator", DeviceInfo.getOperatorName(context));
		device.put("os", "Android");
		device.put("osVersion", DeviceInfo.getOsVersion(context));
		device.put("language", DeviceInfo.getLanguage(context));
		device.put("macIp",DeviceInfo.getMacAddress(context));
		Map<String, Object> dev = new HashMap<String, Object>();
		dev.put("device", device);
		return new JSONObject(dev);

	}
	
	
	//配置项
	private static int strategy,sendTime,sessionTime;//发送策略,3为实时发送
	private static boolean uploadWifi;
	
	private static LocationInfo location=null;

	/**
	 * Reads the stored values and substitutes defaults for any that are zero: strategy 1, sendTime
	 * 10*60 = 600 and sessionTime 20*60 = 1200.
	 */
	static void loadConfig(){
		strategy=PrefsUtil.getInt("lb_config_stragey");
		sendTime=PrefsUtil.getInt("lb_config_send_time");
		sessionTime=PrefsUtil.getInt("lb_config_session_time");
		uploadWifi=PrefsUtil.getBoolean("lb_config_upload_wifi", true);
		if(strategy==0){
			strategy=1;
		}
		if(sendTime==0){
			sendTime=10*60;
		}
		if(sessionTime==0){
			sessionTime=20*60;
		}
	}
	
	/**
	 * Must stay after the handler declaration. Static initializers run in textual order, so an
	 * earlier position would let handler's null initializer overwrite the value the constructor
	 * sets.
	 */
	private static LbManager instance = new LbManager();
	
}
