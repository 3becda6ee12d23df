/*
 * Turns a URL query string into an insertion-ordered map of keys to URL-decoded values.
 * parseUrlQuery pulls the raw query from a URL and delegates to parseQueryString, so both always
 * return a non-null map.
 */
package app.net.util;

import app.util2.CommonUtils2;
import app.util2.SafeRunner;
import app.util2.ThrowingSupplier;

import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlParamParser {
	
	/**
	 * 获取URL的查询参数表
	 * @param url URL对象
	 * @return 返回URL中的查询参数
	 */
	public static Map<String, String> parseUrlQuery(URL url) {
		Map<String, String> paramMap = null;
		if(url != null) {
			String query = url.getQuery();			
			paramMap = parseQueryString(query);
		}
		if(paramMap == null) {
			paramMap = new LinkedHashMap<String, String>();
		}
		
		return paramMap;
	}

	/**
	 * 从URL路径中解析查询参数
	 * @param query 查询参数
	 * @return 有序的参数表
	 */
	public static Map<String, String> parseQueryString(final String query) {
		// If anything throws, SafeRunner's fallback is an empty LinkedHashMap.
		return SafeRunner.runOrDefault(new LinkedHashMap(), new ThrowingSupplier<LinkedHashMap<String, String>>() {
			@Override
			public LinkedHashMap<String, String> run() throws Throwable {
				LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
				if (CommonUtils2.isNotBlank(query)) {
					String[] entries=query.split("&");
					if(entries!=null) {
						for (String entry : entries) {
							int index = entry.indexOf("=");
							// The key is the trimmed text before the first "=", or the whole entry
							// when there is no "=" or it sits at index 0, so "=x" keeps "=x" as
							// its key. Keys are never decoded.
							String key = (index > 0 ? entry.substring(0, index) : entry).trim();
							String val = null;
							// ++index steps past "=", and a value exists only if characters
							// follow, so "a=1%20b" maps a to "1 b" while "a=" and "flag" map to
							// null.
							if (index > 0 && entry.length() > ++index) {
								try {
									// A decoding failure is printed and leaves the value null.
									val = URLDecoder.decode(entry.substring(index), "UTF-8");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Blank keys are dropped, and a repeated key keeps its last value.
							if (CommonUtils2.isNotBlank(key)) {
								paramMap.put(key, val);
							}
						}
					}
				}
				return paramMap;
			}
		});
	}
}
