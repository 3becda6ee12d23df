/*
 * Serializable holder of ten integer activity figures. StatisUserDataView hands this object to
 * PetalRatioCalculator to get its petal ratios. Being Serializable lets it be stored in an Intent
 * or Bundle. The fields are private and reached only through getters and setters, so every piece
 * of code that fills it names them through those accessors.
 */
package com.elnoren.mobile.resource.flower;

import java.io.Serializable;

/**
 * A user's activity figures that the flower view draws as petals.
 */
public class UserFlowerData implements Serializable {
    /**
     * All fields are primitive ints, so a figure that was never set reads as 0 and cannot be told
     * apart from a real zero. Values above Integer.MAX_VALUE cannot be held.
     */
    private int pv;
    private int readDuration;
    private int noteCount;
    private int folowCount;
    private int subCount;
    private int circleCount;
    private int note_topic_count;
    private int mySpecialCount;
    private int myStarCount;
    private int mySpecialsSubCount;

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public int getReadDuration() {
        return readDuration;
    }

    public void setReadDuration(int readDuration) {
        this.readDuration = readDuration;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public int getFolowCount() {
        return folowCount;
    }

    public void setFolowCount(int folowCount) {
        this.folowCount = folowCount;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public int getCircleCount() {
        return circleCount;
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
    }

    public int getNote_topic_count() {
        return note_topic_count;
    }

    public void setNote_topic_count(int note_topic_count) {
        this.note_topic_count = note_topic_count;
    }

    public int getMySpecialCount() {
        return mySpecialCount;
    }

    public void setMySpecialCount(int mySpecialCount) {
        this.mySpecialCount = mySpecialCount;
    }

    public int getMyStarCount() {
        return myStarCount;
    }

    public void setMyStarCount(int myStarCount) {
        this.myStarCount = myStarCount;
    }

    public int getMySpecialsSubCount() {
        return mySpecialsSubCount;
    }

    public void setMySpecialsSubCount(int mySpecialsSubCount) {
        this.mySpecialsSubCount = mySpecialsSubCount;
    }
}
