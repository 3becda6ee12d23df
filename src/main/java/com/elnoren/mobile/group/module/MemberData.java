package com.elnoren.mobile.group.module;

import com.fanzhou.loader.ListData;

/** One page of a group's members (ListData paging fields). */
public class MemberData<T> extends ListData<T> {
}
