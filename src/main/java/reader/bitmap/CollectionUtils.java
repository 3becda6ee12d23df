/*
 * Null-tolerant checks for strings and collections, plus thin wrappers over Objects.equals and
 * Arrays.hashCode; every method is static and stateless, and the two isEmpty overloads delegate to
 * isStringEmpty and isCollectionEmpty.
 */
package reader.bitmap;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

public class CollectionUtils {
	/**
	 * 字符串是为空。
	 */
	public static boolean isEmpty(String str) {
		return isStringEmpty(str);
	}

	public static boolean isEmpty(Collection collection) {
		return isCollectionEmpty(collection);
	}

	public static boolean isStringEmpty(String str) {
		return str == null || str.isEmpty();
	}

	/**
	 * 字符串是空的或是空白字符。
	 */
	public static boolean isStringBlank(String str) {
		// Unlike isStringEmpty, a string of only whitespace such as " \t" also counts, since trim
		// strips every char at or below U+0020.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * a是不是该等于b
	 */
	public static boolean equalsSafe(Object a, Object b) {
		return Objects.equals(a, b);
	}

	/**
	 * 计算多个对象的组合哈希值
	 */
	public static int hashCodeOf(Object... objects) {
		return Arrays.hashCode(objects);
	}

	public static String trimString(String str) {
		return str != null ? str.trim() : str;
	}

	public static boolean isCollectionEmpty(Collection collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNull(Object obj) {
		return obj == null;
	}

	public static boolean isNotNull(Object obj) {
		return obj != null;
	}
}
