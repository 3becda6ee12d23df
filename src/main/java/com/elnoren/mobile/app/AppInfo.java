/*
 * Describes one app resource entry as a mutable bean that is Parcelable and takes part in
 * IResourceInfo. equals and hashCode use the same twelve fields, so other fields such as appId,
 * focus or order don't affect equality. otherConfig holds a JSON string that getOtherConfigs
 * parses lazily into a cached OtherConfigs, and setOtherConfig clears that cache. writeToParcel
 * and the Parcel constructor must list the same fields in the same order.
 */
package com.elnoren.mobile.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.resource.WfwUnitConfig;

import app.net.http2.StringUtils3;

import org.json.JSONObject;

import java.util.Arrays;

public class AppInfo implements IResourceInfo, Parcelable {


    public String aid;
    public String appId;
    public String id;
    public String name;
    public String cataId;
    public String description;
    public String logoUrl;
    public String url;
    public String loginUrl;
    public String properties;
    public String msg;
    public String accountKey;
    public int loginId;
    /**
     * Compared with the AVAILABLE_* constants below.
     */
    public int available;
    public int needLogin;
    public int focus;
    public int useClientTool;
    public int order;
    public String usable;
    public boolean isAdded;
    public String owner;
    public String unitId;
    public int resourceType;
    public String otherConfig;

    public long updateTime;

    /**
     * Derived from otherConfig and never parceled; transient keeps it out of Java serialization,
     * and it is rebuilt by getOtherConfigs.
     */
    public transient OtherConfigs otherConfigs;
    public String jsonStr;

    public String author;//应用的创建者姓名
    public String unit;//应用创建者所在的单位
    public int level;//应用发布层级

    public WfwUnitConfig wfwUnitConfig;//学校配置策略

    //能被打开
    public static final int AVAILABLE_OPEN = 1;
    public static final int AVAILABLE_OPEN_IN_LIST = 12;
    //能被打开但需要提示
    public static final int AVAILABLE_OPEN_WITH_MSG = 2;
    //不能被打开
    public static final int AVAILABLE_NOT = 0;

    @Override
    public boolean canCancelSub() {
        // True only when focus is 0.
        return focus == 0;
    }

