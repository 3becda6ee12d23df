package e.g.i.g;

import android.hardware.Camera;

import java.util.List;

/**
 * Picks the camera size for recording: among the video sizes (the preview sizes when the camera
 * lists none) the one closest in shape to the view, and of those the one closest to its height.
 */
public final class CameraSizeUtils {

    private static final double ASPECT_TOLERANCE = 0.1;

    private CameraSizeUtils() {
    }

    public static Camera.Size getOptimalSize(List<Camera.Size> videoSizes, List<Camera.Size> previewSizes, int width, int height) {
        List<Camera.Size> sizes = videoSizes != null ? videoSizes : previewSizes;
        if (sizes == null || sizes.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        double targetRatio = (double) Math.max(width, height) / Math.min(width, height);
        int targetHeight = Math.min(width, height);
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE || (previewSizes != null && !previewSizes.contains(size))) {
                continue;
            }
            double diff = Math.abs(Math.min(size.width, size.height) - targetHeight);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        if (best == null) {
            for (Camera.Size size : sizes) {
                double diff = Math.abs(Math.min(size.width, size.height) - targetHeight);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }
}
