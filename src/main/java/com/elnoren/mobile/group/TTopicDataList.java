package com.elnoren.mobile.group;

import java.util.ArrayList;

/**
 * A paged list answer of the group server: {result, msg, errorMsg, data: {list, allCount,
 * lastPage, lastValue, lastGetMsgListTime ...}}.
 */
public class TTopicDataList<T> {
    private int result;
    private String msg;
    private String errorMsg;
    private Page<T> data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Page<T> getData() {
        return data;
    }

    public void setData(Page<T> data) {
        this.data = data;
    }

    /** One page: its items, the total count, whether it is the last page, and the cursor of the next one. */
    public static class Page<T> {
        private ArrayList<T> list;
        private int allCount;
        private int lastPage;
        private long lastValue;
        private long lastGetMsgListTime;

        public ArrayList<T> getList() {
            return list;
        }

        public int getAllCount() {
            return allCount;
        }

        public int getLastPage() {
            return lastPage;
        }

        public long getLastValue() {
            return lastValue;
        }

        public long getLastGetMsgListTime() {
            return lastGetMsgListTime;
        }
    }
}
