/*
 * Plain holder for one seat reservation. Its fields are public and also wrapped by getters and
 * setters, so both paths read and write the same values. The three times are longs whose unit this
 * class does not fix.
 */
package com.elnoren.reserveseat.model;

/**
 * A seat reservation: seat number, start/end time and sign-in time; endstate 4 ends it.
 */
public class ReserveInfo {
    public String aid;
    public int snumber;
    /**
     * Passed together with etime to ReserveFormat.formatTime for the finished-reservations row.
     */
    public long stime;
    public long etime;
    public long signtime;
    public int endstate;
    public String roomName;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public int getSnumber() {
        return snumber;
    }

    public void setSnumber(int snumber) {
        this.snumber = snumber;
    }

    public long getStime() {
        return stime;
    }

    public void setStime(long stime) {
        this.stime = stime;
    }

    public long getEtime() {
        return etime;
    }

    public void setEtime(long etime) {
        this.etime = etime;
    }

    public long getSigntime() {
        return signtime;
    }

    public void setSigntime(long signtime) {
        this.signtime = signtime;
    }

    public int getEndstate() {
        return endstate;
    }

    public void setEndstate(int endstate) {
        this.endstate = endstate;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
