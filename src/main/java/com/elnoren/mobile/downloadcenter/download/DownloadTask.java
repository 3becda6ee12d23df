/*
 * Mutable record of one download that the download manager and the list screens read and update;
 * nothing is checked or derived here. The seven-argument constructor leaves author null. The empty
 * constructor leaves every string null, every number 0 and the state INITIALIZE. Chapter downloads
 * of a special carry its id in enclosure, and the download-center screens group them by that id.
 */
package com.elnoren.mobile.downloadcenter.download;

/**
 * A download of the download centre: the file (url into filePath/fileName), what it is (title, logo, author, cateId, and the item itself as JSON in content), its progress and, for shelf groups, how many of sum parts are done (count).
 */
public class DownloadTask {
    /**
     * For chapter downloads this is the chapter's id; ChapterDownloadActivity also names the file
     * "<id>.zip".
     */
    private String id;
    private String url;
    private String filePath;
    private String fileName;
    private String title;
    private String logo;
    private String author;
    /**
     * Category. ChapterDownloadActivity passes 0, and DownloadCenterChapterActivity treats 0 as
     * matching any category it filters on.
     */
    private int cateId;
    private String content;
    /**
     * Null or empty for a standalone download. For a chapter download it holds the special's id,
     * so DownloadCenterFragment shows one row per distinct value.
     */
    private String enclosure;
    /**
     * Every new task starts at INITIALIZE.
     */
    private DownloadState downloadState = DownloadState.INITIALIZE;
    /**
     * The list screens show finishedSize * 100 / totalSize as a whole percent, and show no percent
     * while totalSize is 0.
     */
    private long totalSize;
    private long finishedSize;
    private int sum;
    private int count;
    private boolean allowDownOnNoWifi;

    public DownloadTask() {
    }

    public DownloadTask(String id, String url, String filePath, String fileName, String title, String logo, int cateId) {
        this(id, url, filePath, fileName, title, logo, null, cateId);
    }

    public DownloadTask(String id, String url, String filePath, String fileName, String title, String logo, String author,
                        int cateId) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.title = title;
        this.logo = logo;
        this.author = author;
        this.cateId = cateId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getCateId() {
        return cateId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEnclosure() {
        return enclosure;
    }

    public void setEnclosure(String enclosure) {
        this.enclosure = enclosure;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getFinishedSize() {
        return finishedSize;
    }

    public void setFinishedSize(long finishedSize) {
        this.finishedSize = finishedSize;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isAllowDownOnNoWifi() {
        return allowDownOnNoWifi;
    }

    public void setAllowDownOnNoWifi(boolean allowDownOnNoWifi) {
        this.allowDownOnNoWifi = allowDownOnNoWifi;
    }
}
