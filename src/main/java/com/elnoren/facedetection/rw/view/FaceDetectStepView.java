/*
 * Shows one icon of a three-step progress indicator as an image whose drawable and padding depend
 * on a state code. The constructor reads three drawables and a starting state from XML attributes,
 * and setState swaps among them. The selected state gets zero horizontal padding, while the
 * not-selected and complete states are inset by 10dp.
 */
package com.elnoren.facedetection.rw.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.facedetection.R;

import app.speech.ScreenUtils;

/**
 * 描述：人脸识别三步step切换view
 *
 */
public class FaceDetectStepView extends AppCompatImageView {

    /**
     * State codes taken by setState and by the default_state XML attribute.
     */
    public static final int STATE_NOT_SELECTED = 0;
    public static final int STATE_SELECTED = 1;
    public static final int STATE_COMPLETE = 2;

    public int notSelectDrawable;
    public int selectDrawable;
    public int completeDrawable;
    public int defaultState;

    public FaceDetectStepView(Context context) {
        this(context, null);
    }

    public FaceDetectStepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceDetectStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A missing drawable attribute resolves to resource id 0, and a missing default_state to
        // STATE_NOT_SELECTED; the TypedArray has to be recycled once it is read, as done below.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.face_DetectStepView);
        notSelectDrawable = typedArray.getResourceId(R.styleable.face_DetectStepView_face_drawable_not_select, 0);
        selectDrawable = typedArray.getResourceId(R.styleable.face_DetectStepView_face_drawable_select, 0);
        completeDrawable = typedArray.getResourceId(R.styleable.face_DetectStepView_face_drawable_complete, 0);
        defaultState = typedArray.getInteger(R.styleable.face_DetectStepView_face_default_state, STATE_NOT_SELECTED);
        typedArray.recycle();
        // CENTER_INSIDE scales an icon down only when it does not fit the padded area, so the 10dp
        // inset can make the unselected icons draw smaller.
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setState(defaultState);
    }

    /**
     * Sets horizontal padding, so the selected icon gets the full width and
     * the others are inset by 10dp on each side.
     */
    private void setHorizontalPadding(boolean selected) {
        int margin;
        if (selected) {
            margin = 0;
        } else {
            margin = ScreenUtils.dpToPx(getContext(), 10.0F);
        }
        setPadding(margin, 0, margin, 0);
    }

    /**
     * Only the three state codes are matched; any other value keeps the current image and padding.
     */
    public void setState(int state) {
        if (state == STATE_NOT_SELECTED) {
            setImageResource(notSelectDrawable);
            setHorizontalPadding(false);
        } else if (STATE_SELECTED == state) {
            setImageResource(selectDrawable);
            setHorizontalPadding(true);
        } else if (STATE_COMPLETE == state) {
            setImageResource(completeDrawable);
            setHorizontalPadding(false);
        }
    }
}
