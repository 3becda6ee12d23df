/*
 * Wraps one AttDom in a frame and hosts a single child that renders its attachment: an
 * AttVideoDomView for the video type, or whatever AttachmentViewFactory builds for any other type.
 * create builds that child at once, while createDetached leaves it for bindAttachment to build.
 * bindAttachment then pushes the DOM data into the child and wires the long-press listener. Long
 * presses are forwarded, with this view and its AttDom, to the OnAttLongClickListener if one is
 * set. The bounds helpers store and compare the rectangle kept on the AttDom and measure the view
 * to its width.
 */
package com.elnoren.webkit.layer.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.webkit.layer.bean.AttDOMRect;
import com.elnoren.webkit.layer.bean.AttDom;

import app.attachment.AttachmentViewFactory;

public class AttDomView extends FrameLayout {
    private AttDom attDom;
    private View attachmentView;

    public AttDomView(@NonNull Context context) {
        this(context, null);
    }

    public AttDomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The child is built here but stays empty until bindAttachment pushes the attachment into it.
     */
    public static AttDomView create(Context context, AttDom attDom) {
        AttDomView view = new AttDomView(context);
        view.setAttachmentDom(attDom);
        view.addAttachmentView();
        return view;
    }

    /**
     * attachmentView stays null here; the null check in bindAttachment creates the child on its
     * first call.
     */
    public static AttDomView createDetached(Context context, AttDom attDom) {
        AttDomView view = new AttDomView(context);
        view.setAttachmentDom(attDom);
        return view;
    }

    public AttDomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAttachmentDom(AttDom attDom) {
        this.attDom = attDom;
    }

    /**
     * Does nothing when there is no DOM or attachment, leaving attachmentView null. The child
     * fills the width but wraps its height, so the child's content decides how tall this view is.
     */
    private void addAttachmentView() {

        if (attDom != null && attDom.getAttachment() != null) {
            // attachment type 29 is shown with the video view
            if (attDom.getAttachment().getAttachmentType() == 29){
                attachmentView = new AttVideoDomView(getContext());
            } else {
                attachmentView = AttachmentViewFactory.createView(getContext(), attDom.getAttachment());
            }
            addView(attachmentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Calling this again does not add a second child, because the child is only created while
     * attachmentView is null; each call rebinds the data and sets the listener again. A child that
     * is neither video nor AttachmentView gets no data and no listener.
     */
    public void bindAttachment() {
        if (attDom != null && attDom.getAttachment() != null){
            if (attachmentView == null){
                addAttachmentView();
            }
            // The video child takes the whole AttDom because it reads the DOM bounds too; other
            // children only need the attachment and must be told to bindContent.
            if (attachmentView instanceof AttVideoDomView){
                ((AttVideoDomView)attachmentView).setAttachmentDom(attDom);
                attachmentView.setOnLongClickListener(longClickListener);
            } else if (attachmentView instanceof AttachmentView){
                ((AttachmentView)attachmentView).setAttachment(attDom.getAttachment());
                ((AttachmentView)attachmentView).bindContent();
                attachmentView.setOnLongClickListener(longClickListener);
            }
        }
    }

    public String getAttId() {
        // Returns an empty string rather than null when no DOM is set.
        return attDom != null ? attDom.getAttId() : "";
    }

    public AttDom getAttachmentDom() {
        return attDom;
    }

    public void measureToDomBounds(){
        if (attDom != null && attDom.getDomBounds()!=null){
            // The width is forced to the DOM width. A height spec of 0 means UNSPECIFIED mode with
            // size 0, so the child's own height is used.
            measure(MeasureSpec.makeMeasureSpec(attDom.getDomBounds().getWidth(), MeasureSpec.EXACTLY), 0);
        }
    }

    public View getAttachmentView() {
        return attachmentView;
    }

    public void setAttachmentBounds(AttDOMRect domRect){
        if (attDom != null){
            // The AttDom object is the same one the video child holds, so the child sees the new
            // bounds at once, for example in its isPrepared and getVideoWidth.
            attDom.setDomBounds(domRect);
        }
    }

    public boolean isVideoView(){
        return attachmentView instanceof AttVideoDomView;
    }

    /* True when no bounds are recorded yet or the recorded top differs from the given one */
    public boolean isBoundsChanged(AttDOMRect attDOMRect){
        if (attDom != null){
            AttDOMRect domBounds = attDom.getDomBounds();
            // Only the top is compared, after truncating to int: tops of 120.4 and 120.9 both
            // become 120 and count as unchanged. A change of x, width or height alone returns
            // false, and so does a view with no DOM.
            return domBounds == null || (int)domBounds.getY() != (int)attDOMRect.getY();
        }
        return false;
    }

    public void setOnAttLongClickListener(OnAttLongClickListener attLongClickListener) {
        this.attLongClickListener = attLongClickListener;
    }

    private OnAttLongClickListener attLongClickListener;
    /**
     * A single instance is given to every child. attLongClickListener is read at press time, so a
     * listener set after binding still receives presses.
     */
    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (attLongClickListener != null){
                attLongClickListener.onAttLongClick(AttDomView.this, attDom);
            }
            // Returns true so the press is consumed even when no listener is set.
            return true;
        }
    };

    public interface OnAttLongClickListener{
        void onAttLongClick(AttDomView view, AttDom attDom);
    }
}
