/*
 * Floating overlay view that is added to the system window manager, shows or hides an assistant
 * panel with enter and exit animations, and can be dragged around the screen. Construction
 * inflates the layout and wires clicks to an OnAssistantClickListener. setup must run next: it
 * gets the WindowManager, places the view at the right edge and adds it. Dragging and
 * removeFromWindow depend on setup having run. A shared GestureDetector drags the window by
 * rewriting its layout parameters.
 */
package com.elnoren.mobile.course;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import app.util2.SharedPrefs;

public class SmartAssistantFloatWindow extends FrameLayout {
    /**
     * Null until setup runs; onScroll and removeFromWindow rely on it.
     */
    public WindowManager windowManager;

    /**
     * With attachToRoot true, inflate returns the root passed in, so this refers to this view
     * itself and its layout params are the window params given to addView.
     */
    public View rootLayout;
    public ImageView bgImage;
    public View assistantView;
    public ImageView assistantIcon;

    public GestureDetector gestureDetector;
    /**
     * May stay null, in which case both click handlers do nothing.
     */
    public OnAssistantClickListener clickListener;


    /**
     * Every constructor ends in initViews, so the child views exist right after construction.
     */
    public SmartAssistantFloatWindow(@NonNull Context context) {
        super(context);
        initViews();
    }

    public SmartAssistantFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SmartAssistantFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        rootLayout = inflater.inflate(R.layout.smart_assistant_float_view, this, true);
        assistantView = rootLayout.findViewById(R.id.rl_assistant);
        assistantView.setVisibility(GONE);
        // A click on the panel container is reported as a close click, while the icon reports its
        // own click.
        assistantView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCloseClick();
                }
            }
        });
        bgImage = rootLayout.findViewById(R.id.iv_assistant_bg);
        assistantIcon = rootLayout.findViewById(R.id.iv_assistant);
        assistantIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onIconClick();
                }
            }
        });
    }

    public void showAssistant() {
        // Prefixing the account puid keeps a separate first-time flag for each account.
        String key = AccountManager.getInstance().getAccount().getPuid() + "course_assistant";
        boolean isShowed = SharedPrefs.getDefaultBoolean(getContext(), key, false);

        // remember per user that the assistant has been shown once
        if (!isShowed) {
            bgImage.setBackgroundResource(R.drawable.course_assistant_hide);
            SharedPrefs.putDefaultBoolean(getContext(), key, true);
        } else {
            bgImage.setBackgroundResource(R.drawable.course_assistant_show);
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.course_assistant_in_anim);
        // Clearing first cancels a running exit animation so the enter animation starts cleanly.
        assistantView.clearAnimation();
        assistantView.startAnimation(animation);
        assistantView.setVisibility(VISIBLE);
        // The root is shown too, since hideAssistant or setup may have hidden it.
        rootLayout.setVisibility(VISIBLE);
    }

    public void hideAssistant() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.course_assistant_out_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // If showAssistant ran while the exit animation played, the panel is visible again
                // and the root must stay shown.
                if (assistantView.getVisibility() != VISIBLE) {
                    rootLayout.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        assistantView.clearAnimation();
        assistantView.startAnimation(animation);
        // assistantView is set GONE right after the out animation starts; the window root is
        // hidden once the exit animation ends.
        assistantView.setVisibility(GONE);
    }

    public OnAssistantClickListener getOnClickListener() {
        return clickListener;
    }

    /**
     * Takes the assistant listener and leaves the view's own click listener untouched.
     */
    public void setOnClickListener(OnAssistantClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Forwards each touch to gestureDetector, which must be assigned before a touch arrives.
     */
    public OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Screen position of the root captured at the down event, the base for the drag.
        public int startX;
        public int startY;

        @Override
        public boolean onDown(MotionEvent e) {
            int location[] = new int[2];
            rootLayout.getLocationOnScreen(location);
            startX = location[0];
            startY = location[1];
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Offsets come from raw coordinates relative to the down event, not the per-step
            // distances, so rounding does not build up; a start at (880, 452) dragged by (-100,
            // 50) moves the window to (780, 502).
            float moveX = e2.getRawX() - e1.getRawX();
            float moveY = e2.getRawY() - e1.getRawY();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) rootLayout.getLayoutParams();
            params.x = (int) (startX + moveX);
            params.y = (int) (startY + moveY);
            windowManager.updateViewLayout(rootLayout, params);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    };


    public void setup(boolean isShowing) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int flag;
        // From Android O on, overlays must use TYPE_APPLICATION_OVERLAY; earlier releases use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            flag = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            flag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                flag,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);

        // Top-left gravity makes x and y absolute offsets from the screen corner, matching the
        // screen coordinates used while dragging.
        params.gravity = Gravity.LEFT | Gravity.TOP;

        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;

        int statusBarHeight = 0;
        // If the platform dimension is not found, the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }


        // Unspecified specs give the wrap-content size before the view is attached, needed to
        // align it to the right edge.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        rootLayout.measure(widthMeasureSpec, heightMeasureSpec);
        int layoutWidth = rootLayout.getMeasuredWidth();
        int layoutHeight = rootLayout.getMeasuredHeight();

        // right edge, below the status bar by one view height plus 60dp
        params.x = screenWidth - layoutWidth;
        // On a 1080-pixel-wide screen with a 200-pixel view, a 72-pixel status bar and density 3,
        // x is 880 and y is 72 + 200 + 180 = 452.
        params.y = statusBarHeight + layoutHeight + dp2px(getContext(), 60);
        windowManager.addView(this, params);
        // The view is added either way; only the root is hidden, so showAssistant can reveal it
        // without another addView.
        if (!isShowing) {
            rootLayout.setVisibility(GONE);
        }

    }


    /**
     * Scales by display density and truncates; 60 dp at density 2.75 gives 165 pixels.
     */
    public static int dp2px(Context context, float dpValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics()));
    }


    /**
     * Same check as isAssistantVisible; after hideAssistant the root stays visible until the exit
     * animation ends.
     */
    public boolean isAssistantShowing() {
        return rootLayout.getVisibility() == VISIBLE;
    }

    public boolean isAssistantVisible() {
        return rootLayout.getVisibility() == VISIBLE;
    }

    /**
     * Only valid after setup has added the view.
     */
    public void removeFromWindow() {
        windowManager.removeView(this);
    }


    public interface OnAssistantClickListener {
        void onIconClick();

        void onCloseClick();
    }

}
