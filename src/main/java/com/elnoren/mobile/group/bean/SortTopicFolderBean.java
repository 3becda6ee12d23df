/*
 * Write-only holder for a folder's sort position, uuid and id: it has setters and no getters.
 */
package com.elnoren.mobile.group.bean;

public class SortTopicFolderBean {

    private int sort;
    private String folder_uuid;
    private int id;

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    public void setId(int id) {
        this.id = id;
    }
}
