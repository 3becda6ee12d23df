package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply naming who a cloud file belongs to (its copyright holder).
 */
public class CloudCopyRightResponse extends CloudBaseResponse {
    public CopyRight data;

    public CopyRight getData() {
        return data;
    }

    public void setData(CopyRight data) {
        this.data = data;
    }

    /**
     * The object and the user that holds it.
     */
    public static class CopyRight implements Parcelable {
        public String objectid;
        public UserInfo userInfo;

        public String getObjectid() {
            return objectid;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public CopyRight() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.objectid);
            // writeParcelable stores the class name before the contents, or a null marker when
            // userInfo is null, so the nested object can be rebuilt on the other side.
            dest.writeParcelable(this.userInfo, flags);
        }

        protected CopyRight(Parcel in) {
            this.objectid = in.readString();
            // The UserInfo class loader lets the parcel resolve the class name that
            // writeParcelable stored; a null marker yields null.
            this.userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        }

        public static final Creator<CopyRight> CREATOR = new Creator<CopyRight>() {
            @Override
            public CopyRight createFromParcel(Parcel source) {
                return new CopyRight(source);
            }

            @Override
            public CopyRight[] newArray(int size) {
                return new CopyRight[size];
            }
        };

        /**
         * Name and photo of the holder.
         */
        public static class UserInfo implements Parcelable {
            /**
             * puid has no getter here, yet it is still parcelled along with the name and the
             * photo.
             */
            public String puid;
            public String realname;
            public String photo;

            public String getRealname() {
                return realname;
            }

            public String getPhoto() {
                return photo;
            }

            public UserInfo() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Written as puid, realname, photo; the constructor below must read them in this
                // same order.
                dest.writeString(this.puid);
                dest.writeString(this.realname);
                dest.writeString(this.photo);
            }

            protected UserInfo(Parcel in) {
                this.puid = in.readString();
                this.realname = in.readString();
                this.photo = in.readString();
            }

            public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
                @Override
                public UserInfo createFromParcel(Parcel source) {
                    return new UserInfo(source);
                }

                @Override
                public UserInfo[] newArray(int size) {
                    return new UserInfo[size];
                }
            };
        }
    }
}
