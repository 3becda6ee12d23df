package com.elnoren.reader.epub.nativeapi;

/**
 * One text line of a laid-out page with its words in reading order.
 */
public class TextLineInfo {
    public WordInfo[] wordArr;

    public WordInfo firstWordInfo() {
        return wordArr == null || wordArr.length == 0 ? null : wordArr[0];
    }

    public WordInfo lastWordInfo() {
        return wordArr == null || wordArr.length == 0 ? null : wordArr[wordArr.length - 1];
    }
}
