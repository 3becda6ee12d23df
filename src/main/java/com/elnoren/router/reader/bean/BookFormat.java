package com.elnoren.router.reader.bean;

/**
 * The book file formats the reader opens, by file extension.
 */
public enum BookFormat {
    EPUB(".epub"), PDF(".pdf"), PDG(".pdg"), PDZ(".pdz"), PDZX(".pdzx"), TXT(".txt");

    private final String ext;

    BookFormat(String ext) {
        this.ext = ext;
    }

    /** The format of an extension such as ".epub" (any case), or null when the reader can't open it. */
    public static BookFormat get(String ext) {
        for (BookFormat format : values()) {
            if (format.ext.equalsIgnoreCase(ext)) {
                return format;
            }
        }
        return null;
    }

    public boolean isEpub() {
        return this == EPUB;
    }

    public boolean isPdf() {
        return this == PDF;
    }

    public boolean isPdg() {
        return this == PDG;
    }

    public boolean isPdz() {
        return this == PDZ;
    }

    public boolean isPdzx() {
        return this == PDZX;
    }

    public boolean isTxt() {
        return this == TXT;
    }
}
