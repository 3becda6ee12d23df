package com.elnoren.mobile.chat.bean;

import java.util.List;

/**
 * Cached member ids of a group chat (members as one comma-joined string in the store).
 */
public class ChatGroupHelp {
    private String id;
    private String members;
    private int membersSize;
    private List<String> listMember;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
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
        this.listMember = listMember;
    }
}
