/*
 * Settings for a face collection run, made Parcelable so FaceCollector can pass them in an Intent
 * extra under TAG. writeToParcel and the Parcel constructor have to agree on field order: three
 * ints (type, step, timeout type) followed by the two flags stored as bytes. Any field added to
 * one side must be added to the other at the same position, or every later field will read the
 * wrong value.
 */
package com.elnoren.facedetection.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CollectConfig implements Parcelable {
    public static final String TAG = "collect_config";


    public static final int TIMEOUT_RETRY = 1;
    public static final int TIMEOUT_COLLECT = 2;
    public int collectType;
    /**
     * Defaults to 1 only with the no-argument constructor. The Parcel constructor replaces it with
     * whatever value was written.
     */
    public int collectStep = 1;
    public int collectTimeoutType;
    public boolean isSupportOpenUpload;
    public boolean isForceOpenUpload;

    public CollectConfig() {
    }

    public int getCollectStep() {
        return collectStep;
    }

    public int getCollectTimeoutType() {
        return collectTimeoutType;
    }

    public int getCollectType() {
        return collectType;
    }

    public boolean isForceOpenUpload() {
        return isForceOpenUpload;
    }

    public boolean isSupportOpenUpload() {
        return isSupportOpenUpload;
    }

    public void setCollectStep(int collectStep) {
        this.collectStep = collectStep;
    }

    public void setCollectTimeoutType(int collectTimeoutType) {
        this.collectTimeoutType = collectTimeoutType;
    }

    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }

    public void setForceOpenUpload(boolean forceOpenUpload) {
        isForceOpenUpload = forceOpenUpload;
    }

    public void setSupportOpenUpload(boolean supportOpenUpload) {
        isSupportOpenUpload = supportOpenUpload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract that the Parcel constructor reads back.
        dest.writeInt(this.collectType);
        dest.writeInt(this.collectStep);
        dest.writeInt(this.collectTimeoutType);
        // Booleans are written as the bytes 1 and 0, and the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.isSupportOpenUpload ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isForceOpenUpload ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order they were written. For example, writing type 2, step 1 and
     * timeout type 0 and then true, false reads back type 2, step 1, timeout type 0, support true
     * and force false.
     */
    public CollectConfig(Parcel in) {
        this.collectType = in.readInt();
        this.collectStep = in.readInt();
        this.collectTimeoutType = in.readInt();
        this.isSupportOpenUpload = in.readByte() != 0;
        this.isForceOpenUpload = in.readByte() != 0;
    }

    /**
     * Android unmarshalling looks up this static CREATOR to rebuild instances and arrays from the
     * Intent extras.
     */
    public static final Creator<CollectConfig> CREATOR = new Creator<CollectConfig>() {
        @Override
        public CollectConfig createFromParcel(Parcel source) {
            return new CollectConfig(source);
        }

        @Override
        public CollectConfig[] newArray(int size) {
            return new CollectConfig[size];
        }
    };
}
