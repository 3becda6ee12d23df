package com.elnoren.mobile.group.module;

import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserAuth;
import com.fanzhou.loader.ListData;

import java.util.List;

/** One page of a group's topic list read by offset (lastValue/lastPage of ListData), with the folders of the level,
 *  the user's rights in the group and the search's segmented words. */
public class TopicOffsetData<T> extends ListData<T> {
    private List<TopicFolder> folder_list;
    private UserAuth userAuth;
    private List<String> segWords;
    private TopicFolder folder;
    private long update_time;

    public long getUpdate_time() { return update_time; }

    public List<TopicFolder> getFolder_list() { return folder_list; }

    public void setFolder_list(List<TopicFolder> folder_list) { this.folder_list = folder_list; }

    public UserAuth getUserAuth() { return userAuth; }

    public void setUserAuth(UserAuth userAuth) { this.userAuth = userAuth; }

    public List<String> getSegWords() { return segWords; }

    public void setSegWords(List<String> segWords) { this.segWords = segWords; }

    public TopicFolder getFolder() { return folder; }

    public void setFolder(TopicFolder folder) { this.folder = folder; }
}
