/*
 * Wraps a dynamic-list reply: an int result code, a message and an error message, one generic page
 * of dynamics, and a separate recommendation block. msg is read-only; the others can be set, so a
 * caller can build a reply itself.
 */
package com.elnoren.mobile.note.bean;

import com.elnoren.mobile.group.TDynamicRecommendData;
import com.fanzhou.to.TDynamicList;

/**
 * 动态列表的回复：结果、消息、一页动态，以及第一页附带的推荐。
 */
public class TDataDynamicList <T> {
    /**
     * An int code here, unlike the boolean result in TListData.
     */
    private int result;
    private String msg;
    private String errorMsg;
    private TDynamicList<T> data;
    private TDynamicRecommendData tDynamicRecommendData;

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

    public TDynamicList<T> getData() {
        return data;
    }

    public void setData(TDynamicList<T> data) {
        this.data = data;
    }

    /**
     * The accessor names keep the field's lower-case t prefix, giving gettDynamicRecommendData and
     * settDynamicRecommendData.
     */
    public TDynamicRecommendData gettDynamicRecommendData() {
        return tDynamicRecommendData;
    }

    public void settDynamicRecommendData(TDynamicRecommendData tDynamicRecommendData) {
        this.tDynamicRecommendData = tDynamicRecommendData;
    }
}
