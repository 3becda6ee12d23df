/*
 * Base frame for attachment cards, holding the bound attachment, a status (default or editing), a
 * style value, a set of removal listeners and a click callback. Subclasses inflate their own
 * layout and implement bindContent. Callers set the attachment and status first and then call
 * bindContent, because the setters redraw nothing. Subclasses fire notifyListeners from their
 * remove button and call applyRightMargin to leave room for it.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.mobile.attachment.Attachment;

import app.attachment.AttachmentServices;
import app.net.http2.DisplayUtils;

import java.util.HashSet;
import java.util.Set;

public abstract class AttachmentView extends FrameLayout {

    public static final int STATUS_DEFAULT = 0;

    public static final int STATUS_EDITING = 1;

    public static final int STYLE_DEFAULT = 0;

    public static final int STYLE_COMPACT = 1;

    /**
     * Created lazily on the first addListener call; because it is a HashSet, a listener added
     * twice is notified only once, and the notification order is undefined.
     */
    public Set<OnAttachmentRemovedListener> listeners;

    public Attachment attachment;

    // Default callback: opens the bound attachment
    public OnAttachmentClickListener defaultCallback = new OnAttachmentClickListener() {
        @Override
        public void onAttachmentOperated(Attachment attachment) {
            // Opens the view's own bound attachment rather than the argument passed in, and does
            // nothing when no attachment is bound.
            if (AttachmentView.this.attachment != null) {
                AttachmentServices.getManager().onAttachmentOpen(getContext(), AttachmentView.this.attachment);
            }
        }
    };

    /**
     * Starts as defaultCallback; after setOperationCallback(null), a subclass that checks callback
     * for null does nothing on click.
     */
    public OnAttachmentClickListener callback = defaultCallback;

    public int status = STATUS_DEFAULT;
    public int style = STYLE_DEFAULT;

    public AttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addListener(OnAttachmentRemovedListener listener) {
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        listeners.add(listener);
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    public void notifyListeners() {
        if (listeners != null) {
            for (OnAttachmentRemovedListener listener : listeners) {
                if (listener != null) {
                    listener.onAttachmentClicked(attachment);
                }
            }
        }
    }


    /**
     * Clears listeners and click handlers only, leaving the attachment, status, style and callback
     * unchanged.
     */
    public void reset() {
        clearListeners();
        this.setOnClickListener(null);
        this.setOnLongClickListener(null);
    }


    public int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel; for example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5);
    }


    public abstract void bindContent();

    public Attachment getAttachment() {
        return attachment;
    }

    public int getStatus() {
        return status;
    }

    public int getStyle() {
        return style;
    }

    public void setAttachment(Attachment att) {
        this.attachment = att;
    }

    public void setOperationCallback(OnAttachmentClickListener callback) {
        this.callback = callback;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void applyRightMargin(View removeView, ViewGroup container) {
        if (removeView == null || container == null) {
            return;
        }
        // The right margin is 26 dp when the remove icon is visible and 12 dp when it is invisible
        // or gone.
        int w = removeView.getVisibility() == View.VISIBLE ? 26 : 12;
        // Existing params are cast to MarginLayoutParams, so they must support margins; fresh
        // match-parent and wrap-content params are built only when none are set yet.
        ViewGroup.LayoutParams prop = container.getLayoutParams();
        if (prop == null) {
            prop = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((ViewGroup.MarginLayoutParams) prop).rightMargin = DisplayUtils.dpToPx(removeView.getContext(), w);
        container.setLayoutParams(prop);
    }

    public interface OnAttachmentClickListener {
        void onAttachmentOperated(Attachment attachment);
    }

    /**
     * 附件移除的事件监听
     */
    public interface OnAttachmentRemovedListener {
        void onAttachmentClicked(Attachment attachment);
    }
}
