package e.g.u.chat.model2;

/**
 * A hint over the call screen (network state): its text and visibility.
 */
public class CallHintEvent {
    private final int hint;
    private final int visibility;

    public CallHintEvent(int hint, int visibility) {
        this.hint = hint;
        this.visibility = visibility;
    }

    public int getHint() {
        return hint;
    }

    public int getVisibility() {
        return visibility;
    }
}
