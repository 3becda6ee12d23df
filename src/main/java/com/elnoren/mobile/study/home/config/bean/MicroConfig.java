/*
 * Parcelable wrapper around a single WeiServer entry, which holds a title, link, image name, id
 * and source. HomePageConfigManager saves this object as JSON and passes it to its callbacks.
 */
package com.elnoren.mobile.study.home.config.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 威服务配置对象
 */
public class MicroConfig implements Parcelable {
    /**
     * May be null; writeParcelable then writes a null marker and the Parcel constructor gets null
     * back.
     */
    public WeiServer weiSever;

    public MicroConfig() {
    }

    public WeiServer getWeiSever() {
        return weiSever;
    }

    public void setWeiSever(WeiServer weiSever) {
        this.weiSever = weiSever;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.weiSever, flags);
    }

    public MicroConfig(Parcel in) {
        this.weiSever = in.readParcelable(WeiServer.class.getClassLoader());
    }

    public static final Parcelable.Creator<MicroConfig> CREATOR = new Parcelable.Creator<MicroConfig>() {
        @Override
        public MicroConfig createFromParcel(Parcel source) {
            return new MicroConfig(source);
        }

        @Override
        public MicroConfig[] newArray(int size) {
            return new MicroConfig[size];
        }
    };

    public static class WeiServer implements Parcelable {
        /**
         * id为：1时，表示微服务到【资源】
         * id为：2时，表示微服务到【图书馆服务】
         */
        public static final int ID_1_RESOURCE = 1;
        public static final int ID_2_LIBRARY = 2;
        public String title;
        public String link;
        public String imageName;

        /**
         * Starts at 0, which matches neither ID_1_RESOURCE nor ID_2_LIBRARY until a value is set.
         */
        public int id = 0;
        public int source;

        public WeiServer() {
        }

        public int getId() {
            return id;
        }

        public String getImageName() {
            return imageName;
        }

        public String getLink() {
            return link;
        }

        public int getSource() {
            return source;
        }

        public String getTitle() {
            return title;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImageName(String imageName) {
            this.imageName = imageName;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The three strings and then the two ints are written in the exact order the Parcel
            // constructor below reads them. Changing one side alone shifts every field after it.
            dest.writeString(this.title);
            dest.writeString(this.link);
            dest.writeString(this.imageName);
            dest.writeInt(this.id);
            dest.writeInt(this.source);
        }

        public WeiServer(Parcel in) {
            this.title = in.readString();
            this.link = in.readString();
            this.imageName = in.readString();
            this.id = in.readInt();
            this.source = in.readInt();
        }

        /**
         * Lets the outer MicroConfig rebuild this entry via readParcelable with WeiServer's class
         * loader.
         */
        public static final Parcelable.Creator<WeiServer> CREATOR = new Parcelable.Creator<WeiServer>() {
            @Override
            public WeiServer createFromParcel(Parcel source) {
                return new WeiServer(source);
            }

            @Override
            public WeiServer[] newArray(int size) {
                return new WeiServer[size];
            }
        };
    }
}
