/*
 * Scroll view that wraps its content but caps its height, so that the view plus a fixed reserved
 * height stays within the screen height read once at construction. onMeasure computes the reserved
 * height from the density and the status bar height and turns the result into an AT_MOST height
 * spec.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ScrollView;

import app.log.Logger;

public class AutoFitScrollView extends ScrollView {
    public int screenHeight;
    public float density;

    public AutoFitScrollView(Context context) {
        this(context, null);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenHeight = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getHeight();
        density = getContext().getResources().getDisplayMetrics().density;

    }

    public static int getStatusBarHeight(Context context) {
        int height = 0;
        Resources res = context.getResources();
        // Looks up the platform status bar dimension by name. The method returns 0 if no such
        // resource is found.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            height = res.getDimensionPixelSize(resourceId);
        return height;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set a maximum height for the scroll view
        try {
            // Only 107, 88 and 40 are scaled by density; 357 or 238 is used directly as pixels.
            // Example: density 2 and a 50-pixel status bar give 214 + 238 + 176 + 80 + 50 = 758.
            // On a 1920-pixel screen, content of 1500 is capped at 1162, while content of 800 gets
            // AT_MOST 800.
            int tWidDpVal = (int) (107 * density);
            int sDpVal = (density >= 3) ? 357 : 238;
            int baseHeight = tWidDpVal + sDpVal + (int) (88 * density) + (int) (40 * density) + getStatusBarHeight(getContext());
            // Uses the child's height from its previous measure, which is 0 before the first pass.
            // With no child this call throws; the error is logged and the incoming spec is used
            // unchanged.
            int currentContentHeight = getChildAt(0).getMeasuredHeight();
            if (currentContentHeight + baseHeight >= screenHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(screenHeight - baseHeight,
                        MeasureSpec.AT_MOST);
            } else {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(currentContentHeight, MeasureSpec.AT_MOST);
            }
        } catch (Exception e) {
            Logger.error(AutoFitScrollView.class.getSimpleName(), Log.getStackTraceString(e));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
