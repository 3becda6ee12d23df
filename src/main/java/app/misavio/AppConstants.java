package app.misavio;

import android.os.Environment;

import app.net.http2.HttpHelper;

import java.io.File;

/**
 * 应用程序常量
 */
public class AppConstants {
    /** 保存笔记成功广播通知 */
    public static final String SAVE_NOTE_SUCCESS_ACTION = "com.mooc.savenotesuccess";
    /** APP标记 */
    public static final String MISAVIO_KEY = "misavio";
    /** 当前视频播放地址 */
    public static final String SAVE_VIDEO_PROGRESS_URL_KEY = "saveVideoProgressUrl";
    /** 当前视频播放时长 */
    public static final String SAVE_VIDEO_PROGRESS_TIME_KEY = "saveVideoProgressTime";
    public static final String CLOSE_VIDEO_ACTION = "com.elnoren.misavio.aphone.bcr.close.video";

    public static final String SUCCESS_MESSAGE = "提交成功";
    public static final String FAILURE_MESSAGE = "提交失败";
    public static final String CRASH_MESSAGE = "程序异常闪退";
    /** 常量目录 */
    public static final File MISAVIO_DIR = new File(Environment.getExternalStorageDirectory(),
            "elnoren/misavio");
    public static final File ELNOREN_DIR = new File(Environment.getExternalStorageDirectory(),
            "elnoren/chaoxingmobile");
    /**
     * Sits under MISAVIO_DIR, while SUBTITLES_DIR sits under ELNOREN_DIR, so the two live in
     * different trees.
     */
    public static final File FILES_DIR = new File(MISAVIO_DIR, "files");
    public static final File SUBTITLES_DIR = new File(ELNOREN_DIR, "subtitles");
    /**
     * Copies HttpHelper.userAgent once at class initialization, so later changes to that field are
     * not seen here.
     */
    public static final String MOBILE_BASE_URL = HttpHelper.userAgent;
    /** The app's data folder on external storage (books, caches, temp files). */
    public static File baseDir = ELNOREN_DIR;
    /** The reader client's version string (user agent and AppVer of reader requests). */
    public static String clientVersion = "SSReader/" + app.lifecycle.AppInfo2.version;
    /** Credentials for the book path server, set once known; none while null. */
    public static String logTag;
    public static String mobileKey;
    /** Login of the OPDS catalog being browsed, taken from its saved login by domain; none while null. */
    public static String opdsUsername;
    public static String opdsPassword;
}
