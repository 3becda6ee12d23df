/*
 * Holds a web resource's title, URL, ids, logo, source, summary, images, content and type codes,
 * and is filled either from a JSON string by parse or from a Parcel. parse reads every key with
 * org.json opt methods, so a missing key yields an empty string or zero instead of an error. It
 * assigns fields only after all keys have been read. writeToParcel and the Parcel constructor are
 * tied together only by the order of their calls, so a field added to one must go in the same
 * position in the other.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.SourceConfig;

import json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResWeb implements Parcelable{

    /***
     * 初始化默认工具栏
     * 普通工具栏
     * 书本工具栏
     */
    public enum ResType{
        TYPE_WEB_DEFAULT,//默认工具栏
        TYPE_WEB_BOOK//书刊工具栏

    }
    public String resTitle;
    public String resUrl;
    public String resUid;
    public String resLogo;
    public String _source_;
    public SourceConfig sourceConfig;
    public String summary;
    public List<String> imgs;
    public String resContent;
    /**
     * resType and toolbarType are plain ints. parse and the Parcel code pass them through without
     * checking them against ResType.
     */
    public int resType;
    public int toolbarType;

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public String getResContent() {
        return resContent;
    }

    public void setResContent(String resContent) {
        this.resContent = resContent;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setResLogo(String resLogo) {
        this.resLogo = resLogo;
    }

    public void setResTitle(String resTitle) {
        this.resTitle = resTitle;
    }

    public void setResUid(String resUid) {
        this.resUid = resUid;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        this.sourceConfig = sourceConfig;
    }

    public void set_source_(String _source_) {
        this._source_ = _source_;
    }

    public String getResLogo() {
        return resLogo;
    }

    public String getResTitle() {
        return resTitle;
    }

    public String getResUid() {
        return resUid;
    }

    public String getResUrl() {
        return resUrl;
    }

    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }

    public String get_source_() {
        return _source_;
    }


    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public int getResType() {
        return resType;
    }

    // 解析网页资源
    public static ResWeb parse(String resultStr){
        // Created before the try so that a failed parse still returns a non-null object, with
        // every field left at its default.
        ResWeb resWeb = new ResWeb();
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            // optInt returns 0 for a missing or non-numeric key; the resType read below states the
            // same default explicitly.
            int toolbarType = jsonObject.optInt("toolbarType");
            // optString returns an empty string rather than null for a missing key. Parsed objects
            // therefore hold empty strings where one rebuilt from a Parcel can hold null.
            String resTitle = jsonObject.optString("resTitle");
            String resUrl = jsonObject.optString("resUrl");
            String resUid = jsonObject.optString("resUid");
            String resLogo =jsonObject.optString("resLogo");
            String _source_ =jsonObject.optString("_source_");
            String summary = jsonObject.optString("summary");
            String resContent = jsonObject.optString("resContent");
            int resType = jsonObject.optInt("resType",0);
            JSONArray jsonArray = jsonObject.optJSONArray("imgs");
            List<String> imgs =  new ArrayList<>();
            // A missing or empty imgs array leaves an empty list, never null. Each element is cast
            // to String, so a non-string entry throws, the catch below takes over, and the object
            // is returned unfilled.
            if (jsonArray!=null && jsonArray.length()>0){
                for (int i = 0;i<jsonArray.length();i++){
                    String img = (String) jsonArray.get(i);
                    imgs.add(img);
                }
            }
            JSONObject sourceConfigJson = jsonObject.optJSONObject("sourceConfig");
            // Falls back to an empty SourceConfig when the key is absent. When it is present, the
            // nested object is serialized back to text and JsonParser builds the bean from it.
            SourceConfig sourceConfig = new SourceConfig();
            if (sourceConfigJson!=null){
                String sourceConfigStr = sourceConfigJson.toString();
                sourceConfig = JsonParser.getInstance().fromJson(sourceConfigStr, SourceConfig.class);
            }
            // The setters run only after every key was read, so an exception anywhere above leaves
            // the whole object at defaults rather than half filled.
            resWeb.setResContent(resContent);
            resWeb.setToolbarType(toolbarType);
            resWeb.setResTitle(resTitle);
            resWeb.setResUrl(resUrl);
            resWeb.setResUid(resUid);
            resWeb.setResLogo(resLogo);
            resWeb.set_source_(_source_);
            resWeb.setResType(resType);
            resWeb.setSummary(summary);
            resWeb.setSourceConfig(sourceConfig);
            resWeb.setImgs(imgs);
        }catch (Exception e){
            e.printStackTrace();
        }
        return resWeb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match ResWeb(Parcel) exactly, from toolbarType first to resType
        // last.
        dest.writeInt(toolbarType);
        dest.writeString(resTitle);
        dest.writeString(resUrl);
        dest.writeString(resUid);
        dest.writeString(resLogo);
        dest.writeString(_source_);
        // Written as a Parcelable, which records its class; the reader rebuilds it through
        // SourceConfig's class loader.
        dest.writeParcelable(sourceConfig, flags);
        dest.writeString(summary);
        // A null list is written as a marker that createStringArrayList reads back as null;
        // otherwise the reader builds a new ArrayList.
        dest.writeStringList(imgs);
        dest.writeString(resContent);
        dest.writeInt(resType);
    }

    /**
     * Required by the Parcelable contract; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ResWeb> CREATOR = new Parcelable.Creator<ResWeb>() {

        @Override
        public ResWeb createFromParcel(Parcel source) {
            return new ResWeb( source );
        }

        @Override
        public ResWeb[] newArray(int size) {
            return new ResWeb[size];
        }

    };

    /**
     * Reads in exactly the order writeToParcel wrote; any mismatch would shift every later field.
     */
    public ResWeb(Parcel in) {
        toolbarType = in.readInt();
        resTitle = in.readString();
        resUrl = in.readString();
        resUid = in.readString();
        resLogo = in.readString();
        _source_ = in.readString();
        sourceConfig = in.readParcelable(SourceConfig.class.getClassLoader());
        summary = in.readString();
        imgs =  in.createStringArrayList();
        resContent = in.readString();
        resType = in.readInt();
    }

    /**
     * Used by parse; all fields start null or zero.
     */
    public ResWeb() {
    }

}
