/*
 * Plain holder of one page-turn mode: a title, four icon values covering normal and selected by
 * day and by night, and the mode value. The fields are public and are also reached through getters
 * and setters that check nothing.
 */
package app.core.reader;

/**
 * One page-turn mode of the reader's page-mode picker: its title, icons and mode value.
 */
public class PageModeItem {
    public int titleRes;
    public int iconRes;
    public int nightIconRes;
    public int selectedIconRes;
    public int selectedNightIconRes;
    /**
     * Carried through unchanged; no range is checked, so any int is kept.
     */
    public int pageMode;

    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getNightIconRes() {
        return nightIconRes;
    }

    public void setNightIconRes(int nightIconRes) {
        this.nightIconRes = nightIconRes;
    }

    public int getSelectedIconRes() {
        return selectedIconRes;
    }

    public void setSelectedIconRes(int selectedIconRes) {
        this.selectedIconRes = selectedIconRes;
    }

    public int getSelectedNightIconRes() {
        return selectedNightIconRes;
    }

    public void setSelectedNightIconRes(int selectedNightIconRes) {
        this.selectedNightIconRes = selectedNightIconRes;
    }

    public int getPageMode() {
        return pageMode;
    }

    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }
}
