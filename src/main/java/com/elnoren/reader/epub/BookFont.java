package com.elnoren.reader.epub;

/**
 * A font of the reader's font list: its id and name, the download (url, suffix, size), the preview
 * images, the local path once downloaded and the download state shown in the list.
 */
public class BookFont {

    /** Download state of a font in the list, stored by ordinal. */
    public enum DownLoadState {
        Normal, DownLoading, Complete
    }

    private String objectId;
    private String name;
    private String url;
    private String suffix;
    private long size;
    private long fileSize;
    private String image_2x;
    private String image_3x;
    private String fontPath;
    private int downLoadState;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /** Size shown in the list, in bytes. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** Exact length of the font file; a download of another length is discarded. */
    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getImage_2x() {
        return image_2x;
    }

    public void setImage_2x(String image_2x) {
        this.image_2x = image_2x;
    }

    public String getImage_3x() {
        return image_3x;
    }

    public void setImage_3x(String image_3x) {
        this.image_3x = image_3x;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public int getDownLoadState() {
        return downLoadState;
    }

    public void setDownLoadState(int downLoadState) {
        this.downLoadState = downLoadState;
    }
}
