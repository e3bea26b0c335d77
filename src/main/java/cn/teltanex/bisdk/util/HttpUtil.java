/*
 * Sends one form POST whose request field carries the input DES-encrypted by DesCipher as hex, and
 * turns a 200 response into a SyncRecord. The response body is URL-decoded and then parsed as JSON
 * with code, msg and an optional data object.
 */
package cn.teltanex.bisdk.util;

import android.annotation.SuppressLint;

import java.net.URLDecoder;

import cn.teltanex.bisdk.model.SyncRecord;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * http工具类
 * 
 */
@SuppressLint("DefaultLocale")
public class HttpUtil {

	public static String charsetName = " HTTP.UTF_8";
	public static long bufferSize = 256L;

	public static SyncRecord post(String url, String info) {
		Logger.debug(url);
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		SyncRecord bean = null;
		try {
			if (info != null) {
				// The hex ciphertext uses only 0-9 and A-F, so it can go into the form body
				// without URL encoding. A null info sends a POST with no body.
				StringEntity se = new StringEntity("request=" + DesCipher.encrypt(info), "UTF-8");
				Logger.debug("request="+info);
				se.setContentType("application/x-www-form-urlencoded");
				post.setEntity(se);
			}
			HttpResponse response = client.execute(post);
			int code = response.getStatusLine().getStatusCode();
			String json = EntityUtils.toString(response.getEntity());
			json = URLDecoder.decode(json, "UTF-8");
			Logger.debug("response=" + json);
			// Any other status, a missing "code" or "msg" field, or any thrown exception leaves
			// bean null, so callers must handle a null result.
			if (code == 200) {
				JSONObject jsonObj = new JSONObject(json);
				bean = new SyncRecord();
				bean.setStatus(jsonObj.getInt("code"));
				bean.setMessage(jsonObj.getString("msg"));
				bean.setData(jsonObj.optJSONObject("data"));
			}
		} catch (Exception ex) {
			Logger.error("请求错误", ex);
		} finally {
			// Each call creates its own client, and this shuts that client's connections down
			// whether or not the request succeeded.
			client.getConnectionManager().shutdown();
		}
		return bean;
	}
}
