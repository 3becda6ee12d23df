/*
 * Java face of the native EPUB reader library loaded below. Native methods open books, turn and
 * render pages, and handle notes, catalogs, zoom and page records. Plain Java fields hold layout
 * and identity settings behind getters and setters. getInstance keeps one shared instance and, on
 * every call, stores the context and resets the layout fields to defaults. A listener registered
 * with setOnParseStatusChangedListener receives each status passed to onParseStatusChanged, paired
 * with the one before it.
 */
package com.elnoren.util;

import android.content.Context;

import com.elnoren.document.Book;
import com.elnoren.reader.document.BitmapInfoBak;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.CurBookNotes;
import com.elnoren.reader.document.CurPageNotes;
import com.elnoren.reader.document.NoteInfo;
import com.elnoren.reader.document.PageOutDataInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.bookCatelog;

import app.net.http2.DisplayUtils;
import app.core.reader.BookDefaults;

public class EpubParser {

    static {
        // Runs when the class is first initialized. If the library cannot be loaded, the
        // UnsatisfiedLinkError fails class initialization and none of the native methods here can
        // be used.
        System.loadLibrary("EpubReader9");
    }

    /**
     * The two REACH values reuse 1 and 2 from the status group below, so a code only means
     * something against the constant group its caller checks.
     */
    public static final int EPUB_REACH_FIRSTPAGE = 0x00000001;
    public static final int EPUB_REACH_LASTPAGE = 0x00000002;
    public static final int EPUB_OPEN_SUCCESS = 0x00000000;
    public static final int EPUB_PARSE_COMPUTE = 0x00000001;
    public static final int EPUB_CANDRAW_CURRENT = 0x00000002;
    public static final int EPUB_CATEGORY_COMPUTE = 0x00000003;
    public static final int EPUB_ERROR_OCCURRED = 0x00000003;
    /**
     * Shared instance created lazily by getInstance; it keeps its state between calls, except for
     * what initMember resets.
     */
    public static EpubParser epubParser = null;
    public int m_nOutputWidth;
    public int m_nOutputHeight;
    public int m_nZoomType;
    public int m_nZoomMode;
    /**
     * The path, binding, identity and reading-record strings from here to m_strSSNum change only
     * through their setters, and initMember never resets them.
     */
    public String m_strOutputPath;
    public String m_strBindingInfo;
    public String m_strDid;
    public String m_strUserName;
    public String m_strReadBkFile;
    public String m_strSSNum;
    /**
     * Starts empty and initMember does not touch it, so a map assigned to this public field
     * survives later getInstance calls.
     */
    public int[] m_nFontSizeMap = new int[]{};
    public float m_floatVertSpace;
    public float m_floatParagraphSpace;
    public int m_nWordSpace;
    public int m_nMarginLeft;
    public int m_nMarginTop;
    public int m_nMarginRight;
    public int m_nMarginBottom;
    public int m_nTabSize;
    public int m_nFontSize;
    public float m_Density;
    public String m_strFontTitle;
    public String m_strFontFilePath;
    public String m_strFontTitleEng;
    public String m_strFontFilePathEng;
    public Context mContext = null;
    /**
     * Status last passed to the listener; initMember sets it to -1, meaning none yet.
     */
    public int lastStatus;
    public ParseStatusListener onParseStatusChangedListener;
    /**
     * Cached field tree for PageOutDataInfo, built on first use by getPageOutDataInfoTpye and kept
     * across getInstance calls.
     */
    public JniParm pageOutDataInfoType;

    /**
     * Each call replaces the context and resets the layout defaults, so margins, spacing, fonts
     * and output size set earlier are lost. The identity strings, paths, listener and cached tree
     * are kept.
     */
    public static EpubParser getInstance(Context context) {
        if (epubParser == null)
            epubParser = new EpubParser();

        // The context must be set before initMember, which reads it for the top margin and the
        // density.
        epubParser.mContext = context;
        epubParser.initMember();
        return epubParser;
    }

