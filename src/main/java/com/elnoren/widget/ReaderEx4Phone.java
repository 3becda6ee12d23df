/*
 * Hosts a book reader screen for phones that shows EPUB books with one pair of top and bottom bars
 * and other formats, including PDF, with another pair, branching on mBookReaderInfo.isEpub()
 * throughout. Setup builds a chain of shared objects: BitmapManager, BookReaderInfo,
 * BookPageLoader, BookCatalogManager and ReadNoteManager all hold references to each other, so the
 * init methods must run in the order their fields are filled. doOnCreate opens the book, installs
 * listeners, picks the bar set and registers a broadcast receiver; unZipFontFile runs it either at
 * once or after unpacking bundled skins on a worker thread. After that, navigation funnels through
 * goToPage and onPageChanged, settings changes rebuild the PageShowMode and colours, and EPUB
 * parser status callbacks are posted back to the main handler to reposition the current page.
 */
package com.elnoren.widget;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.document.Book;
import com.elnoren.reader.pdz.bean.BookNote;
import com.elnoren.reader.ReaderImageActivity;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.document.BitmapData;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.MultimediaPage;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.note.TagEditorPdf;
import com.elnoren.reader.view.BookView;
import com.elnoren.util.EpubParser;
import com.elnoren.widget.readerex.JobBookEvent;
import com.fanzhou.R;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.umeng.analytics.MobclickAgent;

import app.base.BaseActivity2;
import app.core.base.inject.ViewInject;
import app.core.base.util.BrightnessUtil;
import app.net.http2.DisplayUtils;
import app.base.popup.PopupManager;
import app.core.base.util.ViewInjector;
import permission.BroadcastPermission;
import app.log.Logger;
import com.elnoren.dao.BookDao;
import app.dao.RecentBookDao;
import app.shelf.ShelfDao;
import http.async.provider.HttpAsyncClientProvider;
import app.core.reader.EpubBookZoom;
import reader.bitmap.BitmapManager;
import app.core.reader.page.BookPageInfo;
import app.core.reader.page.BookPageLoader;
import app.reader.bean.BookReaderInfo;
import app.core.reader.page.PageShowMode;
import app.core.reader.page.PageShowModeCurl;
import app.core.reader.page.PageShowModeScroll;
import app.core.reader.page.PageShowModeSlide;
import app.core.reader.page.ReaderCallback;
import app.reader.net.ActivityUtils;
import app.misavio.AppConstants;
import app.permission.request.PermissionRequester;
import app.widget.ToastUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.EncodingUtils;
import org.greenrobot.eventbus.EventBus;

public class ReaderEx4Phone extends BaseActivity2 implements ReaderCallback, PageShowMode.PageShowModeListener{

    public static final String TAG = ReaderEx4Phone.class.getSimpleName();

    /**
     * Tracks whether the reader bars are shown; hiddenToolBar and showToolBar set it, and the
     * touch and tap handlers read it to decide between hiding and toggling.
     */
    public boolean mIsShowToolBar=true;

    @ViewInject("read_tool_bar_top")
    public ReaderTopBar mReaderTopBar;

    @ViewInject("read_tool_bar_bottom")
    public ReaderBottomBar mReaderBottomBar;

    @ViewInject("epub_tool_bar_bottom")
    public EpubReaderBottomBar epubReaderBottomBar;

    @ViewInject("epub_read_tool_bar_top")
    public EpubReaderTopBar mEpubReaderTopBar;

    @ViewInject("read_background")
    public RelativeLayout bglayout;

    @ViewInject("reader_view")
    public BookView mBookView;

    @ViewInject("pdf_note_view")
    public PdfNoteView mPdfNoteView;

    @ViewInject("loading_img")
    public CircleProgressBar mWaittingBar;

    @ViewInject("bottomNotePanel")
    public NotePanel bottomNotePanel;

    public TagEditorPdf mTagEditorPdf;
    public NoteContainer mNoteContainer;
    public NoteView mNoteView;
    public NotePopViewContainer mNotePopViewContainer;

    public ContentResolver mContentResolver;
    /**
     * Screen-off timeout read in initMember so that updateScreenCloseMode(0) can put it back; it
     * stays -1 if the setting was not found, and then nothing is restored.
     */
    public int oldScreenTimeout =-1;

    public PermissionRequester mRxPermissions;

    public BitmapManager bmManager;
    public BookReaderInfo mBookReaderInfo;
    public BookPageLoader mBookPageLoader;
    public ReadNoteManager mReadNoteManager;
    /**
     * Current page display strategy; updatePageMode replaces this object on every call, so any
     * state kept in the old instance is dropped.
     */
    public PageShowMode mPageShowMode;
    public BookCatalogManager mBookCatalog;
    public EpubBookZoom mEpubBookZoom;
    public Handler mHandler;
    /**
     * Set to true just before a navigation the user triggered (seek bar, zoom); onPageChanged and
     * onPageTouch read it to skip forcing full screen and then clear it back to false.
     */
    public boolean fromUser;

    public BookmarkAdapterEx bookmarkAdapter;
    /**
     * Held so the EPUB parse callback can re-enable the zoom buttons once a zoom finishes; stays
     * null until the settings popup has been opened once.
     */
    public ReadSettingsPopupWindow readSettingsPopupWindow;

    @Inject
    public BookDao bookDao;

    @Inject
    public ShelfDao shelfDao;

    @Inject
    public RecentBookDao recentBookDao;

    @Inject @Named("uniqueId")
    public String uniqueId;

    /**
     * Injected default; initMember replaces it when the launching intent carries a non-empty
     * homeFolder extra.
     */
    @Inject @Named("homeFolder")
    public File homeFolder;

    @Inject
    public HttpAsyncClientProvider httpClientProvider;

    public static final String DELETE_LINE_ACTION =  "com.reader.delete.line.action";
    public static final String KEY_DELETE = "deleteAfterRead";
    public EpubContentLongPressPopupWindow longPressPopupWindow;

    /**
     * 解压内置皮肤资源到本地目录
     */
    private void copyDefaultReadBk() {
        // The raw skin_res archive is unpacked into AppConstants.baseDir, which is where
        // unZipFontFile later looks for the skin_res and resources folders.
        InputStream is = getResources().openRawResource(R.raw.skin_res);
        if(is!=null){
            unzip(is, AppConstants.baseDir.getAbsolutePath());
        }
    }

