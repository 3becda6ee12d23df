// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

import com.hyphenate.push.EMPushConfig;

/** Options given to {@link EMClient#init}. */
public class EMOptions {
    private boolean requireAck;
    private boolean requireDeliveryAck;
    private boolean deleteMessagesAsExitGroup = true;
    private EMPushConfig pushConfig;
    private String appKey = "standin#im";

    public void setRequireAck(boolean requireAck) {
        this.requireAck = requireAck;
    }

    public boolean getRequireAck() {
        return requireAck;
    }

    public void setRequireDeliveryAck(boolean requireDeliveryAck) {
        this.requireDeliveryAck = requireDeliveryAck;
    }

    public boolean getRequireDeliveryAck() {
        return requireDeliveryAck;
    }

    public void setDeleteMessagesAsExitGroup(boolean delete) {
        deleteMessagesAsExitGroup = delete;
    }

    public boolean isDeleteMessagesAsExitGroup() {
        return deleteMessagesAsExitGroup;
    }

    public void setPushConfig(EMPushConfig pushConfig) {
        this.pushConfig = pushConfig;
    }

    public EMPushConfig getPushConfig() {
        return pushConfig;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
