/*
 * A single row type for a list of group labels and content items, told apart by itemType; the
 * left, right and url fields carry the row's text and target.
 */
package com.elnoren.misavio.common.model;

/**
 * 学生课程"更多"页的一行：分组标题或内容项
 */
public class Content {
	public enum ItemType {
		ITEM_CONTENT, ITEM_LABEL
	}

	/**
	 * Stored as the enum's ordinal, so ITEM_CONTENT is 0 and ITEM_LABEL is 1; reordering the enum
	 * constants would change these stored ints.
	 */
	private int itemType = ItemType.ITEM_CONTENT.ordinal();
	private String left;
	private String right;
	private String url;

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public String getLeft() {
		return left;
	}

	public void setLeft(String left) {
		this.left = left;
	}

	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
