/*
 * Builds the shared request parameters for two API endpoints and turns a parameter map into a
 * signed query string. Both sign methods use one routine. It sorts the keys, joins the raw
 * key=value pairs with no separator, appends userKey, and adds the MD5 of that text as the final
 * sign parameter. The static userKey and userUnique are read at call time, so they must be set
 * before parameters are built or signed.
 */
package com.braroto;

import com.company.commlib.file.FileUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口的公共参数和签名。签名：参数按名称排序后把 key=value 依次拼接，再接上 userKey，取MD5。
 */
public class LetvSign {

	public static String userKey;
	public static String userUnique;

	/**
	 * 开放接口（open.php）的公共参数
	 */
	public static Map<String, String> commonParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_unique", userUnique);
		// Seconds since the epoch, not milliseconds.
		params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		params.put("ver", "2.0");
		params.put("format", "json");
		return params;
	}

	/**
	 * 播放接口（gpc.php）的公共参数
	 */
	public static Map<String, String> playerCommonParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userUnique);
		params.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
		params.put("ver", "2.0");
		params.put("format", "json");
		return params;
	}

	/**
	 * @return 带 sign 参数的查询串
	 */
	public static String signForParams(Map<String, String> params) {
		return sign(params);
	}

	public static String signForPlayerParams(Map<String, String> params) {
		return sign(params);
	}

	public static String md5(String string) {
		return FileUtil.getMD5Str(string);
	}

	private static String sign(Map<String, String> params) {
		StringBuilder signStr = new StringBuilder();
		StringBuilder query = new StringBuilder();
		// The TreeMap copy sorts keys in String natural order and leaves the caller's map
		// unchanged. Example: {b=2, a=x y} is signed as the text "a=x yb=2" followed by userKey,
		// and sent as "a=x+y&b=2&sign=<md5>". The signature uses raw values while the query uses
		// URL-encoded ones.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			// A null value is both signed and sent as empty text.
			String value = e.getValue() == null ? "" : e.getValue();
			signStr.append(e.getKey()).append('=').append(value);
			query.append(e.getKey()).append('=').append(encode(value)).append('&');
		}
		signStr.append(userKey);
		return query.append("sign=").append(md5(signStr.toString())).toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
