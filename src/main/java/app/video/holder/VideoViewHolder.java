/*
 * Keeps one static VideoView shared by every holder, which a holder claims through
 * createVideoView. The static helpers act on that view only while its current holder is marked in
 * use: pause, pause when off screen, notifyComplete, or share again. releaseVideo detaches the
 * view from its parent and holder, and clearing the holder's flag fires its ReleaseListener.
 * releaseVideoView destroys the view only for the context that owns it.
 */
package app.video.holder;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.elnoren.webkit.layer.video.VideoView;

public class VideoViewHolder {
    public boolean inUse;

    /**
     * Returns whatever tryPauseVideo reports, and false when no shared view exists.
     */
    public static boolean isVideoPlaying() {
        if (videoView != null) {
            return videoView.tryPauseVideo();
        }
        return false;
    }

    public static void pauseIfInUse() {
        if (videoView != null) {
            VideoViewHolder holder = videoView.getVideoViewHolder();
            if (holder != null && holder.isInUse()) {
                videoView.pauseIfPlaying();
            }
        }
    }

    /**
     * Scratch rectangle reused by every visibility check, so no Rect is allocated per call.
     */
    public static Rect visibleRect = new Rect();

    // Pauses the shared video view once it is no longer visible on screen
    public static void pauseIfHidden() {
        if (videoView != null) {
            VideoViewHolder holder = videoView.getVideoViewHolder();
            if (holder != null && holder.isInUse()) {
                // getGlobalVisibleRect returns false when no part of the view is on screen.
                if (!videoView.getGlobalVisibleRect(visibleRect)) {
                    videoView.pauseIfPlaying();
                }
            }
        }
    }

    public static void stopIfInUse() {
        if (videoView != null) {
            VideoViewHolder holder = videoView.getVideoViewHolder();
            if (holder != null && holder.isInUse()) {
                videoView.notifyComplete();
            }
        }
    }

    /**
     * Steps run in order: pause, remove from the parent, clear the old holder's flag (firing its
     * listener), then unlink holder and listener. The static field stays set, so createVideoView
     * can reuse the view.
     */
    public static void releaseVideo() {
        if (videoView != null) {
            videoView.pauseIfPlaying();
            ViewGroup parent = (ViewGroup) videoView.getParent();
            if (parent != null) {
                parent.removeView(videoView);
            }
            VideoViewHolder holder = videoView.getVideoViewHolder();
            if (holder != null) {
                holder.setInUse(false);
            }
            videoView.setVideoViewHolder(null);
            videoView.setVideoViewListener(null);
        }
    }

    public static void resumeIfInUse(Context context) {
        if (videoView != null) {
            VideoViewHolder holder = videoView.getVideoViewHolder();
            if (holder != null && holder.isInUse()) {
                videoView.share(context);
            }
        }
    }

    public static void releaseVideoView(Context context) {
        if (videoView != null) {
            // Calls from any other context leave the view untouched.
            if (videoView.getContext() == context) {
                releaseVideo();
                videoView.release();
                videoView = null;
            }
        }
    }

    public VideoView createVideoView(Context context) {
        if (videoView == null) {
            videoView = new VideoView(context);
        } else {
            // The previous holder is released first, so its listener fires before ownership moves
            // here.
            releaseVideo();
            // The shared view is recreated when it belongs to another context
            if (context != videoView.getContext()) {
                videoView.release();
                videoView = new VideoView(context);
            }
        }
        videoView.setVideoViewHolder(this);
        setInUse(true);
        return videoView;
    }

    /**
     * Null until the first createVideoView and again after a matching releaseVideoView.
     */
    public static VideoView videoView;

    public ReleaseListener listener;

    public void setListener(ReleaseListener listener) {
        this.listener = listener;
    }

    public boolean isInUse() {
        return inUse;
    }

    /**
     * Only false fires the listener, and it fires on each such call, even when the flag was
     * already false.
     */
    public void setInUse(boolean inUse) {
        this.inUse = inUse;
        if (!inUse) {
            if (listener != null) {
                listener.onRelease();
            }
        }
    }

    public interface ReleaseListener {
        void onRelease();
    }
}
