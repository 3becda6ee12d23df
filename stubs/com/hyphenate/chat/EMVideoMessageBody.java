// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

/** A video message. */
public class EMVideoMessageBody extends EMFileMessageBody {
    int length;
    String thumbnailUrl;

    EMVideoMessageBody() {
    }

    public EMVideoMessageBody(String videoPath, String thumbPath, int duration, long fileLength) {
        super(videoPath);
        thumbnailUrl = thumbPath;
        length = duration;
        this.fileLength = fileLength;
    }

    public int getDuration() {
        return length;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        super.write(json);
        json.put("length", length);
        json.put("thumbnailUrl", thumbnailUrl);
    }
}
