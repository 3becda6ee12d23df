/*
 * Pairs an attachment type with the AttDababase item it refers to; both are plain get/set
 * properties, and att_dababase stays null until set.
 */
package com.elnoren.libhtmleditor.bean;

/**
 * 编辑器插入的资源库资源：附件类型和资料。
 */
public class ResoureKuInfo {
    private int attachmentType;
    private AttDababase att_dababase;

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public AttDababase getAtt_dababase() {
        return att_dababase;
    }

    public void setAtt_dababase(AttDababase att_dababase) {
        this.att_dababase = att_dababase;
    }
}
