package com.elnoren.mobile.chat.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cached member ids of a group chat: a list, kept in the store as one comma-joined string.
 */
public class ChatGroupHelp {
    private String id;
    private List<String> listMember = new ArrayList<>();
    private int membersSize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The member ids joined by commas, as the store keeps them. */
    public String getMembers() {
        return TextUtils.join(",", listMember);
    }

    public void setMembers(String members) {
        listMember = TextUtils.isEmpty(members) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(members.split(",")));
    }

    public int getMembersSize() {
        return membersSize;
    }

    public void setMembersSize(int membersSize) {
        this.membersSize = membersSize;
    }

    public List<String> getListMember() {
        return listMember;
    }

    public void setListMember(List<String> listMember) {
        this.listMember = listMember != null ? listMember : new ArrayList<String>();
    }
}
