/*
 * Chapter-page course model that also prepares its chapter list for display. sortKnowledge
 * replaces chapterList with a tree-preorder copy, and calShowStatus, closeStatus and justSeeStatus
 * then write each chapter's showStatus. calShowStatus works in list order, so its locks depend on
 * whether sorting ran first. getOldClazzList copies the classes into the older Clazz model.
 */
package com.elnoren.misavio.aphone.ui.chapter.detail.bean;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.KnowledgeShowStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 章节详情页的课程：班级、章节列表和章节的显示状态
 */
public class Course2 {
    public String id;
    public String name;
    public String bbsid;
    public String imageurl;
    public String teacherfactor;
    public int mappingcourseid;
    public String bulletformat;
    public int role; // 1、2、3 为老师身份
    public Clazz2 clazz;
    public ArrayList<Clazz2> clazzList;
    public List<Knowledge2> chapterList;

    public String getCourseId() {
        return id;
    }

    public List<Knowledge2> getChapterList() {
        return chapterList;
    }

    public boolean isChapterListExist() {
        return chapterList != null && !chapterList.isEmpty();
    }

    /**
     * 班级列表转成旧的班级模型，给发通知等页面使用
     */
    public ArrayList<Clazz> getOldClazzList() {
        ArrayList<Clazz> list = new ArrayList<>();
        // A null class list yields an empty list rather than null, so callers can iterate
        // directly.
        if (clazzList == null) {
            return list;
        }
        for (Clazz2 clazz2 : clazzList) {
            Clazz clazz = new Clazz();
            clazz.id = clazz2.id;
            clazz.name = clazz2.name;
            clazz.state = clazz2.state;
            clazz.isstart = clazz2.isstart;
            clazz.isfiled = clazz2.isfiled;
            clazz.chatid = clazz2.chatid;
            clazz.bbsid = clazz2.bbsid;
            clazz.studentcount = clazz2.studentcount;
            clazz.invitecode = clazz2.invitecode;
            // Writes into clazz.course, so it relies on a new Clazz already having a non-null
            // course object. Every copy gets this course's id and name.
            clazz.course.id = id;
            clazz.course.name = name;
            list.add(clazz);
        }
        return list;
    }

    /**
     * 按父章节和 indexorder 把章节排成树的先序：每个章节排在它的子章节之前。
     * 父章节不在列表里的章节放到最后。
     */
    public void sortKnowledge() {
        if (chapterList == null) {
            return;
        }
        Map<String, List<Knowledge2>> children = new HashMap<>();
        Map<String, Knowledge2> byId = new HashMap<>();
        for (Knowledge2 k : chapterList) {
            byId.put(k.id, k);
        }
        List<Knowledge2> roots = new ArrayList<>();
        List<Knowledge2> orphans = new ArrayList<>();
        for (Knowledge2 k : chapterList) {
            // A null or "0" parent id makes a root. A parent id not found among the chapters makes
            // an orphan, which is kept after everything else in its original relative order.
            if (k.parentnodeid == null || "0".equals(k.parentnodeid)) {
                roots.add(k);
            } else if (byId.containsKey(k.parentnodeid)) {
                List<Knowledge2> list = children.get(k.parentnodeid);
                if (list == null) {
                    list = new ArrayList<>();
                    children.put(k.parentnodeid, list);
                }
                list.add(k);
            } else {
                orphans.add(k);
            }
        }
        List<Knowledge2> sorted = new ArrayList<>();
        // Example: roots A (indexorder 2) and B (indexorder 1), with C under A, come out as B, A,
        // C.
        addInOrder(roots, children, sorted);
        sorted.addAll(orphans);
        // The field is replaced by a new list, so anyone holding the old list still sees the old
        // order.
        chapterList = sorted;
    }

    private static void addInOrder(List<Knowledge2> list, Map<String, List<Knowledge2>> children, List<Knowledge2> out) {
        // Sorts the given sibling list in place by indexorder, so the lists held in children are
        // reordered too. Equal indexorder values keep their relative order because
        // Collections.sort is stable.
        Collections.sort(list, new Comparator<Knowledge2>() {
            @Override
            public int compare(Knowledge2 a, Knowledge2 b) {
                return Integer.compare(a.indexorder, b.indexorder);
            }
        });
        for (Knowledge2 k : list) {
            out.add(k);
            List<Knowledge2> sub = children.get(k.id);
            if (sub != null) {
                addInOrder(sub, children, out);
            }
        }
    }

    /**
     * 按班级和章节的开放状态、任务点完成情况标记章节的显示状态。闯关模式(task 且 openlock 为 0)下，
     * 第一个未完成或未读的章节之后的章节都加锁；已归档的班级全部解锁。
     */
    public void calShowStatus() {
        if (chapterList == null) {
            return;
        }
        // An archived class means isfiled equals 1; then every chapter that would otherwise be
        // locked is shown open instead.
        boolean filed = clazz != null && clazz.isfiled == 1;
        boolean firstFound = false;
        for (Knowledge2 knowledge : chapterList) {
            // Entries at layer 0 and 1 are skipped and keep whatever showStatus they already had;
            // only deeper chapters are marked.
            if (knowledge.layer <= 1) {
                continue;
            }
            if (firstFound) {
                knowledge.showStatus = filed ? KnowledgeShowStatus.OPEN : KnowledgeShowStatus.LOCK;
            } else if ("close".equals(knowledge.status) || "time".equals(knowledge.status)) {
                knowledge.showStatus = filed ? KnowledgeShowStatus.OPEN : KnowledgeShowStatus.LOCK;
            } else if ("open".equals(knowledge.status) || "task".equals(knowledge.status)) {
                if (knowledge.jobUnfinishedCount > 0) {
                    knowledge.showStatus = KnowledgeShowStatus.JOB_NOT_OVER;
                } else if (knowledge.clickcount != 0) {
                    knowledge.showStatus = KnowledgeShowStatus.ALREADY_READ;
                    // A read chapter skips the lock check below, so a read task chapter never
                    // becomes the point after which chapters lock.
                    continue;
                } else {
                    knowledge.showStatus = KnowledgeShowStatus.OPEN;
                }
                // Example with task chapters whose openlock is 0: the first is read, the second
                // has 2 unfinished jobs, the third is open. They become ALREADY_READ,
                // JOB_NOT_OVER, then LOCK.
                if ("task".equals(knowledge.status) && knowledge.openlock == 0) {
                    firstFound = true;
                }
            }
        }
    }

    /** 班级未开课：章节都不能查看 */
    public void closeStatus() {
        if (chapterList == null) {
            return;
        }
        for (Knowledge2 knowledge : chapterList) {
            if (knowledge.layer > 1) {
                knowledge.showStatus = KnowledgeShowStatus.CAN_NOT_LOOK;
            }
        }
    }

    /** 只看内容：关闭的章节不能查看，其余按已读显示 */
    public void justSeeStatus() {
        if (chapterList == null) {
            return;
        }
        for (Knowledge2 knowledge : chapterList) {
            if (knowledge.layer > 1) {
                // Only close blocks viewing here; open, time and task chapters all count as
                // already read.
                knowledge.showStatus = "close".equals(knowledge.status)
                        ? KnowledgeShowStatus.CAN_NOT_LOOK : KnowledgeShowStatus.ALREADY_READ;
            }
        }
    }
}
