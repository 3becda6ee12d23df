/*
 * One chapter row on the chapter page: the parsed fields, plus a showStatus that Course2 writes
 * from status, layer, unfinished jobs and clicks.
 */
package com.elnoren.misavio.aphone.ui.chapter.detail.bean;

import com.elnoren.misavio.common.model.KnowledgeShowStatus;

import java.util.List;

/**
 * 章节详情页的章节
 */
public class Knowledge2 {
    public String id;
    public String name;
    public String label;
    public int layer;
    public String status; // open、close、time、task
    public String parentnodeid;
    public int indexorder;
    public long begintime;
    public long endtime;
    public long createtime;
    public long lastmodifytime;
    public int jobUnfinishedCount;
    public int clickcount;
    public int openlock;
    public List<KnowledgeCard> cardList;
    /**
     * Starts as OPEN, so a chapter that no Course2 status method touches, such as one at layer 1
     * or below, is shown open.
     */
    public KnowledgeShowStatus showStatus = KnowledgeShowStatus.OPEN;

    public KnowledgeShowStatus getShowStatus() {
        return showStatus;
    }
}
