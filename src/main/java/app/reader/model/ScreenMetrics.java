/*
 * Process-wide holder, reached through INSTANCE, for the screen size in pixels, override sizes, a
 * custom width, density and font scale. loadScreenSize measures the display through getScreenSize.
 * getEffectiveWidth and getEffectiveHeight return an override when it is positive and the measured
 * size otherwise. reset clears the overrides and restores density 1 and font scale 0.
 */
package app.reader.model;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Locale;

public class ScreenMetrics {
	public static ScreenMetrics INSTANCE = new ScreenMetrics();

	public int screenWidth;
	public int screenHeight;
	public int customWidth;
	public int overrideWidth;
	public int overrideHeight;
	public float density = 1.0f;
	public float fontScale = 0.0f;

	public static ScreenMetrics getInstance() {
		return INSTANCE;
	}

	public void loadScreenSize(Context context) {
		int[] dimensions = getScreenSize(context);
		this.screenWidth = dimensions[0];
		this.screenHeight = dimensions[1];
	}

	public void setOverrideWidth(int width) {
		this.overrideWidth = width;
	}

	public void setCustomWidth(int width) {
		this.customWidth = width;
	}

	/**
	 * For example, an override of 0 with a screen width of 1080 gives 1080, while an override of
	 * 720 gives 720.
	 */
	public int getEffectiveWidth() {
		return overrideWidth <= 0 ? screenWidth : overrideWidth;
	}

	public int getCustomWidth() {
		return customWidth;
	}

	public float getFontScale() {
		return fontScale;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public float getDensity() {
		return density;
	}

	public int getEffectiveHeight() {
		return overrideHeight <= 0 ? screenHeight : overrideHeight;
	}

	public static float roundToTwoDecimals(float value) {
		// Formats with Locale.ENGLISH so the decimal separator is a dot, which parseFloat accepts;
		// 1.23456 becomes 1.23.
		return Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", value));
	}

	public void setFontScale(float scale) {
		this.fontScale = scale;
	}

	@SuppressWarnings("deprecation")
	public static int[] getScreenSize(Context ctx) {
		int width = 0;
		int height = 0;
		// Element 0 receives the width and element 1 the height.
		int[] rawSize = new int[2];
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics gives a size that can exclude system decoration areas; the branches below
		// replace it with the full display size where they can.
		display.getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		int currentApiVersion = Build.VERSION.SDK_INT;
		// On API 14 to 16, reads the raw size through the hidden getRawWidth and getRawHeight
		// methods by reflection; any failure keeps the metrics values.
		if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && currentApiVersion < 17) {
			try {
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				width = ((Integer) mGetRawW.invoke(display)).intValue();
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				height = ((Integer) mGetRawH.invoke(display)).intValue();
			} catch (Exception e) {
			}
		}
		// On API 17 and up, getRealSize fills a Point with the full display size; here too, a
		// failure leaves the earlier values in place.
		if (Build.VERSION.SDK_INT >= 17) {
			try {
				Point realSize = new Point();
				Display.class.getMethod("getRealSize", new Class[] { Point.class }).invoke(display, new Object[] { realSize });
				width = realSize.x;
				height = realSize.y;
			} catch (Exception e) {
			}
		}
		rawSize[0] = width;
		rawSize[1] = height;
		return rawSize;
	}

	public void setOverrideHeight(int height) {
		overrideHeight = height;
	}

	public void setDensity(float value) {
		density = value;
	}

	public void reset() {
		overrideWidth = 0;
		overrideHeight = 0;
		density = 1.0f;
		fontScale = 0.0f;
	}

}
