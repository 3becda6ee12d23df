package com.elnoren.mobile.webapp;

/**
 * One tool of a bottom tool bar or panel: its {@link ToolType} name and the display / launch info.
 */
public class BottomTool {
    private String name;
    private ToolInfo info;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ToolInfo getInfo() {
        return info;
    }

    public void setInfo(ToolInfo info) {
        this.info = info;
    }
}