    /**
     * Writes every entry of the zip stream under targetDir; I/O errors are only printed, so a
     * partial unpack leaves whatever was already written.
     */
    private void unzip(InputStream stream, String targetDir) {
        try {
            ZipInputStream zin = new ZipInputStream(stream);
            // 生成解压目录
            File unZipDir = new File(targetDir);
            if (!unZipDir.exists()) {
                // mkdir creates only the last path level, so targetDir's parent must already
                // exist.
                unZipDir.mkdir();
            }
            // 解压条目
            ZipEntry zipEntry = null;
            String szName = "";
            int count;
            while ((zipEntry = zin.getNextEntry()) != null) {
                szName = zipEntry.getName();
                // A null name or any name containing ../ is skipped, so only entries whose path
                // stays under targetDir are written.
                if (szName == null || szName.indexOf("../") >= 0) {
                    continue;
                    // 跳过此文件，继续向下避免其目标路径异常
                }

                if (zipEntry.isDirectory()) {
                    // 获取部件的文件夹名
                    String namePath = szName.substring(0, szName.length() - 1);
                    File folder = new File(targetDir + File.separator + namePath);
                    folder.mkdir();
                } else {
                    // 生成解压文件
                    File file = new File(targetDir + File.separator + zipEntry.getName());
                    file.createNewFile();
                    // 开始解压
                    FileOutputStream fos = new FileOutputStream(file);
                    // Copies in 1024-byte chunks until read returns -1, which ZipInputStream does
                    // at the end of the current entry, not at the end of the archive.
                    byte[] buffer = new byte[1024];
                    while ((count = zin.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                    fos.close();
                }
            }
            zin.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(11)
    private void injectViews(){
        // Fills every @ViewInject field from the layout; the lines below use mBookView, and they
        // also need mBookReaderInfo and mBookPageLoader, so initMember must run before this.
        ViewInjector.inject(this);

        // Software layer type is set here; setLayerType needs API 11, which the @TargetApi
        // annotation on this method declares.
        mBookView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mBookView.setViewSize(mBookReaderInfo.screenWidth, mBookReaderInfo.screenHeight);
        mBookView.setBookPageLoader(mBookPageLoader);
    }

    private void initMember(){
        // An explicit homeFolder extra wins over the injected value, and it must be set before
        // initBookReaderInfo copies homeFolder into the reader info.
        String tmpHomeFolder = getIntent().getStringExtra("homeFolder");
        if(!TextUtils.isEmpty(tmpHomeFolder)){
            this.homeFolder = new File(tmpHomeFolder);
        }
        mContentResolver = this.getContentResolver();
        try{
            oldScreenTimeout = Settings.System.getInt(mContentResolver,  Settings.System.SCREEN_OFF_TIMEOUT);
        }catch (Settings.SettingNotFoundException e){
            Logger.debug(TAG, "Error getting old screen timeout");
        }
        // bmManager is created first because initBookReaderInfo copies the reference into
        // mBookReaderInfo; creating it later would leave the reader info holding null.
        bmManager=new BitmapManager(this);
        bmManager.setBookId(uniqueId);
        mBookPageLoader = new BookPageLoader(this);
        mBookPageLoader.setBitmapManager(bmManager);
        mBookPageLoader.setBookDao(bookDao);
        initBookReaderInfo();
        mBookPageLoader.setBookReaderInfo(mBookReaderInfo);
        mBookCatalog = new BookCatalogManager(this, mBookReaderInfo);
        mEpubBookZoom = new EpubBookZoom(this);
        EpubParser epubParser = BookReaderInfo.epubParser;
        // The parser reports status changes on its own schedule; status 3 builds catalog data
        // straight away, while every status is forwarded to onEpubParseStatusChanged through the
        // main handler after a 100 ms delay so UI work runs on the main thread.
        epubParser.setOnParseStatusChangedListener(new EpubParser.ParseStatusListener(){
            @Override
            public void onParseStatusChanged(final int oldStatus,
                                             final int status) {
                if (status == 3) {
                    mBookCatalog.initMuluData();
                }
                handler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        onEpubParseStatusChanged(oldStatus, status);
                    }
                }, 100);
            }});
    }

    private void initNoteManager(){
        // Links the note views to each other in both directions (container and pop container know
        // the note view and vice versa) and hands them all to one ReadNoteManager, which the
        // catalog manager then shares.
        mReadNoteManager = new ReadNoteManager(mNoteView);
        mReadNoteManager.setNoteContainer(mNoteContainer);
        mReadNoteManager.setNotePopViewContainer(mNotePopViewContainer);
        mReadNoteManager.setPdfNoteView(mPdfNoteView);
        mReadNoteManager.setBottomNotePanel(bottomNotePanel);
        mNoteContainer.setmNoteView(mNoteView);
        mNotePopViewContainer.setmNoteView(mNoteView);
        mNoteView.setNoteContainer(mNoteContainer);
        mNoteView.setNotePopViewContainer(mNotePopViewContainer);
        mTagEditorPdf.setPdfNoteView(mPdfNoteView);
        mPdfNoteView.setBitmapManager(bmManager);
        mPdfNoteView.setTagEditor(mTagEditorPdf);
        mPdfNoteView.setNotePopViewContainer(mNotePopViewContainer);
        mBookCatalog.setReadNoteManager(mReadNoteManager);
    }

    private void initBookReaderInfo()
    {
        // Copies the shared collaborators into the reader info so that later parts reach them
        // through it; bmManager and homeFolder must already be set when this runs.
        mBookReaderInfo = new BookReaderInfo(this);
        mBookReaderInfo.bitmapManager = bmManager;
        mBookReaderInfo.bookDao = bookDao;
        mBookReaderInfo.setHomeFolder(homeFolder);
        mBookReaderInfo.uniqueId = uniqueId;
        mBookReaderInfo.httpClientProvider = httpClientProvider;
    }

    @Override
    public BookReaderInfo getBookReaderInfo(){
        return mBookReaderInfo;
    }

    private void doOnCreate(){
        // Order matters: openBook creates the PageShowMode that the touch listener in initListener
        // calls, and showEpubBottomView must run after the book type is known.
        openBook();
        initListener();
        showEpubBottomView();
        registerAction();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){

        MobclickAgent.onEvent(this, "openBook");

        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the screen size, resizes the view and rebuilds the page mode before telling
        // the new PageShowMode its size changed; non-EPUB books also reload the current page's
        // notes because note positions depend on page size.
        mBookReaderInfo.updateScreenSize();
        mBookView.setViewSize(mBookReaderInfo.screenWidth, mBookReaderInfo.screenHeight);
        updatePageMode();
        mPageShowMode.onSizeChanged();
        if(!mBookReaderInfo.isEpub()){
            initPageInfoForNote();
        }
    }

    private void setRootViewFitSystemWindowTrue(){
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setFitsSystemWindows(true);
    }

    private void drawLine(){
        // Each call makes a fresh DrawLineController wired to the current view and reader info and
        // runs its draw-line operation once.
        DrawLineController controller = new DrawLineController(this);
        controller.setBookView(mBookView);
        controller.setBookReaderInfo(mBookReaderInfo);
        controller.drawLineOperation();
    }

    private void setRecentRead(PageInfo page){
        // Without an ssid there is no key for the recent-books table, so nothing is recorded.
        if(mBookReaderInfo.ssid == null){
            Logger.debug(TAG, "ssId is null! function return!");
            return;
        }
        Intent intent = getIntent();
        int fromType = intent.getIntExtra("fromType", 0);
        // fromType 2 stores the extInfo extra, fromType 1 stores the bookProtocal extra, and any
        // other value stores an empty string.
        String extInfo = fromType == 2 ? intent.getStringExtra("extInfo")
                : fromType == 1 ? intent.getStringExtra("bookProtocal") : "";
        Book book = new Book();
        book.ssid = mBookReaderInfo.ssid;
        book.pageType = page.pageType;
        book.pageNo = page.pageNo;
        book.startPage = mBookReaderInfo.startPageNum;
        book.fromType = fromType;
        book.extInfo = extInfo;
        recentBookDao.insertOrUpdate(book);
        // For EPUB the page count is stored as well, taken from totalPageNum as it stands at this
        // moment.
        if(mBookReaderInfo.isEpub()){
            recentBookDao.updatePage(mBookReaderInfo.ssid, mBookReaderInfo.totalPageNum);
        }
    }

    /**
     * Reads the integer stored in localResPath/version; a missing file is first created empty, and
     * an empty or absent file yields 0.
     */
    private int getLocalResVersion(final String localResPath){
        String localResVersionPath = localResPath+"/version";
        File resources = new File(localResPath, "version");
        if (!resources.exists() || !resources.isFile()) {
            try {
                resources.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        int localResRersion = 0;
        if (resources.exists() && resources.isFile()) {
            String tmp = readFileSdcard(localResVersionPath);
            if (!tmp.equals("")) {
                localResRersion = Integer.valueOf(tmp);
            }
        }
        return localResRersion;
    }

    /**
     * Writes newVersion as text into localResPath/version, creating the file first; returns 0 on
     * success and -1 from writeFileSdcard on failure, or 0 if the file still does not exist.
     */
    private int setLocalResVersion(final String localResPath,int newVersion){
        int isOk = 0;
        String localResVersionPath = localResPath+"/version";
        File versionFile = new File(localResPath, "version");
        if (!versionFile.exists() || !versionFile.isFile()) {
            try {
                versionFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (versionFile.exists() && versionFile.isFile()) {
            isOk = writeFileSdcard(localResVersionPath,newVersion+"");
        }
        return  isOk;
    }

    /**
     * 解压字库
     */
    private void unZipFontFile() {
        // With no mounted external storage this returns without calling doOnCreate, so the book is
        // not opened.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return;
        }
        //验证字体文件是否存在
        File resources = new File(AppConstants.baseDir,"resources");
        File skins = new File(AppConstants.baseDir,"skin_res");
        // The bundled version comes from the resources_version string and must parse as an
        // integer.
        int resourceVersion = Integer.valueOf(getResources().getString(R.string.resources_version));
        int localResRersion = 0;
        if(resources.exists() && resources.isDirectory()){
            localResRersion = getLocalResVersion(resources.getAbsolutePath());
        }
        // Unpacks when either folder is missing or the local version is older; for example a
        // bundled version of 3 and a local version of 2 triggers the unpack, while 3 and 3 goes
        // straight to doOnCreate.
        if (!resources.exists()||!resources.isDirectory() || !skins.exists() || !skins.isDirectory()
                || localResRersion <resourceVersion){
            new Thread() {
                @Override
                public void run() {
                    copyDefaultReadBk();
                    // doOnCreate touches views, so it is posted back to the main thread, and it is
                    // skipped if the activity began finishing while the archive was being
                    // unpacked.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                doOnCreate();
                            }
                        }
                    });
                }
            }.start();
        } else {
            doOnCreate();
        }

    }

