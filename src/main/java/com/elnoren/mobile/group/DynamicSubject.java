/*
 * A read-only holder for a resource's title, URL, logo, summary and magname, plus a list of
 * TopicImage pictures. It has no setters, so fields stay null unless set through reflection.
 */
package com.elnoren.mobile.group;

import java.util.List;

public class DynamicSubject {

    private List<TopicImage> imgs;
    private String magname;
    private String resLogo;
    private String resTitle;
    private String resUrl;
    private String summary;

    public List<TopicImage> getImgs() {
        return imgs;
    }

    public String getMagname() {
        return magname;
    }

    public String getResLogo() {
        return resLogo;
    }

    public String getResTitle() {
        return resTitle;
    }

    public String getResUrl() {
        return resUrl;
    }

    public String getSummary() {
        return summary;
    }
}
