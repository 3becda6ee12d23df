/*
 * Describes one notification category as the server reports it: identity, display text, counters
 * and the URL of its message list. ConversationInfo.convertFromMessageSpeciesType turns its type
 * into a conversation type. Only noRead, allCount and updateTime have setters, and they match the
 * counters a MessageTList page carries, so a loaded page can refresh them.
 */
package com.elnoren.mobile.chat;

/**
 * A kind of notification the message list shows as one entry (type: see ConversationInfo.convertFromMessageSpeciesType).
 */
public class MessageSpecies {
    private int id;
    private String uniqueId;
    /**
     * Species numbers that ConversationInfo.convertFromMessageSpeciesType does not list map to
     * conversation type 0.
     */
    private int type;
    private String name;
    private String logo;
    private String subtitle;
    private int noRead;
    private int allCount;
    private long updateTime;
    private int showNum;
    private int toolbarType;
    private String messageListUrl;
    private String extend_param;

    public int getId() {
        return id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getNoRead() {
        return noRead;
    }

    public void setNoRead(int noRead) {
        this.noRead = noRead;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getShowNum() {
        return showNum;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public String getMessageListUrl() {
        return messageListUrl;
    }

    public String getExtend_param() {
        return extend_param;
    }
}