    /**
     * All margins except the top are fixed numbers. The top one is computed from 50 dp for the
     * current screen, so its pixel value differs between devices.
     */
    private void initMember() {
        m_nOutputWidth = 0;
        m_nOutputHeight = 0;
        m_nZoomType = 0;
        m_nZoomMode = 0;
        m_floatVertSpace = 0.5f;
        m_floatParagraphSpace = 0.5f;
        m_nWordSpace = 1;
        m_nMarginLeft = 44;
        m_nMarginRight = 52;
        m_nMarginTop = DisplayUtils.dpToPx(mContext, 50.0f);
        m_nMarginBottom = 61;
        m_nTabSize = 1;
        m_nFontSize = 0;
        // Density is read once here; setDensity can override it until the next getInstance call.
        m_Density = DisplayUtils.getDensity(mContext);
        m_strFontTitle = "simhei";
        m_strFontFilePath = "/mnt/sdcard/ssreader/resources/fonts/simhei.ttf";
        m_strFontTitleEng = "times";
        m_strFontFilePathEng = "/mnt/sdcard/ssreader/resources/fonts/times.ttf";
        // Makes the next status callback report -1 as the previous status.
        lastStatus = -1;
    }

    public String getBindingInfo() {
        return m_strBindingInfo;
    }

    public Book getBookInfo(String strDocPath, String strParamInfo) {
        // Uses the default page size from BookDefaults when the caller has no device size.
        return getBookInfo(strDocPath, strParamInfo, BookDefaults.WIDTH, BookDefaults.HEIGHT);
    }

    public native Book getBookInfo(String strDocPath, String strParamInfo, int deviceWidth, int deviceHeight);

    public float getDensity() {
        return m_Density;
    }

    public String getDid() {
        return m_strDid;
    }

    public String getFontFilePath() {
        return m_strFontFilePath;
    }

    public String getFontFilePathEng() {
        return m_strFontFilePathEng;
    }

    public int getFontSize() {
        return m_nFontSize;
    }

    public int[] getFontSizeMap() {
        return m_nFontSizeMap;
    }

    public String getFontTitle() {
        return m_strFontTitle;
    }

    public String getFontTitleEng() {
        return m_strFontTitleEng;
    }

    public float getLineSpaceEpub() {
        return m_floatVertSpace;
    }

    public int getMarginBottom() {
        return m_nMarginBottom;
    }

    public int getMarginLeft() {
        return m_nMarginLeft;
    }

    public int getMarginRight() {
        return m_nMarginRight;
    }

    public int getMarginTop() {
        return m_nMarginTop;
    }

    /**
     * setMargin and the per-side Java margin setters do not call these native methods; they only
     * change the Java fields.
     */
    public native int getJniMarginLeft();

    public native void setJniMargin(int marginLeft, int marginTop, int marginRight, int marginBottom);

    public native int getJniMarginTop();

    public native int getJniMarginRight();

    public native int getJniMarginBottom();

    public native void setJniMarginLeft(int marginLeft);

    public native void setJniMarginTop(int marginTop);

    public native void setJniMarginRight(int marginRight);

    public native void setJniMarginBottom(int marginBottom);

    public int getOutputHeight() {
        return m_nOutputHeight;
    }

    public String getOutputPath() {
        return m_strOutputPath;
    }

    public int getOutputWidth() {
        return m_nOutputWidth;
    }

    public JniParm getPageOutDataInfoTpye() {
        // Built once and then cached. JniParm walks PageOutDataInfo's public fields recursively,
        // so only the first call pays for the reflection.
        if (pageOutDataInfoType == null) {
            pageOutDataInfoType = new JniParm(PageOutDataInfo.class);
        }
        return pageOutDataInfoType;
    }

    public float getParagraphSpaceEpub() {
        return m_floatParagraphSpace;
    }

    public String getReadBk() {
        return m_strReadBkFile;
    }

    public String getSSNum() {
        return m_strSSNum;
    }

    public int getTabSizeEpub() {
        return m_nTabSize;
    }

    public String getUserName() {
        return m_strUserName;
    }

    public int getWordSpaceEpub() {
        return m_nWordSpace;
    }

