/*
 * Read-only reply holder with no setters, so its fields stay null or 0 unless filled from outside.
 * data.list holds the top-level chapters, each carrying its own sub-chapters.
 */
package com.elnoren.mobile.downloadspecial.bean;

import java.util.ArrayList;

/**
 * The reply with a special topic's chapter tree; result 1 means success.
 */
public class ChapterItem {
    private int result;
    private String msg;
    private String errorMsg;
    private Data data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private ArrayList<ChildrenBean> list;

        public ArrayList<ChildrenBean> getList() {
            return list;
        }
    }
}