    private void openBook(){
        // An invalid book shows a warning toast and finishes the activity, so nothing below runs
        // for it.
        if(mBookReaderInfo.isValidBook()){
            mNoteView.setBookInfo(mBookReaderInfo.bookId, mBookReaderInfo.startPageNum);
            mNotePopViewContainer.setBookInfo(mBookReaderInfo.bookId, mBookReaderInfo.startPageNum);
            updatePageMode();
            mBookPageLoader.setViewSize(mBookReaderInfo.screenWidth, mBookReaderInfo.screenHeight);
            if(mBookReaderInfo.isEpub()){
                // For EPUB the page count comes from opening the file in the shared parser; the
                // page itself is loaded later through the parse status callbacks, not here.
                mBookReaderInfo.totalPageNum = BookReaderInfo.epubParser.openBookNew(bmManager.getBookPath());
            }
            if(!mBookReaderInfo.isEpub()){
                // Non-EPUB books load their current page directly, then set up the note parsers
                // (PDF gets an extra one) and start the catalog download.
                mBookPageLoader.loadPage(mBookReaderInfo.currentPage, false);
                if(mBookReaderInfo.isPdf()){
                    mReadNoteManager.initPdfNoteXmlParser();
                }
                mReadNoteManager.initNoteXmlParser();
                mBookCatalog.downloadCat();
                int requestedOrientation = mBookReaderInfo.settings.getOrientation();
                // setRequestedOrientation can trigger a configuration change, so it is called only
                // when the saved orientation differs from the current one.
                if(requestedOrientation != this.getRequestedOrientation()){
                    this.setRequestedOrientation(requestedOrientation);
                }
            }
            initViewData();
        }else{
            ToastUtils2.showWarning(this, "不支持的文件类型或文件已损坏！");
            finish();
        }
    }

    private void hiddenToolBar() {
        // The flag is cleared before the bars are hidden so that touch handlers see the new state
        // at once.
        mIsShowToolBar = false;
        if(mBookReaderInfo.isEpub()){
            epubReaderBottomBar.hidden();
            mEpubReaderTopBar.hidden();
        }else{
            mReaderTopBar.hidden();
            mReaderBottomBar.hidden();
        }
    }

    private void showToolBar() {
        mIsShowToolBar = true;
        if(mBookReaderInfo.isEpub()){
            // The EPUB bottom bar is reset to tab index 1 each time it is shown.
            epubReaderBottomBar.setTabIndex(1);
            epubReaderBottomBar.show();
            mEpubReaderTopBar.show();
        }else{
            mReaderBottomBar.show();
            mReaderTopBar.show();
        }
    }

    private void initViewData(){
        if(mBookReaderInfo.isEpub()){
            epubReaderBottomBar.initData();
            mEpubReaderTopBar.initData();
            mEpubReaderTopBar.changeReadMode();
            epubReaderBottomBar.changeReadMode();
        }else{
            mReaderTopBar.initData();
            mReaderBottomBar.initData();
        }
        // Applies the saved brightness; negative values are ignored by updateLightness.
        updateLightness(mBookReaderInfo.settings.getBrightness());
    }

    public void updatePageMode(){
        // EPUB books may not use mode 2, which falls back to 0; other formats ignore the saved
        // value and always get 0 when isPageModeAllowed() is true and 2 otherwise, so mode 1 is
        // reachable only for EPUB.
        if(mBookReaderInfo.isEpub()){
            if(mBookReaderInfo.settings.getPageMode() == 2){
                mBookReaderInfo.settings.setPageMode(0);
            }
        }else{
            if(mBookReaderInfo.settings.isPageModeAllowed()){
                mBookReaderInfo.settings.setPageMode(0);
            }else{
                mBookReaderInfo.settings.setPageMode(2);
            }
        }
        // Mode 1 builds a slide mode, 0 a scroll mode and 2 a curl mode; only the slide mode
        // receives this activity as its ReaderCallback.
        if(mBookReaderInfo.settings.getPageMode() == 1){
            mPageShowMode = new PageShowModeSlide();
            mPageShowMode.setReaderCallback(this);
        }else if(mBookReaderInfo.settings.getPageMode() == 0){
            mPageShowMode = new PageShowModeScroll();
        }else if(mBookReaderInfo.settings.getPageMode() == 2){
            mPageShowMode = new PageShowModeCurl();
        }
        mBookView.setPageMode(mPageShowMode);
        mPageShowMode.setNoteManager(mReadNoteManager);
        if(mBookReaderInfo.isEpub()){
            // The stored background 0xf5f6f8 has no alpha byte, so it is treated as the default
            // and replaced by the color_f5f6f8 resource with read mode 0.
            if (mBookReaderInfo.settings.getEpubBgColor() == 0xf5f6f8) {
                initEpubReadMode(0, getResources().getColor(R.color.color_f5f6f8));
            } else
                initEpubReadMode(mBookReaderInfo.settings.getEpubReadMode(), mBookReaderInfo.settings.getEpubBgColor());
        }else{
            initReadMode(mBookReaderInfo.settings.getReadMode());
        }
        if(mBookReaderInfo.isEpub()){
            // EPUB pages get an 8 dp margin and no page-turn animation.
            mPageShowMode.setMarginPx(DisplayUtils.dpToPx(this,8));
            mPageShowMode.setAnimated(false);
        }
    }

    /**
     * Picks text, background and foreground colours from readMode and pushes them to the parser,
     * the page mode, the bitmap manager and the PDF note view.
     */
    public void initReadMode(int readMode){
        mBookReaderInfo.settings.setReadMode(readMode);
        float shadowAlpha = 0.2f;
        int textColor = 0xFF000000;
        int backgroundColor = 0xFF000000;
        int foregroundColor = 0xFFFFFFFF;
        // Mode 0 gives EPUB 0xfffaf3e3 for both colours and other formats a white background with
        // a 0xfff7f7f7 foreground; mode 1 keeps a black background with a dark foreground and
        // stronger shadow; any other mode turns the background white.
        if(readMode == 0){
            if(mBookReaderInfo.isEpub()){
                backgroundColor = 0xfffaf3e3;
                foregroundColor = 0xfffaf3e3;
            }else{
                backgroundColor = 0xFFFFFFFF;
                foregroundColor = 0xfff7f7f7;
            }
        }else if(readMode == 1){
            textColor = 0xFF575757;
            foregroundColor = 0xFF191919;
            shadowAlpha = 0.8f;
        }else{
            backgroundColor = 0xFFFFFFFF;
        }
        if(mBookReaderInfo.isEpub()){
            // Color components are passed to the parser in blue, green, red order.
            BookReaderInfo.epubParser.setForegroundColor(Color.blue(textColor), Color.green(textColor), Color.red(textColor));
            BookReaderInfo.epubParser.setBackgroundColor(Color.blue(backgroundColor), Color.green(backgroundColor), Color.red(backgroundColor));
            mPageShowMode.setShadowAlpha(shadowAlpha);
            mPageShowMode.setBackgroundColor(backgroundColor);
            mPageShowMode.setForegroundColor(foregroundColor);
        }else{
            // For non-EPUB formats the two colours are swapped: in mode 0 the page mode gets
            // 0xfff7f7f7 as background and white as foreground.
            mPageShowMode.setBackgroundColor(foregroundColor);
            mPageShowMode.setForegroundColor(backgroundColor);
        }
        bmManager.setReadMode(readMode);
        mPdfNoteView.setReadMode(readMode);
    }