    public int getZoomMode() {
        return m_nZoomMode;
    }

    public int getZoomType() {
        return m_nZoomType;
    }

    /**
     * Called by setOnParseStatusChangedListener each time a listener is set, including when that
     * listener is null.
     */
    public native int initJavaClass();

    /**
     * 回调状态
     *
     * @param status 当前状态
     */
    public void onParseStatusChanged(int status) {
        // Without a listener the status is dropped and lastStatus stays as it was, so a later
        // listener sees the last status reported while one was registered. Example: after
        // initMember, statuses 1 and then 2 reach the listener as (-1, 1) and (1, 2).
        if (onParseStatusChangedListener != null) {
            onParseStatusChangedListener.onParseStatusChanged(lastStatus, status);
            lastStatus = status;
        }
    }

    public void setBindingInfo(String bindingInfo) {
        m_strBindingInfo = bindingInfo;
    }

    public void setDensity(float density) {
        m_Density = density;
    }

    public void setDid(String did) {
        m_strDid = did;
    }

    public void setFontFilePath(String fontFilePath) {
        m_strFontFilePath = fontFilePath;
    }

    public void setFontFilePathEng(String fontFilePathEng) {
        m_strFontFilePathEng = fontFilePathEng;
    }

    public void setFontSize(int fontSize) {
        m_nFontSize = fontSize;
    }

    public void setFontTitle(String fontTitle) {
        m_strFontTitle = fontTitle;
    }

    public void setFontTitleEng(String fontTitleEng) {
        m_strFontTitleEng = fontTitleEng;
    }

    /**
     * Writes only the Java field that getLineSpaceEpub reads; the native setVertSpace is a
     * separate call.
     */
    public void setLineSpace(float lineSpace) {
        m_floatVertSpace = lineSpace;
    }

    /**
     * Sets all four Java margins at once and does not call setJniMargin.
     */
    public void setMargin(int left, int top, int right, int bottom) {
        m_nMarginLeft = left;
        m_nMarginTop = top;
        m_nMarginRight = right;
        m_nMarginBottom = bottom;
    }

    public void setMarginBottom(int marginBottom) {
        m_nMarginBottom = marginBottom;
    }

    public void setMarginLeft(int marginLeft) {
        m_nMarginLeft = marginLeft;
    }

    public void setMarginRight(int marginRight) {
        m_nMarginRight = marginRight;
    }

    public void setMarginTop(int marginTop) {
        m_nMarginTop = marginTop;
    }

    public void setOnParseStatusChangedListener(ParseStatusListener onParseStatusChangedListener) {
        // The listener is stored before initJavaClass runs.
        this.onParseStatusChangedListener = onParseStatusChangedListener;
        initJavaClass();
    }

    public void setOutputHeight(int outputHeight) {
        m_nOutputHeight = outputHeight;
    }

    public void setOutputPath(String outputPath) {
        m_strOutputPath = outputPath;
    }

    public void setOutputWidth(int outputWidth) {
        m_nOutputWidth = outputWidth;
    }

    public void setParagraphSpace(float paragraphSpace) {
        m_floatParagraphSpace = paragraphSpace;
    }

    public void setReadBk(String readBkFile) {
        m_strReadBkFile = readBkFile;
    }

    public void setSSNum(String ssNum) {
        m_strSSNum = ssNum;
    }

    public void setTabSize(int tabSize) {
        m_nTabSize = tabSize;
    }

    public void setUserName(String userName) {
        m_strUserName = userName;
    }

    public void setWordSpace(int wordSpace) {
        m_nWordSpace = wordSpace;
    }

    public void setZoomMode(int zoomMode) {
        m_nZoomMode = zoomMode;
    }

    public void setZoomType(int zoomType) {
        m_nZoomType = zoomType;
    }

    /**
     * Everything from here to getContentByRecordAndLength is implemented in the native library.
     * The page methods return PageOutDataInfo, the class whose field tree getPageOutDataInfoTpye
     * caches.
     */
    public native int setCurrentBookRecordPath(String path);

    public native int openBook(String paramString);

    public native int openBookNew(String paramString);

