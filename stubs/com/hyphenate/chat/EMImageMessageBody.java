// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/** A picture message. */
public class EMImageMessageBody extends EMFileMessageBody {
    String thumbnailUrl;
    int width;
    int height;
    private boolean sendOriginalImage;

    EMImageMessageBody() {
    }

    public EMImageMessageBody(File imageFile) {
        super(imageFile.getAbsolutePath());
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String thumbnailLocalPath() {
        // Gives the local path of the full image, not of a separate thumbnail file as the SDK
        // does.
        return localUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSendOriginalImage(boolean sendOriginalImage) {
        this.sendOriginalImage = sendOriginalImage;
    }

    public boolean isSendOriginalImage() {
        return sendOriginalImage;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        super.write(json);
        json.put("thumbnailUrl", thumbnailUrl);
        json.put("width", width);
        json.put("height", height);
    }
}
