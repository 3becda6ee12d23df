/*
 * Carries one library item's name, size, type and objectid through setters only; ResoureKuInfo
 * holds one as its att_dababase.
 */
package com.elnoren.libhtmleditor.bean;

/**
 * 资源库里的一份资料（编辑器插入资料库附件）。
 */
public class AttDababase {
    private String dataName;
    private int dataSize;
    private String dataType;
    private String objectid;

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }
}
