/*
 * Sends cached records to the server together with a fresh open record and device info, holding
 * cacheLock for the whole read, send and rewrite cycle. With no network, it only queues the new
 * open record for caching.
 */
package cn.teltanex.bisdk;

import android.content.Context;

import cn.teltanex.bisdk.model.SyncRecord;
import cn.teltanex.bisdk.storage.CacheStore;
import cn.teltanex.bisdk.storage.CacheWriteThread;
import cn.teltanex.bisdk.util.DeviceInfo;
import cn.teltanex.bisdk.util.Locks;
import cn.teltanex.bisdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传任务
 */
class UploadTask implements Runnable {

    private final Context context;

    UploadTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // try send
    	synchronized (Locks.cacheLock) {
    	try {
    		//网络不可用则转为立即缓存到文件
    		if(DeviceInfo.isNetworkAvailable(context)){
    			//取出文件内容
    			String readCache = CacheStore.readCache(context);
    			// The cached content must parse as one JSON object; a parse failure goes to the
    			// catch below, which clears the cache.
    			JSONObject record=new JSONObject(readCache);
    			
                 //合并新增数据
    			JSONObject deviceObj=LbManager.buildDeviceInfo(context);
    			JSONObject openObj=LbManager.buildOpenRecord(context);
    			
    			// The new open record becomes the array when none is cached; otherwise it is
    			// appended as one more element, so two cached opens become three.
    			if(!record.has("biOpenRecords")){
        			record.put("biOpenRecords", openObj.optJSONArray("biOpenRecords"));
    			}else{
    				JSONArray openRecords = record.getJSONArray("biOpenRecords");
    				JSONArray opens = openObj.optJSONArray("biOpenRecords");
    				openRecords.put(opens.get(0));
    			}
    			// The new device info replaces any device object already in the cache.
    			record.put("device", deviceObj.optJSONObject("device"));
    			
	            Logger.info("启动请求==="+record);
    			//发送
	            SyncRecord result = LbManager.postJson(context, record.toString());
	            // On failure, the merged record, including the new open entry, is written back, so
	            // the next upload resends it along with another open entry.
	            if (result == null || result.getStatus() != 200) {
	                // write back to file
	            	CacheStore.writeCache(context, record.toString());
	            }else{
	            	CacheStore.clearCache(context);
	            }
    			
    		}else{
    			// The write is queued on the handler thread and runs after this task returns.
    			LbManager.handler.post(new CacheWriteThread(context, LbManager.buildOpenRecord(context)));
    		}
            
        } catch (JSONException e) {
        	// Only JSON errors are caught here, and they discard the whole cache; other exception
        	// types are not caught.
        	Logger.error("上传文件数据失败", e);
            // remove from the cache file,删除文件内容
        	CacheStore.clearCache(context);
        }
		}

    }

}
