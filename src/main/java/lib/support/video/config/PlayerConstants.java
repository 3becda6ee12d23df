package lib.support.video.config;

/** Kinds of media the video player screen plays. */
public final class PlayerConstants {

    public static final int TYPE_MEDIA = 1;
    public static final int TYPE_AUDIO = 2;

    private PlayerConstants() {
    }
}
