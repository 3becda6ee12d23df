// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Offline-push settings of the user: no-disturb hours, groups that push nothing, the nickname. */
public class EMPushManager {
    private final EMClient client;
    private final EMPushConfigs configs = new EMPushConfigs();
    private final Set<String> noPushGroups = new LinkedHashSet<>();

    EMPushManager(EMClient client) {
        this.client = client;
    }

    private void requireUser() throws HyphenateException {
        if (!client.isLoggedInBefore()) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
    }

    /**
     * The SDK fetches these settings from the IM server, but this stub makes no request and
     * returns the object held locally, so it shows only what this stub's own setters put into it.
     */
    public EMPushConfigs getPushConfigsFromServer() throws HyphenateException {
        requireUser();
        return configs;
    }

    public EMPushConfigs getPushConfigs() {
        return configs;
    }

    public synchronized List<String> getNoPushGroups() {
        return new ArrayList<>(noPushGroups);
    }

    /**
     * The SDK sends this change to the IM server, but this stub only updates the local set.
     */
    public synchronized void updatePushServiceForGroup(List<String> groupIds, boolean noPush) throws HyphenateException {
        requireUser();
        if (noPush) {
            noPushGroups.addAll(groupIds);
        } else {
            noPushGroups.removeAll(groupIds);
        }
    }

    public void enableOfflinePush() throws HyphenateException {
        requireUser();
        configs.noDisturbOn = false;
        configs.noDisturbStartHour = -1;
        configs.noDisturbEndHour = -1;
    }

    public void disableOfflinePush(int startHour, int endHour) throws HyphenateException {
        requireUser();
        configs.noDisturbOn = true;
        configs.noDisturbStartHour = startHour;
        configs.noDisturbEndHour = endHour;
    }

    /** False when nobody is signed in to the IM. */
    public boolean updatePushNickname(String nickname) {
        if (!client.isLoggedInBefore()) {
            return false;
        }
        configs.displayNickname = nickname;
        return true;
    }

    synchronized void clear() {
        noPushGroups.clear();
        configs.noDisturbOn = false;
        configs.displayNickname = null;
    }
}
