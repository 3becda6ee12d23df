/*
 * Plain holder for one card of a chapter, filled in by the caller; it has no behaviour of its own.
 */
package com.elnoren.misavio.aphone.ui.chapter.detail.bean;

/**
 * 章节下的一张卡片(页面)
 */
public class KnowledgeCard {
    public String id;
    public String title;
    public String description;
    /** 所属章节的名称，卡片没有标题时显示 */
    public String knowledgeTitile;
    /** 卡片在章节中的序号 */
    public int position;
}
