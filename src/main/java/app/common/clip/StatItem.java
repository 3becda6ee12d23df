package app.common.clip;

/**
 * One piece of content copied inside the app.
 */
public class StatItem {

    private final String text;

    public StatItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
