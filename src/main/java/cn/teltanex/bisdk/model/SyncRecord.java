/*
 * Plain holder for a numeric status, a text message and a JSONObject payload, filled and read
 * through its setters and getters.
 */
package cn.teltanex.bisdk.model;

import org.json.JSONObject;

public class SyncRecord {
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	private int status;
	public void setMessage(String message) {
        this.message = message;
    }
    public void setData(JSONObject data) {
        this.data = data;
    }
    public JSONObject getData(){
        return data;
    }
    private String message;
    private JSONObject data;
}
