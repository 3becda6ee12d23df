package com.elnoren.mobile.subject.audioplayer;

/**
 * Answer of an audio's media-info URL: result 1 and the playable mp3 address.
 */
public class AudioContentResult {

    public static class Data {
        private String mp3;

        public String getMp3() {
            return mp3;
        }
    }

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
}
