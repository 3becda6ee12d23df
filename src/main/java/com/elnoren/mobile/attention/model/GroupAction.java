package com.elnoren.mobile.attention.model;

/**
 * An entry of a person's activity in groups: who (uid, uname, pic), when (insertTime), what
 * (action: 1 created a group, 2 posted a topic, 3 replied to a topic, 4 commented on a reply), and
 * the group, topic, reply text and commented reply it is about.
 */
public class GroupAction {
    private int uid;
    private String uname;
    private String pic;
    private long insertTime;
    private int action;
    private Circle circle;
    private Topic topic;
    private String reply;
    private Invitation invitation;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public Invitation getInvitation() {
        return invitation;
    }

    public void setInvitation(Invitation invitation) {
        this.invitation = invitation;
    }

    /** The group an action happened in. */
    public static class Circle {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /** The topic an action is about, with its author. */
    public static class Topic {
        private long id;
        private String title;
        private Creater creater;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Creater getCreater() {
            return creater;
        }

        public void setCreater(Creater creater) {
            this.creater = creater;
        }
    }

    /** The reply that a comment answers, with its author. */
    public static class Invitation {
        private String content;
        private Creater creater;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public Creater getCreater() {
            return creater;
        }

        public void setCreater(Creater creater) {
            this.creater = creater;
        }
    }
}
