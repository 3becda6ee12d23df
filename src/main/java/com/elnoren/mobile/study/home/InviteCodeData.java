/*
 * Wraps the entry list and an int hasDelete. The list is held by reference and stays null until
 * set.
 */
package com.elnoren.mobile.study.home;

import java.util.List;

/**
 * The user's invite-code units.
 */
public class InviteCodeData {
    public List<InviteCode> list;
    public int hasDelete;

    public List<InviteCode> getList() {
        return list;
    }

    public void setList(List<InviteCode> list) {
        this.list = list;
    }

    public int getHasDelete() {
        return hasDelete;
    }

    public void setHasDelete(int hasDelete) {
        this.hasDelete = hasDelete;
    }
}
