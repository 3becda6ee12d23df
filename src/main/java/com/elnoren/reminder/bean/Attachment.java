/*
 * Holds one reminder attachment parsed by Gson, whose JSON keys must match the field names here,
 * such as attachmentType and att_topic. The nested types have getters only, so their values come
 * from Gson filling private fields by reflection. Any nested object missing from the JSON stays
 * null.
 */
package com.elnoren.reminder.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * The item a reminder was made from (its JSON kept with the reminder): a topic (type 1), note (2),
 * notice (8) or live stream (66), with what the reminder screens show of it.
 */
public class Attachment {

    /**
     * Defaults to 0 when the JSON has no such key, and 0 matches none of the types listed in the
     * class comment.
     */
    private int attachmentType;
    private AttTopic att_topic;
    private AttNote att_note;
    private AttNotice att_notice;
    private AttLive att_live;

    /** The attachment of this JSON, or null when it is empty or not an attachment. */
    public static Attachment getAttachmentFromJson(String json) {
        try {
            // A null or empty string returns before Gson runs, so no parser is built for it.
            return json == null || json.isEmpty() ? null : new Gson().fromJson(json, Attachment.class);
        } catch (RuntimeException e) {
            // Malformed JSON, or a value of the wrong shape for a field, makes Gson throw a
            // RuntimeException. That case gives null just as empty input does, so a caller cannot
            // tell the two apart.
            return null;
        }
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public AttTopic getAtt_topic() {
        return att_topic;
    }

    public AttNote getAtt_note() {
        return att_note;
    }

    public AttNotice getAtt_notice() {
        return att_notice;
    }

    public AttLive getAtt_live() {
        return att_live;
    }

    public static class AttTopic {
        private String title;
        private String content;
        private List<String> images;
        /**
         * Null when the topic's JSON carries no group object.
         */
        private AttGroup att_group;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public List<String> getImages() {
            return images;
        }

        public AttGroup getAtt_group() {
            return att_group;
        }
    }

    public static class AttGroup {
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class AttNote {
        private String title;
        private String contentTxt;
        private List<String> images;
        private String creatorName;

        public String getTitle() {
            return title;
        }

        public String getContentTxt() {
            return contentTxt;
        }

        public List<String> getImages() {
            return images;
        }

        public String getCreatorName() {
            return creatorName;
        }
    }

    public static class AttNotice {
        private String title;
        private String content;
        /**
         * Unlike the String image lists of topics and notes, notice pictures must arrive as JSON
         * objects, each mapped onto a TopicImage's imgUrl.
         */
        private List<TopicImage> imgs;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public List<TopicImage> getImgs() {
            return imgs;
        }
    }

    public static class AttLive {
        private String userName;

        public String getUserName() {
            return userName;
        }
    }
}
