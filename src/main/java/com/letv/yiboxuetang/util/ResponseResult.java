/*
 * Wraps a server reply as a data string plus integer status, both extracted by HttpUtils; only
 * status 1 counts as success.
 */
package com.letv.yiboxuetang.util;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseResult {
	public String data;
	public int status;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(" ");
		sb.append(data);
		sb.append(" ");
		sb.append(status);
		return sb.toString();
	}

	public ResponseResult(int errno, String data, int status) {
		this.data = data;
		this.status = status;
	}

	public ResponseResult(JSONObject jsonObject) {
		this.data = HttpUtils.getData(jsonObject);
		this.status = HttpUtils.getStatus(jsonObject);
	}

	/**
	 * Malformed text throws JSONException before any field is set.
	 */
	public ResponseResult(String result) throws JSONException {
		this(new JSONObject(result));
	}

	public boolean isSuccess() {
		return status == 1;
	}
}
