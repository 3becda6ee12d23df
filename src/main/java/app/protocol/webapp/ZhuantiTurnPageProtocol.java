/*
 * Opens a topic page named by a JSON payload in the web client, from local files. The url is
 * URL-decoded and rejected if any path segment is "..". With useLocalCache off, it loads BASE_DIR
 * plus the url. With it on, it takes the chapter id between "/chapters/" and "/course_detail.html"
 * and opens the extracted chapter page if it exists. Otherwise it unzips a finished download
 * behind a blocking dialog and opens the page when extraction ends, or toasts when the task is
 * missing or unfinished. openLocalPage is the single place that loads a page, sets its title and
 * tells pageListener.
 */
package app.protocol.webapp;

import android.app.Activity;
import android.content.DialogInterface;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.widget.ToastUtils2;
import app.resources.DownloadManager;
import app.resources.DownloadPaths;
import app.media.ZipHelper;
import app.chat.mediapick.BaseProtocol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**专题页跳转
 * {
 * type 跳转类型
 * url 跳转url
 * title 标题
 * }
 * useLocalCache 为 true 时从本地章节缓存打开（必要时先解压专题包），否则打开 BASE_DIR 下的页面
 */
@Protocol(name = "ZHUANTI_TURN_PAGE")
public class ZhuantiTurnPageProtocol extends BaseProtocol {
    /** Told the title of a page the protocol opens in place. */
    public interface PageListener {
        /**
         * Called with the same title that is set on the web client each time a page is opened.
         */
        void onTitleChanged(String title);
    }

    public PageListener pageListener;

    public static final int TYPE_NONE = 0;
    public static final int TYPE_UNZIP = 1;
    public static final String COURSE_DETAIL_PAGE = "/course_detail.html";
    public static final String CHAPTERS_PATH = "/chapters/";
    public DownloadManager downloadManager;
    /**
     * Static, so one setting applies to every instance of this protocol.
     */
    public static boolean useLocalCache = false;

