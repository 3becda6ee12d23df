package com.elnoren.mobile.webapp.jsprotocal;

import java.util.List;

/**
 * The drop-down menu a page puts on the toolbar title (CLIENT custom top button): its entries, the
 * active one, whether it shows (show 1) and whether its list has a search bar.
 */
public class SpinnerMenu {
    private int show;
    private String activeMenu;
    private int activeIndex;
    private int enableSearchbar;
    private String searchbarTipMsg;
    private List<SpinnerChild> children;

    public int getShow() {
        return show;
    }

    public String getActiveMenu() {
        return activeMenu;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public int getEnableSearchbar() {
        return enableSearchbar;
    }

    public String getSearchbarTipMsg() {
        return searchbarTipMsg;
    }

    public List<SpinnerChild> getChildren() {
        return children;
    }

    /** One entry: the text shown (menu) and the option sent to the page; bId/bName index it in the list. */
    public static class SpinnerChild {
        private String menu;
        private String option;
        private int bId;
        private String bName;

        public String getMenu() {
            return menu;
        }

        public String getOption() {
            return option;
        }

        public int getbId() {
            return bId;
        }

        public void setbId(int bId) {
            this.bId = bId;
        }

        public String getbName() {
            return bName;
        }

        public void setbName(String bName) {
            this.bName = bName;
        }

        @Override
        public String toString() {
            return bName != null ? bName : menu;
        }
    }
}
