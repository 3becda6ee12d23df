package com.elnoren.mobile.chat;

/**
 * The invitation code (and its QR code) of a group chat; expire 0 means it is valid.
 */
public class ImInviteCodeInfo {
    private String chatgroupId;
    private String inviteCode;
    private String code2Url;
    private int expire;
    private String pic;

    public String getChatgroupId() {
        return chatgroupId;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getCode2Url() {
        return code2Url;
    }

    public int getExpire() {
        return expire;
    }

    public String getPic() {
        return pic;
    }
}
