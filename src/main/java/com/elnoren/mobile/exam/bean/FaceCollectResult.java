/*
 * Carries the outcome of one face check as plain mutable fields with paired getters and setters
 * and no validation, so each value reads back exactly as it was set.
 */
package com.elnoren.mobile.exam.bean;

/**
 * A face check during an exam, as reported to the exam page: recognition status, similarity, picture object ids and the collection/completion times.
 */
public class FaceCollectResult {
    /**
     * The recognition status is an int code that is not interpreted here; an unset field reads 0.
     */
    private int recognizeStatus;
    private int similarity;
    private String objectId;
    private String backObjectId;
    /**
     * Both times are longs left at 0 until set; this class does not fix their unit.
     */
    private long picCollectTime;
    private long completeTime;

    public int getRecognizeStatus() {
        return recognizeStatus;
    }

    public void setRecognizeStatus(int recognizeStatus) {
        this.recognizeStatus = recognizeStatus;
    }

    public int getSimilarity() {
        return similarity;
    }

    public void setSimilarity(int similarity) {
        this.similarity = similarity;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getBackObjectId() {
        return backObjectId;
    }

    public void setBackObjectId(String backObjectId) {
        this.backObjectId = backObjectId;
    }

    public long getPicCollectTime() {
        return picCollectTime;
    }

    public void setPicCollectTime(long picCollectTime) {
        this.picCollectTime = picCollectTime;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }
}
