/*
 * Holds one page of a course chat's missions: a status code, the counts of missions under way and
 * finished, and the list of mission items. The values have only getters; setIsLook is the one way
 * to change a mission after it is made.
 */
package com.elnoren.mobile.chat.bean;

import java.util.HashMap;
import java.util.List;

/**
 * A page of a course chat's missions (tasks), with the counts of open and finished ones.
 */
public class MissionStatusBean {
    private int status;
    private int underWayCount;
    private int finishCount;
    /**
     * Has no default, so it is null until filled.
     */
    private List<MissionItem> data;

    public int getStatus() {
        return status;
    }

    public int getUnderWayCount() {
        return underWayCount;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public List<MissionItem> getData() {
        return data;
    }

    /** One mission: what it is (activeType 5 topic, 17 live, 34 chat ...), where it leads, and whether it was seen. */
    public static class MissionItem {
        private int id;
        private int activeType;
        private String nameOne;
        private String nameTwo;
        private String url;
        private String extraInfo;
        private long startTime;
        /**
         * The seen flag; it is the only field of a mission that has a setter.
         */
        private int isLook;
        /**
         * Free-form extra data of the mission, keyed by name.
         */
        private HashMap<String, Object> description;

        public int getId() {
            return id;
        }

        public int getActiveType() {
            return activeType;
        }

        public String getNameOne() {
            return nameOne;
        }

        public String getNameTwo() {
            return nameTwo;
        }

        public String getUrl() {
            return url;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getIsLook() {
            return isLook;
        }

        public void setIsLook(int isLook) {
            this.isLook = isLook;
        }

        public HashMap<String, Object> getDescription() {
            return description;
        }
    }
}
