package com.elnoren.mobile.group.module;

import java.util.List;

public class TopicOffsetData2 {

    private List<String> folder_list;
    private String lastPage;
    private String lastValue;
    private List<String> list;
    private String userAuth;

    public List<String> getFolder_list() {
        return folder_list;
    }

    public String getLastPage() {
        return lastPage;
    }

    public String getLastValue() {
        return lastValue;
    }

    public List<String> getList() {
        return list;
    }

    public String getUserAuth() {
        return userAuth;
    }
}
