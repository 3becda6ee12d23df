/*
 * Identity of a live stream built from three optional strings, passed between components as a
 * Parcelable. Equality treats a null field and one that QueryStrings.isEmpty reports as empty as
 * the same. hashCode follows the same rule, so equal ids hash alike.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

import app.net.http2.QueryStrings;

public class LiveId implements Parcelable {

    public String streamName;
    public String vdoid;
    public String liveId;

    public LiveId() {
    }

    /**
     * All three fields must match after normalizing. Example: two ids with streamName "a" and the
     * other fields null are equal, but setting liveId "x" on one of them makes them unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof LiveId) {
            String streamName1 = getStreamName();
            String streamName2 = ((LiveId) o).getStreamName();
            if (QueryStrings.isEmpty(streamName1)) {
                streamName1 = "";
            }
            if (QueryStrings.isEmpty(streamName2)) {
                streamName2 = "";
            }
            boolean streamNameEquals = QueryStrings.isEqual(streamName1, streamName2);

            String vdoId1 = getVdoid();
            String vdoId2 = ((LiveId) o).getVdoid();
            if (QueryStrings.isEmpty(vdoId1)) {
                vdoId1 = "";
            }
            if (QueryStrings.isEmpty(vdoId2)) {
                vdoId2 = "";
            }
            boolean vdoIdEquals = QueryStrings.isEqual(vdoId1, vdoId2);

            String liveId1 = getLiveId();
            String liveId2 = ((LiveId) o).getLiveId();
            if (QueryStrings.isEmpty(liveId1)) {
                liveId1 = "";
            }
            if (QueryStrings.isEmpty(liveId2)) {
                liveId2 = "";
            }
            boolean liveIdEquals = QueryStrings.isEqual(liveId1, liveId2);

            return streamNameEquals && vdoIdEquals && liveIdEquals;
        }
        return false;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    @Override
    public int hashCode() {
        // Example: streamName "a", vdoid "v" and liveId "x" hash to the sum of the three strings'
        // hash codes. With vdoid empty the hash is just "a".hashCode(), whatever liveId holds.
        // Such ids collide but stay unequal, which the equals/hashCode contract allows.
        int streamNameHash = QueryStrings.isEmpty(streamName) ? 0 : streamName.hashCode();
        // the live id only contributes when a vdoid is present
        int vdoIdHash = 0;
        if (!QueryStrings.isEmpty(vdoid)) {
            int liveIdHash = QueryStrings.isEmpty(liveId) ? 0 : liveId.hashCode();
            vdoIdHash = vdoid.hashCode() + liveIdHash;
        }
        return streamNameHash + vdoIdHash;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    public static final Creator<LiveId> CREATOR = new Creator<LiveId>() {
        @Override
        public LiveId createFromParcel(Parcel source) {
            return new LiveId(source);
        }

        @Override
        public LiveId[] newArray(int size) {
            return new LiveId[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor, which reads streamName, vdoid
        // and liveId back in that sequence.
        dest.writeString(this.streamName);
        dest.writeString(this.vdoid);
        dest.writeString(this.liveId);
    }

    public LiveId(Parcel in) {
        this.streamName = in.readString();
        this.vdoid = in.readString();
        this.liveId = in.readString();
    }
}
