/*
 * Draws a block of text as a Drawable, either through a StaticLayout sized to the text's natural
 * width or along a Path when one is set. The constructor takes text size, color, typeface and
 * style from the theme's textAppearance, and falls back to 15 px black text. The setters that
 * change size, scale, typeface, alignment, text or path call updateLayout. updateLayout rebuilds
 * the layout and the measured bounds behind the intrinsic width and height, then invalidates the
 * drawable.
 */
package speech.wav.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextDrawable extends Drawable {

    public TextPaint mTextPaint;
    public StaticLayout mLayout;
    public Rect mBounds;
    @NonNull
    public CharSequence mText;

    @NonNull
    public Layout.Alignment mAlignment;

    public Resources mResources;

    public TextDrawable(Context context) {

        // Text and alignment must be set before the setters below, because setTextSizePx runs
        // updateLayout, which reads both.
        mText = "";
        mAlignment = Layout.Alignment.ALIGN_NORMAL;

        mResources = context.getResources();
        mBounds = new Rect();

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.density = mResources.getDisplayMetrics().density;
        mTextPaint.setDither(true);

        ColorStateList textColors = null;
        // Default size in raw pixels, used when the text appearance sets none. A value of -1 for
        // style and family means unset.
        int textSize = 15;
        int style = -1;
        int fontFamily = -1;


        TypedArray outTextAppearanceTa;
        // Resolves the theme's textAppearance style reference first, then reads the four style
        // attributes from that style.
        final TypedArray themeTa = context.getTheme().obtainStyledAttributes(TEXT_APPEARANCE_ATTRS);
        final int textAppearanceResId = themeTa.getResourceId(0, -1);
        themeTa.recycle();

        if (textAppearanceResId != -1) {
            outTextAppearanceTa = context.obtainStyledAttributes(textAppearanceResId, TEXT_APPEARANCE_STYLE_ATTRS);
        } else {
            outTextAppearanceTa = null;
        }

        if (outTextAppearanceTa != null) {
            for (int i = 0; i < outTextAppearanceTa.getIndexCount(); i++) {
                final int attr = outTextAppearanceTa.getIndex(i);
                // getIndex returns positions in TEXT_APPEARANCE_STYLE_ATTRS, so cases 0 to 3 are
                // textSize, typeface, textStyle and textColor. Reordering that array means
                // renumbering these cases.
                switch (attr) {
                    case 0:
                        textSize = outTextAppearanceTa.getDimensionPixelSize(attr, textSize);
                        break;
                    case 1:
                        fontFamily = outTextAppearanceTa.getInt(attr, fontFamily);
                        break;
                    case 2:
                        style = outTextAppearanceTa.getInt(attr, style);
                        break;
                    case 3:
                        textColors = outTextAppearanceTa.getColorStateList(attr);
                        break;
                }
            }
            outTextAppearanceTa.recycle();
        }

        if (textColors == null) {
            textColors = ColorStateList.valueOf(Color.BLACK);
        }

        this.setTextColors(textColors);
        this.setTextSizePx(textSize);
        Typeface typeface = null;
        // Any other family value, including the unset -1, leaves typeface null, so
        // setTypefaceStyle keeps the default.
        switch (fontFamily) {
            case FONT_FAMILY_SANS:
                typeface = Typeface.SANS_SERIF;
                break;

            case FONT_FAMILY_SERIF:
                typeface = Typeface.SERIF;
                break;

            case FONT_FAMILY_MONOSPACE:
                typeface = Typeface.MONOSPACE;
                break;
        }
        this.setTypefaceStyle(typeface, style);
    }

    @Override
    public void draw(Canvas canvas) {
        // Without a path, the canvas is filled with a fixed background color and the layout is
        // drawn at the origin. With a path, the plain string is drawn along it and mLayout is not
        // read, since updateLayout clears it in that case.
        if (mPath == null) {
            canvas.drawColor(0xEEEEEEEE);
            mLayout.draw(canvas);
        } else {
            canvas.drawTextOnPath(mText.toString(), mPath, 0, 0, mTextPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the paint changes here; this method does not call invalidateSelf.
        if (mTextPaint.getAlpha() != alpha) {
            mTextPaint.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (mTextPaint.getColorFilter() != colorFilter) {
            mTextPaint.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Antialiased text leaves partly covered pixels, so the drawable is translucent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        // Delegates to the color list. A list built from one color through setTextColor is not
        // stateful.
        return mColorStateList.isStateful();
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        // mBounds also holds the measured text size written by updateLayout. Bounds set by the
        // host replace it and change what getIntrinsicWidth and getIntrinsicHeight report until
        // the next layout rebuild.
        mBounds.set(bounds);
    }

    @Override
    public boolean onStateChange(int[] state) {
        // Returns true only when the text color actually changed, which tells the Drawable
        // framework that a redraw is needed.
        return updateColorForState(state);
    }

    @NonNull
    public Layout.Alignment getAlignment() {
        return mAlignment;
    }

    public CharSequence getText() {
        return mText;
    }

    public float getTextSize() {
        return mTextPaint.getTextSize();
    }

    public float getTextScaleX() {
        return mTextPaint.getTextScaleX();
    }

    public void setTextScaleX(float size) {
        if (size != mTextPaint.getTextScaleX()) {
            mTextPaint.setTextScaleX(size);
            updateLayout();
        }
    }

    private void setTextSizePx(float textSize) {
        if (textSize == mTextPaint.getTextSize()) {
            return;
        }

        mTextPaint.setTextSize(textSize);
        updateLayout();
    }

    private void updateLayout() {
        if (mPath != null) {
            // Text on a path is drawn directly, so the layout is dropped and the bounds are
            // emptied, which makes both intrinsic sizes -1.
            mLayout = null;
            mBounds.setEmpty();
        } else {
            final int padding = 0;
            // Layout width is the text's unwrapped desired width truncated to int. For example, a
            // desired width of 87.6 px gives a layout 87 px wide.
            final float width = Layout.getDesiredWidth(mText, mTextPaint);
            mLayout = new StaticLayout(mText, mTextPaint, (int) width,
                    mAlignment, 1.0f, padding, false);
            mBounds.set(0, 0, mLayout.getWidth(), mLayout.getHeight());
        }

        invalidateSelf();
    }

    public void setAlignment(@NonNull final Layout.Alignment alignment) {
        if (mAlignment != alignment) {
            mAlignment = alignment;
            updateLayout();
        }
    }

    public void setText(final CharSequence text) {
        // Null becomes empty text, and the layout is rebuilt even when the text is unchanged.
        mText = text == null ? "" : text;
        updateLayout();
    }

    public void setTextSizeSp(final float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Converts from the given unit using display metrics. For example, 14 sp at a scaled density
     * of 2.0 gives 28 px.
     */
    public void setTextSize(int unit, float size) {
        final float rawSize = TypedValue.applyDimension(
                unit, size, mResources.getDisplayMetrics());
        setTextSizePx(rawSize);
    }

    public void setTypeface(Typeface tf) {
        if (mTextPaint.getTypeface() != tf) {
            mTextPaint.setTypeface(tf);
            updateLayout();
        }
    }

    public Typeface getTypeface() {
        return mTextPaint.getTypeface();
    }

    public void setTypefaceStyle(Typeface tf, int style) {
        // A style above zero selects a styled typeface. The unset -1 and 0 clear fake bold and
        // skew and apply tf as it is.
        if (style > 0) {
            if (tf == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(tf, style);
            }

            setTypeface(tf);
            // now compute what (if any) algorithmic styling is needed
            // 自动计算所需要的样式
            int typefaceStyle = tf != null ? tf.getStyle() : 0;
            // Style bits that were requested but are missing from the resolved typeface are faked.
            // Style BOLD_ITALIC (3) on a typeface whose style is BOLD (1) leaves need at 2, so the
            // paint gets a -0.25 skew and no fake bold.
            int need = style & ~typefaceStyle;
            mTextPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
            mTextPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            mTextPaint.setFakeBoldText(false);
            mTextPaint.setTextSkewX(0);
            setTypeface(tf);
        }
    }

    @NonNull
    public ColorStateList mColorStateList;

    public void setTextColor(int color) {
        setTextColors(ColorStateList.valueOf(color));
    }

    public void setTextColors(@NonNull ColorStateList colors) {
        // Only the paint color is updated here; no invalidateSelf is called, so the new color
        // appears on the next draw.
        mColorStateList = colors;
        updateColorForState(getState());
    }

    private boolean updateColorForState(int[] stateSet) {
        // Falls back to white when no entry in the list matches the state.
        final int color = mColorStateList.getColorForState(stateSet, Color.WHITE);
        if (mTextPaint.getColor() != color) {
            mTextPaint.setColor(color);
            return true;
        }

        return false;
    }

    @Nullable
    public Path mPath;

    public void setPath(Path path) {
        // Compares by reference, so changing a Path that is already set here neither rebuilds nor
        // redraws.
        if (mPath != path) {
            mPath = path;
            updateLayout();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        if (mBounds.isEmpty()) {
            return -1;
        } else {
            return mBounds.right - mBounds.left;
        }
    }

    @Override
    public int getIntrinsicHeight() {
        if (mBounds.isEmpty()) {
            return -1;
        } else {
            return mBounds.bottom - mBounds.top;
        }
    }

    /**
     * Values follow the android:typeface enum, where 1, 2 and 3 are sans, serif and monospace and
     * 0 means normal.
     */
    public static final int FONT_FAMILY_SANS = 0x1;
    public static final int FONT_FAMILY_SERIF = 0x2;
    public static final int FONT_FAMILY_MONOSPACE = 0x3;
    public static final int[] TEXT_APPEARANCE_ATTRS = new int[]{android.R.attr.textAppearance};
    public static final int[] TEXT_APPEARANCE_STYLE_ATTRS = new int[]{
            android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle, android.R.attr.textColor,
    };
}
