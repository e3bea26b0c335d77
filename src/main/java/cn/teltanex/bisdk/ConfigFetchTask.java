/*
 * Fetches the remote configuration once, stores its fields in preferences and then reloads
 * LbManager's in-memory settings from them. It runs on the LbManager handler thread, posted by
 * fetchConfig.
 */
package cn.teltanex.bisdk;

import android.content.Context;

import cn.teltanex.bisdk.util.DeviceInfo;
import cn.teltanex.bisdk.util.HttpUtil;
import cn.teltanex.bisdk.util.Logger;
import cn.teltanex.bisdk.util.PrefsUtil;

import org.json.JSONObject;

/**
 * 获取服务器配置信息
 */
class ConfigFetchTask implements Runnable {
    private final Context context;

    ConfigFetchTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // try send config fetch
        try {
            // get json result
            JSONObject jsonResult = HttpUtil.post("http://stats.example/1/update_config/"+DeviceInfo.getAppKey(context)+"/"+DeviceInfo.getDeviceId(context), null).getData().optJSONObject("config");
            if (jsonResult != null) {
                // Zero or absent integer values are not written, so the previously stored value
                // stays; loadConfig later substitutes defaults for any key that is still zero.
                if(jsonResult.optInt("strategy")!=0){
                	PrefsUtil.putInt("lb_config_stragey", jsonResult.optInt("strategy"));
                }
                if(jsonResult.optInt("sendTime")!=0){
                	PrefsUtil.putInt("lb_config_send_time", jsonResult.optInt("sendTime"));
                }
                if(jsonResult.optInt("sessionTime")!=0){
                	PrefsUtil.putInt("lb_config_session_time", jsonResult.optInt("sessionTime"));
                }
                // uploadWifi is always written, and it defaults to true when the key is missing.
                PrefsUtil.putBoolean("lb_config_upload_wifi", jsonResult.optBoolean("uploadWifi",true));
                // Must follow the writes so that the new values take effect in memory.
                LbManager.loadConfig();
            }
        } catch (Exception e) {
        	// Network or parse failures are only logged, and the stored config is left as it was.
        	Logger.error("获取更新失败:",e);
        }
    }

   
}
