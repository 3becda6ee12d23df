package com.elnoren.reminder.bean;

/**
 * A picture of a shared item (its address), as a reminder's attachment carries it.
 */
public class TopicImage {

    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }
}
