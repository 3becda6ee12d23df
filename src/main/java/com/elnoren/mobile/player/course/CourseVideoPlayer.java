/*
 * Extends the shared video player with course viewing rules. When canTraceAfter is false, playback
 * cannot be moved past lastPlayedProgressMax, the furthest point reached. When canSpeed is false,
 * the speed control is locked to 1.0 once progress is at or past that point. The furthest point is
 * raised by progress updates and by the position at the start of a swipe. Seek-bar drags are
 * clamped live in onProgressChanged and again on release in onStopTrackingTouch, while surface
 * swipes are checked in showProgressDialog and touchSurfaceUp; touchingProgressBar keeps progress
 * updates from moving the bar during a drag.
 */
package com.elnoren.mobile.player.course;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;
import com.elnoren.videoplayer.view.CXSpeedView;

import app.speech.ScreenUtils;
import app.core.mobile.media.course.OnTouchSurfaceListener;
import app.core.player.utils.PlayerLog;
import com.elnoren.library.util.TimeFormatter;

import java.io.File;

public class CourseVideoPlayer extends ExtendVideoPlayer {
    public OnTouchSurfaceListener touchSurfaceListener;
    /**
     * Furthest progress value seen; the class's own updates only ever raise it, while
     * setLastPlayedProgressMax can set any value.
     */
    public int lastPlayedProgressMax;
    public boolean canTraceAfter = true; //是否可以看后面没有看的的时间
    /**
     * The seek-bar progress when a drag began; compared on release to tell whether the drag moved
     * the bar.
     */
    public int trackingStartProgress = 0;
    public View moreView;
    public boolean canSpeed = true;

