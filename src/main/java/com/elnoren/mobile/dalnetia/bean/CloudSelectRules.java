/*
 * Holds the options for choosing files. These are lists of accepted file types for different
 * screens, several int switches, one boolean and a filterType string, each reachable through a
 * public field or a getter and setter pair. The object can be written into a Parcel and rebuilt
 * from one. writeToParcel and the Parcel constructor define the same fixed field order, and
 * CREATOR lets Parcel recreate single instances and arrays.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import config.TaskOptionsImpl;

import java.util.List;

public class CloudSelectRules extends TaskOptionsImpl implements Parcelable {
    //支持的文件类型
    public List<String> supportExp;
    //表示订阅模块可选择的文件类型
    public List<String> subscribeSupportExp;
    //判断如何是动态模块发表动态所筛选的文件夹，是否可以选择文件夹
    public boolean resourceFolderSelectable;
    //云盘资源选择时限制类型
    public List<String> subscribeCloudSupportExp;
    //是否确认推荐云盘功能开关
    public int addRec = 0;
    //是否设置云盘筛选文件夹的开关
    public int folderEnable;
    //选择文件界面选择标题时是否显示为当前所在文件夹
    public int titleClickAble;
    //文档资源库是否开启选择资源功能
    public int chooseResource;
    //苏课资源库，选择苏课功能开关
    public int chooseSuKe;
    //选择云盘文件是否需要原始数据
    public int needOriginalData;

    //表示云盘根结点类型
    public String filterType;

    /**
     * Leaves every int switch at 0, resourceFolderSelectable false, and the three lists and
     * filterType null until they are set.
     */
    public CloudSelectRules() {
    }

    public int getAddRec() {
        return addRec;
    }

    public int getChooseResource() {
        return chooseResource;
    }

    public int getChooseSuKe() {
        return chooseSuKe;
    }

    public String getFilterType() {
        return filterType;
    }

    public int getFolderEnable() {
        return folderEnable;
    }

    public int getNeedOriginalData() {
        return needOriginalData;
    }

    public List<String> getSubscribeCloudSupportExp() {
        return subscribeCloudSupportExp;
    }

    public List<String> getSubscribeSupportExp() {
        return subscribeSupportExp;
    }

    public List<String> getSupportExp() {
        return supportExp;
    }

    public int getTitleClickAble() {
        return titleClickAble;
    }

    public boolean isResourceFolderSelectable() {
        return resourceFolderSelectable;
    }

    public void setAddRec(int addRec) {
        this.addRec = addRec;
    }

    public void setChooseResource(int chooseResource) {
        this.chooseResource = chooseResource;
    }

    public void setChooseSuKe(int chooseSuKe) {
        this.chooseSuKe = chooseSuKe;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public void setFolderEnable(int folderEnable) {
        this.folderEnable = folderEnable;
    }

    public void setNeedOriginalData(int needOriginalData) {
        this.needOriginalData = needOriginalData;
    }

    public void setResourceFolderSelectable(boolean resourceFolderSelectable) {
        this.resourceFolderSelectable = resourceFolderSelectable;
    }

    public void setSubscribeCloudSupportExp(List<String> subscribeCloudSupportExp) {
        this.subscribeCloudSupportExp = subscribeCloudSupportExp;
    }

    public void setSubscribeSupportExp(List<String> subscribeSupportExp) {
        this.subscribeSupportExp = subscribeSupportExp;
    }

    public void setSupportExp(List<String> supportExp) {
        this.supportExp = supportExp;
    }

    public void setTitleClickAble(int titleClickAble) {
        this.titleClickAble = titleClickAble;
    }

    /**
     * Returns 0 because only strings, string lists, ints and one byte are written, none of them
     * file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the parcel format: the Parcel constructor reads the same fields
        // in the same sequence, so adding, removing or moving a field in only one of the two
        // shifts every later read. A null list is written as a length of -1 and read back as null.
        dest.writeStringList(this.supportExp);
        dest.writeStringList(this.subscribeSupportExp);
        dest.writeByte(this.resourceFolderSelectable ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.subscribeCloudSupportExp);
        dest.writeInt(this.addRec);
        dest.writeInt(this.folderEnable);
        dest.writeInt(this.titleClickAble);
        dest.writeInt(this.chooseResource);
        dest.writeInt(this.chooseSuKe);
        dest.writeInt(this.needOriginalData);
        dest.writeString(this.filterType);
    }

    public CloudSelectRules(Parcel in) {
        // createStringArrayList returns a new ArrayList holding the written strings, so an empty
        // list comes back empty and a null one comes back null.
        this.supportExp = in.createStringArrayList();
        this.subscribeSupportExp = in.createStringArrayList();
        // Any nonzero byte reads back as true; a flag written as true arrives as 1, and 1 != 0
        // gives true.
        this.resourceFolderSelectable = in.readByte() != 0;
        this.subscribeCloudSupportExp = in.createStringArrayList();
        this.addRec = in.readInt();
        this.folderEnable = in.readInt();
        this.titleClickAble = in.readInt();
        this.chooseResource = in.readInt();
        this.chooseSuKe = in.readInt();
        this.needOriginalData = in.readInt();
        this.filterType = in.readString();
    }

    /**
     * Parcel finds this field by the name CREATOR; createFromParcel hands the source to the Parcel
     * constructor, and newArray returns an array of the given size with every slot null.
     */
    public static final Parcelable.Creator<CloudSelectRules> CREATOR = new Parcelable.Creator<CloudSelectRules>() {
        @Override
        public CloudSelectRules createFromParcel(Parcel source) {
            return new CloudSelectRules(source);
        }

        @Override
        public CloudSelectRules[] newArray(int size) {
            return new CloudSelectRules[size];
        }
    };
}
