/*
 * Opens a Resource according to its cataid. For "100000001" it starts a matching local download
 * task, or else opens the app redirect screen when the resource converts to AppInfo, and records
 * either one in the recent list. Any other cataid is handed to the launcher with login, except a
 * "100000015" web resource whose URL is blank, which is dropped. A lazily created shared instance
 * holds the download manager and the launcher, and release() clears it so that the next
 * getInstance builds a fresh one.
 */
package app.home.channelfilter;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.webapp.ui.SubjectRedirectActivity;

import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;
import app.core.module.download.DownloadStarter;
import app.resources.DownloadManager;
import app.recent.RecentManager;
import app.course.list.ResourceLauncher;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceOpener {

    public DownloadManager downloadHelper;
    public ResourceLauncher openHelper;

    public static ResourceOpener instance;

    /**
     * The ctx is used only when no instance exists, that is, on the first call or the first call
     * after release(). Later calls return the existing instance whatever context they pass.
     */
    public static ResourceOpener getInstance(Context ctx) {
        if (instance == null) {
            instance = new ResourceOpener(ctx);
        }
        return instance;
    }

    public ResourceOpener(Context ctx) {
        downloadHelper = DownloadManager.getInstance(ctx);
        openHelper = new ResourceLauncher();
        // The launcher is given enter mark type 1 here, before any launch made through this
        // opener.
        openHelper.setEnterMarkType(1);
    }

    public void openResource(FragmentActivity activity, LifecycleOwner owner, Resource resource) {
        if (resource == null) return;
        // 下载
        if (Objects.equals("100000001", resource.getCataid())) {
            // A null task means no download record matches the content key, so the resource is
            // then treated as an app.
            DownloadTask data = findDownloadTask(resource);
            if (data != null) {
                DownloadStarter.getInstance().start(activity, data, downloadHelper);
                // 添加到最近列表
                RecentManager.getInstance().addDownloadTask(activity, data);
            } else {
                // 处理应用
                Object contents = ResourceClassBridge.toResourceInfo(resource);
                // When the contents are neither a task nor AppInfo, nothing is opened and nothing
                // is added to the recent list.
                if (contents instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) contents;
                    Intent intent = new Intent(activity, SubjectRedirectActivity.class);
                    Bundle args = new Bundle();
                    args.putParcelable("appInfo", appInfo);
                    intent.putExtra("args", args);
                    activity.startActivity(intent);
                    // 添加到最近列表
                    RecentManager.getInstance().addResourceAsync(activity, resource);
                }
            }
        } else {
            if (Objects.equals(resource.getCataid(), "100000015")) {
                Object contents = ResourceClassBridge.toResourceInfo(resource);
                // 网页内容为空
                if (contents instanceof ResWeb && CommonUtils2.isBlank(((ResWeb) contents).getResUrl())) {
                    return;
                }
            }
            openHelper.launchWithLogin(activity, owner, resource);
        }
    }

    /**
     * 根据资源查找下载任务
     * @param resource 资源
     * @return 下载任务
     */
    private DownloadTask findDownloadTask(Resource resource) {
        DownloadTask data = null;
        String resContent = resource.getContent();
        if (!StringUtils3.isBlank(resContent)) {
            try {
                JSONObject jsonObject = new JSONObject(resContent);
                String key = jsonObject.optString("key");
                if (!TextUtils.isEmpty(key)) {
                    String[] keys = key.split("_");
                    // The key is the part after the first underscore when one exists, for example
                    // "abc_123" gives "123" and "a_b_c" gives "b". A key with no underscore, such
                    // as "123", is used whole.
                    String pure_key = keys.length > 1 ? keys[1] : keys[0];
                    data = downloadHelper.getTask(pure_key);
                }
            } catch (JSONException e) {
                // Malformed content JSON is only logged and the method returns null, so
                // openResource falls through to app handling.
                e.printStackTrace();
            }
        }
        return data;
    }

    public void release() {
        instance = null;
    }
}
