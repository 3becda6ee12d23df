/*
 * Serializable bean with a getter and setter for every field of a message-centre message:
 * identifiers, category and type, texts, sender, timestamps, flags and the owning MessageCategory.
 * Java serialization writes the nested category too, which works because MessageCategory is
 * Serializable; adding a field whose type is not Serializable would make writing a profile throw
 * NotSerializableException. No serialVersionUID is declared, so the JVM derives one from the class
 * shape, and changing the fields makes copies serialized earlier fail to read back.
 */
package com.elnoren.mobile.messagecenter;

/**
 * A message of the message centre as a push announces it (and the local store keeps it).
 */
public class MessageProfile implements java.io.Serializable {
    /**
     * id and messageID are two separate identifiers, and nothing here keeps them equal.
     */
    private String id;
    private String messageID;
    private String pid;
    private String sid;
    private String uid;
    /**
     * cataid and cataname are stored apart from the nested category object, so setting one does
     * not update the other.
     */
    private int cataid;
    private String cataname;
    private int typeid;
    private String typename;
    private String title;
    private String description;
    private String body;
    private String logoimg;
    private String sender;
    private String sendername;
    /**
     * Times are held as longs and are 0 until set; this class does not fix their unit.
     */
    private long sendtime;
    private long updatetime;
    private long endtime;
    private int unread;
    /**
     * The field and its accessors keep the spelling invaild. Renaming the field changes the
     * serialized form, and renaming the accessors breaks any caller of getInvaild.
     */
    private int invaild;
    private int atype;
    private String abname;
    /**
     * May stay null; getCategory returns the reference last set, without a copy.
     */
    private MessageCategory category;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getCataid() {
        return cataid;
    }

    public void setCataid(int cataid) {
        this.cataid = cataid;
    }

    public String getCataname() {
        return cataname;
    }

    public void setCataname(String cataname) {
        this.cataname = cataname;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getLogoimg() {
        return logoimg;
    }

    public void setLogoimg(String logoimg) {
        this.logoimg = logoimg;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public long getSendtime() {
        return sendtime;
    }

    public void setSendtime(long sendtime) {
        this.sendtime = sendtime;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public int getInvaild() {
        return invaild;
    }

    public void setInvaild(int invaild) {
        this.invaild = invaild;
    }

    public int getAtype() {
        return atype;
    }

    public void setAtype(int atype) {
        this.atype = atype;
    }

    public String getAbname() {
        return abname;
    }

    public void setAbname(String abname) {
        this.abname = abname;
    }

    public MessageCategory getCategory() {
        return category;
    }

    public void setCategory(MessageCategory category) {
        this.category = category;
    }
}
