/*
 * Holder of a list of topics together with the UserAuth that came with it.
 */
package com.elnoren.mobile.group;

import java.util.List;

public class TopTopicList {

    private List<Topic> list;
    private UserAuth userAuth;

    public List<Topic> getList() { return list; }

    public void setList(List<Topic> list) { this.list = list; }

    public UserAuth getUserAuth() { return userAuth; }
}
