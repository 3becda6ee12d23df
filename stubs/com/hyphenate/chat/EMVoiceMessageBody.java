// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/** A voice message: a recording and its length in seconds. */
public class EMVoiceMessageBody extends EMFileMessageBody {
    int length;

    EMVoiceMessageBody() {
    }

    public EMVoiceMessageBody(File voiceFile, int duration) {
        super(voiceFile.getAbsolutePath());
        length = duration;
    }

    public int getLength() {
        return length;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        super.write(json);
        json.put("length", length);
    }
}
