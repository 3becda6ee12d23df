/*
 * Read-only holder for the course chat's bottom panel: a top-level show flag, an optional menu
 * button and the titled tool groups, each a ToolsBean.
 */
package com.elnoren.mobile.webapp.bean;

import java.util.List;

/**
 * 课程群聊底部的活动面板：分组的工具和一个菜单按钮
 */
public class CourseBottomPanel {
    private int show;
    private MenuButton menuButton;
    /**
     * There are no setters, and this stays null until something fills it, so callers must check
     * before iterating.
     */
    private List<ToolsBean> tools;

    public int getShow() {
        return show;
    }

    public MenuButton getMenuButton() {
        return menuButton;
    }

    public List<ToolsBean> getTools() {
        return tools;
    }

    public static class MenuButton {
        private int show; // 1: 显示
        private String icon;
        private String option;

        public int getShow() {
            return show;
        }

        public String getIcon() {
            return icon;
        }

        public String getOption() {
            return option;
        }
    }
}
