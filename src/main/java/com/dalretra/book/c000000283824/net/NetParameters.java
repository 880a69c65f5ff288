/*
 * Collects request parameters in two parallel lists, so pairs keep their insertion order and
 * duplicate keys are all kept. It renders them as a URL-encoded query.
 */
package com.dalretra.book.c000000283824.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数，按加入的顺序
 */
public class NetParameters {

	private List<String> keys = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	/**
	 * key1=value1&key2=value2，已做URL编码
	 */
	public String encodeUrl() {
		// Keys and values are encoded as UTF-8 and joined with '&', and a null value becomes
		// empty. Example: add("a", "x y") then add("b", null) gives a=x+y&b=, and no parameters
		// give an empty string.
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < keys.size(); i++) {
				if (i > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(keys.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(values.get(i) == null ? "" : values.get(i), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported in Java, so the checked exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
