package app.core.video.util;

import android.view.View;

/**
 * Works out the size of a video view: the largest size within the measure specs that keeps the
 * video's aspect ratio (with its sample aspect ratio, and turned for 90 and 270 degrees).
 * Without a known video size the view takes its default size.
 */
public class CloudManager {

    /** Where the measurer reads the video's size and sample aspect ratio. */
    public interface VideoParams {
        int getCurrentVideoWidth();

        int getCurrentVideoHeight();

        int getVideoSarNum();

        int getVideoSarDen();
    }

    private final VideoParams params;
    private int measuredWidth;
    private int measuredHeight;

    public CloudManager(View view, VideoParams params) {
        this.params = params;
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec, int rotation, int screenWidth,
                        int screenHeight, int orientation) {
        if (rotation == 90 || rotation == 270) {
            int spec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = spec;
        }
        int videoWidth = params.getCurrentVideoWidth();
        int videoHeight = params.getCurrentVideoHeight();
        int sarNum = params.getVideoSarNum();
        int sarDen = params.getVideoSarDen();
        if (sarNum > 0 && sarDen > 0) {
            videoWidth = videoWidth * sarNum / sarDen;
        }
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            width = Math.min(width > 0 ? width : screenWidth, screenWidth);
        }
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            height = Math.min(height > 0 ? height : screenHeight, screenHeight);
        }
        if (videoWidth > 0 && videoHeight > 0) {
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        measuredWidth = width;
        measuredHeight = height;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }
}