    /**
     * Works like initReadMode but takes the mode 0 colour from the caller and the mode 1 colours
     * from resources, and first saves both in the settings.
     */
    public void initEpubReadMode(int readMode, int color) {
        mBookReaderInfo.settings.setEpubReadMode(readMode,color);
        float shadowAlpha = 0.2f;
        int textColor = 0xFF000000;
        int backgroundColor = 0xFFFFFFFF;
        int foregroundColor = 0xFFFFFFFF;
        // Mode 0 uses the given colour for both background and foreground; mode 1 uses the
        // epub_black resources and a 0.8 shadow; other modes keep the white defaults.
        if (readMode == 0) {
            if(mBookReaderInfo.isEpub()){
                backgroundColor = color;
                foregroundColor = color;
            }else{
                foregroundColor = 0xfff7f7f7;
            }
        } else if (readMode == 1) {
            textColor = getResources().getColor(R.color.epub_black_content_text_color);
            backgroundColor = getResources().getColor(R.color.epub_black_bg_color);
            foregroundColor = getResources().getColor(R.color.epub_black_bg_color);
            shadowAlpha = 0.8f;
        }
        if(mBookReaderInfo.isEpub()){
            BookReaderInfo.epubParser.setForegroundColor(Color.blue(textColor), Color.green(textColor), Color.red(textColor));
            BookReaderInfo.epubParser.setBackgroundColor(Color.blue(backgroundColor), Color.green(backgroundColor), Color.red(backgroundColor));
            mPageShowMode.setShadowAlpha(shadowAlpha);
            mPageShowMode.setBackgroundColor(backgroundColor);
            mPageShowMode.setForegroundColor(foregroundColor);
        }else{
            mPageShowMode.setBackgroundColor(foregroundColor);
            mPageShowMode.setForegroundColor(backgroundColor);
        }
        bmManager.setReadMode(readMode);
        mPdfNoteView.setReadMode(readMode);
    }

    /**
     * Reloads note data for the current page; EPUB books have no page notes here, so they are
     * skipped.
     */
    private void initPageInfoForNote(){
        if(!mBookReaderInfo.isEpub()){
            mReadNoteManager.initCurPageNote();
        }
    }

