package com.fanzhou.common;

import java.util.List;

public class AlbumBucket {

    private String bucketId;
    private String bucketName;
    private String count;
    private List<AlbumItem> imageList;

    public String getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getCount() {
        return count;
    }

    public List<AlbumItem> getImageList() {
        return imageList;
    }
}