    public ZhuantiTurnPageProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String json) {
        // Fallback title used when parsing stops before the title is read.
        String title = activity.getString(R.string.downloadres_chapterDownload_notKnow);
        String zhuantiListUrl = null;//相对路径
        try {
            JSONObject jobRoot = new JSONObject(json);
            // getInt throws on a missing or non-integer type, which leaves zhuantiListUrl null so
            // nothing opens.
            jobRoot.getInt("type");
            zhuantiListUrl = jobRoot.getString("url");
            // Decoding happens before the ".." check, so a percent-encoded "%2E%2E" segment is
            // caught as "..".
            zhuantiListUrl = URLDecoder.decode(zhuantiListUrl, "utf-8");
            // If title is missing, url is already set, so the page still opens with the fallback
            // title.
            title = jobRoot.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A null url from a parse failure, or one with a ".." segment, is dropped with no message.
        if (zhuantiListUrl != null && !hasParentSegment(zhuantiListUrl)) {
            if (useLocalCache) {
                int chaptersIndex = zhuantiListUrl.indexOf(CHAPTERS_PATH);
                int courseIndex = zhuantiListUrl.indexOf(COURSE_DETAIL_PAGE);
                // Example: for "/chapters/123/course_detail.html", chaptersIndex is 0, the start
                // is 0+10=10 and courseIndex is 13, so chapterId is "123".
                String chapterId = zhuantiListUrl.substring(chaptersIndex + CHAPTERS_PATH.length(), courseIndex);
                downloadManager = DownloadManager.getInstance(activity);
                DownloadTask dt = downloadManager.getTask(chapterId);
                // For that example, this checks CHAPTER_DIR + "123/course_detail.html", the page
                // already extracted for the chapter.
                String localFile = DownloadPaths.CHAPTER_DIR + zhuantiListUrl.substring(chaptersIndex + CHAPTERS_PATH.length());
                File localCollectionFile = new File(localFile);
                // An extracted chapter is opened regardless of the download task's state.
                if (localCollectionFile.exists()) {
                    localFile = DownloadPaths.CHAPTER_DIR + File.separator + chapterId + File.separator + "course_detail.html";
                    openLocalPage(localFile, title);
                    return;
                }
                if (dt != null) {
                    // Only a FINISHED task's zip is extracted; if that file is gone, nothing
                    // happens and no message is shown.
                    if (dt.getDownloadState() == DownloadState.FINISHED) {
                        String tempFile = dt.getFilePath() + dt.getFileName();
                        File file = new File(tempFile);
                        if (file.exists()) {
                            showUnzipProgress(tempFile, chapterId, title);
                            return;
                        }
                    } else {
                        // A task that exists but has not finished only gets a toast.
                        ToastUtils2.showToast(activity,activity.getString(R.string.downloadres_chapterDownload_thetaskisexist));
                        return;
                    }
                } else {
                    // No task for this chapter id, so there is nothing to extract.
                    ToastUtils2.showToast(activity, activity.getString(R.string.downloadres_chapterDownload_thetasknotexit));
                    return;
                }
            } else {
                // The decoded relative url is appended to BASE_DIR as is.
                openLocalPage(DownloadPaths.BASE_DIR + zhuantiListUrl, title);
            }
        }
    }

    private static boolean hasParentSegment(String relativePath) {
        // Splits on both / and \, so "a/../b" and "a\..\b" are both rejected, while a segment such
        // as "..a" passes.
        for (String segment : relativePath.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks in the extracted chapter folder for a file whose name contains "images\". It moves
     * that file into the images subfolder under the name after the prefix, so "images\a.png"
     * becomes images/a.png. It stops after the first match.
     */
    private void scanImages(String chapterId) {
        File zipdir = new File(DownloadPaths.CHAPTER_DIR + chapterId);
        if (!zipdir.exists()) {
            return;
        }
        File[] files = zipdir.listFiles();
        if (files != null) {
            for (File f : files) {
                String filePath = f.getName();
                if (filePath.contains("images\\")) {
                    String imageName = filePath.substring("images\\".length());
                    copyImageFile(imageName, filePath, chapterId);
                    break;
                }
            }
        }
    }

    /**
     * Extraction runs asynchronously. The dialog is shown from onStart and the user cannot cancel
     * it, so it stays until onFinish or onError dismisses it.
     */
    private void showUnzipProgress(final String zipPath, final String chapterId, final String title) {
        ZipHelper stdUnzip = new ZipHelper();
        final CustomerDialog progressDialog = new CustomerDialog(activity);
        progressDialog.setTitle("提示");
        progressDialog.setMessageText("专题包正在解压，请耐心等待");
        progressDialog.setCancelable(false);
        stdUnzip.setListener(new ZipHelper.ZipCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFinish(File[] files) {
                // Images are moved before the page opens, so the page finds them in images/.
                scanImages(chapterId);
                String filePath = DownloadPaths.CHAPTER_DIR + File.separator + chapterId + File.separator + "course_detail.html";
                openLocalPage(filePath, title);
                progressDialog.dismiss();
            }

            @Override
            public void onError() {
                // The failure dialog lets the user retry with the same zip, chapter and title.
                showUnzipFailDialog(zipPath, chapterId, title);
                progressDialog.dismiss();
            }
        });
        File temp = new File(zipPath);
        // If the zip no longer exists, no extraction starts and the dialog is never shown.
        if (temp.exists()) {
            stdUnzip.extractAsync(temp, DownloadPaths.CHAPTER_DIR, "<zip-password>", true);
        }
    }

    private void showUnzipFailDialog(final String zipPath, final String chapterId, final String title) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageText("专题解压失败，请重新点击进行解压！");
        dialog.setConfirmButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showUnzipProgress(zipPath, chapterId, title);
            }
        }).setCancelButton("取消", null).show();
    }

    private void openLocalPage(String localPath, String title) {
        String url = "file://" + localPath;
        webClient.loadUrl(url);
        webClient.setTitle(title);
        // pageListener may be null.
        if (pageListener != null) {
            pageListener.onTitleChanged(title);
        }
    }

    /**
     * Copies oldName in the chapter folder to images/imageName. The source is deleted only after
     * the whole copy succeeds, and it is kept on an IO error.
     */
    private void copyImageFile(String imageName, String oldName, String chapterId) {
        BufferedInputStream is = null;
        BufferedOutputStream bos = null;
        try {
            File tempfile = new File(DownloadPaths.CHAPTER_DIR + File.separator + chapterId, oldName);
            if (!tempfile.exists()) {
                return;
            }
            is = new BufferedInputStream(new FileInputStream(tempfile));
            // FileOutputStream throws FileNotFoundException, an IOException, if the images folder
            // does not exist; the catch below handles it.
            bos = new BufferedOutputStream(new FileOutputStream(new File(DownloadPaths.CHAPTER_DIR + File.separator + chapterId + File.separator + "images", imageName)));
            byte[] tempByte = new byte[1024];
            int size = 0;
            while ((size = is.read(tempByte)) != -1) {
                bos.write(tempByte, 0, size);
                bos.flush();
            }
            tempfile.delete();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
