// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

import java.util.EnumMap;
import java.util.Map;

/** A conference the user is in: its id, its password and the ids of the streams the user published. */
public class EMConference {
    private final String conferenceId;
    private final String password;
    private final Map<EMConferenceStream.StreamType, String> pubStreamIds =
            new EnumMap<>(EMConferenceStream.StreamType.class);

    EMConference(String conferenceId, String password) {
        this.conferenceId = conferenceId;
        this.password = password;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getPassword() {
        return password;
    }

    public synchronized String getPubStreamId(EMConferenceStream.StreamType type) {
        return pubStreamIds.get(type);
    }

    public synchronized void setPubStreamId(String streamId, EMConferenceStream.StreamType type) {
        pubStreamIds.put(type, streamId);
    }
}
