/*
 * Plain holder with public fields, getters and setters. The name field is username, not uname as
 * in the other person beans, so its getter is getUsername.
 */
package com.elnoren.mobile.wifi.bean;

/**
 * One person's late arrivals or early leaves: times, duration and, for a single punch, the punch and schedule times.
 */
public class LateEarlyEntity {
    public int uid;
    public String username;
    /**
     * The duration is split into whole hours and minutes, for example 1 h 25 min as hours 1 and
     * minutes 25. Nothing here carries 60 or more minutes over into hours.
     */
    public int times;
    public int hours;
    public int minutes;
    /**
     * Both are longs that default to 0 when unset.
     */
    public long checked;
    public long schedule;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public long getChecked() {
        return checked;
    }

    public void setChecked(long checked) {
        this.checked = checked;
    }

    public long getSchedule() {
        return schedule;
    }

    public void setSchedule(long schedule) {
        this.schedule = schedule;
    }
}
