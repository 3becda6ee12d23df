package com.elnoren.mobile.attention.model;

/**
 * An entry of my own activity: the group, topic or note it is about.
 */
public class SelfAction {
    private GroupAction.Circle circle;
    private GroupAction.Topic topic;
    private Note note;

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
