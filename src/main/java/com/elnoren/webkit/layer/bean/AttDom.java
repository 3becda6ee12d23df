package com.elnoren.webkit.layer.bean;

import com.elnoren.mobile.attachment.Attachment;

/**
 * One attachment placed in a web page: its id, the attachment (JSON text and parsed) and its bounds in the page.
 */
public class AttDom {
    private String attId;
    private String cId;
    private String attStr;
    private Attachment attachment;
    private AttDOMRect domBounds;

    public String getAttId() {
        return attId;
    }

    public void setAttId(String attId) {
        this.attId = attId;
    }

    public String getCId() {
        return cId;
    }

    public void setCId(String cId) {
        this.cId = cId;
    }

    public String getAttStr() {
        return attStr;
    }

    public void setAttStr(String attStr) {
        this.attStr = attStr;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public AttDOMRect getDomBounds() {
        return domBounds;
    }

    public void setDomBounds(AttDOMRect domBounds) {
        this.domBounds = domBounds;
    }
}
