/*
 * Web viewer screen for a downloaded topic that can delete the topic's files and its
 * download-center record. The local folder is derived from the viewer URL and removed together
 * with its temp zip. The download task is then dropped by name, the related lists are refreshed,
 * and the host activity finishes with the task id as its result.
 */
package app.webapp.viewer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import app.resources.DownloadManager;
import app.protocol.webapp.ZhuantiTurnPageProtocol;
import app.media.VideoUploadHelper;

import java.io.File;

public class DownloadResFragment extends WebAppViewerFragment {


    public DownloadManager downloadManager;

    public static DownloadResFragment newInstance(WebViewerParams viewerParams) {
        DownloadResFragment fragment = new DownloadResFragment();
        attachParams(fragment, viewerParams);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_webapp_downloadres;
    }

    @Override
    public void onContentCreated(View contentView) {
        // downloadManager is first set here, so deleteDownloadedTopic relies on content creation
        // having happened.
        downloadManager = DownloadManager.getInstance(hostActivity);
    }

    public void showDeleteDialog() {
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        dialog.setTitle("提示");
        dialog.setMessageText("真的要删除已下载的专题吗?");
        dialog.setConfirmButton(getString(com.fanzhou.R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming is the only route into the deletion; the cancel button gets no
                // listener.
                deleteDownloadedTopic();
            }
        }).setCancelButton(getString(R.string.comment_cancle), null).show();
    }

    @Override
    public boolean onBackPressed() {
        // Back never walks web history here: the host activity is finished and the event is
        // reported as handled.
        getActivity().finish();
        setCloseButton(canShowClose());
        return true;
    }

    private void deleteDownloadedTopic(){
        String url = viewerParams.getUrl();
        if(url != null){
            int qMarkAt = 0;
            // The marker that ends the topic folder path depends on the cache mode. Without local
            // cache it also depends on whether the URL names an index page. With no match, nothing
            // is deleted and the screen stays open.
            if (ZhuantiTurnPageProtocol.useLocalCache) {
                qMarkAt = url.indexOf("/course_detail.html");
            } else {
                if (url.contains("index")) {
                    qMarkAt = url.indexOf("/index.html");
                } else {
                    qMarkAt = url.indexOf("/chapters");
                }
            }
            if (qMarkAt == -1) {
                return;
            }
            // Skips the first eight characters of the URL. Example: an eight-character prefix
            // followed by "/data/t/topicA/index.html" gives zipPath "/data/t/topicA", fileName
            // "topicA" and tempZipPath "/data/t/temp/topicA.zip".
            String zipPath = url.substring(8, qMarkAt);
            File file = new File(zipPath);
            String fileName = file.getName();
            String tempZipPath = file.getParent() + File.separator + "temp" + File.separator + fileName + ".zip";
            if(file.exists()){
                VideoUploadHelper.deleteRecursively(file);
                File file1 = new File(tempZipPath);
                if (file1.exists()) {
                    VideoUploadHelper.deleteRecursively(file1);
                }
                // The task is identified by the folder name alone, so the folder name has to equal
                // the download task id.
                DownloadTask downloadTask = new DownloadTask(fileName, null, null, null, null, null, 0);
                downloadManager.removeTask(downloadTask);
                downloadManager.deleteTask(downloadTask);
                MyAndFriendsSubDataFragment.refreshResource(hostActivity);
                DownloadCenterFragment.refreshTasks(hostActivity);
                Intent intent = new Intent();
                intent.putExtra("taskId", fileName);
                hostActivity.setResult(Activity.RESULT_OK, intent);
            }
            // Reached whether or not the folder existed; only a deleted folder sets an OK result
            // carrying the task id.
            hostActivity.finish();
        }
    }
}
