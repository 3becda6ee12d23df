/*
 * Holds the settings of a shared special topic, including a nested SourceConfig and a JSON string
 * of further options. It copies them through a Parcel in one fixed order.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of a shared special topic: whether it opens in the client tool, its source and other configuration (JSON).
 */
public class SubjectSettings implements Parcelable {
    private String aid;
    /**
     * An int flag that this class stores without checking its value.
     */
    private int useClientTool;
    private SourceConfig sourceConfig;
    /**
     * Kept as raw JSON text; nothing here parses it.
     */
    private String otherConfig;
    private int toolbarType;
    private String appurl;
    private int level;

    public SubjectSettings() {
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        this.sourceConfig = sourceConfig;
    }

    public String getOtherConfig() {
        return otherConfig;
    }

    public void setOtherConfig(String otherConfig) {
        this.otherConfig = otherConfig;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public String getAppurl() {
        return appurl;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    /** The subject's access level; above 200 it is not shared. */
    public int getLevel() {
        return level;
    }

    protected SubjectSettings(Parcel in) {
        aid = in.readString();
        useClientTool = in.readInt();
        // writeValue stores the SourceConfig as a Parcelable with its class name, and readValue
        // rebuilds it through SourceConfig.CREATOR with this class's loader. A null sourceConfig
        // is written and read back as null.
        sourceConfig = (SourceConfig) in.readValue(getClass().getClassLoader());
        otherConfig = in.readString();
        toolbarType = in.readInt();
        appurl = in.readString();
        // Read last, since writeToParcel writes it last.
        level = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
        dest.writeInt(useClientTool);
        dest.writeValue(sourceConfig);
        dest.writeString(otherConfig);
        dest.writeInt(toolbarType);
        dest.writeString(appurl);
        dest.writeInt(level);
    }

    public static final Creator<SubjectSettings> CREATOR = new Creator<SubjectSettings>() {
        @Override
        public SubjectSettings createFromParcel(Parcel in) {
            return new SubjectSettings(in);
        }

        @Override
        public SubjectSettings[] newArray(int size) {
            return new SubjectSettings[size];
        }
    };
}
