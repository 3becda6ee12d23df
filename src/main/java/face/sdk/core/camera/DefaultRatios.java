package face.sdk.core.camera;

import com.elnoren.facedetection.widget.AspectRatio;

/**
 * The aspect ratio a camera view takes when its layout sets none.
 */
public final class DefaultRatios {

    public static final AspectRatio DEFAULT_ASPECT_RATIO = AspectRatio.of(4, 3);

    private DefaultRatios() {
    }
}
