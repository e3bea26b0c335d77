/*
 * Keeps one cache file, at the path from DeviceInfo.getStoragePath, holding the encrypted text of
 * a JSON object. readCache decrypts it, falling back to "{}" when storage is unmounted, the
 * permission is missing, or the file is absent, empty, unreadable or undecryptable; writeCache
 * encrypts and overwrites it; clearCache deletes it.
 */
package cn.teltanex.bisdk.storage;

import android.content.Context;
import android.os.Environment;

import cn.teltanex.bisdk.util.DeviceInfo;
import cn.teltanex.bisdk.util.DesCipher;
import cn.teltanex.bisdk.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheStore {
	
	//读取缓存
	public static String readCache(Context context){		
		// IO failures are printed and fall through to the final "{}", so a null is never returned
		// from this method.
		try {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			if(DeviceInfo.checkPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				File file = new File(DeviceInfo.getStoragePath(context));
				if (file.exists() && file.isFile()) {
					FileInputStream inputStream = new FileInputStream(DeviceInfo.getStoragePath(context));
		            StringBuffer buffer = new StringBuffer();
		            int len = 4096;
		            byte[] buf = new byte[len];
		            while((len = inputStream.read(buf)) != -1) {
		                buffer.append(new String(buf, 0, len));
		            }
		            inputStream.close();
		            Logger.log(buffer.toString());
		            if (buffer.length() != 0) {
			            String dData = DesCipher.decrypt(buffer.toString());
			            // A null from decrypt marks the contents as unusable, so the file is
			            // deleted and an empty object returned.
			            if(dData == null){
			            	file.delete();
			            	return "{}";
			            }else{
			            	return dData;
			            }
		            }else{
		            	return "{}";
		            }
				}
				return "{}";
			}
		}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "{}";
	}

	//写入缓存
	public static void writeCache(final Context context,final String data) {
		String cData = DesCipher.encrypt(data);
		// If encryption yields null, nothing is written and the existing file stays as it was.
		if(cData == null){
			return;
		}
		FileOutputStream mFileOutputStream = null;
		try { 
			// append=false truncates first, so each call replaces the full cache rather than
			// adding to it.
			mFileOutputStream = new FileOutputStream(DeviceInfo.getStoragePath(context), false);
            mFileOutputStream.write(cData.getBytes());	            
            mFileOutputStream.flush();	            
            mFileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mFileOutputStream != null){
				try {
					mFileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
	}

	/**
	 * Does nothing when storage is unmounted, the permission is missing or no regular file exists
	 * at the path.
	 */
	public static void clearCache(Context context){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			if(DeviceInfo.checkPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				File file = new File(DeviceInfo.getStoragePath(context));
				if (file.exists() && file.isFile()) {
					file.delete();
				}
			}
		}
	}
	
	
}
