package reader.bitmap;

import android.content.Context;

import java.math.BigDecimal;

import app.base.AppContext;
import app.util2.CommonUtils2;

/**
 * Small helpers of the reader: sizes for display, image addresses and the network state.
 */
public final class ReaderUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    private ReaderUtils() {
    }

    /** Size in the largest unit that keeps it at 1 or more, with the given number of decimals ("1.25MB"). */
    public static String formatFileSize(long size, int scale) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString() + UNITS[unit];
    }

    /** Address of a font preview image; a protocol-relative address gets https. */
    public static String buildImageUrl(String url) {
        if (url != null && url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }

    public static boolean isNetworkConnected(Context context) {
        return CommonUtils2.isNetworkConnected(context);
    }

    /** True when the app has a network connection. */
    public static boolean isOnline() {
        Context context = AppContext.getContext();
        return context != null && CommonUtils2.isNetworkConnected(context);
    }
}
