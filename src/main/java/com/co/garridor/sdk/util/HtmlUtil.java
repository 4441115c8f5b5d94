package com.co.garridor.sdk.util;

public class HtmlUtil {

	/**
	 * HTML 엔티티(&amp;amp;, &amp;lt;, &amp;gt;)를 문자로 변환
	 */

	public static String unescape(String value) {
		// The ampersand entity is replaced last, so "&amp;lt;" becomes "&lt;" and no further.
		value = replaceAll(value, "&lt;", "<");
		value = replaceAll(value, "&gt;", ">");
		value = replaceAll(value, "&amp;", "&");

		return value.trim();
	}

	private static String replaceAll(String src, String find, String replace) {
		try {
			int startPos = src.lastIndexOf(find);

			if (startPos < 0) {
				return src;
			}

			StringBuffer sb = new StringBuffer(src);

			// Scanning from the last match backwards keeps earlier indexes valid while the buffer
			// changes length.
			for (int i = startPos; i >= 0; i--, i = src.lastIndexOf(find, i)) {
				sb.replace(i, find.length() + i, replace);
			}

			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
