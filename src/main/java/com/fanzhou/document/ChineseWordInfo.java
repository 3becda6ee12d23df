package com.fanzhou.document;

/**
 * One candidate of a recognised word: the text and its confidence score.
 */
public class ChineseWordInfo {
    private String word;
    private int score;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
