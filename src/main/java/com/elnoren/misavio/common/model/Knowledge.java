package com.elnoren.misavio.common.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import json.JsonParser;
import org.json.JSONObject;

/**
 * 课程章节(知识点)
 */
public class Knowledge extends BaseGearBean {
	public static final long serialVersionUID = 3489164712540873204L;
	public String name; // 章节名
	public String label; // 章节序号，如 1.2
	public int layer; // 层级，1为根章节
	public String status; // open、close、time、task
	public String parentnodeid; // 父章节id，根章节为"0"
	public int indexorder; // 排序
	public int jobcount; // 任务点数量
	public int jobUnfinishedCount; // 未完成的任务点数量
	public int clickcount; // 阅读次数
	public int openlock; // 任务点模式下是否解锁后续章节，0为闯关
	public long begintime; // 开放开始时间
	public long endtime; // 开放结束时间
	public int listPosition; // 在展开后的章节列表中的位置

	public Knowledge parentKnowledge;
	public ArrayList<Knowledge> childList = new ArrayList<Knowledge>();
	public List<Card> cardList;
	public ArrayList<Attachment> attachmentList;

	private KnowledgeShowStatus showStatus = KnowledgeShowStatus.OPEN;
	private boolean expanded;

	/** A chapter read with its cards (card.fields(...)) keeps them as cardList. */
	@Override
	public void parseJsonData() {
		JSONObject card = getJsonData().optJSONObject("card");
		if (card != null) {
			cardList = JsonParser.getInstance().fromJson(card.optString("data"), new TypeToken<List<Card>>() {}.getType());
		}
	}

	public KnowledgeShowStatus getShowStatus() {
		return showStatus;
	}

	public void setShowStatus(KnowledgeShowStatus showStatus) {
		this.showStatus = showStatus;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
