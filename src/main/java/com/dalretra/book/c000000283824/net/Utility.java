/*
 * Sends one HTTP request with HttpURLConnection and returns the body as text. openUrl puts the
 * NetParameters into the URL for non-POST methods or into a form body for POST, and adds every
 * header registered through setRequestHeader. Any non-200 status or I/O failure becomes a
 * NetException.
 */
package com.dalretra.book.c000000283824.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * HTTP请求
 */
public class Utility {

	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * Shared by all requests. LinkedHashMap keeps headers in the order they were registered, and
	 * putting an existing key replaces its value.
	 */
	private static Map<String, String> requestHeaders = new LinkedHashMap<String, String>();

	/**
	 * 设置每个请求都带的请求头
	 */
	public static void setRequestHeader(String key, String value) {
		requestHeaders.put(key, value);
	}

	/**
	 * 发送请求，GET的参数放在URL里，POST的参数放在请求体里，返回响应内容
	 */
	public static String openUrl(Context context, String url, String httpMethod, NetParameters params,
			AccessToken token) throws NetException {
		HttpURLConnection conn = null;
		try {
			String query = params == null ? "" : params.encodeUrl();
			boolean post = "POST".equals(httpMethod);
			if (query.length() > 0 && !post) {
				url = url + (url.contains("?") ? "&" : "?") + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(httpMethod);
			for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			// For POST the same encoded string is the body; setDoOutput must precede
			// getOutputStream.
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			// Any status but 200 fails, including other 2xx codes. This NetException is not an
			// IOException, so it passes the catch below unchanged.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new NetException("HTTP " + status + " from " + url);
			}
			InputStream in = conn.getInputStream();
			// A gzip Content-Encoding is unpacked before reading.
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8, whatever charset the response declares.
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new NetException(e);
		} finally {
			// Releases the connection on success and on every failure path.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
