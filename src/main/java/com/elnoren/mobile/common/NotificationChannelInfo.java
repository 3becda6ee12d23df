/*
 * Lists the app's notification channels as enum constants. Each constant carries a fixed channel
 * id and a user-visible name and description. Callers read these through the three getters.
 */
package com.elnoren.mobile.common;

/**
 * The app's notification channels (Android 8+): id, name and description shown in the system
 * settings.
 */
public enum NotificationChannelInfo {
    /**
     * The first argument is the id the channel is registered and looked up by. The other two are
     * only display text, so changing them does not change which channel a notification goes to.
     */
    CHANNEL_MESSAGE("message", "消息", "聊天和通知消息"),
    CHANNEL_VOICE_CALL("voice_call", "语音通话", "来电和通话中"),
    CHANNEL_TODO("todo", "待办", "日程和待办提醒"),
    CHANNEL_DEFAULT("default", "其他", "下载、上传和其他提示");

    private final String channelId;
    private final String channelName;
    private final String channelDescription;

    NotificationChannelInfo(String channelId, String channelName, String channelDescription) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelDescription = channelDescription;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelDescription() {
        return channelDescription;
    }
}
