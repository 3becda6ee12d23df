/*
 * Opens a URL requested by web content in one of several ways. The string is parsed into
 * WebViewerParams, and openUrl sets the referer, then dispatches on the offline flag and load
 * type. The options are: a downloaded offline page, a new viewer activity, an external app, a
 * background request on a worker thread, a local file checked against its base directory, or a
 * load in the current web view. Host block and allow lists from UserInfoUploader gate the
 * background request and in-place loads. Outcomes go back to the page as a JSON result through
 * triggerJs, and a payment flag returned from a viewer started for result calls another protocol.
 */
package app.webapp.clientprotocol;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.ui.WebClient;

import app.capture.task.BookUtils;
import app.chat.mediapick.BaseProtocol;
import app.log.Logger;
import app.core.AppConfig;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.protocol.webapp.ZhuantiTurnPageProtocol;
import app.resources.DownloadPaths;
import app.security.whitelist.host.UserInfoUploader;
import app.util2.CommonUtils2;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_URL")
public class OpenUrlProtocol extends BaseProtocol {

    /**
     * Pieces used to turn an offline chapters path into its online counterpart in openOfflineUrl.
     */
    public static final String COURSE_DETAIL_PATH = "/course_detail.html";
    public static final String TOCARD_BASE_URL = "https://cards.example/mobile/mooc/tocard/";
    public static final String CHAPTERS_PATH = "/chapters/";
    public static final String COURSE_ID_PARAM = "?courseId=";


    /**
     * Values of params.getLoadType handled in openUrl; 2 (external app) and 4 (local file) are
     * compared as bare numbers there.
     */
    public static final int LOAD_TYPE_ACTIVITY = 1;
    public static final int LOAD_TYPE_POST = 3;

    public WebAppViewerFragment webAppFragment;
    /**
     * Request code for viewers started by startViewerActivity; onActivityResult only reacts to
     * this code.
     */
    public static final int PAY_REQUEST_CODE = 20565;//支付处理
    /**
     * Selects the viewer class: 2 opens the common viewer and other values the default one.
     * setParams and a non-negative toolbar type overwrite it.
     */
    public int useClientTool;    //是否显示客户端工具类

    public OpenUrlProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * Keeps the fragment for later host checks, which read the fragment's context.
     */
    public OpenUrlProtocol(Activity activity, WebAppViewerFragment webAppFragment, WebClient client, int useClientTool) {
        super(activity, client);
        setFragment(webAppFragment);
        this.webAppFragment = webAppFragment;
        this.useClientTool = useClientTool;
        this.client = client;
    }

    @Override
    public void setParams(WebViewerParams params) {
        super.setParams(params);
        // Null params leave the value given at construction.
        if (params != null) {
            useClientTool = params.getUseClientTool();
        }
    }

    @Override
    public void execute(String param) {
        openUrlString(param);
    }

    public void openUrlString(String result) {
        if (StringUtils3.isEmpty(result)) {
            return;
        }
        String url = result;
        // Parse failure (null) ends the call with nothing opened and no result sent.
        final WebViewerParams params = BookUtils.parseWebViewerParams(url);
        if (params == null) {
            return;
        }
        openUrl(params, true);
    }

    private void openLocalFile(WebViewerParams params) {
        String url;
        String baseDir;
        // The file URL is built from one of two base directories, and the same directory bounds
        // the check below.
        if (!ZhuantiTurnPageProtocol.useLocalCache) {
            baseDir = DownloadPaths.basePath;
            url = "file://" + DownloadPaths.basePath + params.getUrl();
        } else {
            // If CHAPTERS_PATH is absent, idx is -1 and the relative part starts at index 9 of the
            // URL.
            int idx = params.getUrl().indexOf(CHAPTERS_PATH);
            String relative = params.getUrl().substring(idx + CHAPTERS_PATH.length());
            baseDir = DownloadPaths.cachePath;
            url = "file://" + DownloadPaths.cachePath + relative;
        }
        // Paths that resolve outside the chosen base directory end the call with nothing opened
        // and no result sent.
        if (!isInsideDir(baseDir, Uri.parse(url).getPath())) {
            return;
        }
        client.openUrl(url, params.getTitle(), null);
    }

    private static boolean isInsideDir(String baseDir, String path) {
        // Canonical paths resolve "..", so a path like base/../x gives false. A directory that
        // merely shares the prefix, such as base2, also fails because a separator must follow
        // base.
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (Exception e) {
            return false;
        }
    }

