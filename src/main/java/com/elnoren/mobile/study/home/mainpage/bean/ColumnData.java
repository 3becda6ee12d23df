/*
 * Holds one column entry: its ids, a status, a url, nested info and tag objects, and the raw
 * sourceData text of its resource. getResource parses sourceData into a Resource through
 * JsonParser on first use and caches it in cResource. The Parcel round trip carries every field
 * except that cache, in matching order, so after unparcelling the Resource is rebuilt from
 * sourceData on demand.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;

import app.util2.CommonUtils2;
import json.JsonParser;
import com.google.gson.reflect.TypeToken;

public class ColumnData implements Parcelable {
    public int status = 0;
    public int columnId;
    public int id;
    public String sourceData;
    public String url;
    public ColumnInfo info;
    public TagInfo tagInfo;
    /**
     * Marked transient and left out of writeToParcel; it only caches the parsed sourceData.
     */
    public transient Resource cResource;

    public int getColumnId() {
        return columnId;
    }

    public int getId() {
        return id;
    }

    public ColumnInfo getInfo() {
        return info;
    }

    public Resource getResource() {
        // Parses only when nothing is cached and sourceData is not blank, so blank sourceData
        // returns null. A parse failure is swallowed and leaves cResource null, so the next call
        // tries again. Once a Resource is cached, later setSourceData calls do not change what
        // this returns.
        if(null == cResource && CommonUtils2.isNotBlank(sourceData)) {
            try {
                cResource = (Resource) JsonParser.getInstance().fromJson(sourceData, new TypeToken<Resource>() {}.getType());
            } catch (Exception e) {
            }
        }
        return cResource;
    }

    public String getSourceData() {
        return sourceData;
    }

    public int getStatus() {
        return status;
    }

    public TagInfo getTagInfo() {
        return tagInfo;
    }

    public String getUrl() {
        return url;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInfo(ColumnInfo info) {
        this.info = info;
    }

    public void setSourceData(String sourceData) {
        this.sourceData = sourceData;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTagInfo(TagInfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.columnId);
        dest.writeInt(this.id);
        dest.writeString(this.sourceData);
        dest.writeString(this.url);
        // info and tagInfo are written as Parcelables; status is written after info rather than in
        // field order, and the reader follows the same order.
        dest.writeParcelable(this.info, flags);
        dest.writeInt(this.status);
        dest.writeParcelable(this.tagInfo, flags);
    }

    public ColumnData(Parcel in) {
        this.columnId = in.readInt();
        this.id = in.readInt();
        this.sourceData = in.readString();
        this.url = in.readString();
        // Each nested object is read with its own class's loader so that its CREATOR can be found.
        this.info = in.readParcelable(ColumnInfo.class.getClassLoader());
        this.status = in.readInt();
        this.tagInfo = in.readParcelable(TagInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<ColumnData> CREATOR = new Parcelable.Creator<ColumnData>() {
        @Override
        public ColumnData createFromParcel(Parcel source) {
            return new ColumnData(source);
        }

        @Override
        public ColumnData[] newArray(int size) {
            return new ColumnData[size];
        }
    };
    /**
     * Values for status; a new instance starts at 0, which equals STATUS_NO.
     */
    public static int STATUS_YES = 1;
    public static int STATUS_NO = 0;
}
