/*
 * Stores and reads encrypted strings in two places. One goes through e_2 with a Context, a file
 * name and a key; the other is a JSON object under a system property name, read through
 * e.c.d.a.a.c.b_2. Reads decrypt with c_2.b and the value of c_2.a(), and writes encrypt with the
 * two-argument c_2.a. Every method swallows exceptions, so a failure shows up only as a null
 * result or as nothing written. The class lock serializes the two property-based methods against
 * each other.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import e.c.d.a.a.c.e_2;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class a_2 {
	/**
	 * Returns null for a null context, for a file name or key rejected by b_2.a, for an empty
	 * stored value, or on any exception.
	 */
	public static String a(Context context, String fileName, String key) {
		String decrypted = null;
		if ((context != null) && (!e.c.d.a.a.a.b_2.a(fileName)) && (!e.c.d.a.a.a.b_2.a(key))) {
			try {
				String encrypted = e_2.a(context, fileName, key, "");
				if (!e.c.d.a.a.a.b_2.a(encrypted)) {
					decrypted = e.c.d.a.a.a.a.c_2.b(e.c.d.a.a.a.a.c_2.a(), encrypted);
				}
			} catch (Throwable t) {
			}
		}
		return decrypted;
	}

	public static String a(String propertyName, String key) {
		String decrypted = null;
		synchronized (a_2.class) {
			if ((!e.c.d.a.a.a.b_2.a(propertyName)) && (!e.c.d.a.a.a.b_2.a(key))) {
				try {
					String stored = e.c.d.a.a.c.b_2.a(propertyName);
					if (!e.c.d.a.a.a.b_2.a(stored)) {
						// getString throws when the key is missing, and the catch turns that into
						// a null result.
						String string = new JSONObject(stored).getString(key);
						if (!e.c.d.a.a.a.b_2.a(string)) {
							decrypted = e.c.d.a.a.a.a.c_2.b(e.c.d.a.a.a.a.c_2.a(), string);
						}
					}
				} catch (Throwable t) {
				}
			}
		}
		return decrypted;
	}

	public static void a(Context context, String fileName, String key, String value) {
		if ((!e.c.d.a.a.a.b_2.a(fileName)) && (!e.c.d.a.a.a.b_2.a(key)) && (context != null)) {
			try {
				String encrypted = e.c.d.a.a.a.a.c_2.a(e.c.d.a.a.a.a.c_2.a(), value);
				HashMap map = new HashMap();
				map.put(key, encrypted);
				// Hands e_2 a map with a single entry, so each call writes one key.
				e_2.a(context, fileName, map);
				return;
			} catch (Throwable t) {
				return;
			}
		}
	}

	// The merged JSON is not stored; only the system property and the external storage copy are removed.
	public static void a(String propertyName, String key, String value) {
		synchronized (a_2.class) {
			if ((!e.c.d.a.a.a.b_2.a(propertyName)) && (!e.c.d.a.a.a.b_2.a(key))) {
				try {
					String stored = e.c.d.a.a.c.b_2.a(propertyName);
					JSONObject json = new JSONObject();
					if (e.c.d.a.a.a.b_2.b(stored)) {
						try {
							// Unparseable stored text falls back to an empty object, so the new
							// key is still added.
							json = new JSONObject(stored);
						} catch (Exception ex) {
							json = new JSONObject();
						}
					}
					json.put(key, e.c.d.a.a.a.a.c_2.a(e.c.d.a.a.a.a.c_2.a(), value));
					json.toString();
					try {
						System.clearProperty(propertyName);
					} catch (Throwable t) {
					}
					if (e.c.d.a.a.c.c_2.a()) {
						String path = ".SystemConfig" + File.separator + propertyName;
						try {
							if (e.c.d.a.a.c.c_2.a()) {
								File file = new File(Environment.getExternalStorageDirectory(), path);
								if (file.exists() && file.isFile()) {
									file.delete();
								}
							}
						} catch (Exception ex) {
						}
					}
				} catch (Throwable t) {
				}
			}
		}
	}
}
