/*
 * Reads and writes ints and booleans in the app's default SharedPreferences through one lazily
 * created shared instance. It uses DeviceInfo.appContext, so DeviceInfo.init must run before the
 * first call here.
 */
package cn.teltanex.bisdk.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsUtil {
    
    private static SharedPreferences prefs;
    
    /**
     * The method is synchronized so that concurrent first calls create a single instance.
     */
    private static synchronized SharedPreferences getPrefs() {
        if (prefs == null){
            prefs = PreferenceManager.getDefaultSharedPreferences(DeviceInfo.appContext);
        }	
        return prefs;
    }
    
    public static int getInt(String key) {
        // A missing key reads as 0.
        return getPrefs().getInt(key, 0);
    }
    
    public static void putInt(String key, int value) {
        // commit writes synchronously on the calling thread.
        getPrefs().edit().putInt(key, value).commit();
    }
    
    public static void putBoolean(String key, Boolean value) {
        // The Boolean is unboxed here, so passing null throws NullPointerException.
        getPrefs().edit().putBoolean(key, value).commit();
    }
    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }
}
