/*
 * Turns an incoming Intent into the screens the app should open, then finishes without a
 * transition animation. onCreate marks the jump as running and calls doOnCreate. doOnCreate
 * handles the login-link case first, then either runs startTargetActivities at once or after
 * requireLogin reports back. startTargetActivities asks parseIncomingIntent for a LaunchRequest,
 * which for share-back links comes from buildShareResult parsing the query into a map and choosing
 * a target by its sharebacktype value. The resulting Intent is stacked above the main tab screen
 * when that is not running, and any callback runs after the activities start.
 */
package com.elnoren.mobile.activity;

import static app.net.http2.StringUtils3.isEmpty;
import static app.net.http2.StringUtils3.isSame;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.account.ThirdPartyLoginActivity;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.dalnetia.ui.OtherCloudSaveActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.live.RequestLiveParamsActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import app.router.ServiceRouter;
import com.elnoren.study.account.AccountManager;

import app.account.login.VoidCallback;
import app.lifecycle.AppManager;
import app.lifecycle.BaseActivity;
import app.login.account.CxstudyLoginUri;
import app.course.list.ResourceLauncher;
import app.group.select.GroupNavigator;
import app.meeting.ui.MeetingUtils;
import app.net.http2.StringUtils3;
import app.policy.LaunchRequest;
import app.util2.CommonUtils2;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;
import app.widget.ToastUtils2;
import json.gson.GsonProvider;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JumpActivity extends BaseActivity {

    /**
     * Static and shared by every instance: set in onCreate and cleared in onDestroy, so it is true
     * only between those two calls.
     */
    public static boolean jumpActive; // 跳转流程是否运行

    public static final String shareBackScheme = "chaoxingshareback";
    public static final String studyScheme = "cxstudy";
    public static final String fileScheme = "file";
    public static final String contentScheme = "content";

    public static final int requestCode = 0x6680;

    /**
     * Builds the file Intent through the routed IDalneTiaService rather than naming an activity
     * here; id and name are passed through unchecked and may be null.
     */
    private Intent createDalneTiaIntent(String id, String name) {
        CloudParams params = new CloudParams();
        DalneTiaFile1 dalneTiaFile = new DalneTiaFile1();
        dalneTiaFile.setResid(id);
        dalneTiaFile.setName(name);
        params.setDalneTiaFile(dalneTiaFile);
        params.setFrom(13107);


        // getService is used without a null check, so a missing registration throws, and
        // startTargetActivities never catches it.
        IDalneTiaService service = ServiceRouter.getInstance().getService(IDalneTiaService.class);
        return service.buildIntent(this, params);
    }

    /**
     * Parses a raw "k1=v1&k2=v2" string into an insertion-ordered map, URL-decoding each value as
     * UTF-8. Returns an empty map for empty input and null if decoding throws.
     */
    private Map<String, String> parseQueryParams(String params) {
        try {
            Map<String, String> result = new LinkedHashMap<>();
            if (!isEmpty(params)) {
                String[] pairs = null;
                if (params.contains("&")) {
                    pairs = params.split("&");
                } else {
                    pairs = new String[]{params};
                }
                if (pairs != null) {
                    for (String item : pairs) {
                        int p = item.indexOf("=");
                        // A pair without "=" keeps the whole item as its key but has no value, so
                        // it is dropped. "=b" has p == 0 and is dropped the same way, as is "a="
                        // with nothing after the sign.
                        String key = p > 0 ? item.substring(0, p) : item;
                        String value = p > 0 && item.length() > p + 1 ? URLDecoder.decode(item.substring(p + 1), "UTF-8") : null;
                        if (!isEmpty(key) && !isEmpty(value)) {
                            // A repeated key keeps its last value, so "a=1&a=2" yields a=2.
                            result.put(key, value);
                        }
                    }
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when no parameters or no sharebacktype are found, or when a chat link has a
     * blank chatGroupId. Otherwise it returns a request that may hold an Intent, a callback, or
     * neither (type 5, failed checks, or an unknown type).
     */
    private LaunchRequest buildShareResult(Uri uri) {
        Map<String, String> params = new HashMap<>();
        // When Uri sees a real query, its own decoded parameters are used. Otherwise the text
        // after the scheme is parsed by hand.
        if (!uri.getQueryParameterNames().isEmpty()) {
            for (String key : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(key);
                params.put(key, value);
            }
        } else {
            String query = uri.toString();
            // Skips the scheme name plus the three characters "://", e.g.
            // "<scheme>://sharebacktype=3&cid=ab" leaves "sharebacktype=3&cid=ab".
            query = query.substring(shareBackScheme.length() + 3);
            params = parseQueryParams(query);
        }
        if (params == null || params.isEmpty()) {
            return null;
        }
        LaunchRequest launchRequest = null;
        String value = params.get("sharebacktype");
        if (isEmpty(value)) {
            return launchRequest;
        }
        launchRequest = new LaunchRequest();
        switch (value) {
            case "1": // web
            case "7": // jumpWebapp
            {
                String url = params.get("url");
                String title = params.get("title");
                if (!isEmpty(url)) {
                    if (!url.startsWith("http")) {
                        url = "http://" + url;
                    }
                    WebViewerParams viewerParams = new WebViewerParams();
                    viewerParams.setTitle(title);
                    viewerParams.setUrl(url);
                    viewerParams.setUseClientTool(1);
                    Intent intent = new Intent(JumpActivity.this, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", viewerParams);
                    launchRequest.setIntent(intent);
                }
            }
            break;
            case "3": // note
            {
                String cid = params.get("cid");
                String sNoteId = params.get("s_noteId");
                if (!isEmpty(cid)) {
                    Intent intent = new Intent(JumpActivity.this, ShowNoteActivity.class);
                    intent.putExtra("noteId", cid);
                    intent.putExtra("s_noteId", sNoteId);
                    launchRequest.setIntent(intent);
                }
            }
            break;
            case "2": // topic
            {
                try {
                    String groupId = params.get("groupId");
                    String topicId = params.get("topicId");
                    String circleId = params.get("s_circleId");
                    String sTopicId = params.get("s_topicId");
                    if (!isEmpty(groupId) && !isEmpty(topicId)) {
                        Bundle args = new Bundle();
                        args.putInt("from", 2);
                        args.putString("groupId", groupId);
                        args.putString("s_topicId", sTopicId);
                        args.putString("s_circleId", circleId);
                        // A non-numeric topicId throws here, and the catch leaves the request
                        // without an Intent.
                        args.putLong("topicId", Long.parseLong(topicId));
                        Intent intent = new Intent(JumpActivity.this, TopicBodyActivity.class);
                        intent.putExtra("args", args);
                        launchRequest.setIntent(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case "4": // notice
            {
                String noticeId = params.get("noticeId");
                String sNoticeId = params.get("s_noticeId");
                if (!isEmpty(noticeId)) {
                    try {
                        Intent intent = new Intent(JumpActivity.this, NoticeBodyActivity.class);
                        // The notice id travels as an int, so a value outside int range or with
                        // letters is caught and no Intent is set.
                        intent.putExtra("noticeId", Integer.parseInt(noticeId));
                        intent.putExtra("s_noticeId", sNoticeId);
                        launchRequest.setIntent(intent);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case "5":
                break;
            case "9": // chat
            {
                String groupId = params.get("chatGroupId");
                if (StringUtils3.isBlank(groupId)) {
                    // Unlike the other types, a missing id here discards the whole request, so the
                    // caller gets null.
                    launchRequest = null;
                    break;
                }
                Intent intent = new Intent(JumpActivity.this, ChattingActivity.class);
                intent.putExtra("imGroupName", groupId);
                launchRequest.setIntent(intent);
            }
            break;
            case "6":
            {
                String groupId = params.get("groupId");
                if (!isEmpty(groupId)) {
                    Intent intent = GroupNavigator.createTopicListIntentByIds(JumpActivity.this, groupId, null, null);
                    launchRequest.setIntent(intent);
                }
            }
            break;
            case "8": // 视频直播
            {
                String streamName = params.get("streamName");
                String vdoid = params.get("vdoid");
                if (!isEmpty(streamName) && !isEmpty(vdoid)) {
                    Intent intent = new Intent(JumpActivity.this, RequestLiveParamsActivity.class);
                    intent.putExtra("streamName", streamName);
                    intent.putExtra("vdoid", vdoid);
                    launchRequest.setIntent(intent);
                }
            }
            break;
            case "10": {
                String id = params.get("id");
                String incode = params.get("incode");
                String hostKeyCode = params.get("transmitUrl");
                // Unlike the cases above, no field is checked; null values are passed straight to
                // MeetingUtils.
                launchRequest.setIntent(MeetingUtils.createMeetingIntent(this, id, incode, hostKeyCode));
            }
            break;
            case "11": {
                String id = params.get("residOrObjectid");
                String name = params.get("name");
                // Both values may be null here; createDalneTiaIntent gets them as they are.
                launchRequest.setIntent(createDalneTiaIntent(id, name));
            }
            break;
           case "12": {
               // The map is copied into a final local so the anonymous callback can read it later,
               // when startTargetActivities runs it after the activities have started.
               Map<String, String> captured =  params;
               launchRequest.setCallback(new ThrowingRunnable() {
                   @Override
                   public void run() throws Throwable {
                       String resInfo = captured.get("resInfo");
                       if ( CommonUtils2.isNotBlank(resInfo) ) {
                           // resInfo is expected to hold a JSON Resource; a parse error is thrown
                           // from run, so it reaches SafeRunner, not this method.
                           Resource resource = GsonProvider.fromJson(resInfo, Resource.class);
                           ResourceLauncher launcher = new ResourceLauncher();
                           launcher.launchWithLogin(JumpActivity.this,JumpActivity.this, resource);
                       }
                   }
               });
           }
           break;
            default:
                // The toast is shown while parsing, yet an empty request is still returned, so the
                // main tab screen may still be started.
                ToastUtils2.showToast(JumpActivity.this, getResources().getString(R.string.string_resource_unsupported_resource));
                break;
        }
        return launchRequest;
    }

    /**
     * The raw file or content URI is forwarded as an extra for the save screen to read. Null input
     * gives null, which parseIncomingIntent still wraps in a request.
     */
    private Intent createSaveIntent(Uri uri) {
        if (uri == null) {
            return null;
        }
        Intent intent = new Intent(this, OtherCloudSaveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("uri", uri);
        return intent;
    }

    /**
     * Reads the Intent's data URI and dispatches on its scheme. A request is produced only for the
     * share-back scheme and for file or content URIs; every other scheme leaves it null.
     */
    private LaunchRequest parseIncomingIntent() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            return null;
        }
        LaunchRequest launchRequest = null;
        String uriString = uri.toString();
        String value = uri.getScheme();
        if (isEmpty(uriString) || isEmpty(value)) {
            return launchRequest;
        }
        if (isSame(value, shareBackScheme)) {
            launchRequest = buildShareResult(uri);
        } else if (isSame(value, studyScheme)) {

        } else if (isSame(value, fileScheme) || isSame(value, contentScheme)) {
            Intent intent = createSaveIntent(uri);
            launchRequest = new LaunchRequest();
            launchRequest.setIntent(intent);
        }
        return launchRequest;
    }

    private Intent createLoginIntent() {
        return AccountManager.getInstance().getLoginIntent();
    }

    private Intent createMainTabIntent() {
        Intent intent = new Intent(this, MainTabActivity.class);
        // BROUGHT_TO_FRONT with NEW_TASK lets an existing main screen task be reused where
        // possible.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return intent;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 makes this pass-through screen close with no visible animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jumpActive = true;
        setContentView(R.layout.activity_jump);
        doOnCreate();
    }

    @Override
    public void onDestroy() {
        jumpActive = false;
        super.onDestroy();
    }

    /**
     * Builds a back stack: the main tab screen first when it is not running, then the target, so
     * leaving the target lands on the main screen.
     */
    private void startTargetActivities() {
        List<Intent> intents = new ArrayList<>();

        if ( !MainTabActivity.isActivityRunning() ) {// 当前没有界面  先启动主页
            intents.add(createMainTabIntent());
        }

        LaunchRequest request = parseIncomingIntent();
        Intent intent = null;
        ThrowingRunnable callback = null;
        if ( request != null ) {
            intent = request.getIntent();
            callback = request.getCallback();
        }

        if ( intent != null ) {
            // NEW_TASK is needed because the stack is launched together with the main tab Intent,
            // which also carries it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intents.add(intent);
        }

        if ( !intents.isEmpty() ) {
            startActivities(intents.toArray(new Intent[intents.size()]));
        } else {
            // With no main screen to add and no target, the app's own launcher Intent is used so
            // the user still lands somewhere. If even that is null, nothing starts.
            intent =  getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                startActivity(intent);
            }
        }

        if ( callback != null ) {
            // The callback runs only after the activities start and before finish, so type 12
            // resources open while this activity still exists to act as their context.
            SafeRunner.runSafely(callback);
        }

        finish();
    }

    /**
     * A static entry that the login callback uses to resume the jump on the given instance once
     * login has finished.
     */
    public static void continueJump(JumpActivity activity) {
        activity.startTargetActivities();
    }

    private void doOnCreate() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // A token extra is turned into a login URI and written back into the Intent, so
                // the check below treats it like any other login link. Uri.encode escapes the
                // token so characters such as "&" cannot split the query.
                String token = bundle.getString("jcdxxxttoken");
                if (token != null) {
                    String loginUri = "cxstudy://cxstudy/login?fid=39012&fidType=1&token=" + Uri.encode(token);
                    Uri uri = Uri.parse(loginUri);
                    getIntent().setData(uri);
                }
            }

            if (CxstudyLoginUri.isCxstudyLoginUri(getIntent().getData())) { // cxstudy://cxstudy/login?param
                if (AccountManager.getInstance().isLoginRequired()) {
                    // All open activities are closed first, so login starts from a clean stack:
                    // the login screen sits at the bottom and the third-party login screen on top
                    // of it with the original URI.
                    AppManager.getInstance().finishAll();
                    Intent intent = new Intent(this, ThirdPartyLoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(getIntent().getData());
                    Intent loginIntent = createLoginIntent();
                    startActivities(new Intent[]{loginIntent, intent});
                } else {
                    if ( !MainTabActivity.isActivityRunning() ) { // 当前已经登录 如果Activity已经在运行 就不必再启动了
                        startActivity(createMainTabIntent());
                    }
                }
                // The login-link path always ends here and never reaches parseIncomingIntent.
                finish();
                return;
            }
            if (AccountManager.getInstance().isLoginRequired()) {
                // The jump is deferred: startTargetActivities runs only when the callback fires,
                // so this activity must stay alive until then.
                AccountManager.getInstance().requireLogin(this, new VoidCallback() {
                    @Override
                    public void onFinished() {
                        JumpActivity.continueJump(JumpActivity.this);
                    }
                });
            } else {
                startTargetActivities();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while setting up the jump closes this screen, so it is never left
            // showing its empty layout.
            finish();
        }
    }

    /**
     * Reports the shared static flag, not the state of any one instance.
     */
    public static boolean isJumpActive() {
        return jumpActive;
    }
}
