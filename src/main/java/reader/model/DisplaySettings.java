/*
 * Holds one snapshot of how EPUB pages are laid out and drawn, plus static lookups that map a
 * background style to its page and text colours. isLayoutChanged compares only the fields that
 * affect pagination, so callers can tell a relayout from a repaint. copy gives an independent
 * snapshot whose Rect is not shared, and equals covers every field.
 */
package reader.model;

import android.content.Context;
import android.graphics.Rect;

import com.elnoren.reader.R;

import reader.bitmap.CollectionUtils;

/**
 * Layout and look of the EPUB reader's pages: fonts, background style (0-2 day styles, 3 night),
 * page-turn mode, colours, text level, brightness (percent), page size and the text area on it.
 */
public class DisplaySettings {

    /**
     * Only this style has its own text colour; styles 1 and 2 have their own backgrounds, and any
     * other value falls back to the default day colours.
     */
    public static final int STYLE_NIGHT = 3;


    private String fontId;
    private String fontName;
    private String fontIdZh;
    private String fontIdEn;
    /**
     * Drives the colour lookups but is not part of the layout check.
     */
    private int backgroundStyle;
    private int pageMode;
    private int backgroundColor;
    private int textColor;
    private int textLevel;
    private int brightness;
    private float density;
    private int width;
    private int height;
    /**
     * The getter hands out this Rect itself, so changing the returned Rect changes these settings.
     */
    private Rect pageRect;

    /** Page background colour of a background style. */
    public static int getBackgroundColor(Context context, int style) {
        int color;
        // Style 0 and any value outside 1 to 3, e.g. 7, get the default background.
        if (style == 1) {
            color = R.color.lib_reader_page_background_1;
        } else if (style == 2) {
            color = R.color.lib_reader_page_background_2;
        } else if (style == STYLE_NIGHT) {
            color = R.color.lib_reader_page_background_night;
        } else {
            color = R.color.lib_reader_page_background;
        }
        return context.getResources().getColor(color);
    }

    /** Text colour of a background style. */
    public static int getTextColor(Context context, int style) {
        return context.getResources().getColor(style == STYLE_NIGHT
                ? R.color.lib_reader_page_text_night : R.color.lib_reader_page_text);
    }

    /** True when the change needs the book laid out again (fonts, text level, page size or text area). */
    public static boolean isLayoutChanged(DisplaySettings oldSettings, DisplaySettings newSettings) {
        // Two nulls count as unchanged, one null as changed.
        if (oldSettings == null || newSettings == null) {
            return oldSettings != newSettings;
        }
        // Colours, background style, page mode, brightness, font name and density are left out, so
        // switching from style 0 to the night style alone returns false.
        return !CollectionUtils.equalsSafe(oldSettings.fontId, newSettings.fontId)
                || !CollectionUtils.equalsSafe(oldSettings.fontIdZh, newSettings.fontIdZh)
                || !CollectionUtils.equalsSafe(oldSettings.fontIdEn, newSettings.fontIdEn)
                || oldSettings.textLevel != newSettings.textLevel
                || oldSettings.width != newSettings.width
                || oldSettings.height != newSettings.height
                || !CollectionUtils.equalsSafe(oldSettings.pageRect, newSettings.pageRect);
    }

    public DisplaySettings copy() {
        DisplaySettings copy = new DisplaySettings();

        copy.fontId = fontId;
        copy.fontName = fontName;
        copy.fontIdZh = fontIdZh;
        copy.fontIdEn = fontIdEn;
        copy.backgroundStyle = backgroundStyle;
        copy.pageMode = pageMode;
        copy.backgroundColor = backgroundColor;
        copy.textColor = textColor;
        copy.textLevel = textLevel;
        copy.brightness = brightness;
        copy.density = density;
        copy.width = width;
        copy.height = height;
        // The Rect is copied so that changing the copy's text area leaves this one untouched; the
        // other fields are primitives or strings.
        copy.pageRect = pageRect == null ? null : new Rect(pageRect);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DisplaySettings)) {
            return false;
        }
        DisplaySettings other = (DisplaySettings) o;
        // Density goes through Float.compare, so NaN equals NaN but 0.0 and -0.0 differ.
        return CollectionUtils.equalsSafe(fontId, other.fontId)
                && CollectionUtils.equalsSafe(fontName, other.fontName)
                && CollectionUtils.equalsSafe(fontIdZh, other.fontIdZh)
                && CollectionUtils.equalsSafe(fontIdEn, other.fontIdEn)
                && backgroundStyle == other.backgroundStyle
                && pageMode == other.pageMode
                && backgroundColor == other.backgroundColor
                && textColor == other.textColor
                && textLevel == other.textLevel
                && brightness == other.brightness
                && Float.compare(density, other.density) == 0
                && width == other.width
                && height == other.height
                && CollectionUtils.equalsSafe(pageRect, other.pageRect);
    }

    @Override
    public int hashCode() {
        // Hashes only a subset of the fields that equals compares, which keeps equal objects at
        // equal hashes.
        return CollectionUtils.hashCodeOf(fontId, fontName, backgroundStyle, pageMode, textLevel, width, height);
    }

    public String getFontId() {
        return fontId;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontIdZh() {
        return fontIdZh;
    }

    public void setFontIdZh(String fontIdZh) {
        this.fontIdZh = fontIdZh;
    }

    public String getFontIdEn() {
        return fontIdEn;
    }

    public void setFontIdEn(String fontIdEn) {
        this.fontIdEn = fontIdEn;
    }

    public int getBackgroundStyle() {
        return backgroundStyle;
    }

    public void setBackgroundStyle(int backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
    }

    public int getPageMode() {
        return pageMode;
    }

    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextLevel() {
        return textLevel;
    }

    public void setTextLevel(int textLevel) {
        this.textLevel = textLevel;
    }

    public int getBrightness() {
        return brightness;
    }

    /**
     * Stored as given; no range is enforced here.
     */
    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Rect getPageRect() {
        return pageRect;
    }

    /**
     * Stores the caller's Rect without copying, so later changes to it show up here.
     */
    public void setPageRect(Rect pageRect) {
        this.pageRect = pageRect;
    }
}
