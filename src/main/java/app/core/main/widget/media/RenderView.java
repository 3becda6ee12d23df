package app.core.main.widget.media;

import android.support.annotation.NonNull;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A view that video frames are drawn on: it is sized from the video's size, sample aspect ratio and
 * rotation, and tells its callbacks when its surface comes and goes.
 */
public interface RenderView {

    /** The surface of a render view, which a player draws into once bound to it. */
    interface RenderHolder {
        @NonNull
        RenderView getRenderView();

        void bindToMediaPlayer(IMediaPlayer mp);
    }

    interface RenderCallback {
        void onSurfaceCreated(@NonNull RenderHolder holder, int width, int height);

        void onSurfaceChanged(@NonNull RenderHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(@NonNull RenderHolder holder);
    }

    View getView();

    /** Whether a surface whose size differs from the video's must wait for a layout pass before play starts. */
    boolean shouldWaitForResize();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int sarNum, int sarDen);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(@NonNull RenderCallback callback);

    void removeRenderCallback(@NonNull RenderCallback callback);
}
