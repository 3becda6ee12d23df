/*
 * Carries a promotion payload through a Parcel: the list of Ad entries plus rights, current-user
 * config, a version string and two int settings. writeToParcel and the Parcel constructor must
 * keep one shared field order, and CREATOR uses that constructor to rebuild instances.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PromotionData implements Parcelable {

    public int forbidShare;

    public Rights rights;

    public CurUserConfig curUserConfig;

    public String version;

    public int inviteCodeDuration;

    public List<Ad> ad;

    public List<Ad> getAd() {
        return ad;
    }

    public CurUserConfig getCurUserConfig() {
        return curUserConfig;
    }

    public int getForbidShare() {
        return forbidShare;
    }

    public int getInviteCodeDuration() {
        return inviteCodeDuration;
    }

    public Rights getRights() {
        return rights;
    }

    public String getVersion() {
        return version;
    }

    public void setAd(List<Ad> ad) {
        this.ad = ad;
    }

    public void setCurUserConfig(CurUserConfig curUserConfig) {
        this.curUserConfig = curUserConfig;
    }

    public void setForbidShare(int forbidShare) {
        this.forbidShare = forbidShare;
    }

    public void setInviteCodeDuration(int inviteCodeDuration) {
        this.inviteCodeDuration = inviteCodeDuration;
    }

    public void setRights(Rights rights) {
        this.rights = rights;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone
     * misreads every later field. The ad list is rebuilt through Ad.CREATOR.
     */
    public PromotionData(Parcel in) {
        this.ad = in.createTypedArrayList(Ad.CREATOR);
        this.rights = in.readParcelable(Rights.class.getClassLoader());
        this.curUserConfig = in.readParcelable(CurUserConfig.class.getClassLoader());
        this.version = in.readString();
        this.forbidShare = in.readInt();
        this.inviteCodeDuration = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.ad);
        // Parcel writes each nested parcelable with its class name, so the constructor can rebuild
        // it with the matching class loader.
        dest.writeParcelable(this.rights, flags);
        dest.writeParcelable(this.curUserConfig, flags);
        dest.writeString(this.version);
        dest.writeInt(this.forbidShare);
        dest.writeInt(this.inviteCodeDuration);
    }

    /**
     * Lets Android rebuild instances from a Parcel, for example when one is passed in an intent or
     * bundle.
     */
    public static final Creator<PromotionData> CREATOR = new Creator<PromotionData>() {
        @Override
        public PromotionData createFromParcel(Parcel source) {
            return new PromotionData(source);
        }

        @Override
        public PromotionData[] newArray(int size) {
            return new PromotionData[size];
        }
    };
}
