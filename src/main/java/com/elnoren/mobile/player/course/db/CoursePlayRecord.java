package com.elnoren.mobile.player.course.db;

import com.elnoren.videoplayer.db.PlayerRecord;

/**
 * Where a course video was left: a row of the player's record_video table whose ext_id is the
 * chapter and whose extract holds the furthest position watched (ms).
 */
public class CoursePlayRecord extends PlayerRecord {

    public String getChapterId() {
        return getExtId();
    }

    public void setChapterId(String chapterId) {
        setExtId(chapterId == null ? "" : chapterId);
    }

    public long getMaxPlayedTime() {
        try {
            return getExtract() == null ? 0 : Long.parseLong(getExtract());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setMaxPlayedTime(long maxPlayedTime) {
        setExtract(String.valueOf(maxPlayedTime));
    }
}
