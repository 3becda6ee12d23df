/*
 * Parcelable record for one resource entry: catalog id and name, key, pin flag, raw content
 * string, ownership, counters and ordering values. It also carries transient runtime state that
 * never goes into the Parcel: a lazily converted contents object, parent and child links, extra
 * info, referer, flag and tag. getContents converts content through the registry's resource
 * converter on first use and caches the result. setContent drops that cache so the new text gets
 * converted. equals and hashCode use the same six fields, so entries that differ only in other
 * fields match in sets and maps.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.net.http2.StringUtils3;
import app.log.Logger;
import app.registry.ServiceRegistry;

import java.util.List;

import org.json.JSONObject;

public class Resource implements Parcelable {
    public String cataid;  //所属二级栏目.原子栏目ID
    public String cataName;  //资源所属栏目名称
    public String key;     //分类Key
    public int topsign;    //置顶标识
    public String content;
    public String owner;   //资源归属方
    public String unitId;  //数据拥有者ID
    /**
     * Starts at -1 rather than 0 for instances built with the no-arg constructor, and it takes
     * part in equals and hashCode.
     */
    public long cfid = -1;

    public int subscriberCnt;    //订阅数
    public int praiseCnt;          //资源赞赏量

    public int order;//排序值
    public int status; //状态值
    public String dataName;//数据字段名称
    public String personId;
    public String id;
    public String dataId;//数据id
    public double orderId;//排序值

    public int forbidDownload; //是否禁止下载

    public String getPersonId() {
        return personId;
    }

    public int getForbidDownload() {
        return forbidDownload;
    }

    public String getDataId() {
        return dataId;
    }

    public double getOrderId() {
        return orderId;
    }

    public String getDataName() {
        return dataName;
    }

    public String getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public int getStatus() {
        return status;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setContent(String content) {
        // Drops the cached converted object so the next getContents converts the new content
        // instead of returning the result for the old string.
        contents = null;
        this.content = content;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setSubscriberCnt(int subscriberCnt) {
        this.subscriberCnt = subscriberCnt;
    }

    public String getCataid() {
        return cataid;
    }

    public String getContent() {
        return content;
    }

    public String getKey() {
        return key;
    }

    public int getTopsign() {
        return topsign;
    }

    public String getOwner() {
        return owner;
    }

    public String getUnitId() {
        return unitId;
    }

    public int getSubscriberCnt() {
        return subscriberCnt;
    }

    public void setCfid(long cfid) {
        this.cfid = cfid;
    }

    public long getCfid() {
        return cfid;
    }

    /**
     * Transient fields are runtime only and writeToParcel skips them. A Resource rebuilt from a
     * Parcel has no cache, parent, children, extInfo, referer, flag or tag.
     */
    public transient int _flag;
    public transient Object contents; //解析后的对象保存在此
    public transient String extInfo;   //保存额外业务数据
    public transient Resource parent;   //上级栏目
    public transient List<Resource> subResource;   //子资源
    public transient String referer;    //来源
    public transient int tag;  //标记

    public void set_flag(int _flag) {
        this._flag = _flag;
    }

    public int get_flag() {
        return _flag;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getReferer() {
        return referer;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setOrderId(double orderId) {
        this.orderId = orderId;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getExtInfo() {
        return extInfo;
    }

    /**
     * Sets the cache directly; a later setContent discards it.
     */
    public void setContents(Object contents) {
        this.contents = contents;
    }

    public Object getContents() {
        // Converts once and caches the result. If the converter returns null, conversion is tried
        // again on every call.
        if (contents == null) {
            contents = ServiceRegistry.getResourceConverter().convert( this );
        }
        return contents;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public void setPraiseCnt(int praiseCnt) {
        this.praiseCnt = praiseCnt;
    }

    public int getPraiseCnt() {
        return praiseCnt;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setForbidDownload(int forbidDownload) {
        this.forbidDownload = forbidDownload;
    }

    public void setSubResource(List<Resource> subResource) {
        this.subResource = subResource;
    }

    public List<Resource> getSubResource() {
        return subResource;
    }

    public void setParent(Resource parent) {
        this.parent = parent;
    }

    public Resource getParent() {
        return parent;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public Resource() {
    }

    @Override
    public String toString() {
        // Returns null when content or cataid is empty; otherwise returns a JSON object holding
        // only cataid.
        if (StringUtils3.isEmpty(content) || StringUtils3.isEmpty(cataid)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("cataid", cataid);
            return jo.toString();
        } catch (Exception e) {
            Logger.error("Resource", Log.getStackTraceString( e ));
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a plain Resource.
        // Only topsign, cfid, cataid, cataName, key and content are compared; ids, counters and
        // ordering fields are ignored.
        if (o == null || getClass() != o.getClass()) return false;

        Resource resource = (Resource) o;

        if (topsign != resource.topsign) return false;
        if (cfid != resource.cfid) return false;
        if (cataid != null ? !cataid.equals( resource.cataid ) : resource.cataid != null)
            return false;
        if (cataName != null ? !cataName.equals( resource.cataName ) : resource.cataName != null)
            return false;
        if (key != null ? !key.equals( resource.key ) : resource.key != null) return false;
        return content != null ? content.equals( resource.content ) : resource.content == null;

    }

    @Override
    public int hashCode() {
        // Built from the same six fields as equals with the usual multiplier of 31, so equal
        // objects always hash equally.
        int result = cataid != null ? cataid.hashCode() : 0;
        result = 31 * result + (cataName != null ? cataName.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + topsign;
        result = 31 * result + (content != null ? content.hashCode() : 0);
        // Folds the 64-bit cfid into an int by XOR-ing its high and low halves. For example, the
        // default -1 folds to 0.
        result = 31 * result + (int) (cfid ^ (cfid >>> 32));
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match Resource(Parcel) field for field, in the same order; transient fields are not
        // written.
        dest.writeString( this.cataid );
        dest.writeString( this.cataName );
        dest.writeString( this.key );
        dest.writeInt( this.topsign );
        dest.writeString( this.content );
        dest.writeString( this.owner );
        dest.writeString( this.unitId );
        dest.writeLong( this.cfid );
        dest.writeInt( this.subscriberCnt );
        dest.writeInt( this.praiseCnt );
        dest.writeString( this.id );
        dest.writeInt( this.order );
        dest.writeInt( this.status );
        dest.writeString( this.dataId );
        dest.writeDouble( this.orderId );
        dest.writeString( this.dataName );
        dest.writeInt( this.forbidDownload );
        dest.writeString( this.personId );
    }

    /**
     * Reads the sequence writeToParcel wrote. cfid is overwritten from the parcel, so the -1
     * default only holds for new instances.
     */
    public Resource(Parcel in) {
        this.cataid = in.readString();
        this.cataName = in.readString();
        this.key = in.readString();
        this.topsign = in.readInt();
        this.content = in.readString();
        this.owner = in.readString();
        this.unitId = in.readString();
        this.cfid = in.readLong();
        this.subscriberCnt = in.readInt();
        this.praiseCnt = in.readInt();
        this.id = in.readString();
        this.order = in.readInt();
        this.status = in.readInt();
        this.dataId = in.readString();
        this.orderId = in.readDouble();
        this.dataName = in.readString();
        this.forbidDownload = in.readInt();
        this.personId = in.readString();
    }

    /**
     * Lets Parcel and Bundle rebuild Resource instances and arrays of them.
     */
    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel source) {
            return new Resource( source );
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };

}
