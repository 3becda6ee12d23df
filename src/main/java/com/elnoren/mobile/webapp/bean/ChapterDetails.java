package com.elnoren.mobile.webapp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Chapters picked in the web chapter library to import into a course: the id of the source
 * (course or library, "ztid") and the chosen chapters. Parsed from the page's selectInfo json.
 */
public class ChapterDetails {
    private String id;
    private String name;
    private List<ChapterList> chapterList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ChapterList> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<ChapterList> chapterList) {
        this.chapterList = chapterList;
    }

    /** Ids of the chosen chapters in order; empty when none were chosen. */
    public List<String> getChapterIds() {
        List<String> ids = new ArrayList<>();
        if (chapterList != null) {
            for (ChapterList c : chapterList) {
                if (c != null && c.getId() != null) {
                    ids.add(c.getId());
                }
            }
        }
        return ids;
    }

    /** One chosen chapter. */
    public static class ChapterList {
        private String id;
        private String name;
        private String label;
        private int layer;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getLayer() {
            return layer;
        }

        public void setLayer(int layer) {
            this.layer = layer;
        }
    }
}
