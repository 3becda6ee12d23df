package com.elnoren.mobile.main.Model;

/**
 * A kind of cached data the user can clear, and its size in bytes.
 */
public class ClearCacheItem {
    public String itemName;
    public long itemSize;
    public int itemType;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public long getItemSize() {
        return itemSize;
    }

    public void setItemSize(long itemSize) {
        this.itemSize = itemSize;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