    public void initListener(){
        if(!mBookReaderInfo.isEpub()){
            // Only non-EPUB books get this touch listener; for EPUB the BookView keeps handling
            // its own touches.
            mBookView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A finger going down hides the bars and switches the PDF note view out of
                    // mode 1 back to mode 0 before the event is routed.
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        if(mIsShowToolBar){
                            hiddenToolBar();
                        }
                        if(mPdfNoteView!=null) {
                            if(mPdfNoteView.getMode() == 1) {
                                mPdfNoteView.setMode(0);
                            }
                        }
                    }
                    // 处于长按状态
                    if(mBookView.getIsLongPressState()){
                        return ReaderEx4Phone.super.onTouchEvent(event);
                    }
                    return mPageShowMode.onTouchEvent(event);
                }
            });
        }
        mBookView.setOnSelectTextChangeListener(new BookView.SelectTextChangeListener() {

            @Override
            public void onShowPop(MotionEvent e, final boolean hasSelected, final BookNote bookNote) {
                // Bars are hidden first so the popup is positioned over the page, and a new popup
                // is built for every selection.
                hideToolBar();
                longPressPopupWindow = new EpubContentLongPressPopupWindow(ReaderEx4Phone.this,
                        R.layout.epub_content_long_press_pop);
                longPressPopupWindow.setBookView(mBookView);
                longPressPopupWindow.setOutsideTouchable(true);
                longPressPopupWindow.setFocusable(false);
                longPressPopupWindow.initData(bookNote, hasSelected);
                longPressPopupWindow.setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                longPressPopupWindow
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                            }
                        });
                int[] indexRect = mBookView.getFirstLastLineIndex();
                int pwHeight = longPressPopupWindow.getPopWindowHeight();

                // When the selection spans 4 or more line indexes, the popup points at the middle
                // line; otherwise it goes above the first line if it fits, or else below the last
                // line with the arrow flipped.
                if (indexRect[1] - indexRect[0] >= 4) {
                    longPressPopupWindow.setArrowUp(false);
                    int[] point = mBookView.getCenterLinePoint();
                    longPressPopupWindow.setArrowLocation(point);
                    longPressPopupWindow.showAtLocation(bglayout, Gravity.NO_GRAVITY,
                            point[0], point[1]);
                } else {
                    int[] point = mBookView.getFirstLinePoint();
                    // Example: a first line at y 300 with a 200 px popup leaves 100 px, so the
                    // popup is drawn at y 90, 10 px above its own height; at y 150 it would not
                    // fit and goes below the last line.
                    if (point[1] - pwHeight > 0) {
                        longPressPopupWindow.setArrowUp(false);
                        longPressPopupWindow.setArrowLocation(point);
                        longPressPopupWindow.showAtLocation(bglayout, Gravity.NO_GRAVITY,
                                point[0], point[1] - pwHeight - 10);
                    } else {
                        longPressPopupWindow.setArrowUp(true);
                        point = mBookView.getLastLinePoint();
                        longPressPopupWindow.setArrowLocation(point);
                        longPressPopupWindow.showAtLocation(bglayout, Gravity.NO_GRAVITY,
                                point[0], point[1] + 10);
                    }
                }
            }
        });

        // The EPUB colour picker passes both the mode and the chosen colour, which
        // changeReadMode(int,int) applies.
        epubReaderBottomBar.setOnColorSelectChanged(new LightNessSettingFragment.onColorSelectChanged() {
            @Override
            public void onColorSelectChanged(int readMode, int currentColor) {
                changeReadMode(readMode,currentColor);
            }
        });
    }

    public void viewToolBar(){
        if(mIsShowToolBar){
            hiddenToolBar();
        }else{
            showToolBar();
        }
    }

    public boolean dealEpubClick(float x, float y) {
        // Works on the current page's loaded info and returns false when the page has not loaded
        // yet, so the caller can treat the tap normally.
        BookPageInfo bookPageInfo = this.mBookReaderInfo.currentPage.mBookPageInfo;
        if (bookPageInfo == null) {
            return false;
        }
        // A tap in the page's go-to-page area opens the jump dialog and consumes the tap.
        if(bookPageInfo.isGotoPageTap(x, y)){
            new GotoPageDlg(ReaderEx4Phone.this).showDialog();
            return true;
        }
        MultimediaPage page = this.mBookReaderInfo.currentPage.mBookPageInfo.pageData
                .clickOnMultimediaPage((int) x, (int) y);
        if (page == null) {
            return false;
        }
        // Type 2 media jumps to an internal page and returns that result; type 1 opens the image
        // viewer; any other media type is still reported as handled.
        if (page.getType() == 2) {
            return goToInterPage(page.getFilePath());
        } else if (page.getType() == 1) {
            showInterImage(page.getFilePath());
        }
        return true;
    }

    public boolean goToInterPage(String internalUrl) {
        if (internalUrl == null || "".equals(internalUrl.trim())) {
            return false;
        }
        // A null result from the bitmap manager means the link did not resolve, and the reader
        // stays put.
        BookPagesInfo bookPagesInfo = bmManager.gotoInterPage(internalUrl);
        if (bookPagesInfo == null) {
            return false;
        }
        // In parse state 1 the bitmap manager already knows the page number, so it is loaded
        // without cache; in any other state page 1 is requested from the cache.
        if(mBookReaderInfo.epubParseState == 1){
            int pageNum = bmManager.getCurrentPageNum();
            PageInfo page = new PageInfo(6, pageNum);
            goToPage(page,false);
        }else{
            PageInfo page = new PageInfo(6, 1);
            goToPage(page,true);
        }
        return true;
    }

    public void goToPage(PageInfo page,boolean bUseCache)
    {
        // A page given as a position record is first resolved by moving the bitmap manager there,
        // and its pageNo is replaced by the resulting page number.
        if (page.bookPagesInfo != null) {
            bmManager.movePageToRecord(page.bookPagesInfo);
            page.pageNo = bmManager.getCurrentPageNum();
        }
        // Page type 6 numbers are clamped into the book's range; for example with startPageNum 1
        // and totalPageNum 200, page 0 becomes 1 and page 250 becomes 200.
        if(page.pageType == 6){
            int pageNum;
            int pageNo = page.pageNo;
            if (page.pageNo < this.mBookReaderInfo.startPageNum)
            {
                pageNum = mBookReaderInfo.startPageNum;
                page.pageNo = pageNum;
            }
            else if (pageNo > this.mBookReaderInfo.totalPageNum)
            {
                pageNum = mBookReaderInfo.totalPageNum;
                page.pageNo = pageNum;
            }
        }
        // Load, then update current page state, then let the page mode show and ready the page;
        // onPageChanged must run before onPageShown so the mode sees the new current page.
        mBookPageLoader.loadPage(page,bUseCache);
        onPageChanged(page);
        mPageShowMode.onPageShown();
        mPageShowMode.onPageReady();
    }

    @Override
    public void goToPage(final PageInfo page)
    {
        // Pages reached through the ReaderCallback hide the bars first; goToPageNoHideToolBar is
        // the variant that leaves them up.
        hiddenToolBar();
        goToPage(page,false);
    }

    public void goToPageNoHideToolBar(final PageInfo page)
    {
        goToPage(page,false);
    }

    public void onEpubParseStatusChanged(int oldStatus, int status) {
        // Repeated 5 to 5 updates are not logged.
        if(oldStatus != 5 || status != 5){
            Logger.debug(TAG, "onEpubParseStatusChanged:oldStatus:"+oldStatus+";newstatus:"+status);
        }
        // Status 0 resets the parse state and stops page loading; non-EPUB bars also drop the EPUB
        // catalog entry.
        if(status == 0){
            mBookReaderInfo.epubParseState = 0;
            if(!mBookReaderInfo.isEpub()){
                mReaderTopBar.hiddenEpubCategory();
                mReaderBottomBar.updateSeekBar();
            }
            mBookPageLoader.cancelLoading();
        }else if((oldStatus == 0 && status == 2) || status == 1){
            mBookPageLoader.startLoading();
            if(status == 1) {
                mBookReaderInfo.totalPageNum = bmManager.getAllPageNum();
                mBookReaderInfo.epubParseState = 1;
                // A nonzero zoomState means a zoom is being re-laid out: the current page (state
                // 1) or page 1 (state 2) is reloaded, the zoom state cleared and the zoom buttons
                // re-enabled, and the normal repositioning below is skipped.
                if(mEpubBookZoom.zoomState != 0){
                    int pageNum = bmManager.getCurrentPageNum();
                    PageInfo page = new PageInfo(6, pageNum);
                    updateCurPage(page);
                    mEpubBookZoom.zoomState = 0;
                    if(readSettingsPopupWindow!=null){
                        readSettingsPopupWindow.initZoomBtnEnable();
                    }
                    return;
                }
            }else {
                mBookReaderInfo.epubParseState = 2;
                if(mEpubBookZoom.zoomState != 0){
                    PageInfo page = new PageInfo(6, 1);
                    updateCurPage(page);
                    mEpubBookZoom.zoomState = 0;
                    if(readSettingsPopupWindow!=null){
                        readSettingsPopupWindow.initZoomBtnEnable();
                    }
                    return;
                }
            }
            // The reading position is taken from the current page's record, or failing that from
            // the first word record of the page already loaded.
            BookPagesInfo bpi = mBookReaderInfo.currentPage.bookPagesInfo;
            if(bpi == null) {
                BookPageInfo pageInfo = mBookPageLoader.getCurrentPageInfo();
                if (pageInfo != null && pageInfo.pageData.pageWordsInfo != null) {
                    bpi = new BookPagesInfo(pageInfo.pageData.pageWordsInfo.getFirstWordRecord());
                }
            }
            Logger.debug(TAG, "onEpubParseStatusChanged:bpi:"+bpi);
            if(bpi != null) {
                // Any running load is cancelled before moving the bitmap manager, and restarted
                // after, so a stale page does not finish over the new position.
                if(mBookPageLoader.isLoading()){
                    mBookPageLoader.cancelLoading();
                }
                int pageNum = bmManager.movePageToRecord(bpi);
                // Results below 1 are raised to 1.
                if (pageNum < 1) {
                    pageNum = 1;
                }
                //两个解析状态对应页面的加载方式不同
                if (mBookReaderInfo.epubParseState == 2){
                    pageNum = 1000;
                }
                mBookPageLoader.startLoading();
                mBookReaderInfo.currentPage.pageNo = pageNum;
            }else{
                // With no position record the bitmap manager's own current page number is used.
                mBookReaderInfo.currentPage.pageNo = bmManager.getCurrentPageNum();
            }
            updateCurPage(mBookReaderInfo.currentPage);
        }else if(status == 3){
            if(!mBookReaderInfo.isEpub()){
                mReaderTopBar.showEpubCategory();
            }
        }
    }

    public void updateCurPage(PageInfo page){
        // Always loads from cache and updates the current page, without the onPageShown and
        // onPageReady calls that goToPage makes.
        mBookPageLoader.loadPage(page,true);
        onPageChanged(page);
    }

    @Override
    public boolean isLoadingPage(boolean showToast){
        // Reports only the page mode's loading flag; showToast is not used.
        return mPageShowMode.loading;
    }

    public void restoreScreenTimeout() {
        updateScreenCloseMode(0);
    }

    /**
     * Modes 1, 2 and 3 set the system screen-off timeout to 5, 10 and 30 minutes in milliseconds
     * (1000 * 60 * 5 = 300000); mode 100 keeps the screen on through the view instead of changing
     * the setting.
     */
    public void updateScreenCloseMode(int screenCloseMode) {
        try{
            int screenTimeoutValue = -1;
            switch (screenCloseMode) {
                case 1:
                    screenTimeoutValue = 1000 * 60 * 5;
                    break;
                case 2:
                    screenTimeoutValue = 1000 * 60 * 10;
                    break;
                case 3:
                    screenTimeoutValue = 1000 * 60 * 30;
                    break;
                case 100:
                    mBookView.setKeepScreenOn(true);
                    return;
                // Mode 0 turns keep-screen-on off and writes back the saved timeout only when one
                // was read (greater than 0).
                case 0:
                    mBookView.setKeepScreenOn(false);
                    try {
                        if (oldScreenTimeout > 0) {
                            screenTimeoutValue = oldScreenTimeout;
                            if (!Settings.System.putInt(
                                    mContentResolver,
                                    Settings.System.SCREEN_OFF_TIMEOUT,
                                    screenTimeoutValue)) {
                                Logger.debug(TAG, "Error reseting screen timeout");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
            }
            mBookView.setKeepScreenOn(false);
            try {

                // Writing system settings can throw when the app lacks permission to change them,
                // so the failure is caught and printed.
                if (!Settings.System.putInt(mContentResolver,
                        Settings.System.SCREEN_OFF_TIMEOUT, screenTimeoutValue)) {
                    Logger.debug(TAG, "Error reseting screen timeout");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch(Exception e){
            Logger.error(TAG, Log.getStackTraceString(e));
        }
    }

    public void updateLightness(int bightness) {
        // Brightness is on a 0 to 255 scale and converted to a window factor; for example 128
        // gives 128 / 255, about 0.50, and negative values leave brightness unchanged.
        if (bightness >= 0) {
            float factor = (float)bightness / 0xff;
            BrightnessUtil.setBrightness(this, factor);
        }
    }

    private void changeOrientation(){
        // Toggles between portrait and landscape and saves the choice; any saved value other than
        // portrait becomes portrait.
        int orientation = mBookReaderInfo.settings.getOrientation();
        if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }else{
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        mBookReaderInfo.settings.setOrientation(orientation);
        setRequestedOrientation(orientation);
    }

    public void showInterImage(String localImageId) {
        // Returns early if the image viewer is already on top, so repeated taps do not stack
        // viewers.
        if(ActivityUtils.isTopActivity(this, ReaderImageActivity.class.getName())){
            return;
        }
        // The image is loaded through the bitmap manager first; the viewer starts only when that
        // returns non-empty data, and the intent carries no extra.
        BitmapData bitmapData =  bmManager.loadMultiFile(localImageId);
        if(bitmapData == null || bitmapData.isEmpty()){
            return;
        }
        Intent intent = new Intent(ReaderEx4Phone.this, ReaderImageActivity.class);
        startActivity(intent);
    }

    private void showReadSettingsView(View parent){
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            if (mLayoutInflater != null) {
                View view = mLayoutInflater.inflate(R.layout.popup_sub, null);
                // A new settings popup is built on each call and kept in readSettingsPopupWindow
                // so the parse callback can reach its zoom buttons.
                readSettingsPopupWindow = new ReadSettingsPopupWindow(this, parent, view);
                readSettingsPopupWindow.setReaderListener(this);
                readSettingsPopupWindow.changeBackground(mBookReaderInfo.settings.getReadMode());
                readSettingsPopupWindow.setEpubBookZoom(mEpubBookZoom);
                readSettingsPopupWindow.initViews();
                readSettingsPopupWindow.show();
            }
    }

    private boolean existBookMark() {
        boolean hasBookmark = false;
        PageInfo currentPage = mBookReaderInfo.currentPage;
        if(currentPage!=null){
            // Bookmarks are keyed by ssid, page type and page number, so two pages with the same
            // number but different types are separate.
            hasBookmark = mBookReaderInfo.bookmarkManager.hasBookmark(mBookReaderInfo.ssid, currentPage.pageType, currentPage.pageNo);
        }
        return hasBookmark;
    }

    private boolean deleteBookMark() {
        PageInfo currentPage = mBookReaderInfo.currentPage;
        return currentPage != null && mBookReaderInfo.bookmarkManager.deleteBookmark(mBookReaderInfo.ssid, currentPage.pageType, currentPage.pageNo);
    }

    private void showEpubBookmarkPopWindow(View anchor){
        if (mBookReaderInfo.ssid == null) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.epub_mark_popupwindow, null);
        // The label is chosen when the popup opens, and the click re-checks the bookmark so it
        // acts on the state at click time.
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(false);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.mark_container);
        TextView markTv=(TextView)view.findViewById(R.id.markTv);
        if(existBookMark())
            markTv.setText("删除书签");
        else
            markTv.setText("添加书签");
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(existBookMark())
                    deleteBookMark();
                else
                    addBookmark("", null);
                pop.dismiss();
            }
        });
        // Anchored to the top-right corner, 74 dp down from the top.
        pop.showAtLocation(anchor, Gravity.TOP|Gravity.RIGHT, 0, DisplayUtils.dpToPx(this,74));
    }

    private void addBookmark(String strName, String tag){
        PageInfo currentPage = this.mBookReaderInfo.currentPage;

        // No bookmark is added while a page is loading, because the page's word data may not be
        // ready.
        if(isLoadingPage(true)){
            return;
        }

        String bookmark = "";
        // The bookmark stores the page's first word record as its position; it stays empty when
        // the page has no word info.
        PageWordInfo pageWordsInfo = this.mBookReaderInfo.currentPage.mBookPageInfo.pageData.pageWordsInfo;
        if(pageWordsInfo != null){
            bookmark = pageWordsInfo.getFirstWordRecord();
        }
        String initialName = "";
        if(strName == null || "".equals(strName)){
            if(pageWordsInfo != null){
                // With no name given, the name comes from subString(30) on the page's words.
                initialName = pageWordsInfo.subString(30);
            }

            if(initialName.equals("") || !strName.equals("")){
                initialName = strName;
            }

        }else{
            initialName = strName;
        }
        if(currentPage != null){
            // Only an insert that returns a positive value is reported with a success toast;
            // failures are silent.
            if(mBookReaderInfo.bookmarkManager.insertBookmark(mBookReaderInfo.ssid,
                    initialName,
                    currentPage.pageType,
                    currentPage.pageNo,
                    bookmark,
                    tag) > 0){
                ToastUtils2.showToast(ReaderEx4Phone.this, "添加成功");
            }
        }
    }

    public void clickBookMark() {
        PageInfo currentPage = mBookReaderInfo.currentPage;

        if(currentPage != null){
            // Toggles the bookmark on the current page; a new bookmark is named with today's date
            // in yyyy-MM-dd form.
            if(mBookReaderInfo.isBookmarked(currentPage)){
                mBookReaderInfo.removeBookmark(currentPage);
            }else{
                Date date = new Date();
                String time = DateFormat.format("yyyy-MM-dd",date).toString();
                mBookReaderInfo.addBookmark(time, currentPage);
            }
            // The adapter exists only after the bookmark popup has been opened, so it is refreshed
            // only then.
            if(bookmarkAdapter!=null){
                bookmarkAdapter.refresh();
            }
            mReaderTopBar.setBookmarkBtnImage();
        }
    }

    private void setReadPageTips(int pageNum){
        if(mBookReaderInfo.isEpub()){
            String title = "";
            // Shows the title of the last catalog entry found for pageNum on the EPUB bottom bar;
            // nothing changes when no entry is found.
            bookCatelog rootItem = bmManager.findLastCatalog(pageNum);
            if(rootItem != null){
                title = rootItem.title;
                if(epubReaderBottomBar!=null){
                    epubReaderBottomBar.setBookTitle(title);
                }
            }
        }
    }

    public void readProgressChanged(SeekBar seekBar, int ret){
        // Marks the move as user driven so onPageChanged keeps the bars visible while the user
        // drags.
        fromUser = true;
        // A negative ret means the drag ended: the seek bar value is turned into a page and
        // opened, so progress 49 with startPageNum 1 opens page 50. Otherwise ret is the live
        // value and only the page tip is updated.
        if(ret < 0){
            int pageNum = seekBar.getProgress() + mBookReaderInfo.startPageNum;
            goToPageNoHideToolBar(new PageInfo(6, pageNum));
        }else{
            int pageNum = ret + mBookReaderInfo.startPageNum;
            if(mBookReaderInfo.isEpub()){
                setReadPageTips(pageNum);
            }else{
                mReaderBottomBar.read_page_tip.setText(pageNum + "/" + mBookReaderInfo.totalPageNum);
            }
        }
    }

    public void changeScreenCloseMode(int mode){
    	// The new mode is applied before it is saved, and nothing happens when it equals the saved
    	// mode.
    	if(mode != mBookReaderInfo.settings.getScreenCloseMode()){
            updateScreenCloseMode(mode);
            mBookReaderInfo.settings.setScreenCloseMode(mode);
        }
    }

    public void changeLightnessValue(int value){
        // Same pattern as the screen close mode: apply, then save, and skip unchanged values.
        if(value != mBookReaderInfo.settings.getBrightness()){
            updateLightness(value);
            mBookReaderInfo.settings.setBrightness(value);
        }
    }

    public void changeReadMode(int readMode){
        mBookReaderInfo.settings.setReadMode(readMode);
        initReadMode(readMode);
        if(!mBookReaderInfo.isEpub()){
            mReaderTopBar.changeReadMode();
            mReaderBottomBar.changeReadMode();
        }else{
            mEpubReaderTopBar.changeReadMode();
            epubReaderBottomBar.changeReadMode();
        }
        // Cached page bitmaps were drawn with the old colours, so the cache is cleared and the
        // pages redrawn before the page mode refreshes.
        mBookPageLoader.clearCache();
        mBookPageLoader.refreshPages();

        mPageShowMode.refresh();
        if(!mBookReaderInfo.isEpub()){
            initPageInfoForNote();
        }
        mBookView.postInvalidate();
    }

    /**
     * EPUB books use the given colour; other formats ignore it and use only the mode.
     */
    public void changeReadMode(int readMode,int color){
        if(mBookReaderInfo.isEpub()){
            initEpubReadMode(readMode,color);
        }else{
            initReadMode(readMode);
        }
        mBookPageLoader.clearCache();
        mBookPageLoader.refreshPages();
        mPageShowMode.refresh();
        if(!mBookReaderInfo.isEpub()){
            initPageInfoForNote();
        }
        if(!mBookReaderInfo.isEpub()){
            mReaderTopBar.changeReadMode();
            mReaderBottomBar.changeReadMode();
        }else{
            mEpubReaderTopBar.changeReadMode(color);
            epubReaderBottomBar.changeReadMode(color);
        }
        changeStatusState();
        mBookView.postInvalidate();
    }

    public void changePageMode(int mode){
        // An unchanged mode returns early; otherwise updatePageMode rebuilds the page mode, and
        // for non-EPUB books it replaces the saved value again.
        if(mode == mBookReaderInfo.settings.getPageMode()){
            return;
        }
        mBookReaderInfo.settings.setPageMode(mode);
        updatePageMode();
    }

    private void changeStatusState() {
        if (mIsShowToolBar) {
            mBookReaderInfo.settings.getEpubReadMode();
        }
    }

    @Override
    public void onClickButton(EnumReaderButton button, View view, int ret) {
        // Routes each bar button to its handler; for most buttons ret carries the chosen value,
        // such as a mode, brightness, zoom size or seek bar position.
        switch (button) {
            case EpubCatalog:
                viewToolBar();
                mBookCatalog.showEpubCatalogPopView();
                break;
            case ReadMode:
                // Read mode buttons act only for non-EPUB books; EPUB colours arrive through the
                // colour picker or NoteColor.
                if (!mBookReaderInfo.isEpub()) {
                    changeReadMode(ret);
                }
                break;
            case EpubSetting:
                showReadSettingsView(view);
                break;
            case Epub_Menu_More:
                showEpubBookmarkPopWindow(view);
                break;
            case EpubZoom:
                zoomEpub(ret);
                break;
            case PageMode:
                changePageMode(ret);
                break;
            case LightnessSeekBar:
                changeLightnessValue(ret);
                break;
            case ScreenCloseMode:
                changeScreenCloseMode(ret);
                break;
            case EpubBookMark:
                showEpubBookmarks(view);
                break;
            case BookMark:
                clickBookMark();
                break;
            case Catalog:
                mBookCatalog.showCatalogView();
                break;
            case PageNum:
                GotoPageDlg gotoPageDlg = new GotoPageDlg(ReaderEx4Phone.this);
                gotoPageDlg.showDialog();
                break;
            case Setting:
                showReadPdfSettingPopupWindow();
                break;
            case ReadProgresse:
                if (!mBookReaderInfo.isEpub()) {
                    showReadProgressPopupWindow();
                }
                break;
            case Lightness:
                if (!mBookReaderInfo.isEpub()) {
                    showLightnessPopupWindow();
                }
                break;
            case Orientation:
                changeOrientation();
                break;
            case Note:
                showBottomNoteView();
                break;
            case NoteColor:
                // For EPUB, NoteColor changes the page background colour while keeping the read
                // mode; for other formats it changes the note colour.
                if(mBookReaderInfo.isEpub()){
                    changeReadMode(mBookReaderInfo.settings.getReadMode(),ret);
                }else{
                    mReadNoteManager.onNoteColorChange(ret);
                }
                break;
            case NoteLineSize:
                mReadNoteManager.onNoteLineSizeChange(ret);
                break;
            case ReadProgresseSeekBar:
                readProgressChanged((SeekBar) view, ret);
                break;
            default:
                break;
        }
    }

    private void showEpubBookmarks(View parent) {
        // Without an ssid there are no bookmarks to list.
        if (mBookReaderInfo.ssid == null) {
            return;
        }
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.popup_bookmarks_window, null);
        // The adapter is kept in bookmarkAdapter so clickBookMark can refresh the list while this
        // popup is open.
        bookmarkAdapter = new BookmarkAdapterEx(this, R.layout.bookmark_listitem, this.mBookReaderInfo.ssid, this.mBookReaderInfo.bookmarkManager);
        bookmarkAdapter.setReadMode(mBookReaderInfo.settings.getReadMode());
        BookmarkPopupWindow bookmarkPopupWindow = new BookmarkPopupWindow(this, parent, view);
        bookmarkPopupWindow.setBookmarkMgr(mBookReaderInfo.bookmarkManager);
        bookmarkPopupWindow.setReaderListener(this);
        bookmarkPopupWindow.changeBackground(mBookReaderInfo.settings.getReadMode());
        bookmarkPopupWindow.setReadMode(mBookReaderInfo.settings.getReadMode());
        bookmarkPopupWindow.setBookmarkAdapter(bookmarkAdapter);
        bookmarkPopupWindow.initViews();
        bookmarkPopupWindow.show();
    }

    private void showReadPdfSettingPopupWindow(){

        PopupWindow pdfSettingPopupWindow = new ReadPdgSettingPopupWindow(ReaderEx4Phone.this, R.layout.read_pdg_setting);
        pdfSettingPopupWindow.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        pdfSettingPopupWindow.setOutsideTouchable(true);
        pdfSettingPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Each popup is registered with PopupManager after it is shown.
        PopupManager.getInstance().register(pdfSettingPopupWindow);
    }

    private void showReadProgressPopupWindow(){
        PopupWindow readProgressPopupWindow = new ReadProgressPopupWindow(ReaderEx4Phone.this, R.layout.read_progress);
        readProgressPopupWindow.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        readProgressPopupWindow.setOutsideTouchable(true);
        readProgressPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().register(readProgressPopupWindow);
    }

    private void showLightnessPopupWindow(){
        PopupWindow lightnessPopupWindow = new LightnessPopupWindow(ReaderEx4Phone.this, R.layout.read_lightness_setting);
        lightnessPopupWindow.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        lightnessPopupWindow.setOutsideTouchable(true);
        lightnessPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().register(lightnessPopupWindow);
    }

    @Override
    public void back() {
        finish();
    }

    private void showEpubBottomView() {
        // EPUB shows its own bar pair and is fixed to portrait; other formats show the general
        // bars. Either way the bars start hidden.
        if(mBookReaderInfo.isEpub()){
            mReaderBottomBar.setVisibility(View.GONE);
            mReaderTopBar.setVisibility(View.GONE);
            epubReaderBottomBar.setVisibility(View.VISIBLE);
            mEpubReaderTopBar.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            mReaderBottomBar.setVisibility(View.VISIBLE);
            mReaderTopBar.setVisibility(View.VISIBLE);
            epubReaderBottomBar.setVisibility(View.GONE);
            mEpubReaderTopBar.setVisibility(View.GONE);
        }
        hiddenToolBar();
    }

    private void showBottomNoteView() {
        // Any exception from the note bar is caught and printed, so the reader keeps running.
        try {
            mReadNoteManager.showNoteBottomBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hidePopWindow(){
        // Dismisses the text selection popup if one was created.
        if(longPressPopupWindow != null){
            longPressPopupWindow.dismiss();
        }
    }

    private void hideToolBar(){
        if(mIsShowToolBar){
            hiddenToolBar();
            if(mBookReaderInfo.isEpub() && !mIsShowToolBar){
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    private void hideStatusToolBar(){
        // Unlike hiddenToolBar, this also makes the window full screen and leaves mIsShowToolBar
        // unchanged.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(!mBookReaderInfo.isEpub()){
            mReaderTopBar.hidden();
            mReaderBottomBar.hidden();
        }else{
            epubReaderBottomBar.hidden();
            mEpubReaderTopBar.hidden();
        }
    }

    @Override
    public void showHintMessage(final String msgHint){
        // Posted to the main handler so callers on other threads can show a toast.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(ReaderEx4Phone.this,msgHint);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The note manager gets the first chance to consume Back, for example to close an open
        // note panel.
        if(mReadNoteManager.onBackPressed())return;

        super.onBackPressed();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy(){
        // The system timeout is restored before the activity goes away.
        restoreScreenTimeout();
        // The flag keeps unregisterReceiver from being called for a receiver that was never
        // registered, which would throw.
        if (receiverRegistered) {
            unRegisterAction();
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public boolean onDoubleTagUp(MotionEvent e) {
        // A double tap is passed to dealEpubClick for links, media and the go-to-page area.
        float x = e.getX();
        float y = e.getY();
        return dealEpubClick(x, y);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Logger.error(TAG,"run this");
        boolean ret = false;
        // The PDF note view gets the tap first and consumes it when it handles a note.
        if(mPdfNoteView!=null){
            if(mPdfNoteView.handleTouch(e)){
                return true;
            }
        }
        float x = e.getX();
        float y = e.getY();
        if(!mPageShowMode.loading){
            if(this.mBookReaderInfo.isEpub() && !mIsShowToolBar){
                if(isLoadingPage(false))return true;
            }
        }
        // Taps that reach here toggle the bars only in the middle third of the screen.
        ret = checkShowToolBar(x, y);
        return ret;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        // Long presses are always reported as consumed here.
        return true;
    }

    private boolean checkShowToolBar(float x, float y) {
        int screenWidth  = mBookReaderInfo.screenWidth;

        // With a 1080 px wide screen the middle third is x from 360 to 720; taps outside it return
        // false.
        if(x >= screenWidth/3 && x <= screenWidth*2/3){
            viewToolBar();
            return true;
        }
        return false;
    }

    /**
     * Main-thread handler, created when the activity object is constructed, so it exists before
     * any setup method posts to it.
     */
    public Handler handler = new Handler();

    @Override
    public void onLoadStatusChanged() {
        // While a page loads the spinner is shown and the note container is hidden; when loading
        // ends only the spinner is hidden, and the container's visibility is left to other code.
        if(mPageShowMode.loading){
        	mWaittingBar.setVisibility(View.VISIBLE);
            mNoteContainer.setVisibility(View.GONE);
        }else{
            mWaittingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageTouch(MotionEvent event) {
        // In slide mode a touch that was not started by the reader's own controls hides the EPUB
        // bars, and fromUser is always cleared afterwards.
        if(this.mPageShowMode instanceof PageShowModeSlide){
            if(this.mBookReaderInfo.isEpub() && !fromUser){
                hideStatusToolBar();
            }
            fromUser = false;
        }
    }

    @Override
    public void onPageChanged(PageInfo info) {
        if(info == null || mBookReaderInfo == null){
            return;
        }
        // A page change outside a zoom resets the zoom helper.
        if(mEpubBookZoom.zoomState == 0){
            mEpubBookZoom.reset();
        }

        if(mBookReaderInfo != null){
            PageInfo curPage = mBookReaderInfo.currentPage;
            // previousPage only advances when the old page had finished loading, so it always
            // points to a page with loaded info.
            if(curPage != null && curPage.mBookPageInfo != null){
                mBookReaderInfo.previousPage = curPage;
            }
        }
        mBookReaderInfo.currentPage = info;

        if(mBookReaderInfo == null) return;
        if(!mBookReaderInfo.isEpub()){
            mReaderBottomBar.updatePageNo();
            mReaderTopBar.setBookmarkBtnImage();
        }
        if(mBookCatalog != null){
            mBookCatalog.dismissPopupWindow();
        }

        // Every page change is published on the EventBus with the reader info.
        EventBus.getDefault().post(new JobBookEvent(mBookReaderInfo));

        // Page changes not started by the user switch EPUB to full screen and hide the bars.
        if (mBookReaderInfo.isEpub() && !fromUser) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hiddenToolBar();
        }
        fromUser = false;
        mBookView.redraw();
        hidePopWindow();
    }

    @Override
    public void updateToolsBar(int status, int type) {
        // VISIBLE sets the flag, but other statuses do not clear it.
        if(status == View.VISIBLE){
            mIsShowToolBar = true;
        }
        if(!mBookReaderInfo.isEpub()){
            mReaderTopBar.setBookmarkBtnImage();
            mReaderBottomBar.updatePageNo();
            // Negative status leaves visibility alone; type 0 applies it to both bars, 1 to the
            // top bar and 2 to the bottom bar.
            if(status > -1){
                if(type == 0 || type == 1){
                    mReaderTopBar.setVisibility(status);
                }
                if(type == 0 || type == 2){
                    mReaderBottomBar.setVisibility(status);
                }
            }
        }

    }

    @Override
    public void loadingPageSuccess(BookPageInfo info) {
        if(mBookReaderInfo == null || mBookReaderInfo.currentPage == null){
            return ;
        }
        // Stores the freshly loaded page info on the current page.
        BookPageInfo oldInfo = mBookReaderInfo.currentPage.mBookPageInfo;
        mBookReaderInfo.currentPage.mBookPageInfo = info;
        if(!mBookReaderInfo.isEpub()){
            // Notes are reloaded only when the page really changed or either info is missing, so
            // reloading the same page keeps its note state.
            if(oldInfo == null || oldInfo.pageInfo == null || info == null || !oldInfo.pageInfo.equals(info.pageInfo)){
                initPageInfoForNote();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Menu key toggles the bars instead of opening an options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            viewToolBar();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the whole file as UTF-8 text; returns "" when the file is missing or reading throws.
     */
    public String readFileSdcard(String timeStampPath) {
        String timestamp="";
        try {
            File file = new File(timeStampPath);
            if (!file.exists()) {
                return "";
            }
            FileInputStream inStream = new FileInputStream(timeStampPath);
            // The buffer is sized by available() and filled with a single read.
            byte[] tem = new byte[inStream.available()];
            inStream.read(tem);

            timestamp = EncodingUtils.getString(tem, "UTF-8");
            inStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * Returns 0 when the text was written and -1 on any exception; the text is encoded with the
     * platform default charset.
     */
    public int writeFileSdcard(String filePath,String message) {
        try {
            FileOutputStream outputStream = new FileOutputStream(filePath);
            outputStream.write(message.getBytes());
            outputStream.close();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private void registerAction() {
        IntentFilter localIntentFilter1 = new IntentFilter();
        localIntentFilter1.addAction(DELETE_LINE_ACTION);
        // The receiver is registered with a broadcast permission, so only senders holding it can
        // deliver DELETE_LINE_ACTION.
        registerReceiver(receiver, localIntentFilter1,
                BroadcastPermission.getBroadcastPermission(this),  null);
        receiverRegistered = true;
    }

    private boolean receiverRegistered;

    /**
     * Any broadcast with a non-empty action makes the page loader redraw its pages, so a deleted
     * line disappears from the page.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(TextUtils.isEmpty(action)) return;
            mBookPageLoader.refreshPages();

        }
    };
    private void unRegisterAction() {
        unregisterReceiver(receiver);
    }

    private void zoomEpub(final int i) {
        // fromUser is set even when the size is unchanged.
        fromUser = true;
        if(i == mEpubBookZoom.getZoomSize())return;
        // Zoom runs on a worker thread: loading is cancelled and the new size set, and the
        // parser's later status callbacks reload the page and clear zoomState.
        new Thread(){
            @Override
            public void run() {
                mBookPageLoader.cancelLoading();
                mEpubBookZoom.setZoomSize(i);
            }
        }.start();
    }

}
