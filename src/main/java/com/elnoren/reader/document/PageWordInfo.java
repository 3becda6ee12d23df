package com.elnoren.reader.document;

/** The words of a laid-out page: their text and the record of the first word. */
public class PageWordInfo {

    public String text = "";
    public String firstWordRecord;

    public String getFirstWordRecord() {
        return firstWordRecord;
    }

    /** The page's text cut to at most {@code length} characters. */
    public String subString(int length) {
        if (text == null) {
            return "";
        }
        return text.length() <= length ? text : text.substring(0, length);
    }
}
