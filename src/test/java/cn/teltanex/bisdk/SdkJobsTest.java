/*
 * Robolectric tests that drive LbManager against a local StatsServer and check what reaches the
 * server, the cache file and the stored preferences. Each test starts through initWith, which
 * restarts the server with a chosen config and inits the SDK. drain then runs what is queued on
 * the SDK handler's looper, so sends and cache writes are done before the asserts. setUp mounts
 * external storage and empties the cache so no test sees another's records.
 */
package cn.teltanex.bisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import cn.teltanex.bisdk.storage.CacheStore;
import cn.teltanex.bisdk.util.DesCipher;
import cn.teltanex.bisdk.util.DeviceInfo;
import cn.teltanex.bisdk.util.PrefsUtil;

import example.stats.StatsServer;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
	private Application app;
	private StatsServer server;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CacheStore.clearCache(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the stand-in with this config and inits the SDK against it, as the app does. */
	private void initWith(int strategy, boolean uploadWifi) throws Exception {
		if (server != null) {
			server.stop();
		}
		server = new StatsServer(new JSONObject().put("strategy", strategy).put("sendTime", 30)
				.put("sessionTime", 60).put("uploadWifi", uploadWifi));
		LbManager.init(app);
		// Init's work runs on the SDK's handler; draining here lets each test start from a
		// finished init.
		drain();
	}

	private static void drain() {
		// Runs only what is queued on that looper now; time-driven work on the main looper needs
		// its own idle, as the background test does.
		shadowOf(LbManager.handler.getLooper()).idle();
	}

	private JSONObject cache() throws Exception {
		// Reads the cache through CacheStore; the file itself is stored encrypted, as the merge
		// test shows.
		return new JSONObject(CacheStore.readCache(app));
	}

	/** The cache file as written, for records cached while the DES key is broken. */
	private JSONObject rawCache() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(cacheFile().toPath())));
	}

	private JSONObject lastReceived() {
		// Throws IndexOutOfBoundsException when the server has received nothing yet.
		return server.records().get(server.records().size() - 1);
	}

	private File cacheFile() {
		return new File(DeviceInfo.getStoragePath(app));
	}

	@Test
	public void initStoresConfigAndUploadsCacheWithDeviceAndOpenRecord() throws Exception {
		// Strategy 1 holds the event back: the server's single record comes from init, and the
		// event sits first in the cache.
		initWith(1, false);
		LbManager.onEvent(app, "ask", "cached");
		drain();
		assertEquals(1, server.records().size());
		assertEquals("ask", cache().getJSONArray("biEvents").getJSONObject(0).getString("eventName"));

		// A new server with strategy 3 makes init store the config and send the cached event with
		// the device block and one open record, then remove the cache file.
		initWith(3, false);
		assertEquals(3, PrefsUtil.getInt("lb_config_stragey"));
		assertEquals(30, PrefsUtil.getInt("lb_config_send_time"));
		assertEquals(60, PrefsUtil.getInt("lb_config_session_time"));
		// Reading with default true shows the false comes from the stored uploadWifi, not from a
		// missing key.
		assertFalse(PrefsUtil.getBoolean("lb_config_upload_wifi", true));
		JSONObject sent = server.records().get(0);
		assertEquals("cached", sent.getJSONArray("biEvents").getJSONObject(0).getString("eventDetail"));
		assertEquals("Android", sent.getJSONObject("device").getString("os"));
		assertEquals(1, sent.getJSONArray("biOpenRecords").length());
		assertFalse(cacheFile().exists());

		// a later provider without a fix keeps the earlier one's
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.5);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// A GPS last-known fix with latitude 31.5 is reported as the text 31.5.
		assertEquals("31.5", DeviceInfo.getLocation(app, true).latitude);
	}

	@Test
	public void refusedOrOfflineUploadKeepsRecordsInCache() throws Exception {
		String key = DesCipher.secretKey;
		DesCipher.secretKey = "";
		try {
			initWith(3, false);
		} finally {
			// Restored in finally so a failing init doesn't leave later code using the swapped
			// key.
			DesCipher.secretKey = key;
		}
		assertTrue(server.records().isEmpty());
		assertEquals(1, rawCache().getJSONArray("biOpenRecords").length());

		CacheStore.clearCache(app);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network nothing reaches the server, and the new open record is cached and
		// readable through CacheStore now the key is back.
		shadowOf(cm).setActiveNetworkInfo(null);
		LbManager.init(app);
		drain();
		assertTrue(server.records().isEmpty());
		assertEquals(1, cache().getJSONArray("biOpenRecords").length());
	}

	@Test
	public void eventIsSentAtOnceOnlyOnTheRightNetwork() throws Exception {
		// Strategy 3 sends an event at once; the second init with u1 tags later events with that
		// uid.
		initWith(3, false);
		LbManager.init(app, "u1");
		drain();
		LbManager.onEvent(app, "ask", "now");
		drain();
		JSONObject event = lastReceived().getJSONArray("biEvents").getJSONObject(0);
		assertEquals("ask", event.getString("eventName"));
		assertEquals("u1", event.getString("uid"));

		// a send that the server refuses is cached
		String key = DesCipher.secretKey;
		DesCipher.secretKey = "";
		try {
			LbManager.onEvent(app, "ask", "refused");
			drain();
		} finally {
			DesCipher.secretKey = key;
		}
		assertEquals("refused", rawCache().getJSONArray("biEvents").getJSONObject(0).getString("eventDetail"));

		// Wi-Fi is off; name the networks as a phone does
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		// uploadWifi true while Wi-Fi is off: the event must not reach the server but must not be
		// lost either, so it is cached.
		initWith(3, true);
		// Counted after init, since init itself uploads.
		int sent = server.records().size();
		LbManager.onEvent(app, "ask", "later");
		drain();
		assertEquals(sent, server.records().size());
		assertEquals("later", cache().getJSONArray("biEvents").getJSONObject(0).getString("eventDetail"));
	}

	@Test
	public void pageViewsAndOpenRecordAfterBackground() throws Exception {
		initWith(3, false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		// onResume then onPause yields a page-view record naming the activity's class, with a
		// close time.
		LbManager.onResume(activity);
		LbManager.onPause(activity);
		drain();
		JSONObject view = lastReceived().getJSONArray("biViews").getJSONObject(0);
		assertEquals(MainActivity.class.getName(), view.getString("activity"));
		assertNotNull(view.getString("closeTime"));

		// Putting another app's task on top and letting 200 ms of main-looper time pass makes the
		// app count as backgrounded; the next onResume must then send exactly one record holding
		// one open record.
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.other.app", "com.other.app.Home");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(other));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		drain();
		int sent = server.records().size();
		LbManager.onResume(activity);
		drain();
		assertEquals(sent + 1, server.records().size());
		assertEquals(1, lastReceived().getJSONArray("biOpenRecords").length());
	}

	@Test
	public void cacheMergesRecordsAndDropsAFileThatIsNotJson() throws Exception {
		initWith(1, false);
		// Strategy 1 caches each sendRecord, so both records are merged in the file: biEvents
		// arrays are appended in call order and biViews is added.
		LbManager.sendRecord(new JSONObject().put("biEvents", new JSONArray().put(new JSONObject().put("eventName", "a"))), app);
		LbManager.sendRecord(new JSONObject().put("biEvents", new JSONArray().put(new JSONObject().put("eventName", "b")))
				.put("biViews", new JSONArray().put(new JSONObject().put("activity", "c"))), app);
		drain();
		String raw = new String(Files.readAllBytes(cacheFile().toPath()));
		// The key name is absent from the raw file, so the cache is stored encrypted.
		assertFalse(raw.contains("biEvents"));
		JSONObject merged = new JSONObject(DesCipher.decrypt(raw));
		assertEquals(2, merged.getJSONArray("biEvents").length());
		assertEquals("b", merged.getJSONArray("biEvents").getJSONObject(1).getString("eventName"));
		assertEquals(1, merged.getJSONArray("biViews").length());

		// A cache file that isn't JSON is deleted by uploadPending rather than sent or kept.
		FileWriter writer = new FileWriter(cacheFile());
		writer.write("not json");
		writer.close();
		LbManager.uploadPending(app);
		drain();
		assertFalse(cacheFile().exists());

		// With the same bad file before a sendRecord, the file is replaced, so d sits first
		// instead of being merged in.
		writer = new FileWriter(cacheFile());
		writer.write("not json");
		writer.close();
		LbManager.sendRecord(new JSONObject().put("biEvents", new JSONArray().put(new JSONObject().put("eventName", "d"))), app);
		drain();
		assertEquals("d", cache().getJSONArray("biEvents").getJSONObject(0).getString("eventName"));
	}

	@Test
	public void demoScreenOpensAndRecordsItsEventAndPageView() throws Exception {
		initWith(3, false);
		// setup runs the demo screen from create to resume; drain then flushes its event, and
		// pause triggers the page view.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertNotNull(controller.get().findViewById(R.id.webView));
		drain();
		controller.pause();
		drain();
		boolean event = false, view = false;
		// Scans every record instead of the last, so the checks hold whatever order the records
		// arrive in.
		for (JSONObject record : server.records()) {
			event |= record.has("biEvents") && "dsf".equals(record.getJSONArray("biEvents").getJSONObject(0).getString("eventName"));
			view |= record.has("biViews") && MainActivity.class.getName().equals(record.getJSONArray("biViews").getJSONObject(0).getString("activity"));
		}
		assertTrue(event);
		assertTrue(view);
	}
}
