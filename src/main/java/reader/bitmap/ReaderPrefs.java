/*
 * Keeps per-user reader state in the private SharedPreferences file "sp_reader": user-guide
 * progress, a data-transfer flag, and sync times for notes, dashes and marks. Each getter and
 * setter builds its key from a prefix plus the current user's puid from CReader.get(). Each user's
 * values are therefore separate, and a read finds a value only under the same user that wrote it.
 * Writes use apply(), which updates memory at once and writes to disk asynchronously. Every method
 * reaches the preferences through the application context, so any Context can be passed.
 */
package reader.bitmap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.elnoren.reader.CReader;

/**
 * reader的Prefs
 */
public class ReaderPrefs {
	public static final String prefsName = "sp_reader";

	/**
	 * This is the same int that setUserGuideStep can store, so a step value of 1 reads as
	 * complete.
	 */
	public static final int guideCompleteValue = 1;

	/**
	 * getUserGuideStep returns this value when nothing has been stored for the user.
	 */
	public static final int guideNotDoneValue = 0;

	public static final String userGuidePrefix = "user_guide_";

	public static final String dataTransferPrefix = "data_transfer_complete_";

	public static final String syncNotePrefix = "sync_note_";

	public static final String syncDashPrefix = "sync_dash_";

	public static final String syncMarkPrefix = "sync_mark_";

	public ReaderPrefs() {
		super();
	}

	/**
	 * Any int is stored unchecked under "user_guide_" plus the puid. For puid 123, the key is
	 * "user_guide_123".
	 */
	public static void setUserGuideStep(Context ctx, int value) {
		SharedPreferences sharedPreferences = ctx.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		Editor ed = sharedPreferences.edit();
		if (ed != null) {
			ed.putInt(userGuidePrefix + CReader.get().getUserPuid(), value).apply();
		}
	}

	public static void markUserGuideComplete(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		Editor ed = sharedPreferences.edit();
		if (ed != null) {
			// This overwrites any earlier step for the user with the completion value.
			ed.putInt(userGuidePrefix + CReader.get().getUserPuid(), guideCompleteValue).apply();
		}
	}

	public static int getUserGuideStep(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(userGuidePrefix + CReader.get().getUserPuid(), guideNotDoneValue);
	}

	public static boolean isDataTransferComplete(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// The flag stays false until markDataTransferComplete runs for the same puid, and nothing
		// here resets it except clearPreferences.
		return sharedPreferences.getBoolean(dataTransferPrefix + CReader.get().getUserPuid(), false);
	}

	public static void markDataTransferComplete(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		Editor ed = sharedPreferences.edit();
		if (ed != null) {
			ed.putBoolean(dataTransferPrefix + CReader.get().getUserPuid(), true).apply();
		}
	}

	public static void putSyncNoteTime(Context ctx, String key, long value) {
		SharedPreferences sharedPreferences = ctx.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		Editor ed = sharedPreferences.edit();
		if (ed != null) {
			// The key joins prefix, puid, "_" and the caller's key. For puid 123 and key "book9",
			// this gives "sync_note_123_book9". The matching getter must build the same key to
			// read the value back.
			ed.putLong(syncNotePrefix + CReader.get().getUserPuid() + "_" + key, value).apply();
		}
	}

	public static void putSyncDashTime(Context ctx, String key, long value) {
		SharedPreferences sharedPreferences = ctx.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		Editor ed = sharedPreferences.edit();
		if (ed != null) {
			// This uses the same key layout as the note times, but the "sync_dash_" prefix keeps
			// the two sets apart.
			ed.putLong(syncDashPrefix + CReader.get().getUserPuid() + "_" + key, value).apply();
		}
	}

	public static void putSyncMarkTime(Context ctx, String key, long value) {
		SharedPreferences sharedPreferences = ctx.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		Editor ed = sharedPreferences.edit();
		if (ed != null) {
			ed.putLong(syncMarkPrefix + CReader.get().getUserPuid() + "_" + key, value).apply();
		}
	}

	public static long getSyncNoteTime(Context ctx, String key) {
		SharedPreferences sharedPreferences = ctx.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// 0L is returned when no time has been stored for this user and key.
		return sharedPreferences.getLong(syncNotePrefix + CReader.get().getUserPuid() + "_" + key, 0L);
	}

	public static long getSyncDashTime(Context ctx, String key) {
		SharedPreferences sharedPreferences = ctx.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(syncDashPrefix + CReader.get().getUserPuid() + "_" + key, 0L);
	}

	public static long getSyncMarkTime(Context ctx, String key) {
		SharedPreferences sharedPreferences = ctx.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// The key is rebuilt exactly as in putSyncMarkTime, so both must use the same key string
		// under the same user.
		return sharedPreferences.getLong(syncMarkPrefix + CReader.get().getUserPuid() + "_" + key, 0L);
	}

	/**
	 * This is an instance method, unlike the others, and it empties the whole file. It removes the
	 * entries of every user, not only the current puid.
	 */
	public void clearPreferences(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		Editor ed = sharedPreferences.edit();
		if (ed != null) {
			ed.clear().apply();
		}
	}

}
