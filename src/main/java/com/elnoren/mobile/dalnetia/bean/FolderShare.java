/*
 * Describes how a cloud-disk folder is shared: owner, resource and file types, web link, name,
 * share id, begin and end values, and an Rw invitation with its join page, invite code and
 * validity window. Both classes are Parcelable and keep a strict write and read order. Rw is
 * nested with writeParcelable, so a missing invitation stays null. @Embedded lets Room store the
 * Rw fields as prefixed columns alongside the outer fields.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.arch.persistence.room.Embedded;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Share info of a cloud-disk folder. Stored flattened in the cloud_belrafen table (see
 * DalneTiaFile1.shareInfo), its Rw part with the "folder_share_rw_" prefix.
 */
public class FolderShare implements Parcelable {
    public String owner;
    public String restype;
    public String fType;
    public String weburl;
    public String name;
    public String shareid;
    /**
     * end is a String while begin is a long, and the two are parcelled with different calls, so
     * changing either type means changing both writeToParcel and the Parcel constructor.
     */
    public String end;
    public String type;
    public long begin;
    /**
     * The prefix keeps the column names apart: Rw has its own shareid, which would otherwise clash
     * with FolderShare's shareid column.
     */
    @Embedded(prefix = "folder_share_rw_")
    public Rw rw;

    /**
     * The invitation of a shared folder: its join page and invite code, and the time it is valid.
     */
    public static class Rw implements Parcelable {
        public String joinpage;
        public String inviteCode;
        /**
         * A separate value from FolderShare.shareid; the two are kept in different fields and
         * columns.
         */
        public String shareid;
        /**
         * startTime and endTime bound the period in which the invitation holds; nothing here
         * compares them with the current time.
         */
        public long startTime;
        public long endTime;
        public String resid;

        public String getJoinpage() {
            return joinpage;
        }

        public void setJoinpage(String joinpage) {
            this.joinpage = joinpage;
        }

        public String getInviteCode() {
            return inviteCode;
        }

        public void setInviteCode(String inviteCode) {
            this.inviteCode = inviteCode;
        }

        public String getShareid() {
            return shareid;
        }

        public void setShareid(String shareid) {
            this.shareid = shareid;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public String getResid() {
            return resid;
        }

        public void setResid(String resid) {
            this.resid = resid;
        }

        public Rw() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is three strings, two longs, then resid; the Rw Parcel constructor reads
            // positionally in the same sequence.
            dest.writeString(this.joinpage);
            dest.writeString(this.inviteCode);
            dest.writeString(this.shareid);
            dest.writeLong(this.startTime);
            dest.writeLong(this.endTime);
            dest.writeString(this.resid);
        }

        /**
         * Must mirror writeToParcel exactly; for example, reading resid before the two longs would
         * misread every field after shareid.
         */
        protected Rw(Parcel in) {
            this.joinpage = in.readString();
            this.inviteCode = in.readString();
            this.shareid = in.readString();
            this.startTime = in.readLong();
            this.endTime = in.readLong();
            this.resid = in.readString();
        }

        /**
         * Used by FolderShare's readParcelable call and by Android to rebuild Rw arrays.
         */
        public static final Creator<Rw> CREATOR = new Creator<Rw>() {
            @Override
            public Rw createFromParcel(Parcel source) {
                return new Rw(source);
            }

            @Override
            public Rw[] newArray(int size) {
                return new Rw[size];
            }
        };
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getRestype() {
        return restype;
    }

    public void setRestype(String restype) {
        this.restype = restype;
    }

    public String getFType() {
        return fType;
    }

    public void setFType(String fType) {
        this.fType = fType;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShareid() {
        return shareid;
    }

    public void setShareid(String shareid) {
        this.shareid = shareid;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public Rw getRw() {
        return rw;
    }

    public void setRw(Rw rw) {
        this.rw = rw;
    }

    public FolderShare() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eight strings go out in this order, then begin, then rw; the protected constructor
        // depends on this sequence.
        dest.writeString(this.owner);
        dest.writeString(this.restype);
        dest.writeString(this.fType);
        dest.writeString(this.weburl);
        dest.writeString(this.name);
        dest.writeString(this.shareid);
        dest.writeString(this.end);
        dest.writeString(this.type);
        dest.writeLong(this.begin);
        // rw may be null: writeParcelable then writes a null marker, and readParcelable gives null
        // back.
        dest.writeParcelable(this.rw, flags);
    }

    protected FolderShare(Parcel in) {
        this.owner = in.readString();
        this.restype = in.readString();
        this.fType = in.readString();
        this.weburl = in.readString();
        this.name = in.readString();
        this.shareid = in.readString();
        this.end = in.readString();
        this.type = in.readString();
        this.begin = in.readLong();
        // The Rw class loader resolves the class name that writeParcelable stored ahead of the
        // nested fields.
        this.rw = in.readParcelable(Rw.class.getClassLoader());
    }

    public static final Creator<FolderShare> CREATOR = new Creator<FolderShare>() {
        @Override
        public FolderShare createFromParcel(Parcel source) {
            return new FolderShare(source);
        }

        @Override
        public FolderShare[] newArray(int size) {
            return new FolderShare[size];
        }
    };
}
