package com.elnoren.mobile.notify.bean;

import com.elnoren.study.contacts.bean.TContactList;

/**
 * One page of a list paged by the last value (list, allCount, lastPage, lastValue); the same page
 * as TContactList.
 */
public class TListLastId<T> extends TContactList<T> {
}
