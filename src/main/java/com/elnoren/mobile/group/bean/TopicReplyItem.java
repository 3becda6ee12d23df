/*
 * Reply uuid plus its score, which getScore returns as null when unset.
 */
package com.elnoren.mobile.group.bean;

public class TopicReplyItem {

    private ScoreItem score;
    private int uuid;

    public ScoreItem getScore() {
        return score;
    }

    public int getUuid() {
        return uuid;
    }
}
