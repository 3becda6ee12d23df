/*
 * Carries one face collection outcome as five plain properties, each set on its own: collect type,
 * result code, liveness status, image path and the nested UploadResult. It does no checking or
 * derivation. The int codes are stored as given, and uploadResult stays null until it is set.
 */
package com.elnoren.facedetection;

/**
 * Result of one face collection: how it was collected, its result code, the liveness check status and the upload of its picture.
 */
public class CollectResult {
    private int collectType;
    private int result;
    private int liveDetectionStatus;
    private UploadResult uploadResult;
    private String imagePath;

    public int getCollectType() {
        return collectType;
    }

    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getLiveDetectionStatus() {
        return liveDetectionStatus;
    }

    public void setLiveDetectionStatus(int liveDetectionStatus) {
        this.liveDetectionStatus = liveDetectionStatus;
    }

    public UploadResult getUploadResult() {
        return uploadResult;
    }

    public void setUploadResult(UploadResult uploadResult) {
        this.uploadResult = uploadResult;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
