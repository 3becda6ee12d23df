package com.fanzhou.document;

import java.util.ArrayList;
import java.util.List;

/**
 * One word of a recognised sentence: where it begins and its candidates.
 */
public class WordInfo {
    private int begin;
    private final List<ChineseWordInfo> chineseWordInfos = new ArrayList<>();

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public List<ChineseWordInfo> getChineseWordInfos() {
        return chineseWordInfos;
    }

    public void addChineseWordInfos(ChineseWordInfo info) {
        chineseWordInfos.add(info);
    }
}
