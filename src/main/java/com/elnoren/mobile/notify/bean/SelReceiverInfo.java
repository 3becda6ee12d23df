/*
 * Wraps one selected notification receiver (a ContactPersonInfo, Group, ContactsDepartmentInfo,
 * AttChatGroup or Clazz) with an int tag for its kind, and carries both across Android parcels.
 * The tag is derived from the wrapped object's runtime type at construction, while equality and
 * hashing look only at the wrapped object.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;

import java.util.Objects;

public class SelReceiverInfo implements Parcelable {

    public Parcelable obj;
    public int type;// 1.used for ContactPersonInfo 2.used for Group 3.used for ContactsDepartmentInfo 4.used for AttChatGroup 5.used for Clazz
    public static final int TYPE_PERSON = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_DEPARTMENT = 3;
    public static final int TYPE_CHATGROUP = 4;
    public static final int TYPE_CLAZZ = 5;

    public SelReceiverInfo(Parcelable obj) {
        super();
        this.obj = obj;
        // Checks run in this order and the first match wins; null or any other type falls through
        // to 0.
        if (obj instanceof ContactPersonInfo) {// 个人
            type = TYPE_PERSON;
        } else if (obj instanceof Clazz) {// 课程
            type = TYPE_CLAZZ;
        } else if (obj instanceof AttChatGroup) {// 聊天
            type = TYPE_CHATGROUP;
        } else if (obj instanceof Group) {// 群
            type = TYPE_GROUP;
        } else if (obj instanceof ContactsDepartmentInfo) {// 部门
            type = TYPE_DEPARTMENT;
        } else {
            type = 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) {
            return false;
        }
        Class<?> obClass = o.getClass();
        if (SelReceiverInfo.class == obClass) {
            SelReceiverInfo info = (SelReceiverInfo) o;
            return Objects.equals(this.obj, info.obj);
        } else {
            // Any non-wrapper argument is compared directly against the wrapped object.
            return Objects.equals(o, obj);
        }
    }

    @Override
    public int hashCode() {

        // Hashes only obj, matching the wrapper-to-wrapper equality above.
        return Objects.hash(obj);
    }


    public Parcelable getObj() {
        return obj;
    }

    public int getType() {
        return type;

    }

    public void setObj(Parcelable obj) {
        this.obj = obj;
    }

    /**
     * Nothing ties this value to obj, so a setter call can leave the tag and object out of step.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the type before the object; the Parcel constructor below must read them back in
        // this same order.
        dest.writeInt(type);
        dest.writeParcelable(obj, flags);
    }

    public SelReceiverInfo(Parcel in) {
        type = in.readInt();
        // The type comes from the parcel rather than being re-derived from obj, so a tag set via
        // setType survives the round trip.
        obj = in.readParcelable(SelReceiverInfo.class.getClassLoader());
    }

    public SelReceiverInfo() {
    }

    public static final Creator<SelReceiverInfo> CREATOR = new Creator<SelReceiverInfo>() {
        @Override
        public SelReceiverInfo createFromParcel(Parcel in) {
            return new SelReceiverInfo(in);
        }

        @Override
        public SelReceiverInfo[] newArray(int size) {
            return new SelReceiverInfo[size];
        }
    };
}
