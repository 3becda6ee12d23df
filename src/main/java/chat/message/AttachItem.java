package chat.message;

/**
 * One entry of an attach panel (album, camera, voice, course tools ...): its label and icon. The
 * label's string id also identifies the entry.
 */
public class AttachItem {
    private final int label;
    private final int iconRes;

    public AttachItem(int label, int iconRes) {
        this.label = label;
        this.iconRes = iconRes;
    }

    public int getLabel() {
        return label;
    }

    public int getIconRes() {
        return iconRes;
    }

    /** The label's string id, which identifies the entry. */
    public int getId() {
        return label;
    }

    /** The label's string id, which callers switch on. */
    public int getType() {
        return label;
    }
}
