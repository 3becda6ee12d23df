/*
 * Groups picked album items under a bucket id and name, with the item count stored as a string.
 */
package com.fanzhou.common;

import java.util.List;

public class AlbumBucket {

    private String bucketId;
    private String bucketName;
    private String count;
    private List<AlbumItem> imageList;

    public AlbumBucket() {
    }

    public AlbumBucket(String bucketId, String bucketName, List<AlbumItem> imageList) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.imageList = imageList;
        // The count is taken once here, so later changes to the list do not update it; imageList
        // must not be null.
        this.count = String.valueOf(imageList.size());
    }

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
