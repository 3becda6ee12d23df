/*
 * Splits a user's reservations by whether they are finished. Nothing here initialises either list,
 * so each stays null until it is set or filled by a parser.
 */
package com.elnoren.reserveseat.model;

import java.util.List;

/**
 * The user's reservations, unfinished and finished.
 */
public class ReserveList {
    public List<ReserveInfo> unFinishApm;
    public List<ReserveInfo> finishedApm;

    public List<ReserveInfo> getUnFinishApm() {
        return unFinishApm;
    }

    public void setUnFinishApm(List<ReserveInfo> unFinishApm) {
        this.unFinishApm = unFinishApm;
    }

    public List<ReserveInfo> getFinishedApm() {
        return finishedApm;
    }

    public void setFinishedApm(List<ReserveInfo> finishedApm) {
        this.finishedApm = finishedApm;
    }
}
