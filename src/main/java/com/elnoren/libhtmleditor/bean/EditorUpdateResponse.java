package com.elnoren.libhtmleditor.bean;

/**
 * The newest version of a web plug-in (the HTML editor, the timetable) and where to download it; version 0 means none.
 */
public class EditorUpdateResponse {
    private int version;
    private String downloadUrl;

    public int getVersion() {
        return version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
