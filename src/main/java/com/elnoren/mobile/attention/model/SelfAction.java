package com.elnoren.mobile.attention.model;

/**
 * An entry of a person's own activity: who (uid, uname, pic), when (insertTime), what (action 4
 * or 5), and the group, topic or note it is about.
 */
public class SelfAction {
    private int uid;
    private String uname;
    private String pic;
    private long insertTime;
    private int action;
    private GroupAction.Circle circle;
    private GroupAction.Topic topic;
    private Note note;

    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getPic() {
        return pic;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public int getAction() {
        return action;
    }

    public GroupAction.Circle getCircle() {
        return circle;
    }

    public void setCircle(GroupAction.Circle circle) {
        this.circle = circle;
    }

    public GroupAction.Topic getTopic() {
        return topic;
    }

    public void setTopic(GroupAction.Topic topic) {
        this.topic = topic;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    /** The note an action is about. */
    public static class Note {
        private String cid;
        private String title;

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
