package com.elnoren.study.contacts.bean;

import android.text.TextUtils;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One page of the roster of a unit or team: the people it lists.
 */
public class CataPersons {

    private List<ContactPersonInfo> userList;

    /**
     * Readies the page for storing: drops empty entries and repeats of a person (same uid, else
     * puid), keeping the first.
     */
    public void updateCata() {
        List<ContactPersonInfo> users = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        if (userList != null) {
            for (ContactPersonInfo user : userList) {
                if (user == null) {
                    continue;
                }
                String key = !TextUtils.isEmpty(user.getUid()) ? user.getUid() : user.getPuid();
                if (key == null || seen.add(key)) {
                    users.add(user);
                }
            }
        }
        userList = users;
    }

    public List<ContactPersonInfo> getAllUserList() {
        return userList == null ? new ArrayList<ContactPersonInfo>() : userList;
    }

    public void setUserList(List<ContactPersonInfo> userList) {
        this.userList = userList;
    }
}