    private void openOfflineUrl(WebViewerParams params, boolean backgroundEnable) {
        String url = params.getUrl();
        String title = params.getTitle();
        
        if (url != null) {
            if (url.contains(CHAPTERS_PATH)) {
                // The URL must contain COURSE_DETAIL_PATH after CHAPTERS_PATH, e.g.
                // "123/chapters/abc/course_detail.html". Otherwise substring throws and openUrl's
                // catch ends the call.
                String courseId = url.substring(0, url.indexOf(CHAPTERS_PATH));
                // The offset 10 is the length of CHAPTERS_PATH. In the example, courseId is "123"
                // and tocardParams "abc", so realUrl ends in "abc?courseId=123".
                String tocardParams = url.substring(url.indexOf(CHAPTERS_PATH) + 10, url.indexOf(COURSE_DETAIL_PATH));
                String realUrl = TOCARD_BASE_URL + tocardParams + COURSE_ID_PARAM + courseId;
                openLocalPage(DownloadPaths.basePath + url, title, realUrl);
            } else {
                loadInWebViewer(params, backgroundEnable);
            }
        }
    }

    private void openLocalPage(String localPath, final String title, String url) {
        String realPath = "file://" + localPath;
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(realPath);
        // The local page always opens full screen with client tools, and carries the online URL as
        // its extra URL.
        params.setUseClientTool(1);
        params.setIsOffline(2);
        params.setExtraUrl(url);
        params.setFullScreenEnable(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        intent.putExtra("isLocal", true);
        activity.startActivity(intent);
    }

    public void openUrl(WebViewerParams params, boolean backgroundEnable) {
        try {
            Logger.debug("open url : " + params.getUrl());

            // An empty URL opens nothing and sends no result.
            if (StringUtils3.isEmpty(params.getUrl())) {
                return;
            }

            // Without an explicit referer, the page currently in the web view is used.
            if (params.getReferer() == null && client.getWebView() != null) {
                params.setReferer(client.getWebView().getUrl());
            }
            if (params.getReferer() != null) {
                String referer = params.getReferer().trim();
                String url = params.getUrl().toLowerCase().trim();

                if (url.startsWith("http://") && referer.length() > 5 && referer.substring(0, 5).equalsIgnoreCase("https")) {
                    referer = "http" + referer.substring(5);
                }
                params.setReferer(referer);
            }

            //使用离线html
            if (params.getIsOffline() == 1) {
                // The offline flag is checked before the load type, so an offline request ignores
                // its load type.
                openOfflineUrl(params, backgroundEnable);
            } else if (params.getLoadType() == LOAD_TYPE_ACTIVITY) {//1---新页面打开
                startViewerActivity(params);
            } else if (params.getLoadType() == 2) {//2---打开系统外部应用
                openExternalApp(params.getUrl());
            } else if (params.getLoadType() == LOAD_TYPE_POST) {//按照post type 加载内容
                loadWithPostRequest(params);
            } else if (params.getLoadType() == 4) {//打开本地文件
                openLocalFile(params);
            } else {//其他---在当前页面加载
                // Load type 0 and every value not listed above load in the current web view.
                loadInWebViewer(params, backgroundEnable);
            }
        } catch (Throwable e) {
            // Any error, including runtime exceptions from the helpers, is only logged; no result
            // reaches the page from here.
            e.printStackTrace();
        }
    }

    private void loadWithPostRequest(WebViewerParams params) {
        // Uses the same block and allow rules as loadInWebViewer, but reports failure instead of
        // showing a stop page.
        if (!isRequestHostAllowed(params.getUrl())) {
            sendResult(0, "不允许访问该地址", "");
            return;
        }
        HashMap<String, String> fields = params.getPostFields();
        // Post fields or an explicit post method select FetchTask; otherwise PlainFetchTask runs.
        // Each runs on its own new thread and reports through sendResultFromTask.
        if (fields != null || isPostRequest(params)) {
            new Thread(new FetchTask(this, params, fields)).start();
        } else {
            new Thread(new PlainFetchTask(this,params)).start();
        }
    }

    private boolean isRequestHostAllowed(String targetUrl) {
        try {
            String host = new URL(targetUrl).getHost();
            if (host == null || host.isEmpty()) {
                return false;
            }
            UserInfoUploader hostList = UserInfoUploader.getInstance(getFragment().getContext());
            // A blocked host is refused even when AppConfig.allowAllHosts is set; that flag only
            // skips the allow list. A missing host or any exception gives false.
            return !hostList.isBlocked(host) && (AppConfig.allowAllHosts || hostList.isAllowed(host));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean isPostRequest(WebViewerParams params) {
        // Compares the method with the POST name ignoring case, so "Post" and "POST" both count.
        if (CommonUtils2.isNotEmpty(params.getRequestMethod()) && Objects.equals(WebViewerParams.METHOD_TYPES.POST.name().toLowerCase(),params.getRequestMethod().toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * Package-visible entry the fetch tasks call to report back through sendResult.
     */
    void sendResultFromTask(int code, String errorMessage, String data) {
        sendResult(code, errorMessage, data);
    }

    public void startViewerActivity(WebViewerParams params) {
        if (params != null) {
            Intent intent;
            // An explicit action string starts an implicit intent and skips the viewer choice, so
            // useClientTool is not updated on this path.
            if (!StringUtils3.isBlank(params.getAction())) {
                intent = new Intent(params.getAction());
            } else {
                //取优先级较高的
                if (params.getToolbarType() >= 0) {
                    // The toolbar type replaces the field itself, so it also applies to later
                    // calls on this protocol.
                    useClientTool = params.getToolbarType();
                }

                if (useClientTool == 2) {
                    intent = new Intent(getActivity(), WebAppCommonViewer.class);
                } else {
                    //默认
                    intent = new Intent(getActivity(), WebAppViewerActivity.class);
                }
            }
            // The forwarded params no longer carry load type 1.
            params.setLoadType(0);//重置为0
            params.setUseClientTool(useClientTool);
            intent.putExtra("isNewWebPage", true);
            intent.putExtra("webViewerParams", params);
            // Started for result so onActivityResult can see a payment result from the viewer.
            getActivity().startActivityForResult(intent, PAY_REQUEST_CODE);
        }
    }

    public void loadInWebViewer(WebViewerParams params, boolean backgroundEnable) {
        String referer = params.getReferer();
        Map<String, String> header = null;
        // A Referer header is sent only when openUrl found or kept a referer.
        if (referer != null) {
            header = new HashMap<>();
            header.put("Referer", referer);
        }
        String targetUrl = params.getUrl();

        try {
            //被拦截或不在白名单中的域名，改为打开停止页
            if (!Objects.equals(targetUrl, "about:blank")) {
                // The original URL is kept, URL-encoded, as the errorUrl query value of the stop
                // page, so the page can show what was refused.
                URL url = new URL(targetUrl);
                String host = url.getHost();
                // Blocked hosts are always redirected; hosts off the allow list are redirected
                // only when AppConfig.allowAllHosts is false.
                if (host != null && UserInfoUploader.getInstance(activity).isBlocked(host)) {
                    targetUrl = String.format("https://gateway.example/html/web_stop.html?errorUrl=%s"
                            , URLEncoder.encode(targetUrl, "UTF-8"));
                } else if (host != null && !AppConfig.allowAllHosts && !UserInfoUploader.getInstance(activity).isAllowed(host)) {
                    targetUrl = String.format("https://gateway.example/html/web_stop.html?errorUrl=%s"
                            , URLEncoder.encode(targetUrl, "UTF-8"));
                }
            }
        } catch (MalformedURLException e) {
            // No host to check, as for a scheme that URL does not know; the page opens as given.
            e.printStackTrace();
        } catch (Exception e) {
            // Any other failure, such as encoding, stops the load and reports result 0 to the
            // page.
            e.printStackTrace();
            sendResult(0, "不允许访问该地址", "");
            return;
        }

        // Post fields decide between a POST and a normal load, whatever the request method says.
        if ((params.getPostFields() != null)) {
            client.postUrl(targetUrl, params.getTitle(), 1, params.getPostFields(), header);
        } else {
            client.openUrl(targetUrl, params.getTitle(), header);
        }
    }

    public void openExternalApp(String result) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
            PackageManager packageManager = activity.getPackageManager();
            ComponentName cn = intent.resolveActivity(packageManager);
            // No activity can handle the URL, so the user sees a toast and the page gets result 0.
            if (cn == null) {
                ToastUtils2.show(activity, "没有打开的应用");
                sendResult(0, "没有打开的应用", "");
            } else {
                // The message is dropped because sendResult only adds errMsg when result is 0.
                sendResult(1, "没有打开的应用", "");
                // Set before the data is applied again, so the final intent is ACTION_VIEW on the
                // URL in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(result));
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and results without data; only a true paySuccess extra
        // triggers CLIENT_OPEN_PAY.
        if (requestCode == PAY_REQUEST_CODE && data != null) {
            if (data.getBooleanExtra("paySuccess", false)) {
                //如果支付成功时，就调用这个协议，回传信息
                client.callProtocol("CLIENT_OPEN_PAY");
            }
        }
    }

    /**
     * Builds the JSON answer for the page. For example, sendResult(0, "x", "") sends
     * {"result":0,"errMsg":"x"}, and sendResult(1, "x", "d") sends {"result":1,"data":"d"}.
     */
    private void sendResult(int result, String errMsg, String data) {
        JSONObject object = new JSONObject();
        try {
            object.put("result", result);
            if (result == 0) {
                object.put("errMsg", errMsg);
            }
            if (!StringUtils3.isEmpty(data)) {
                object.put("data", data);
            }
            // The result is delivered under this protocol's own name.
            triggerJs(getProtocolName(), object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
