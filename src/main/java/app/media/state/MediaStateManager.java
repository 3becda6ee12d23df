package app.media.state;

import com.elnoren.mobile.chat.manager.VoiceCallManager;

/**
 * Whether a live stream or a voice call holds the microphone, so that recording waits for it.
 */
public class MediaStateManager {

    private static final State LIVE_STATE = new State();
    private static final State VOICE_CALL_STATE = new State() {
        @Override
        public boolean isActive() {
            return super.isActive() || VoiceCallManager.isInCall();
        }
    };

    public static State getLiveState() {
        return LIVE_STATE;
    }

    public static State getVoiceCallState() {
        return VOICE_CALL_STATE;
    }

    /** One use of the microphone: active while it goes on. */
    public static class State {
        private volatile boolean active;

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }
}
