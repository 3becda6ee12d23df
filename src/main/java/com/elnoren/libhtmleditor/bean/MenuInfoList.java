/*
 * A menu entry from the editor page: shown text and the option returned on selection.
 */
package com.elnoren.libhtmleditor.bean;

/**
 * 编辑器页面传来的菜单项：显示文字和选中后回传的选项。
 */
public class MenuInfoList {
    public String menu;
    public String option;
}
