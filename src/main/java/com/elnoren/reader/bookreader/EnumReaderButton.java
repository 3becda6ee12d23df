package com.elnoren.reader.bookreader;

/** The buttons and controls of the legacy reader's bars and popups. */
public enum EnumReaderButton {
    EpubCatalog, ReadMode, EpubSetting, Epub_Menu_More, EpubZoom, PageMode, LightnessSeekBar, ScreenCloseMode,
    EpubBookMark, BookMark, Catalog, PageNum, Setting, ReadProgresse, Lightness, Orientation, Note, NoteColor,
    NoteLineSize, ReadProgresseSeekBar
}
