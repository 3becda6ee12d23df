package com.elnoren.mobile.group;

import com.fanzhou.to.TDataList;

/**
 * The reply that recommends dynamics (feed items) to a user: result, messages and a page of the
 * recommended items, kept with the first page of a dynamic list.
 */
public class TDynamicRecommendData<T> extends TDataList<T> {
}
