/*
 * Holds a shared place as four strings and two doubles and parcels them in declaration order so it
 * can move between Android components. The protected Parcel constructor mirrors writeToParcel, and
 * CREATOR exposes it to the framework.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A map location shared as an attachment: its id, name, address, coordinates and icon.
 */
public class AttMapLocation implements Parcelable {
    private String id;
    private String name;
    private String address;
    /**
     * Coordinates are plain doubles with no range check, so a location that was never set parcels
     * and restores as 0.0, 0.0 rather than as null.
     */
    private double latitude;
    private double longitude;
    private String iconUrl;

    public AttMapLocation() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    protected AttMapLocation(Parcel in) {
        id = in.readString();
        name = in.readString();
        address = in.readString();
        // readDouble must sit exactly where writeDouble wrote it: after address and before
        // iconUrl, with latitude before longitude. Otherwise the two coordinates would be swapped
        // without any error.
        latitude = in.readDouble();
        longitude = in.readDouble();
        iconUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(iconUrl);
    }

    /**
     * The framework finds this field by name to turn a Parcel back into an AttMapLocation.
     */
    public static final Creator<AttMapLocation> CREATOR = new Creator<AttMapLocation>() {
        @Override
        public AttMapLocation createFromParcel(Parcel in) {
            return new AttMapLocation(in);
        }

        @Override
        public AttMapLocation[] newArray(int size) {
            return new AttMapLocation[size];
        }
    };
}
