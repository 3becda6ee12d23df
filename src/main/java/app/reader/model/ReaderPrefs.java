/*
 * Keeps four reader settings in memory and mirrors them into the private shared-preferences file
 * named by PREFS_NAME. The constructor loads all of them once. Each setter compares with the
 * in-memory copy and writes only on a change, through apply(), so the field updates at once and
 * the disk write happens asynchronously. Alpha is kept inverted on disk as MAX_ALPHA minus the
 * in-memory value.
 */
package app.reader.model;

import android.content.Context;
import android.content.SharedPreferences;

public class ReaderPrefs {
	public static final String TAG = "f";
	public static final String PREFS_NAME = "ss_Config";
	public static final int MAX_ALPHA = 255;

	public int readMode = 0;
	public int orientation = 1;
	public int screenCloseMode = 0;
	public int alpha = 0;

	public Context context;

	public ReaderPrefs(Context context) {
		this.context = context;
		loadPreferences();
	}

	private int getIntPref(String prefName, int defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return sp.getInt(prefName, defaultValue);
	}

	private void putIntPref(String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	private void loadPreferences() {
		orientation = getIntPref("orientation", 1);
		screenCloseMode = getIntPref("ScreenCloseMode", 0);
		readMode = getIntPref("ReadModeDayNight", 0);
		// With nothing stored, the stored value is taken as 85 (255 - 170), which the next line
		// turns into an in-memory alpha of 170; a stored 0 gives 255.
		alpha = getIntPref("Alpha", 255 - 170);
		alpha = MAX_ALPHA - alpha;
	}

	public void setReadMode(int value) {
		if (this.readMode != value) {
			this.readMode = value;
			putIntPref("ReadModeDayNight", value);
		}
	}

	public void setScreenCloseMode(int value) {
		if (this.screenCloseMode != value) {
			this.screenCloseMode = value;
			putIntPref("ScreenCloseMode", value);
		}
	}

	public void setAlpha(int value) {
		if (this.alpha != value) {
			this.alpha = value;
			// For example, setAlpha(200) stores 55, which loadPreferences reads back as 255 - 55 =
			// 200.
			int nPostValue = ReaderPrefs.MAX_ALPHA - this.alpha;
			putIntPref("Alpha", nPostValue);
		}
	}

	public int getReadMode() {
		return readMode;
	}

	public int getScreenCloseMode() {
		return screenCloseMode;
	}

	public void setOrientation(int value) {
		if (orientation != value) {
			orientation = value;
			putIntPref("orientation", value);
		}
	}

	public int getAlpha() {
		return alpha;
	}

	public int getOrientation() {
		return orientation;
	}

}