    /**
     * 比较俩个String 是否相等，允许为空
     */
    private boolean stringEqual(String str1, String str2) {
        // 两个都不为空
        if (str1 != null && str2 != null) {
            // Both present: compared by content.
            return str1.equals(str2);
        }
        // Equal only when both are null; a single null never matches.
        return str1 == null && str2 == null;

    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppInfo)) {
            return false;
        }
        AppInfo otherClazzApp = (AppInfo) o;

        // 当两个对象 拥有是id相同 ,name相同, 以及走查到一些其他属性是是 才认为相等
        return stringEqual(this.id, otherClazzApp.id) &&
                stringEqual(this.aid, otherClazzApp.aid) &&
                stringEqual(this.cataId, otherClazzApp.cataId) &&
                stringEqual(this.name, otherClazzApp.name) &&
                stringEqual(this.url, otherClazzApp.url) &&
                stringEqual(this.logoUrl, otherClazzApp.logoUrl) &&
                this.available == otherClazzApp.available &&
                stringEqual(this.loginUrl, otherClazzApp.loginUrl) &&
                this.needLogin == otherClazzApp.needLogin &&
                this.useClientTool == otherClazzApp.useClientTool &&
                stringEqual(this.msg, otherClazzApp.msg) &&
                stringEqual(this.usable, otherClazzApp.usable);

    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal objects hash alike. Ints are boxed
        // and null entries hash as 0.
        return Arrays.hashCode(new Object[]{id, aid, cataId, name, url, logoUrl, available,
                loginUrl, needLogin, useClientTool, msg, usable});
    }

    public String getAccountKey() {
        return accountKey;
    }

    public String getAid() {
        return aid;
    }

    public String getAppId() {
        return appId;
    }

    public String getAuthor() {
        return author;
    }

    public int getAvailable() {
        return available;
    }

    public String getCataId() {
        return cataId;
    }

    public String getDescription() {
        return description;
    }

    public int getFocus() {
        return focus;
    }

    public String getId() {
        return id;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public int getLevel() {
        return level;
    }

    public int getLoginId() {
        return loginId;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public int getOrder() {
        return order;
    }

    public String getOtherConfig() {
        return otherConfig;
    }

    /**
     * Parses at most once per otherConfig value and reads only authorPuid, which optString turns
     * into an empty string when the key is missing. Invalid JSON still caches an OtherConfigs with
     * a null authorPuid, and it is not reparsed until setOtherConfig. Returns null when
     * StringUtils3 reports otherConfig empty and nothing was set directly.
     */
    public OtherConfigs getOtherConfigs() {
        if (otherConfigs == null && !StringUtils3.isEmpty(otherConfig)) {
            otherConfigs = new OtherConfigs();
            try {
                JSONObject jsonObject = new JSONObject(otherConfig);
                otherConfigs.setAuthorPuid(jsonObject.optString("authorPuid"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return otherConfigs;
    }

    public String getOwner() {
        return owner;
    }

    public String getProperties() {
        return properties;
    }

    public int getResourceType() {
        return resourceType;
    }

    public String getUnit() {
        return unit;
    }

    public String getUnitId() {
        return unitId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    public String getUsable() {
        return usable;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public WfwUnitConfig getWfwUnitConfig() {
        return wfwUnitConfig;
    }

    public boolean isAdded() {
        return isAdded;
    }

    /**
     * IResourceInfo view of resourceType.
     */
    @Override
    public int myResourceType() {
        return resourceType;
    }

    /**
     * IResourceInfo site id is taken from appId.
     */
    @Override
    public String mySiteId() {
        return appId;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setOtherConfig(String otherConfig) {
        // Clears the parsed cache so the next getOtherConfigs reparses the new string.
        this.otherConfig = otherConfig;
        setOtherConfigs(null);
    }

    public void setOtherConfigs(OtherConfigs otherConfigs) {
        this.otherConfigs = otherConfigs;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsable(String usable) {
        this.usable = usable;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public void setWfwUnitConfig(WfwUnitConfig wfwUnitConfig) {
        this.wfwUnitConfig = wfwUnitConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.aid);
        dest.writeString(this.appId);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.cataId);
        dest.writeString(this.description);
        dest.writeString(this.logoUrl);
        dest.writeString(this.url);
        dest.writeString(this.loginUrl);
        dest.writeString(this.properties);
        dest.writeString(this.msg);
        dest.writeString(this.accountKey);
        dest.writeInt(this.loginId);
        dest.writeInt(this.available);
        dest.writeInt(this.needLogin);
        dest.writeInt(this.focus);
        dest.writeInt(this.useClientTool);
        dest.writeInt(this.order);
        dest.writeString(this.usable);
        dest.writeByte(this.isAdded ? (byte) 1 : (byte) 0);
        dest.writeString(this.owner);
        dest.writeString(this.unitId);
        dest.writeInt(this.resourceType);
        dest.writeString(this.otherConfig);
        dest.writeLong(this.updateTime);
        dest.writeString(this.jsonStr);
        dest.writeString(this.author);
        dest.writeString(this.unit);
        dest.writeInt(this.level);
        // The nested config is written last, with the same flags.
        dest.writeParcelable(this.wfwUnitConfig, flags);
    }

    public AppInfo() {
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them; a mismatch shifts every later
     * value.
     */
    public AppInfo(Parcel in) {
        this.aid = in.readString();
        this.appId = in.readString();
        this.id = in.readString();
        this.name = in.readString();
        this.cataId = in.readString();
        this.description = in.readString();
        this.logoUrl = in.readString();
        this.url = in.readString();
        this.loginUrl = in.readString();
        this.properties = in.readString();
        this.msg = in.readString();
        this.accountKey = in.readString();
        this.loginId = in.readInt();
        this.available = in.readInt();
        this.needLogin = in.readInt();
        this.focus = in.readInt();
        this.useClientTool = in.readInt();
        this.order = in.readInt();
        this.usable = in.readString();
        this.isAdded = in.readByte() != 0;
        this.owner = in.readString();
        this.unitId = in.readString();
        this.resourceType = in.readInt();
        this.otherConfig = in.readString();
        this.updateTime = in.readLong();
        this.jsonStr = in.readString();
        this.author = in.readString();
        this.unit = in.readString();
        this.level = in.readInt();
        // Uses WfwUnitConfig's class loader so the nested Parcelable class can be resolved.
        this.wfwUnitConfig = in.readParcelable(WfwUnitConfig.class.getClassLoader());
    }

    /**
     * The Parcelable mechanism uses this creator to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel source) {
            return new AppInfo(source);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    /**
     * A non-static inner class, so each instance holds its enclosing AppInfo and can only be
     * created through one.
     */
    public class OtherConfigs {
        public String authorPuid;

        public String getAuthorPuid() {
            return authorPuid;
        }

        public void setAuthorPuid(String authorPuid) {
            this.authorPuid = authorPuid;
        }
    }
}
