/* Stand-in for the Agora RTC/RTM SDK (io.agora, proprietary with native media, not served): only the members the app
   calls; no media or messaging service behind it. */
package io.agora.rtc.mediaio;

public interface IVideoFrameConsumer {
    void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp);

    void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp, float[] matrix);
}
