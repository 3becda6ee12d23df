package app.net.util;

import java.util.regex.Pattern;

public final class NumberUtils {
	/**
	 * 判断一个字符串是否是整数
	 * 
	 * @param text 字符串
	 * @return true表示是，false表示不是
	 */
	public static boolean isInteger(String text){
		if(text == null || text.length() == 0) {
			return false;
		}

		return Pattern.compile("^-?\\d+$").matcher(text).matches();
	}

	/** A number, or text holding one, as an int; 0 for anything else. */
	public static int toInt(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? 0 : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
