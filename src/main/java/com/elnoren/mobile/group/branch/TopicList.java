/*
 * Holds one page of a topic list: the level's folders, the topics, the lastPage and lastValue
 * paging values and the user's rights, behind getters only, with no setters or constructor.
 */
package com.elnoren.mobile.group.branch;

import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserAuth;
import java.util.List;

public class TopicList {

    private List<TopicFolder> folder_list;
    private int lastPage;
    private String lastValue;
    private List<Topic> list;
    private UserAuth userAuth;

    public List<TopicFolder> getFolder_list() {
        return folder_list;
    }

    public int getLastPage() {
        return lastPage;
    }

    public String getLastValue() {
        return lastValue;
    }

    public List<Topic> getList() {
        return list;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }
}
