package com.elnoren.facedetection;

import com.elnoren.facedetection.bean.FaceInfo;

/**
 * Result of uploading a collected face picture: upload status, the cloud object id of the picture, the face check answer of the server and its raw reply.
 */
public class UploadResult {
    private int status;
    private String objectIdStr;
    private FaceInfo faceInfo;
    private String rawData;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getObjectIdStr() {
        return objectIdStr;
    }

    public void setObjectIdStr(String objectIdStr) {
        this.objectIdStr = objectIdStr;
    }

    public FaceInfo getFaceInfo() {
        return faceInfo;
    }

    public void setFaceInfo(FaceInfo faceInfo) {
        this.faceInfo = faceInfo;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
