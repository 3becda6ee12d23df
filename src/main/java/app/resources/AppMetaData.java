package app.resources;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Helper class to deal with AndroidManifest.xml's metadata
 * 
 */
public class AppMetaData {
	/**
	 * Get a metadata with a specific key from a metadata.
	 * 
	 * @param context
	 *            Context
	 * @param key
	 *            The key to query
	 * @return metadata associated with the key. Need to cast to the correct
	 *         format.
	 */
	public static Object getMetaData(Context context, String key) {
		return getMetaValue(context, key);
	}

	/**
	 * Get a metadata with a specific key from a metadata. The casting to
	 * Boolean is done for you.
	 * 
	 * @param context
	 *            Context
	 * @param key
	 *            The key to query
	 * @return A Boolean from the metadata
	 * 
	 */
	public static Boolean getMetaBoolean(Context context, String key) {
		// Returns null when the key is absent; a non-Boolean value throws ClassCastException.
		return (Boolean) getMetaValue(context, key);
	}

	/**
	 * Get a metadata with a specific key from a metadata. The casting to int is
	 * done for you.
	 * 
	 * @param context
	 *            Context
	 * @param key
	 *            The key to query
	 * @return An int from the metadata
	 */
	public static int getMetaInt(Context context, String key) {
		// Unboxing here means a missing key or an unknown package throws NullPointerException
		// instead of returning a default, and a value of another type throws ClassCastException.
		return (Integer) getMetaValue(context, key);
	}

	/**
	 * Get a metadata with a specific key from a metadata. The casting to String
	 * is done for you.
	 * 
	 * @param context
	 *            Context
	 * @param key
	 *            The key to query
	 * @return String from the metadata
	 */
	public static String getMetaString(Context context, String key) {
		return (String) getMetaValue(context, key);
	}

	/**
	 * Get a metadata with a specific key from a metadata. Need to cast to the
	 * correct format.
	 * 
	 * @param context
	 *            Context
	 * @param key
	 *            The metadata key to query
	 * @return metadata associated with the specific key, or null if the
	 *         package is not found
	 * 
	 */
	public static Object getMetaValue(Context context, String key) {
		// Stays null when the package lookup fails or the key is absent from the Bundle.
		Object value = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);

			// The metadata Bundle is null when the manifest declares no meta-data for the
			// application, so the lookup is then skipped and null is returned.
			Bundle bundle = ai.metaData;
			value = bundle != null ? bundle.get(key) : null;
		} catch (PackageManager.NameNotFoundException e) {
			// package not found: return null
		}

		return value;
	}
}
