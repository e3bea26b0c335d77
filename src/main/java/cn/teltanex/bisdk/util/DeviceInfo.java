/*
 * Collects device, network, app and location details, mostly through Android system services, the
 * package manager and default SharedPreferences. The app key, channel, device ID and OS version
 * are kept in static fields after their first non-null result and reused for the rest of the
 * process. getDeviceId hashes hardware identifiers with md5 and falls back to a random UUID that
 * getDeviceUuid keeps in preferences. init stores appContext, which PrefsUtil reads, so it must
 * run before PrefsUtil is first used.
 */
package cn.teltanex.bisdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import cn.teltanex.bisdk.model.LocationInfo;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * getCurrentTime builds a SimpleDateFormat without an explicit locale, which this annotation keeps
 * lint from flagging.
 */
@SuppressLint("SimpleDateFormat")
public class DeviceInfo {
	/**
	 * 程序运行时初始化，传入context，便于使用
	 */
	public static Context appContext;

	/**
	 * These four caches start null and, once set by their getters, are never cleared.
	 */
	private static String channelName;
	private static String appKey;
	private static String deviceIdCache;
	private static String osVersion;

	// 获取经纬度
	public static LocationInfo getLocation(Context context, boolean locationAllow) {
		// When locationAllow is false, the location service is never touched and both fields come
		// back as empty strings.
		LocationInfo bean = new LocationInfo();
		if (locationAllow) {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			List<String> providers = locationManager.getAllProviders();
			// Providers are tried in the order returned, and the first one with a last known fix
			// wins; if none has one, the else branch leaves both fields empty. No new location
			// request is made.
			for (String provider : providers) {
				System.out.println(provider);
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null) {
					bean.latitude = location.getLatitude() + "";
					bean.longitude = location.getLongitude() + "";
					break;
				} else {
					bean.latitude = "";
					bean.longitude = "";
				}
			}
			return bean;
		}
		bean.latitude = "";
		bean.longitude = "";
		return bean;
	}

	// 获取 ip
	public static String getLocalIp() {
		try {
			// Returns the first non-loopback IPv4 address in interface enumeration order and skips
			// IPv6 addresses. It returns an empty string when there is none or when enumeration
			// throws SocketException.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
							return inetAddress.getHostAddress();
						}
					}
				}
			}
		} catch (SocketException ex) {
			Logger.error("获取本地ip地址失败", ex);
		}
		return "";
	}

	public static String emptyIfNull(String input) {
		return input == null ? "" : input;
	}

	/**
	 * Produces lowercase hex, padding values 0 to 15 with a leading zero; for example 0x05 gives
	 * "05". A 16-byte MD5 digest becomes 32 characters.
	 */
	private static String toHex(byte[] buffer) {
		StringBuffer sb = new StringBuffer("");
		String s = "";
		for (int i = 0; i < buffer.length; i++) {
			s = Integer.toHexString(0xff & buffer[i]);
			if (0xf >= (0xff & buffer[i])) {
				sb.append("0");
			}
			sb.append(s);
		}
		return sb.toString();
	}

	public static void init(Context context) {
		// Keeps the application context rather than the passed one, so a passed Activity is not
		// held by this static field.
		appContext = context.getApplicationContext();
	}

	public static boolean checkPermission(Context c, String permission) {
		return c.getPackageManager().checkPermission(permission, c.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	public static String getCurrentTime() {
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		return formatter.format(date);
	}

	public static String getAppKey(Context context) {
		// The meta-data lookup runs only while appKey is null. A missing Bundle or key raises or
		// yields null, which is caught or handled below.
		if (null == appKey) {
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				appKey = ai.metaData.getString("lk_bi_appkey");
			} catch (Exception e) {
				Logger.error("Could not read lk_bi_appkey meta-data from AndroidManifest.xml.", e);
			}
		}
		if (TextUtils.isEmpty(appKey)) {
			// Falls back to the package name. Because this sets appKey, later calls return the
			// cache and never read the meta-data again.
			appKey = context.getPackageName();
		}
		return appKey;
	}

	public static String md5(String letter) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.e(null, e.getMessage(), e);
		}
		// Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
		// characters.
		messageDigest.update(letter.getBytes());
		return toHex(messageDigest.digest());
	}

	public static String getChannel(Context context) {
		if (null == channelName) {
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				channelName = ai.metaData.getString("lk_bi_channel");
			} catch (Exception e) {
				Logger.error("Could not read lk_bi_channel meta-data from AndroidManifest.xml.");
			}
			// Any missing or empty channel becomes "UNSET", so after the first call channelName is
			// never null.
			if (TextUtils.isEmpty(channelName)) {
				channelName = "UNSET";
			}
		}
		return channelName;
	}

	public static String getDeviceId(Context context) {
		if (deviceIdCache != null) {
			return deviceIdCache;
		}
		// Without READ_PHONE_STATE, the method returns an empty string and caches nothing, so a
		// later call retries once the permission is granted.
		if (DeviceInfo.checkPermission(context, "android.permission.READ_PHONE_STATE")) {
			TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			String imei = tm == null ? "" : tm.getDeviceId();

			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wm == null ? "" : wm.getConnectionInfo().getMacAddress();

			// If either the IMEI or the MAC is non-empty, the ID is md5 of both joined with "-",
			// with null treated as empty; for example IMEI "A" and MAC null hash "A-".
			if ((imei != null && !imei.equals("")) || (mac != null && !mac.equals(""))) {
				deviceIdCache = DeviceInfo.md5(DeviceInfo.emptyIfNull(imei) + "-" + DeviceInfo.emptyIfNull(mac));
			} else {
				// A null or empty SIM serial both leave sn equal to "sn:", which selects the
				// preference UUID below, for example md5("uuid:<random uuid>").
				String sn = tm == null ? "sn:" : tm.getSimSerialNumber();
				if (sn == null) {
					sn = "sn:";
				} else {
					sn = "sn:" + sn;
				}
				String uuid = DeviceInfo.getDeviceUuid(context);
				if (uuid == null) {
					uuid = "uuid:";
				} else {
					uuid = "uuid:" + uuid;
				}
				deviceIdCache = DeviceInfo.md5(sn.equals("sn:") ? uuid : sn);
			}
			if (deviceIdCache != null) {
				Logger.debug("deviceId:" + deviceIdCache);
				return deviceIdCache;
			} else {
				Logger.error("deviceId is null");
			}
		} else {
			Logger.error("lost----->android.permission.READ_PHONE_STATE");
			return "";
		}
		return null;
	}

	public static String getNetworkType(Context context) {
		// Any network type not matched below, including types added in later platform versions,
		// keeps the "UNKNOWN" default.
		String strNetworkType = "UNKNOWN";
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int type = manager.getNetworkType();
		if (type == TelephonyManager.NETWORK_TYPE_CDMA) {
			strNetworkType = "CDMA";
		} else if (type == TelephonyManager.NETWORK_TYPE_EDGE) {
			strNetworkType = "EDGE";
		} else if (type == TelephonyManager.NETWORK_TYPE_EVDO_0) {
			strNetworkType = "EVDO_0";
		} else if (type == TelephonyManager.NETWORK_TYPE_EVDO_A) {
			strNetworkType = "EVDO_A";
		} else if (type == TelephonyManager.NETWORK_TYPE_GPRS) {
			strNetworkType = "GPRS";
		} else if (type == TelephonyManager.NETWORK_TYPE_HSDPA) {
			strNetworkType = "HSDPA";
		} else if (type == TelephonyManager.NETWORK_TYPE_HSPA) {
			strNetworkType = "HSPA";
		} else if (type == TelephonyManager.NETWORK_TYPE_HSUPA) {
			strNetworkType = "HSUPA";
		} else if (type == TelephonyManager.NETWORK_TYPE_UMTS) {
			strNetworkType = "UMTS";
		} else if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
			strNetworkType = "UNKNOWN";
		} else if (type == TelephonyManager.NETWORK_TYPE_1xRTT) {
			strNetworkType = "1xRTT";
		} else if (type == TelephonyManager.NETWORK_TYPE_IDEN) {
			strNetworkType = "iDen";
		} else if (type == TelephonyManager.NETWORK_TYPE_EVDO_B) {
			strNetworkType = "EVDO_B";
		} else if (type == TelephonyManager.NETWORK_TYPE_LTE) {
			strNetworkType = "LTE";
		} else if (type == TelephonyManager.NETWORK_TYPE_EHRPD) {
			strNetworkType = "eHRPD";
		} else if (type == TelephonyManager.NETWORK_TYPE_HSPAP) {
			strNetworkType = "HSPA+";
		}
		return strNetworkType;
	}

	public static boolean isWifiConnected(Context context) {
		// Scans every network reported by the connectivity service and returns true only for one
		// whose type name is "WIFI" and which is connected.
		if (checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
			ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			if (manager == null)
				return false;

			NetworkInfo[] infos = manager.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++)
					if (infos[i].getTypeName().equals("WIFI") && infos[i].isConnected())
						return true;
			}
		} else {
			Logger.error("lost--->android.permission.ACCESS_WIFI_STATE");
		}
		return false;
	}

	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		// True only when the INTERNET permission is granted and an active network exists and
		// reports itself available.
		if (checkPermission(context, Manifest.permission.INTERNET)) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				result = true;
			} else {
				Logger.error("Network error");
			}
		} else {
			Logger.error("lost----> android.permission.INTERNET");
		}
		return result;
	}

	public static String getContextClassName(Context context) {
		// Removes every occurrence of the package name from the class name; for example, package
		// com.x with class com.x.ui.Main gives ".ui.Main". A null context gives null.
		return context == null ? null : context.getClass().getName().replace(context.getPackageName(), "");
	}

	public static String getTopPackageName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = null;
		if (checkPermission(context, Manifest.permission.GET_TASKS)) {
			// Reads the top activity of the single most recent task, and returns null when
			// GET_TASKS is not granted.
			List<RunningTaskInfo> tasks = am.getRunningTasks(1);
			packageName = tasks.get(0).topActivity.getPackageName();
		} else {
			Logger.error("android.permission.GET_TASKS");
		}
		return packageName;
	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 获取设备号
	 */
	public static String getImei(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	/**
	 * 获取运营商
	 */
	public static String getOperatorName(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// SIM卡运营商名称
		String operatorName = telephonyManager.getSimOperatorName();

		// The fallback runs only when the SIM operator name is empty. It maps known IMSI prefixes
		// to fixed names and uses other fixed strings for a null or unmatched IMSI.
		if (TextUtils.isEmpty(operatorName)) {
			String operator = telephonyManager.getSubscriberId();
			if (operator == null) {
				operatorName = "unkwon";
			} else if (operator.startsWith("46000") || operator.startsWith("46002")) {
				operatorName = "中国移动";
			} else if (operator.startsWith("46001")) {
				operatorName = "中国联通";
			} else if (operator.startsWith("46003")) {
				operatorName = "中国电信";
			} else {
				operatorName = "不认识";
			}
			try {
				// Only fallback names are URL-encoded as UTF-8, so non-ASCII text becomes percent
				// escapes; a name read from the SIM is returned as is.
				operatorName = URLEncoder.encode(operatorName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Logger.error("编码问题", e);
			}
		}
		return operatorName;
	}

	public static String getLanguage(Context context) {
		Locale l = context.getResources().getConfiguration().locale;
		return l.getLanguage();
	}

	public static String getOsVersion(Context context) {
		if (osVersion != null) {
			return osVersion;
		}
		// The version is read and cached only when READ_PHONE_STATE is granted; otherwise the
		// method returns null and leaves the cache empty, so a later call tries again.
		if (hasPhoneStatePermission(context)) {
			osVersion = Build.VERSION.RELEASE;
			Logger.debug("OsVerson" + osVersion);
			return osVersion;
		}
		Logger.error("OsVerson get failed");
		return null;
	}

	public static String getAppVersion(Context context) {
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// A null or empty versionName, or any lookup failure, results in an empty string.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Logger.error("Exception", e);
		}
		return versionName;
	}

	public static boolean hasPhoneStatePermission(Context context) {
		return context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	public static String getDeviceUuid(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String app_uuid = null;
		if (prefs != null) {
			app_uuid = prefs.getString("lk_bi_device_id", "");
		}
		// On first use, or when the stored value is empty, a random UUID is generated and
		// committed synchronously under "lk_bi_device_id", so later calls and later launches reuse
		// it until the app data is cleared.
		if (app_uuid == null || app_uuid.equals("")) {
			app_uuid = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("lk_bi_device_id", app_uuid);
			editor.commit();
		}
		return app_uuid;
	}

	/**
	 * 获取存储盘路径
	 */
	public static String getStoragePath(Context context) {
		// Joins the external storage root, the prefix from Locks.cacheFilePrefix and the package
		// name.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Locks.cacheFilePrefix
				+ context.getPackageName();
	}

}
