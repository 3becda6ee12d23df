package com.elnoren.mobile.dalnetia.bean;

/**
 * Reply to starting a PPT lesson from a cloud file: result 1 means started, data holds the page
 * to open.
 */
public class PPTClassResponseResult {
    public int result;
    public String errorMsg;
    public Data data;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Data getData() {
        return data;
    }

    /**
     * The lesson page.
     */
    public static class Data {
        public String url;

        public String getUrl() {
            return url;
        }
    }
}
