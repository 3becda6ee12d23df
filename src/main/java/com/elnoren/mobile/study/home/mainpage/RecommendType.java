package com.elnoren.mobile.study.home.mainpage;

/**
 * Item kinds of the home-page list; the ordinal of an AdapterType is the adapter's view type.
 */
public class RecommendType {

    public enum AdapterType {
        ITEM_TYPE_RECORD,
        ITEM_TYPE_DIVIDER,
        ITEM_TYPE_FOOTER,
        ITEM_TYPE_RECOMMEND,
        ITEM_TYPE_RECOMMEND_BOOK,
        ITEM_TYPE_RECOMMEND_LIVE,
        ITEM_TYPE_RECOMMEND_VIDEO,
        ITEM_TYPE_RECOMMEND_WEB,
        ITEM_TYPE_COLUMN_BANNER,
        ITEM_TYPE_COLUMN_CLASSIC,
        ITEM_TYPE_COLUMN_BOOK,
        ITEM_TYPE_COLUMN_JOURNAL,
        ITEM_TYPE_COLUMN_AUDIO,
        ITEM_TYPE_COLUMN_VIDEO,
        ITEM_TYPE_COLUMN_SUBJECT,
        ITEM_TYPE_COLUMN_GROUP,
        ITEM_TYPE_COLUMN_WEB,
        ITEM_TYPE_COLUMN_OTHER
    }
}
