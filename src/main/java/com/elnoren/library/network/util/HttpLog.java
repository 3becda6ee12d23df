/*
 * A mutable record of one network log entry: a tag, a time string, the URL and a count, each with
 * a plain getter and setter and no checks.
 */
package com.elnoren.library.network.util;

/**
 * One line of the network log: which request, when, and its number.
 */
public class HttpLog {

    private String tag;
    private String time;
    private String url;
    private int count;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
