// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/** A message that carries a file: the local copy, and where the server keeps it. */
public abstract class EMFileMessageBody extends EMMessageBody {
    public enum EMDownloadStatus {DOWNLOADING, SUCCESSED, FAILED, PENDING}

    String fileName;
    String localUrl;
    String remoteUrl;
    String secret;
    long fileLength;
    EMDownloadStatus downloadStatus = EMDownloadStatus.PENDING;

    EMFileMessageBody() {
    }

    public EMFileMessageBody(String localPath) {
        setLocalUrl(localPath);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
        if (localUrl != null) {
            File f = new File(localUrl);
            fileName = f.getName();
            fileLength = f.length();
            if (f.exists()) {
                downloadStatus = EMDownloadStatus.SUCCESSED;
            }
        }
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public long getFileSize() {
        return fileLength;
    }

    public EMDownloadStatus downloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(EMDownloadStatus status) {
        downloadStatus = status;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        json.put("fileName", fileName);
        json.put("localUrl", localUrl);
        json.put("remoteUrl", remoteUrl);
        json.put("secret", secret);
        json.put("fileLength", fileLength);
        json.put("downloadStatus", downloadStatus.name());
    }

    static EMFileMessageBody readFile(EMFileMessageBody body, JSONObject json) {
        body.fileName = json.optString("fileName", null);
        body.localUrl = json.optString("localUrl", null);
        body.remoteUrl = json.optString("remoteUrl", null);
        body.secret = json.optString("secret", null);
        body.fileLength = json.optLong("fileLength");
        body.downloadStatus = EMDownloadStatus.valueOf(json.optString("downloadStatus", "PENDING"));
        if (body instanceof EMImageMessageBody) {
            EMImageMessageBody image = (EMImageMessageBody) body;
            image.thumbnailUrl = json.optString("thumbnailUrl", null);
            image.width = json.optInt("width");
            image.height = json.optInt("height");
        } else if (body instanceof EMVoiceMessageBody) {
            ((EMVoiceMessageBody) body).length = json.optInt("length");
        } else if (body instanceof EMVideoMessageBody) {
            ((EMVideoMessageBody) body).length = json.optInt("length");
            ((EMVideoMessageBody) body).thumbnailUrl = json.optString("thumbnailUrl", null);
        }
        return body;
    }
}
