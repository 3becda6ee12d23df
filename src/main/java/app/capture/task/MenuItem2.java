package app.capture.task;

import java.util.List;

import json.JsonParser;

/**
 * A toolbar button a web page sets up: its slot (position 0 or 1), whether it shows, its title or
 * icon (with the icon's size in dp), the URL it opens, and the sub-menu it pops up instead.
 */
public class MenuItem2 {
    private int position;
    private int visible = 1;
    private String title;
    private String icon;
    private int iconWidth;
    private int iconHeight;
    private String action;
    private List<MenuItem2> menus;

    /** The page's JSON, or null when it doesn't parse. */
    public static MenuItem2 parse(String json) {
        try {
            return JsonParser.fromJson(json, MenuItem2.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public int getPosition() {
        return position;
    }

    public int getVisible() {
        return visible;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public void setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
    }

    public String getAction() {
        return action;
    }

    public List<MenuItem2> getMenus() {
        return menus;
    }
}
