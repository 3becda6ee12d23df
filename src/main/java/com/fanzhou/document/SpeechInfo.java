package com.fanzhou.document;

import java.util.ArrayList;
import java.util.List;

/**
 * One recognised sentence of speech (the recogniser's JSON: sn, ls, bg, end, ws): its number, whether it is the last,
 * its span and its words.
 */
public class SpeechInfo {
    private int numberOfSententce;
    private boolean lastSententce;
    private int begin;
    private int end;
    private final List<WordInfo> words = new ArrayList<>();

    public int getNumberOfSententce() {
        return numberOfSententce;
    }

    public void setNumberOfSententce(int numberOfSententce) {
        this.numberOfSententce = numberOfSententce;
    }

    public boolean isLastSententce() {
        return lastSententce;
    }

    public void setLastSententce(boolean lastSententce) {
        this.lastSententce = lastSententce;
    }

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public List<WordInfo> getWords() {
        return words;
    }

    public void addWords(WordInfo word) {
        words.add(word);
    }
}
