package com.elnoren.reader.epub.animation;

/**
 * Page-turn styles of the EPUB reader; the settings store a style by its ordinal.
 */
public enum PageMode {
    SIMULATION,
    COVER,
    SLIDE
}
