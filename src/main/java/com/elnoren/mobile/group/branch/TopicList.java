package com.elnoren.mobile.group.branch;

import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import java.util.List;

public class TopicList {

    private List<TopicFolder> folder_list;
    private String lastPage;
    private String lastValue;
    private List<Topic> list;
    private String userAuth;

    public List<TopicFolder> getFolder_list() {
        return folder_list;
    }

    public String getLastPage() {
        return lastPage;
    }

    public String getLastValue() {
        return lastValue;
    }

    public List<Topic> getList() {
        return list;
    }

    public String getUserAuth() {
        return userAuth;
    }
}
