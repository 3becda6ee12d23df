/*
 * Holds one decoded reply of a paged topic request: a numeric result code, two message strings and
 * a page of T topics. It has plain getters and setters only, with no checks and no defaults beyond
 * Java's own.
 */
package com.elnoren.mobile.group.module;

/** Reply of a topic-list-by-offset request: result, msg/errorMsg and the page. */
public class TopicOffsetListData<T> {
    private int result;
    private String msg;
    private String errorMsg;
    private TopicOffsetData<T> data;

    public int getResult() { return result; }

    public void setResult(int result) { this.result = result; }

    public String getMsg() { return msg; }

    public void setMsg(String msg) { this.msg = msg; }

    public String getErrorMsg() { return errorMsg; }

    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }

    public TopicOffsetData<T> getData() { return data; }

    public void setData(TopicOffsetData<T> data) { this.data = data; }
}
