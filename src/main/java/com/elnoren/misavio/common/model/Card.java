/*
 * Serializable card with an id, title and description; of these, only the id has a getter.
 */
package com.elnoren.misavio.common.model;

import java.io.Serializable;

/**
 * 章节下的卡片(页面)
 */
public class Card implements Serializable {
	public static final long serialVersionUID = -2315738493057128876L;
	public String id;
	public String title;
	public String description;

	public String getId() {
		return id;
	}
}
