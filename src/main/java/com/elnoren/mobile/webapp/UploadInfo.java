package com.elnoren.mobile.webapp;

/**
 * A file upload a web page asks for: where it goes, the file types to pick from, the form's text
 * fields and headers (as JSON), the name of the file field, and the upload's id.
 */
public class UploadInfo {
    private String url;
    private String acceptType;
    private String textJsonFiled;
    private String fileName;
    private String headJson;
    private String uuid;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAcceptType(String acceptType) {
        this.acceptType = acceptType;
    }

    public String getTextJsonFiled() {
        return textJsonFiled;
    }

    public void setTextJsonFiled(String textJsonFiled) {
        this.textJsonFiled = textJsonFiled;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getHeadJson() {
        return headJson;
    }

    public void setHeadJson(String headJson) {
        this.headJson = headJson;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
