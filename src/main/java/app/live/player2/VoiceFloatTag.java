package app.live.player2;

/**
 * Names the slot of the voice live's small tag in FloatLayoutManager (its class name is the slot's
 * key); VoiceFloatWindow frees that slot before it takes its own place.
 */
public final class VoiceFloatTag {
    private VoiceFloatTag() {
    }
}
