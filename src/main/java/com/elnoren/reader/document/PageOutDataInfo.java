package com.elnoren.reader.document;

/** A page the native EPUB parser laid out: its picture, number, words and tappable areas. */
public class PageOutDataInfo {

    public byte[] bitmapData;
    public int pageNumber;
    public PageWordInfo pageWordsInfo;
    public MultimediaPage[] multimediaPages;

    /** The tappable area under (x, y), or null. */
    public MultimediaPage clickOnMultimediaPage(int x, int y) {
        if (multimediaPages == null) {
            return null;
        }
        for (MultimediaPage page : multimediaPages) {
            if (page != null && page.contains(x, y)) {
                return page;
            }
        }
        return null;
    }
}
