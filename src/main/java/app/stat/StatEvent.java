package app.stat;

import java.util.ArrayList;
import java.util.List;

import app.common.clip.StatItem;

/**
 * What was last copied inside the app, beside the system clipboard: the items and a label
 * telling their kind ("attachment", "html", "image"), so a paste can restore the full content.
 */
public class StatEvent {

    private final List<StatItem> items = new ArrayList<>();
    private String label;

    public static StatEvent of(String text) {
        StatEvent event = new StatEvent();
        event.items.add(new StatItem(text));
        return event;
    }

    public void setCategory(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getItemCount() {
        return items.size();
    }

    public StatItem getItem(int index) {
        return items.get(index);
    }
}
