package com.elnoren.mobile.webapp.bean;

import com.elnoren.mobile.webapp.BottomTool;

import java.util.List;

/**
 * One titled group of tools in the course chat's bottom panel ({@link CourseBottomPanel#getTools()}).
 */
public class ToolsBean {
    private String title;
    private List<BottomTool> subTools;

    public String getTitle() {
        return title;
    }

    public List<BottomTool> getSubTools() {
        return subTools;
    }
}
