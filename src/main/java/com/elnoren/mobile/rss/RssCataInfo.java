/*
 * Catalogue entry that can be passed between components as a Parcelable and handled as a resource
 * through IResourceInfo. For that interface, cataId serves as the site id and resourceType as the
 * resource type. Its parcel form writes four fields in a fixed order, and the Parcel constructor
 * reads them back in that same order.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A catalogue of the content centre (videos, audio books, ...): its id and name, the kind of resources under it and the address of its children.
 */
public class RssCataInfo implements Parcelable, com.elnoren.mobile.IResourceInfo {
    private String cataId;
    private String cataName;
    private int resourceType;
    /**
     * There is no setter, so within this class only the Parcel constructor assigns it.
     */
    private String childUrl;

    public RssCataInfo() {
    }

    /** A category is no subscription, so there is nothing to cancel. */
    @Override
    public boolean canCancelSub() {
        // Always false here, unlike RssChannelInfo, which returns true.
        return false;
    }

    @Override
    public int myResourceType() {
        return resourceType;
    }

    @Override
    public String mySiteId() {
        return cataId;
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getChildUrl() {
        return childUrl;
    }

    /**
     * Reads in the order writeToParcel writes: cataId, cataName, resourceType, childUrl. A new
     * field must go at the same position in both methods, or every later value is read into the
     * wrong field.
     */
    protected RssCataInfo(Parcel in) {
        cataId = in.readString();
        cataName = in.readString();
        resourceType = in.readInt();
        childUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cataId);
        dest.writeString(cataName);
        dest.writeInt(resourceType);
        dest.writeString(childUrl);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and an int, with no file descriptors.
        return 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel, including arrays of them.
     */
    public static final Creator<RssCataInfo> CREATOR = new Creator<RssCataInfo>() {
        @Override
        public RssCataInfo createFromParcel(Parcel in) {
            return new RssCataInfo(in);
        }

        @Override
        public RssCataInfo[] newArray(int size) {
            return new RssCataInfo[size];
        }
    };
}
