package com.fanzhou.to;

/**
 * A page of dynamic (feed) items; paging as in {@link TList}.
 */
public class TDynamicList<T> extends TList<T> {
}
