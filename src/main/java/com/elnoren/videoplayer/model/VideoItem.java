/*
 * Holds one video's metadata and addresses and carries them between Android components as a
 * Parcelable. The parcel constructor reads fields in exactly the order writeToParcel writes them:
 * six strings, then a clarity count, then three strings per clarity. A count of -1 marks a missing
 * address, so that case comes back as a null address; otherwise a VideoAddress is rebuilt around a
 * fresh list of new ClarityItem objects.
 */
package com.elnoren.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A video to play: its id and owner, name and file name, introduction, subtitles and addresses.
 */
public class VideoItem implements Parcelable {
    private String id;
    private String puid;
    private String name;
    private String fileName;
    private String introduction;
    private String subtitleUrl;
    private VideoAddress address;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    public void setSubtitleUrl(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
    }

    public VideoAddress getAddress() {
        return address;
    }

    public void setAddress(VideoAddress address) {
        this.address = address;
    }

    public VideoItem() {
    }

    // Passed between screens as a Parcelable ("videoItem"); the address goes as its clarity list.
    protected VideoItem(Parcel in) {
        id = in.readString();
        puid = in.readString();
        name = in.readString();
        fileName = in.readString();
        introduction = in.readString();
        subtitleUrl = in.readString();
        // This is the count that writeToParcel wrote: -1 for no address, otherwise the clarity
        // count. For example, 2 means six more strings follow, a type, a label and a URL for each
        // clarity.
        int n = in.readInt();
        // A negative count leaves address null, which matches a null address on the writing side.
        if (n >= 0) {
            List<ClarityItem> list = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                ClarityItem c = new ClarityItem();
                c.setType(in.readString());
                c.setClarityString(in.readString());
                c.setUrl(in.readString());
                list.add(c);
            }
            address = new VideoAddress();
            address.setCarityList(list);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(puid);
        dest.writeString(name);
        dest.writeString(fileName);
        dest.writeString(introduction);
        dest.writeString(subtitleUrl);
        // An address whose list is null writes a count of 0, so on reading it comes back as an
        // address with an empty list rather than a null list.
        List<ClarityItem> list = address == null ? null : address.getCarityList();
        if (address == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(list == null ? 0 : list.size());
            if (list != null) {
                // The three strings for each clarity go in the same order the parcel constructor
                // reads them (type, label, URL); changing one side alone shifts every later read.
                for (ClarityItem c : list) {
                    dest.writeString(c.getType());
                    dest.writeString(c.getClarityString());
                    dest.writeString(c.getUrl());
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable framework uses this Creator to rebuild items, for example from intent extras
     * read with getParcelable.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
