/*
 * Generic page wrapper, so one type serves lists of different item types T. The page counters,
 * lastClazzPersonId and list are returned exactly as filled in, and nothing here derives or checks
 * them.
 */
package com.elnoren.misavio.common.model;

import java.util.List;

/**
 * 班级学生列表的一页
 */
public class ClassStudentListData<T> {
	private int page;
	private int pageCount;
	private int allCount;
	private String lastClazzPersonId;
	private List<T> list;

	public int getPage() {
		return page;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getAllCount() {
		return allCount;
	}

	public String getLastClazzPersonId() {
		return lastClazzPersonId;
	}

	public List<T> getList() {
		return list;
	}
}
