/*
 * Holds the process-wide current theme index and maps indexes 0 to 6 to color resources. The
 * settings screen writes currentStyle. getCurrentStyleColor falls back to the default gray entry
 * when the index is out of range, while getStyleColor does no range check.
 */
package app.settings.style;

import com.fanzhou.R;

import app.log.Logger;

public class ThemeStyles {
    // 当前使用的主题样式
    public static int currentStyle;

    /**
     * Equals STYLE_GRAY, the last entry, and is used as the fallback index for out-of-range
     * styles.
     */
    public static int defaultStyle = 6;
    // 主题样式索引
    public static final int STYLE_BLUE = 0;
    public static final int STYLE_GREEN = 1;
    public static final int STYLE_YELLOW = 2;
    public static final int STYLE_RED = 3;
    public static final int STYLE_PURPLE = 4;
    public static final int STYLE_PINK = 5;
    public static final int STYLE_GRAY = 6;
    // 取值范围：0~MAX - 1
    public static final int[] styleIds = {
            STYLE_BLUE, STYLE_GREEN, STYLE_YELLOW, STYLE_RED,
            STYLE_PURPLE, STYLE_PINK, STYLE_GRAY
    };
    // 主题样式颜色
    public static final int[] styleColors = {
            R.color.blue_style, R.color.green_style, R.color.yellow_style,
            R.color.red_style, R.color.purple_style, R.color.pink_style, R.color.gray_style
    };

    /**
     * 获得当前使用样式的颜色
     */
    public static int getCurrentStyleColor() {
        // For example, currentStyle 7 or -1 logs an error and returns the gray color.
        if (currentStyle >= styleColors.length || currentStyle < 0) {
            Logger.error(TAG, "MY_STYLE out of index! current style is:" + currentStyle);
            return styleColors[defaultStyle];
        }
        return styleColors[currentStyle];
    }

    /**
     * 获取主题样式个数
     */
    public static int getStyleCount() {
        // Seven styles; the settings screen offers buttons for only six of them.
        return styleIds.length;
    }


    /**
     * 获取主题样式颜色
     */
    public static int getStyleColor(int styleIndex) {
        // No bounds check: any index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
        return styleColors[styleIndex];
    }

    ///////////////////////////////////////////////////////////////////////////
    // CONSTANTS
    ///////////////////////////////////////////////////////////////////////////

    public static final String TAG = ThemeStyles.class.getSimpleName();
}
