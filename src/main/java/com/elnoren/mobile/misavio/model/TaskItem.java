package com.elnoren.mobile.misavio.model;

import com.elnoren.mobile.webapp.ToolInfo;

/**
 * A row of a course's task panel: a label (ITEM_LABEL_1 with a tool, ITEM_LABEL_2 plain) or a task
 * with its icon (ITEM_TASK) or a tool of the panel (ITEM_COMMON_PANEL); getType holds the
 * ordinal.
 */
public class TaskItem {

    public enum ItemType {
        ITEM_LABEL_1, ITEM_LABEL_2, ITEM_TASK, ITEM_COMMON_PANEL
    }

    private String title;
    private int type;
    private int icon;
    private ToolInfo info;

    public TaskItem(String title, int type, int icon) {
        this.title = title;
        this.type = type;
        this.icon = icon;
    }

    public TaskItem(String title, int type, ToolInfo info) {
        this.title = title;
        this.type = type;
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    public ToolInfo getInfo() {
        return info;
    }

    public void setInfo(ToolInfo info) {
        this.info = info;
    }
}
