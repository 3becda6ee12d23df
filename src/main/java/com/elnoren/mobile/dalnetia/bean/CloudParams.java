/*
 * Parcelable bundle of parameters for cloud-drive screens: integer flags, two file records, an id,
 * a title, a free-form string map and an optional analysis object. writeToParcel and the Parcel
 * constructor must keep the same field order. The map travels as a count followed by key/value
 * pairs. The analysis object travels only if it is Parcelable, behind a marker byte of 1 or 0.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * 云盘请求参数
 */
public class CloudParams implements Parcelable {
    public int folderEnable;
    public int titleClickAble; //云盘主页标题是否可以点击
    public int cloudType; //云盘类型
    public DalneTiaFile1 folder;
    public DalneTiaFile1 dalneTiaFile; //云盘文件
    public int forbidDownload;
    public int canStartClass;
    public int from;
    public String fid;
    /**
     * Any object can be stored here, but only a Parcelable survives parcelling. Any other type is
     * dropped and comes back as null.
     */
    public Object analysisObject;//分析对象
    public String title;

    /**
     * Starts as an empty map so writeToParcel can call size() on a default instance. A map set
     * through the setter must also be non-null before parcelling.
     */
    public Map<String, String> requestParams = new HashMap<>();

    public CloudParams() {
    }


    /**
     * 云盘首页标题是否可点击
     */
    public int getTitleClickAble() {
        return titleClickAble;
    }

    public void setTitleClickAble(int titleClickAble) {
        this.titleClickAble = titleClickAble;
    }

    public int getFolderEnable() {
        return folderEnable;
    }

    public void setFolderEnable(int folderEnable) {
        this.folderEnable = folderEnable;
    }

    /**
     * 云盘类型
     */
    public int getCloudType() {
        return cloudType;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    /**
     * 云盘文件
     */
    public DalneTiaFile1 getDalneTiaFile() {
        return dalneTiaFile;
    }

    public void setDalneTiaFile(DalneTiaFile1 dalneTiaFile) {
        this.dalneTiaFile = dalneTiaFile;
    }

    public int getForbidDownload() {
        return forbidDownload;
    }

    public void setForbidDownload(int forbidDownload) {
        this.forbidDownload = forbidDownload;
    }

    public int getCanStartClass() {
        return canStartClass;
    }

    public void setCanStartClass(int canStartClass) {
        this.canStartClass = canStartClass;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }


    public Object getAnalysisObject() {
        return analysisObject;
    }

    public void setAnalysisObject(Object analysisObject) {
        this.analysisObject = analysisObject;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public DalneTiaFile1 getFolder() {
        return folder;
    }

    public void setFolder(DalneTiaFile1 folder) {
        this.folder = folder;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.folderEnable);
        parcel.writeInt(this.titleClickAble);
        parcel.writeInt(this.cloudType);
        // Either file record may be null; writeParcelable records the null and readParcelable
        // returns null for it.
        parcel.writeParcelable(this.folder, i);
        parcel.writeParcelable(this.dalneTiaFile, i);
        parcel.writeInt(forbidDownload);
        parcel.writeInt(canStartClass);
        parcel.writeInt(from);
        parcel.writeString(fid);
        // The count is written first so the reader knows how many pairs follow. For example, a map
        // of a=1 and b=2 is written as 2, "a", "1", "b", "2", in the map's iteration order.
        parcel.writeInt(requestParams.size());
        for (Map.Entry<String, String> item : requestParams.entrySet()) {
            parcel.writeString(item.getKey());
            parcel.writeString(item.getValue());
        }

        Parcelable parcelable = null;
        if (analysisObject != null) {
            // A non-Parcelable object raises ClassCastException, which is swallowed here. That
            // leaves parcelable null, so only the 0 marker is written and the object is lost.
            try {
                parcelable = (Parcelable) analysisObject;
            } catch (ClassCastException ignore) {}
        }
        if (parcelable != null) {
            parcel.writeByte((byte) 1);
            parcel.writeParcelable(parcelable, i);
        } else {
            parcel.writeByte((byte) 0);
        }
        parcel.writeString(title);
    }

    public CloudParams(Parcel in) {
        this.folderEnable = in.readInt();
        this.titleClickAble = in.readInt();
        this.cloudType = in.readInt();
        this.folder = in.readParcelable(DalneTiaFile1.class.getClassLoader());
        this.dalneTiaFile = in.readParcelable(DalneTiaFile1.class.getClassLoader());
        this.forbidDownload = in.readInt();
        this.canStartClass = in.readInt();
        this.from = in.readInt();
        this.fid = in.readString();
        int size = in.readInt();
        // Presizes the map from the count read just before it, then refills it pair by pair.
        requestParams = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            requestParams.put(key, value);
        }


        // Mirrors the marker byte: only 1 means a Parcelable follows. It is read with this class's
        // loader, and any other value leaves the field null.
        byte flag = in.readByte();
        if (flag == 1) {
            this.analysisObject  = in.readParcelable(CloudParams.class.getClassLoader());
        }
        // The title comes last, after the optional analysis section, matching the write side.
        this.title = in.readString();
    }

    public static final Parcelable.Creator<CloudParams> CREATOR = new Parcelable.Creator<CloudParams>() {
        @Override
        public CloudParams createFromParcel(Parcel source) {
            return new CloudParams(source);
        }

        @Override
        public CloudParams[] newArray(int size) {
            return new CloudParams[size];
        }
    };
}