    public native int closeBook();

    public native int getLastError();

    public native int getStatus();

    public native int getAllPageNum();

    public native int getCurrentPageNum();

    public native int setCurrentPageNum(int iPage);

    public native byte[] getMultiFileData(String paramString, int typeIndex);

    public native String getPageInfoFileName();

    public native int setCurrentRecord(BookPagesInfo r_start, String pagePath);

    public native BookPagesInfo getCurrentRecord(String pagePath);

    public native int setPageEndRecord(BookPagesInfo r_end, String pagePath);

    public native BookPagesInfo getPageEndRecord(String pagePath);

    public native PageOutDataInfo getCurrentPage();

    public native PageOutDataInfo getNextPage(boolean iRepaint);

    public native PageOutDataInfo getPrevPage(boolean iRepaint);

    public native PageOutDataInfo gotoPage(int iPage);

    public native PageOutDataInfo gotoInterPage(String pagePath);

    /**
     * This native call is separate from setOutputWidth and setOutputHeight, which only change the
     * Java fields.
     */
    public native int outputSizeChaged(int iW, int iH);

    public native CurBookNotes getBookNotes(String epubPath, String strJsonTemplate);

    public native int setBookNotes(CurBookNotes curBookNotes, String epubPath, String strJsonTemplate);

    public native byte[] modifyCurPageNoteById(NoteInfo curModifyNote, String strJsonTemplate);

    public native byte[] deleteCurPageNoteById(int curModifyNoteId);

    public native int setCurPageWordInfo(PageWordInfo curPageWordInfo, String epubPath, String strVersionNum,
                                         String dictTitle);

    public native CurPageNotes getCurPageNotes(String epubPath, String strJsonTemplate);

    public native BitmapInfoBak drawCurPageHighLightObj(NoteInfo intentNote, String epubPath, String strJsonTemplate);

    public native byte[] drawCurPageHighLight(NoteInfo intentNote, String strJsonTemplate);

    public native int setForegroundColor(int red, int green, int blue);

    public native int setBackgroundColor(int red, int green, int blue);

    public native int setHighLightColorTypeAutoChange(int highLightColorType);

    public native bookCatelog[] getCatalog(String epubPath);

    public native int gotoCatalog(int catalogIndex);

    public native bookCatelog getChapterInfoByPageNumber(int diffNumberInChapter, int pageNumber, String strCurUserID);

    public native bookCatelog getChapterInfoByRecordAndChapterLevel(BookPagesInfo curRecord, int level,
                                                                    String pageFilePath, String userID);

    public native int zoomIn();

    public native int zoomOut();

    public native int zoomDefault();

    public native int getZoomRatio();

    public native int setZoomRatio(int zoomRatio);

    public native int setEbookPagesInfo(BookPagesInfo[] ebookPagesInfo, String ebookID);

    public native BookPagesInfo[] getEbookPagesInfo(String ebookID);

    public native void setCurrentPageNumber(int curPageNumer);

    public native int getFlipStaus();

    public native void setVertSpace(float vertSpace);

    /**
     * Unlike getLineSpaceEpub, getWordSpaceEpub and getTabSizeEpub, these three getters ask the
     * native library. getVertSpace returns an int, while the Java line space is a float.
     */
    public native int getVertSpace();

    public native int getWordSpace();

    public native int getTabSize();

    public native int movePageToRecord(BookPagesInfo movePageRecord, String bookID);

    public native int pushRecordIntoBuffer(BookPagesInfo curRecord, String epubPath);

    public native int popRecordBuffer();

    public native int getPageNumberByRecord(BookPagesInfo sourceRecord, String epubPath);

    public native PageOutDataInfo getPageByRecord(BookPagesInfo curRecord, String epubPath);

    public native String getContentByRecordAndLength(BookPagesInfo bookPagesInfo, int breakIndex, String epubPath);

    /**
     * Receives the previous and current status; the previous one is -1 on the first call after
     * initMember.
     */
    public interface ParseStatusListener {
        void onParseStatusChanged(int lastStatus, int currentStatus);
    }
}
