/*
 * Merges a JSONObject whose values are arrays into the cached JSON object on its own thread. While
 * holding Locks.cacheLock it makes sure the cache file exists, reads the current object through
 * CacheStore.readCache, adds the new entries and writes the whole object back with writeCache, so
 * this read-modify-write is not interleaved with other holders of that lock.
 */
package cn.teltanex.bisdk.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.teltanex.bisdk.util.DeviceInfo;
import cn.teltanex.bisdk.util.Locks;
import cn.teltanex.bisdk.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheWriteThread extends Thread{
	public JSONObject params;
	public Context context;
	public CacheWriteThread(Context context,JSONObject params){
		this.params = params;			
		this.context = context;
	}
	@Override
	public void run() {
		super.run();
		synchronized (Locks.cacheLock) {
			try {
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				    if(DeviceInfo.checkPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
						File file = new File(DeviceInfo.getStoragePath(context));
						if (file.exists()) {
							Logger.log(file.getAbsolutePath());
						} else {
							// An empty new file makes readCache return "{}", so the merge below
							// starts from an empty object.
							file.createNewFile();
						}
						String sData = CacheStore.readCache(context);
						if(!TextUtils.isEmpty(sData)){
							JSONObject jObject = new JSONObject(sData);
							Iterator<String> it = params.keys();
							while(it.hasNext()){
								String s = it.next();
								JSONArray jArray = params.getJSONArray(s);
								if(jObject.has(s)){
									JSONArray jArrayfile = jObject.getJSONArray(s);
									Logger.log(jArray+"");
									// The cached array is changed in place inside jObject, and
									// only the first new element is added: cached {"a":[1]} with
									// params {"a":[2,3]} becomes {"a":[1,2]}.
									jArrayfile.put(jArray.get(0));
								}else{
									jObject.put(s, params.getJSONArray(s));
									Logger.log("jsonobject"+jObject);
								}
							}
							
							CacheStore.writeCache(context, jObject.toString());								
						}else{
							Iterator<String> it = params.keys();
							JSONObject jOb = new JSONObject();
							while(it.hasNext()){
								String s = it.next();
								jOb.put(s, params.getJSONArray(s));
							}
							CacheStore.writeCache(context, jOb.toString());	
						}
				    }
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
