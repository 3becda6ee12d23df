/*
 * Keeps process-wide strings in static fields and a map of token strings, and shares them through
 * synchronized static methods. Every map key gets the "apdidTokenCache" prefix on the way in and
 * on the way out. Records of type b_2 or c_2 fill the fields, g() packs them back into a c_2, and
 * h() empties the map and resets every field to an empty string.
 */
package com.alipay.apmobilesecuritysdk.e;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class i_2 {
	public static String a = "";
	public static String b = "";
	public static String c = "";
	public static String d = "";
	public static String e_4 = "";
	public static Map<String, String> f = new HashMap();

	/**
	 * Returns an empty string when the prefixed key is absent or its stored value fails b_2.b.
	 */
	public static synchronized String a(String key) {
		key = "apdidTokenCache" + key;
		String token = "";
		if (f.containsKey(key)) {
			key = (String) f.get(key);
			if (e.c.d.a.a.a.b_2.b(key)) {
				token = key;
			}
		}
		return token;
	}

	public static synchronized void a() {
	}

	/**
	 * Only a, b and c are copied, so d and e_4 keep their earlier values.
	 */
	public static synchronized void a(b_2 info) {
		if (info != null) {
			a = info.a;
			b = info.b;
			c = info.c;
		}
	}

	public static synchronized void a(c_2 info) {
		if (info != null) {
			a = info.a;
			b = info.b;
			d = info.d;
			e_4 = info.e;
			c = info.c;
		}
	}

	public static synchronized void a(String key, String value) {
		key = "apdidTokenCache" + key;
		if (f.containsKey(key)) {
			f.remove(key);
		}
		f.put(key, value);
	}

	// True when the stored time for the key lies within the configured interval (one day by default).
	public static synchronized boolean a(Context context, String key) {
		long interval;
		boolean fresh = false;
		try {
			interval = h_2.a(context);
			if (interval < 0L) {
				interval = 86400000L;
			}
		} catch (Throwable t) {
			interval = 86400000L;
		}
		try {
			// Math.abs lets a stored time in the future count as fresh. For example, a time 1000
			// ms ahead passes under a one-day interval. Any exception is logged and leaves the
			// result false.
			if (Math.abs(System.currentTimeMillis() - h_2.h(context, key)) < interval) {
				fresh = true;
			}
		} catch (Throwable t) {
			com.alipay.apmobilesecuritysdk.c.a_2.a(t);
		}
		return fresh;
	}

	public static synchronized String b() {
		return a;
	}

	public static void b(String value) {
		a = value;
	}

	public static synchronized String c() {
		return b;
	}

	public static void c(String value) {
		b = value;
	}

	public static synchronized String d() {
		return d;
	}

	/**
	 * Writes field c, which f() reads back, not field d.
	 */
	public static void d(String value) {
		c = value;
	}

	public static synchronized String e() {
		return e_4;
	}

	public static void e(String value) {
		d = value;
	}

	public static synchronized String f() {
		return c;
	}

	public static void f(String value) {
		e_4 = value;
	}

	public static synchronized c_2 g() {
		return new c_2(a, b, c, d, e_4);
	}

	public static synchronized void h() {
		f.clear();
		a = "";
		b = "";
		d = "";
		e_4 = "";
		c = "";
	}
}
