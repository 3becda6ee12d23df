/*
 * Shows reply text collapsed to a line limit, with a way to expand it to full length. When
 * collapsed text runs past the limit, onDraw paints a background patch over the end of the last
 * visible line and draws its own ellipsis there, using the first opaque background found up the
 * view tree. setText stores the full text and posts false; onDraw posts true whenever the text
 * exceeds the limit, and observers read this through the LiveData. setExpanded changes the line
 * limit and sets the stored text again.
 */
package com.elnoren.mobile.note.views;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ReplyItemTextView extends AppCompatTextView {
    /**
     * Static, so a value set by one view's constructor is seen by every instance.
     */
    public static int collapsedMaxLines = 7;
    public static String ellipsisText = "...";
    public TextView.BufferType bufferType;
    public CharSequence fullText;
    public Drawable backgroundDrawable;
    public boolean expanded;
    /**
     * Pixel width of ellipsisText in this view's paint, measured in the constructor.
     */
    public float ellipsisWidth;
    public int layoutPosition;
    public int layoutOffset;
    public MutableLiveData<Boolean> isEllipsizedData = new MutableLiveData<>();

    public ReplyItemTextView(Context context) {
        this(context, null);
    }

    public ReplyItemTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        if (getMaxLines() > 0) {
            collapsedMaxLines = getMaxLines();

        }

        // END truncation makes the layout report an ellipsis count on the last line, which
        // exceedsCollapsedLines reads.
        setEllipsize(TextUtils.TruncateAt.END);
        ellipsisWidth = getPaint().measureText(ellipsisText);
    }

    // 向上查找第一个不透明的背景，用于遮盖省略号处的文字
    private void findBackground() {
        View view = this;
        int alpha = 0;
        // Climbs while the background is null or fully transparent; if the root is reached without
        // an opaque one, alpha stays 0 and white is used.
        while ((view.getBackground() == null || (alpha = view.getBackground().getAlpha()) == 0)
                && view.getParent() != null) {
            view = (View) view.getParent();
        }

        if (alpha == 0) {
            backgroundDrawable = new ColorDrawable(Color.WHITE);
        } else {
            backgroundDrawable = view.getBackground();
        }
    }

    private boolean exceedsCollapsedLines() {
        Layout layout = getLayout();
        int count = getLineCount();
        // With a limit of 7: 9 lines gives true, 7 lines with an ellipsized last line gives true,
        // and 7 unellipsized lines gives false.
        return count > collapsedMaxLines || (layout != null && count == collapsedMaxLines
                && layout.getEllipsisCount(count - 1) > 0);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;

        if (expanded) {
            setMaxLines(Integer.MAX_VALUE);
        } else {
            setMaxLines(collapsedMaxLines);
        }
        // Setting the text again rebuilds the layout under the new line limit.
        if (!TextUtils.isEmpty(fullText)) {
            setText(fullText);
        }
    }

    public LiveData<Boolean> getIsEllipsizedLiveData() {
        return isEllipsizedData;
    }

    /**
     * Ignores scroll requests, so the content is never scrolled.
     */
    @Override
    public void scrollTo(int x, int y) {

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);


    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Looked up lazily at first draw, when the parents are attached.
        if (backgroundDrawable == null) {
            findBackground();
        }

        if (exceedsCollapsedLines()) {
            isEllipsizedData.postValue(true);
        }

        if (!expanded) {
            Layout layout = getLayout();
            if (exceedsCollapsedLines()) {
                float lineRight = layout.getLineRight(collapsedMaxLines - 1);
                // Example: width 300 and ellipsis width 12 give a limit of 288.
                float limit = layout.getWidth() - ellipsisWidth;
                if (lineRight > limit) {
                    int lineStart = layout.getLineStart(collapsedMaxLines - 1);
                    int lineEnd = layout.getLineEnd(collapsedMaxLines - 1);
                    // Shortens the prefix from the end until its measured width fits within the
                    // limit.
                    for (int i = lineEnd - 1; i >= lineStart; i--) {
                        lineRight = getPaint().measureText(fullText, lineStart, i);
                        if (lineRight <= limit) {
                            break;
                        }
                    }
                }

                // Covers the last line from the text's right edge to the view's edge, hiding the
                // text there before the ellipsis is drawn on its baseline.
                Rect rect = new Rect();
                layout.getLineBounds(collapsedMaxLines - 1, rect);
                rect.left = (int) lineRight;
                rect.right = layout.getWidth();
                backgroundDrawable.setBounds(rect);
                backgroundDrawable.draw(canvas);

                int baseline = layout.getLineBaseline(collapsedMaxLines - 1);

                canvas.drawText(ellipsisText, rect.left, baseline, getPaint());
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        this.bufferType = type;
        this.fullText = text;
        layoutOffset = layoutPosition = 0;

        // The superclass constructor calls setText before field initializers run, so the LiveData
        // can still be null here.
        if (isEllipsizedData != null) {
            isEllipsizedData.postValue(false);
        }
    }
}
