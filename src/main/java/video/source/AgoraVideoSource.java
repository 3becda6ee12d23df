/*
 * Implements Agora's IVideoSource only to keep the frame consumer the engine passes to
 * onInitialize. getConsumer exposes it for pushing frames until onDispose clears it.
 */
package video.source;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;

public class AgoraVideoSource implements IVideoSource {
    public IVideoFrameConsumer consumer;

    public IVideoFrameConsumer getConsumer() {
        return consumer;
    }

    @Override
    public boolean onInitialize(IVideoFrameConsumer consumer) {
        this.consumer = consumer;
        return true;
    }

    @Override
    public boolean onStart() {
        return true;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDispose() {
        // After disposal getConsumer returns null, so callers must check before pushing frames.
        consumer = null;
    }

    @Override
    public int getBufferType() {
        return 3;
    }

    @Override
    public int getCaptureType() {
        return 0;
    }

    @Override
    public int getContentHint() {
        return 0;
    }
}
