/*
 * Holds one notification-send history entry: a target of one of six kinds, owner and timing
 * fields, and the target's data as JSON text. Typed getters parse that JSON lazily into the
 * matching model and cache it, and getName reads the one model that targetType selects. A
 * receiver-group entry instead holds member entries, whose names getName joins and whose ids
 * createReceverGroupId signs. The whole object, including cached models and members, travels as a
 * Parcelable.
 */
package com.elnoren.mobile.notify;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;

import json.JsonParser;
import app.capture.task.BookUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotifyHistory implements Parcelable {
    /**
     * Values for targetType; getName and the adapter branch on these, and any other value falls
     * through every branch, so getName returns null.
     */
    public final static int TARGET_TYPE_GROUP = 1;
    public final static int TARGET_TYPE_DEPT = 2;
    public final static int TARGET_TYPE_PERSON = 3;
    public final static int TARGET_TYPE_COURSE = 4;
    public final static int TARGET_TYPE_CHAT_GROUP = 5;
    public final static int TARGET_TYPE_NOTICE_RECEIVER_GROUP = 6;

    public String userId;
    public String id;
    public int targetType;
    /**
     * Serialized target: a single model object for types 1 to 5, or a JSON array of entries for
     * the receiver-group type, parsed by whichever lazy getter is called.
     */
    public String json;
    public long updateTime;
    /**
     * 是否已被添加到了常用联系人中。0否，1是
     */
    public int useType;
    public int notifyType;

    /**
     * Cached parse results of json, filled by the lazy getters or the setters and carried through
     * the parcel.
     */
    public Group group;
    public ContactsDepartmentInfo contactsDepartmentInfo;
    public Clazz clazz;
    public ContactPersonInfo contactPersonInfo;
    public AttChatGroup attChatGroup;
    /**
     * Member entries of a receiver-group target, each a full NotifyHistory with its own targetType
     * and json.
     */
    public List<NotifyHistory> listReceverGroup;

    /**
     * Builds an order-independent id: members' non-empty ids are collected, sorted, serialized as
     * a JSON array and passed to BookUtils.sign, and the result overwrites id. Members with ids
     * "b" then "a" sign ["a","b"], the same as "a" then "b". A null or empty list, or members that
     * all have empty ids, returns null and leaves id unchanged. It reads the field rather than the
     * getter, so members must already be set or parsed.
     */
    public String createReceverGroupId() {
        if (listReceverGroup != null && !listReceverGroup.isEmpty()) {
            List<String> listId = new ArrayList<>();
            for (NotifyHistory notifyHistory : listReceverGroup) {
                if (!TextUtils.isEmpty(notifyHistory.getId())) {
                    listId.add(notifyHistory.getId());
                }
            }
            if (listId.isEmpty()) {
                return null;
            }
            Collections.sort(listId);
            id = BookUtils.sign(JsonParser.getInstance().toJson(listId).toString());
            return id;
        }
        return null;
    }

    /**
     * 获取显示的名字
     *
     */
    public String getName() {
        // Each branch calls its type's lazy getter, so the first call may parse json.
        String name = null;
        if (targetType == TARGET_TYPE_GROUP) {
            name = getGroup().getName();
        } else if (targetType == TARGET_TYPE_DEPT) {
            name = getContactsDepartmentInfo().getName();
        } else if (targetType == TARGET_TYPE_PERSON) {
            name = getContactPersonInfo().getName();
        } else if (targetType == TARGET_TYPE_COURSE) {
            name = getClazz().name;
        } else if (targetType == TARGET_TYPE_CHAT_GROUP) {
            name = getAttChatGroup().getGroupName();
        } else if (targetType == TARGET_TYPE_NOTICE_RECEIVER_GROUP) {
            // Joins member names with the separator "、", recursing into each member's getName;
            // members A and B give "A、B". A null or empty member list leaves the name null.
            if (listReceverGroup != null && !listReceverGroup.isEmpty()) {
                StringBuilder stringBuilder = new StringBuilder();
                for (NotifyHistory notifyHistory : listReceverGroup) {
                    stringBuilder.append(notifyHistory.getName());
                    stringBuilder.append("、");
                }
                // 去掉最后的'、'
                if (stringBuilder.length() > 0) {
                    // Only the separator after the last member remains to drop, and it is the
                    // final character.
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                name = stringBuilder.toString();
            }
        }
        return name;
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getUseType() {
        return useType;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    /**
     * Parses json as a Group on first call and caches it; a null parse result is retried on the
     * next call, and setGroup replaces the cache.
     */
    public Group getGroup() {
        if (group == null) {
            group = JsonParser.getInstance().fromJson(getJson(), Group.class);
        }
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public ContactsDepartmentInfo getContactsDepartmentInfo() {
        if (contactsDepartmentInfo == null) {
            contactsDepartmentInfo = JsonParser.getInstance().fromJson(getJson(), ContactsDepartmentInfo.class);
        }
        return contactsDepartmentInfo;
    }

    public void setContactsDepartmentInfo(ContactsDepartmentInfo departmentInfo) {
        this.contactsDepartmentInfo = departmentInfo;
    }

    public Clazz getClazz() {
        if (clazz == null) {
            clazz = JsonParser.getInstance().fromJson(getJson(), Clazz.class);
        }
        return clazz;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public ContactPersonInfo getContactPersonInfo() {
        if (contactPersonInfo == null) {
            contactPersonInfo = JsonParser.getInstance().fromJson(getJson(), ContactPersonInfo.class);
        }
        return contactPersonInfo;
    }

    public void setContactPersonInfo(ContactPersonInfo contactPersonInfo) {
        this.contactPersonInfo = contactPersonInfo;
    }

    public AttChatGroup getAttChatGroup() {
        if (attChatGroup == null) {
            attChatGroup = JsonParser.getInstance().fromJson(getJson(), AttChatGroup.class);
        }
        return attChatGroup;
    }

    public void setAttChatGroup(AttChatGroup attChatGroup) {
        this.attChatGroup = attChatGroup;
    }

    /**
     * The TypeToken keeps the generic element type so each element is parsed as a NotifyHistory;
     * cached like the other getters.
     */
    public List<NotifyHistory> getListReceverGroup() {
        if (listReceverGroup == null) {
            listReceverGroup = JsonParser.getInstance().fromJson(json, new TypeToken<ArrayList<NotifyHistory>>() {
            }.getType());
        }
        return listReceverGroup;
    }

    public void setListReceverGroup(List<NotifyHistory> listReceverGroup) {
        this.listReceverGroup = listReceverGroup;
    }

    /**
     * Leaves every field at its default, including targetType 0, which matches no TARGET_TYPE
     * value.
     */
    public NotifyHistory() {

    }

    /********************************
     * Parcelable相关实现
     *******************************/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.id);
        dest.writeInt(this.targetType);
        dest.writeString(this.json);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.useType);
        dest.writeInt(this.notifyType);
        dest.writeParcelable(this.group, flags);
        dest.writeParcelable(this.contactsDepartmentInfo, flags);
        dest.writeParcelable(this.clazz, flags);
        dest.writeParcelable(this.contactPersonInfo, flags);
        dest.writeParcelable(this.attChatGroup, flags);
        // Members go through their own writeToParcel, so nesting is recursive; a null list comes
        // back null from createTypedArrayList.
        dest.writeTypedList(this.listReceverGroup);
    }

    public NotifyHistory(Parcel in) {
        this.userId = in.readString();
        this.id = in.readString();
        this.targetType = in.readInt();
        this.json = in.readString();
        this.updateTime = in.readLong();
        this.useType = in.readInt();
        this.notifyType = in.readInt();
        this.group = in.readParcelable(Group.class.getClassLoader());
        this.contactsDepartmentInfo = in.readParcelable(ContactsDepartmentInfo.class.getClassLoader());
        this.clazz = in.readParcelable(Clazz.class.getClassLoader());
        this.contactPersonInfo = in.readParcelable(ContactPersonInfo.class.getClassLoader());
        this.attChatGroup = in.readParcelable(AttChatGroup.class.getClassLoader());
        this.listReceverGroup = in.createTypedArrayList(NotifyHistory.CREATOR);
    }

    /**
     * Used by Android to rebuild entries and arrays, including nested member lists.
     */
    public static final Creator<NotifyHistory> CREATOR = new Creator<NotifyHistory>() {
        @Override
        public NotifyHistory createFromParcel(Parcel source) {
            return new NotifyHistory(source);
        }

        @Override
        public NotifyHistory[] newArray(int size) {
            return new NotifyHistory[size];
        }
    };
}
