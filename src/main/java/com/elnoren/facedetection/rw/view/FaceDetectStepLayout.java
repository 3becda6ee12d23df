package com.elnoren.facedetection.rw.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * The row of step marks above the face camera: one mark per liveness step, steps before the current
 * one complete, the current one selected.
 */
public class FaceDetectStepLayout extends LinearLayout {

    private int maxStep;
    private int step;

    public FaceDetectStepLayout(Context context) {
        this(context, null);
    }

    public FaceDetectStepLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setMaxStep(int maxStep) {
        this.maxStep = maxStep;
        removeAllViews();
        for (int i = 0; i < maxStep; i++) {
            addView(new FaceDetectStepView(getContext()));
        }
        setVisibility(maxStep > 1 ? VISIBLE : GONE);
        refresh();
    }

    /** step counts from 0; null keeps the current step. */
    public void setStep(Integer step) {
        if (step != null) {
            this.step = step;
        }
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            FaceDetectStepView view = (FaceDetectStepView) getChildAt(i);
            view.setState(i < step ? FaceDetectStepView.STATE_COMPLETE
                    : i == step ? FaceDetectStepView.STATE_SELECTED : FaceDetectStepView.STATE_NOT_SELECTED);
        }
    }

    public int getMaxStep() {
        return maxStep;
    }
}
