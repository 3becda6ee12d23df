package com.elnoren.imageeditlibrary;

import java.util.ArrayList;

/**
 * What the image editor opens: the picture, where the edited one is saved, and the menu it offers (showMenu 1 shows menuList).
 */
public class EditorParams {
    private String imagePath;
    private String outputPath;
    private int showMenu;
    private ArrayList<String> menuList;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public int getShowMenu() {
        return showMenu;
    }

    public void setShowMenu(int showMenu) {
        this.showMenu = showMenu;
    }

    public ArrayList<String> getMenuList() {
        return menuList;
    }

    public void setMenuList(ArrayList<String> menuList) {
        this.menuList = menuList;
    }
}
