package com.elnoren.mobile.downloadcenter.download;

/**
 * Where a download of the download centre stands.
 */
public enum DownloadState {
    INITIALIZE, DOWNLOADING, PAUSE, FINISHED
}
