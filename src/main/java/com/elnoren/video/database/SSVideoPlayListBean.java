/*
 * Carries one entry of a player's episode list as plain fields with getters, setters and Java
 * serialization. AudioPlayerService fills its list with beans from the series XML parser and plays
 * each entry from whichever source field is set.
 */
package com.elnoren.video.database;

import java.io.Serializable;

/**
 * One episode of a video or audio series as the player lists it.
 */
public class SSVideoPlayListBean implements Serializable {
    /**
     * The int fields start at 0 and the String fields at null until a setter runs; no field is
     * checked or converted here.
     */
    private int nCurrentPlay;
    private int nCurrentPlayTime;
    private int nVideoType;
    private String strVideoFileName;
    private String strVideoName;
    private String strSeriesId;
    private String strAbstract;
    /**
     * Score, score count and play times are held as text, so a caller that needs a number has to
     * parse it and cope with null or non-numeric values.
     */
    private String strScore;
    private String strScoreCount;
    /**
     * AudioPlayerService plays the local path when it is non-empty, else the remote URL, else this
     * stream URL; an entry with all three empty gets no player.
     */
    private String strM3u8Url;
    private String strPlayTimes;
    private String strRemoteCoverUrl;
    private String strSpeaker;
    private String strCateId;
    /**
     * AudioPlayerService numbers episodes by page and list position, not by this id.
     */
    private String strVideoId;
    private String strVideoRemoteUrl;
    private String strVideoLocalPath;

    public int getnCurrentPlay() {
        return nCurrentPlay;
    }

    public void setnCurrentPlay(int nCurrentPlay) {
        this.nCurrentPlay = nCurrentPlay;
    }

    public int getnCurrentPlayTime() {
        return nCurrentPlayTime;
    }

    public void setnCurrentPlayTime(int nCurrentPlayTime) {
        this.nCurrentPlayTime = nCurrentPlayTime;
    }

    public int getnVideoType() {
        return nVideoType;
    }

    public void setnVideoType(int nVideoType) {
        this.nVideoType = nVideoType;
    }

    public String getStrVideoFileName() {
        return strVideoFileName;
    }

    public void setStrVideoFileName(String strVideoFileName) {
        this.strVideoFileName = strVideoFileName;
    }

    public String getStrVideoName() {
        return strVideoName;
    }

    public void setStrVideoName(String strVideoName) {
        this.strVideoName = strVideoName;
    }

    public String getStrSeriesId() {
        return strSeriesId;
    }

    public void setStrSeriesId(String strSeriesId) {
        this.strSeriesId = strSeriesId;
    }

    public String getStrAbstract() {
        return strAbstract;
    }

    public void setStrAbstract(String strAbstract) {
        this.strAbstract = strAbstract;
    }

    public String getStrScore() {
        return strScore;
    }

    public void setStrScore(String strScore) {
        this.strScore = strScore;
    }

    public String getStrScoreCount() {
        return strScoreCount;
    }

    public void setStrScoreCount(String strScoreCount) {
        this.strScoreCount = strScoreCount;
    }

    public String getStrM3u8Url() {
        return strM3u8Url;
    }

    public void setStrM3u8Url(String strM3u8Url) {
        this.strM3u8Url = strM3u8Url;
    }

    public String getStrPlayTimes() {
        return strPlayTimes;
    }

    public void setStrPlayTimes(String strPlayTimes) {
        this.strPlayTimes = strPlayTimes;
    }

    public String getStrRemoteCoverUrl() {
        return strRemoteCoverUrl;
    }

    public void setStrRemoteCoverUrl(String strRemoteCoverUrl) {
        this.strRemoteCoverUrl = strRemoteCoverUrl;
    }

    public String getStrSpeaker() {
        return strSpeaker;
    }

    public void setStrSpeaker(String strSpeaker) {
        this.strSpeaker = strSpeaker;
    }

    public String getStrCateId() {
        return strCateId;
    }

    public void setStrCateId(String strCateId) {
        this.strCateId = strCateId;
    }

    public String getStrVideoId() {
        return strVideoId;
    }

    public void setStrVideoId(String strVideoId) {
        this.strVideoId = strVideoId;
    }

    public String getStrVideoRemoteUrl() {
        return strVideoRemoteUrl;
    }

    public void setStrVideoRemoteUrl(String strVideoRemoteUrl) {
        this.strVideoRemoteUrl = strVideoRemoteUrl;
    }

    public String getStrVideoLocalPath() {
        return strVideoLocalPath;
    }

    public void setStrVideoLocalPath(String strVideoLocalPath) {
        this.strVideoLocalPath = strVideoLocalPath;
    }
}
