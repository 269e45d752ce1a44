/*
 * Sends one JSON body by HTTP POST with 30-second connect and read timeouts and returns the
 * response text, or null on a non-200 status or any exception; it blocks, so it must run off the
 * UI thread.
 */
package com.quarator.emr.android.common.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {

	/**
	 * 以POST方式发送JSON字符串，须在后台线程调用
	 * @return 返回的内容，失败时为null
	 */
	public static String postString(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			// Encoded as UTF-8 to match the charset declared in the header.
			os.write(body.getBytes("UTF-8"));
			os.close();
			// Any other status, even 201 or 204, counts as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			String result = Utils.ConvertStream2String(is);
			is.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null returns.
				conn.disconnect();
			}
		}
	}
}