    public CourseVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public CourseVideoPlayer(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public CourseVideoPlayer(Context context) {
        super(context);
    }

    /**
     * The speed check runs before the maximum is raised, so during first viewing extra is at least
     * the old maximum and speed stays locked. Replaying an earlier part, for example extra 10000
     * with a maximum of 30000, re-enables the speed text.
     */
    @Override
    public void setProgressAndTime(int what, int extra, int which) {
        if (extra >= lastPlayedProgressMax && !canSpeed) {
            if (speedView instanceof CXSpeedView) {
                ((CXSpeedView) speedView).setSelectedPosition(1);
            }
            setSpeed(1.0F, true);

            speedTextView.setEnabled(false);
            speedTextView.setTextColor(Color.parseColor("#66FFFFFF"));
            // Detaches the speed view from whatever parent holds it, if any.
            ViewGroup parent = speedView == null ? null : (ViewGroup) speedView.getParent();
            if (parent != null) {
                parent.removeView(speedView);
            }
        } else {
            speedTextView.setEnabled(true);
            speedTextView.setTextColor(getResources().getColor(R.color.white));
        }
        if (lastPlayedProgressMax < extra) {
            lastPlayedProgressMax = extra;
        }
        // While the user drags the seek bar, the base update is skipped so the bar and time text
        // stay where the finger put them.
        if (!touchingProgressBar) {
            super.setProgressAndTime(what, extra, which);
        }
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        if (fullscreenButton != null) {
            fullscreenButton.setVisibility(VISIBLE);
        }
        if (clarityText != null) {
            clarityText.setVisibility(GONE);
        }
        LinearLayout rightLayout = findViewById(R.id.llTopRight);
        // The extra top-right button opens the side panel; its padding of 8 is in pixels, not dp.
        TextView more = new TextView(context);
        more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_player_right_more, 0);
        more.setPadding(8, 8, 8, 8);
        rightLayout.addView(more);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreView();
            }
        });
    }

    private void showMoreView() {
        // Does nothing until setMoreView has supplied a view. removeAllViews detaches a moreView
        // shown earlier, so repeated calls work, but a moreView attached to another parent makes
        // addView throw. The panel is 264dp wide and full height.
        if (moreView != null) {
            CourseVideoPlayer.this.onControlsHidden();
            getRightContainer().removeAllViews();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtils.dpToPx(getContext(),264),ViewGroup.LayoutParams.MATCH_PARENT);
            getRightContainer().addView(moreView,layoutParams);
            getRightContainer().setVisibility(VISIBLE);
        }
    }

    public int getLastPlayedProgressMax() {
        return lastPlayedProgressMax;
    }

    public void setLastPlayedProgressMax(int lastPlayedProgressMax) {
        this.lastPlayedProgressMax = lastPlayedProgressMax;
    }

    public void setCanTraceAfter(boolean canTraceAfter) {
        this.canTraceAfter = canTraceAfter;
    }

    public void setOnTouchSurfaceListener(OnTouchSurfaceListener touchSurfaceListener) {
        this.touchSurfaceListener = touchSurfaceListener;
    }

    public boolean touchFinished = true;

    @Override
    public void touchSurfaceDown(float deltaX, float deltaY) {
        // The base handling runs first, then the optional touch listener hears that a surface
        // touch began.
        super.touchSurfaceDown(deltaX, deltaY);
        touchFinished = true;
        if (touchSurfaceListener != null) {
            touchSurfaceListener.onTouchDown();
        }
    }

    @Override
    public void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        // The gesture start is taken as the current playing position, and the maximum is raised to
        // it if needed, so the check below compares against an up-to-date value.
        int mGestureDownPosition = getCurrentPositionWhenPlaying();
        if (lastPlayedProgressMax < mGestureDownPosition) {
            lastPlayedProgressMax = mGestureDownPosition;
        }
        if (Math.abs(mGestureDownPosition - lastPlayedProgressMax) < 1000) { //人为手指移动触发的,未看的作闭合拦截
            // A forward swipe is refused only when playback sits within one second of the maximum.
            // For example, with a maximum of 60000 and position 59500 the gap is 500, so swiping
            // right closes the dialog. Further back the dialog shows, and touchSurfaceUp limits
            // the result.
            if (deltaX > 0 && !canTraceAfter) {
                dismissProgressDialog();
                return;
            }
        }
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
    }

    private void setSeekProgress(int progress, SeekBar seekBar) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The flag is set first, which stops progress updates from setProgressAndTime until
        // onStopTrackingTouch clears it.
        touchingProgressBar = true;
        trackingStartProgress = seekBar.getProgress();
        super.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String tag = "onProgressChanged   " + progress;
        // The base handling is not called here. A value past the maximum is pushed back to the
        // maximum, which fires this method again with a value equal to the maximum; that value
        // passes the check, so there is no loop. Time labels change only when the maximum is above
        // zero.
        if (progress > lastPlayedProgressMax && !canTraceAfter) {
            setSeekProgress(lastPlayedProgressMax, seekBar);
            if (lastPlayedProgressMax > 0) {
                //设置这个progress对应的时间
                if (currentTimeTextView != null) {
                    currentTimeTextView.setText(TimeFormatter.formatTime(lastPlayedProgressMax));
                }
                if (fullscreenTimeContainer != null) {
                    fullscreenCurrentTimeTextView.setText(TimeFormatter.formatTime(lastPlayedProgressMax));
                }
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        boolean needSeek = false;
        int mSeekTimePosition = seekBar.getProgress();
        // Seeks only when a video manager exists and hadPlay is set, clamping a target past the
        // maximum when forward viewing is blocked. needSeek reports whether the bar ended
        // somewhere other than where the drag began. The callback gets mSeekTimePosition as read
        // from the bar, even when the seek used the maximum.
        if (getVideoManager() != null && hadPlay) {
            try {
                if (mSeekTimePosition > lastPlayedProgressMax && !canTraceAfter) {
                    getVideoManager().seekTo(lastPlayedProgressMax);
                } else {
                    getVideoManager().seekTo(mSeekTimePosition);
                }
                if (trackingStartProgress != mSeekTimePosition) {//在开始之前就有过比较此时的progress是发生过变化的
                    needSeek = true;
                }
            } catch (Exception e) {
                // A failed seek is logged, and needSeek keeps whatever value it had reached.
                PlayerLog.error(e.toString());
            }
        }
        if (videoCallback != null && isCurrentMediaListener()) {
            if (isFullscreen()) {
                PlayerLog.debug("onClickSeekbarFullscreen");
                videoCallback.onClickSeekbarFullscreen(originUrl, mSeekTimePosition, needSeek);
            } else {
                PlayerLog.debug("onClickSeekbar");
                videoCallback.onClickSeekbar(originUrl, mSeekTimePosition, needSeek);
            }
        }
        // Cleared last, so progress updates resume only after the seek and callbacks are done.
        touchingProgressBar = false;

    }

    @Override
    public void touchSurfaceUp() {
        // The course limits apply only when pendingState is set, a video manager exists and the
        // state is 2 or 5. Any other release gets the base behaviour with no touch-up notice.
        if (pendingState && getVideoManager() != null &&
                (currentState == 2 || currentState == 5)) {
            boolean needSeek = true;
            noticeListAdapter = false;
            // 不能往后看时，拖动位置不超过已看过的最大进度
            if (canTraceAfter) {
                super.touchSurfaceUp();
            } else {
                int currentProgress = getCurrentPositionWhenPlaying();
                // Three outcomes follow. A target past the maximum is clamped to it. A target
                // equal to the maximum while playback is already there means no seek. An earlier
                // target, or one equal to the maximum while playback is elsewhere, goes to the
                // base class.
                if (seekTimePosition >= lastPlayedProgressMax && !(seekTimePosition == lastPlayedProgressMax && currentProgress != seekTimePosition)) {
                    if (seekTimePosition > lastPlayedProgressMax) {
                        seekTimePosition = lastPlayedProgressMax;
                        // The clamped target is applied only if it is at least one whole second
                        // ahead. With a maximum of 60000, a current position of 58000 gives 60 -
                        // 58 = 2 and seeks, while 60000 gives 0 and only closes the dialog.
                        if (seekTimePosition / 1000 - currentProgress / 1000 > 0) {
                            super.touchSurfaceUp();
                        } else {
                            needSeek = false;
                            dismissProgressDialog();
                        }
                    } else {
                        needSeek = false;
                        dismissProgressDialog();
                    }
                } else {
                    super.touchSurfaceUp();
                }
            }
            if (touchSurfaceListener != null) {
                // The listener gets the final target, clamped if it was past the maximum, and
                // whether a seek was made.
                touchSurfaceListener.onTouchUp(needSeek, seekTimePosition);
            }
        } else {
            super.touchSurfaceUp();
        }

    }

    public void setMoreView(View moreView) {
        this.moreView = moreView;
    }

    public boolean playClarity(ClarityItem clarity, boolean cache, String cacheKey) {
        // A null clarity returns false and leaves the current one. Otherwise both pending and
        // current clarity are set before setUp, and setUp's result is returned.
        if (clarity == null) {
            return false;
        }
        pendingClarity = clarity;
        currentClarity = clarity;
        return setUp(clarity.getUrl(), cache, cacheKey);
    }

    public boolean playClarityFromFile(ClarityItem clarity, boolean looping, File cacheFile, String name) {
        // Same rules as playClarity, but setUp gets a cache file and a name.
        if (clarity == null) {
            return false;
        }
        pendingClarity = clarity;
        currentClarity = clarity;
        return setUp(clarity.getUrl(), looping, cacheFile, name);
    }

    public void setCanSpeed(boolean canSpeed) {
        this.canSpeed = canSpeed;
    }

}
