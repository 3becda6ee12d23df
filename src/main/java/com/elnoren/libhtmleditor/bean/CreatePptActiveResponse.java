package com.elnoren.libhtmleditor.bean;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * The reply to making a PPT activity from a file: result 1 with the activity's page (data.url) and
 * the attachments it became (data.message), else an error message.
 */
public class CreatePptActiveResponse {
    private int result;
    private String msg;
    private Data data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String url;
        private List<Attachment> message;

        public String getUrl() {
            return url;
        }

        public List<Attachment> getMessage() {
            return message;
        }
    }
}
