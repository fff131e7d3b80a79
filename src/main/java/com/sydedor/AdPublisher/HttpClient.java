/*
 * Performs a blocking GET on the URL joined with its parameters and returns the body decoded as
 * UTF-8. It returns null on any non-200 status or exception, so callers run it off the main thread
 * inside AsyncTasks.
 */
package com.sydedor.AdPublisher;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 访问服务器的HTTP工具类<br>
 */
public class HttpClient {
	private static final String TAG = "HttpClient";

	/**
	 * GET请求指定地址
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            附加在地址后的参数，可为空
	 * @param ctx
	 *            上下文
	 * @return 应答内容，失败时为null
	 */
	public String request(String url, String params, Context ctx) {
		HttpURLConnection conn = null;
		try {
			// Params are appended as they are, so callers add their own separators; an empty
			// string leaves the URL unchanged.
			conn = (HttpURLConnection) new URL(url + params).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 counts as failure, including other 2xx codes.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "request failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
