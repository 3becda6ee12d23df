/*
 * Wraps a share-list reply: int result, message, error message and one TShareNoteList page. It has
 * the shape of TDataDynamicList without the generic type or recommendations, and msg has no
 * setter.
 */
package com.elnoren.mobile.note.bean;

/**
 * 分享笔记列表的回复：结果、消息和一页分享（笔记本与笔记）。
 */
public class TShareNoteDataList {
    private int result;
    private String msg;
    private String errorMsg;
    private TShareNoteList data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public TShareNoteList getData() {
        return data;
    }

    public void setData(TShareNoteList data) {
        this.data = data;
    }
}
