/*
 * Shows one knowledge card of a chapter inside the inherited web viewer and links the page to
 * native features. On create it looks up the card in the activity's ChapterDetailViewModel. Unless
 * the navigator is on page index 1, it gives the base viewer a knowledge-cards URL. On page 1,
 * loadHtml fills a raw HTML template, fetches script text through the repository and loads the
 * merged page under a base URL. Links starting with nativeapi: are intercepted: onload updates the
 * load state, and video JSON opens the course player, through a storage-permission request or a
 * mobile-data prompt.
 */
package app.chapter.card;

import android.Manifest;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.android.common.utils.DateUtils;
import com.android.common.utils.LogUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.KnowledgeCard;
import com.elnoren.misavio.aphone.ui.chapter.detail.viewmodel.ChapterDetailViewModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.player.course.CoursePlayerActivity;
import com.elnoren.mobile.player.course.model.CoursePlayerData;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.storage.CacheDirs;
import app.course.chapter.url.ChapterNavigator;
import app.course.chapter.url.LiveParamsHolder;
import app.network.Resource2;
import app.widget.ToastUtils2;
import app.verify.VerifyCallback;
import app.capture.task.FaceCollectHelper;
import app.player.media.JsCallbackEvent;
import app.iclass.sync.TempDataCache;
import app.web.view.DelegatingWebViewClient;
import app.misavio.FeatureFlags;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.util2.CommonUtils2;
import app.net.http2.StringUtils3;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class KnowledgeCardFragment extends WebAppViewerFragment {

    /**
     * Null when the view model has no matching card; every reader falls back instead: position 0,
     * an empty title, an empty id, or no template page.
     */
    @Nullable
    public KnowledgeCard card;
    public ChapterDetailViewModel viewModel;
    public String knowledgeId, cardId;
    /**
     * Set only by the mobile-data dialog's confirm button and never saved in instance state, so it
     * lasts only for this fragment instance.
     */
    public boolean mobileDataAllowed = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        knowledgeId = args.getString("knowledgeid");
        cardId = args.getString("cardid");
        // The arguments take priority; saved state is read only when the arguments carry no card
        // id.
        if (null == cardId && null != savedInstanceState) {
            knowledgeId = savedInstanceState.getString("knowledgeid");
            cardId = savedInstanceState.getString("cardid");
        }
        // Scoped to the host activity, so this view model and its navigator are shared with
        // anything else using the same activity.
        viewModel = ViewModelProviders.of(hostActivity).get(ChapterDetailViewModel.class);
        card = viewModel.getCard(knowledgeId, cardId);
        WebViewerParams params = new WebViewerParams();
        // Page index 1 gets an empty URL because its content is built later in loadHtml from the
        // raw template.
        params.setUrl(viewModel.getNavigator().getPageIndex() == 1 ? "" : stopScreenCast());
        getArguments().putString("WebAppViewerFragment_pageId", null);
        getArguments().putParcelable("webViewerParams", params);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved so onCreate can recover the ids when the arguments lack a card id.
        outState.putString("knowledgeid", knowledgeId);
        outState.putString("cardid", cardId);
    }

    @Override
    public void setupWebClient() {
        super.setupWebClient();
        // Wrapping the existing webViewClient keeps its handling for every URL that is not
        // intercepted here.
        webClient.setWebViewListener(new DelegatingWebViewClient(webViewClient) {
            @Override
            public boolean onOverridUrlLoading(WebView webView, String url) {
                // Empty URLs are consumed (true) so the WebView does not try to load them.
                if(StringUtils3.isEmpty(url)){
                    return true;
                }
                boolean resul = false;
                if (url.startsWith("nativeapi:")) {
                    // For example "nativeapi:onload" becomes "onload", and a URL-encoded JSON such
                    // as %7B%22type%22%3A%22video%22%7D decodes to {"type":"video"}; replace
                    // removes every occurrence of the prefix, not just the leading one.
                    String text = url.replace("nativeapi:", "");
                    if ("onload".equals(text)) {
                        viewModel.setLoadState(1);
                    } else {
                        try {
                            String json = URLDecoder.decode(text, "utf-8");
                            handleVideoJson(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Every nativeapi URL is reported as handled, even when decoding or JSON
                    // parsing fails.
                    resul = true;
                } else {
                    resul = super.onOverridUrlLoading(webView, url);
                }
                return resul;
            }
        });
    }

    private void handleVideoJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws when "type" is absent; the catch below swallows it, so malformed or
            // non-video messages do nothing.
            String type = jsonObject.getString("type");
            if ("video".equals(type)) {
                String objectid = jsonObject.optString("objectid");
                ChapterNavigator navigator = viewModel.getNavigator();
                String comeFrom = navigator.getRole();

                // The cached file is expected at videoCacheDir/<objectid>.mp4; optString gives ""
                // for a missing objectid, giving a path ending in "/.mp4".
                File videoFile = new File(CacheDirs.videoCacheDir
                        + File.separator + objectid + ".mp4");
                boolean exist = videoFile.exists();
                // A cached file goes through the storage permission check; an uncached one needs
                // network, so off Wi-Fi the user is asked unless mobile data was already allowed.
                if (exist) {
                    parseIntQuery(json, comeFrom);
                } else {
                    if (!CommonUtils2.isWifi(hostActivity)
                            && !mobileDataAllowed) {
                        showMobileDataDialog(json, comeFrom);
                    } else {
                        startCoursePlayer(json, comeFrom);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseIntQuery(String json, String comeFrom) {
        // The permission request runs only when the host is an AppCompatActivity; for any other
        // host nothing happens and the player is not started.
        if (hostActivity instanceof AppCompatActivity) {
            new RxPermissions(hostActivity)
                    .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(permission -> {
                        // requestEach emits one result per requested permission, so this lambda
                        // runs once for the single storage permission.
                        if (permission.granted) {
                            startCoursePlayer(json, comeFrom);
                        } else {
                            if (permission.shouldShowRequestPermissionRationale) {
                                ToastUtils2.showToast(hostActivity, com.fanzhou.R.string.public_permission_external_storage_failed);
                            } else {
                                ToastUtils2.showToast(hostActivity, com.fanzhou.R.string.public_permission_external_storage_failed);
                            }
                        }
                    });
        }
    }

    private void showMobileDataDialog(String json, String comeFrom) {
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        final String finalJson = json;
        final String finalComeFrom = comeFrom;
        // The cancel button has no listener, so declining starts nothing and leaves
        // mobileDataAllowed false, which brings the prompt back for the next uncached video.
        dialog.setMessageRes(R.string.network_not_wifi_hint)
                .setConfirmButton(com.fanzhou.R.string.dialog_network_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mobileDataAllowed = true;
                        startCoursePlayer(finalJson, finalComeFrom);
                    }
                })
                .setCancelButton(com.fanzhou.R.string.dialog_network_forbid, null);
        dialog.show();
    }

    private void startCoursePlayer(String json, String comeFrom) {
        CoursePlayerData playerData = new CoursePlayerData();
        playerData.setVideoJson(json);
        playerData.setVideoTitle(getFirstImageScript());
        playerData.setComeFrom(comeFrom);
        // The player data goes through TempDataCache under the "CoursePlayer" key rather than in
        // the intent; the intent carries only the id FaceCollectHelper returns when this fragment
        // is registered.
        TempDataCache.getInstance().put("CoursePlayer", playerData);
        Intent intent = new Intent(hostActivity, CoursePlayerActivity.class);
        intent.putExtra("webPageId", FaceCollectHelper.getInstance().register(KnowledgeCardFragment.this));
        hostActivity.startActivity(intent);
    }

    private String getTitleScript() {
        // Picks the base URL by the feature flag; it serves as the base URL both for loadRawText
        // and for loadDataWithBaseURL.
        return FeatureFlags.isEnabledByDefault ? ServerUrls.mooc1ApiUrl : ServerUrls.moocUrl;
    }

    private String getFirstImageScript() {
        // Uses card.title, falls back to card.knowledgeTitile when the title is empty, and returns
        // "" when there is no card.
        return card != null ? StringUtils3.isEmpty(card.title) ? card.knowledgeTitile : card.title : "";
    }

    private String stopScreenCast() {
        ChapterNavigator navigator = viewModel.getNavigator();
        // The knowledge id is turned into a string by concatenation and the card index is the
        // card's position, 0 without a card.
        String knowledgeId = "" + navigator.getKnowledgeId();
        int cardIndex = card != null ? card.position : 0;
        String cpi = navigator.getRemark();
        String clazzId = navigator.getClazzId();
        String source = navigator.getSource();
        String editFlag = navigator.getEditableFlag();

        String stopScreenCastUrl = ApiUrls.knowledgeCardsUrl(cpi, clazzId,
                knowledgeId, cardIndex, 1, editFlag, source);
        return stopScreenCastUrl;
    }

    private LiveData<Resource2<String>> requestCardData(final VerifyCallback callback) {
        ChapterNavigator navigator = viewModel.getNavigator();
        String cpi = navigator.getRemark();
        String clazzId = navigator.getClazzId();
        String knowledgeId = navigator.getKnowledgeId();
        // Unlike the knowledge-cards URL, this request sends the card's id, not its position, and
        // an empty string without a card.
        String cardIndex = card != null ? "" + card.id : "";
        String editFlag = navigator.getEditableFlag();
        String uid = AccountManager.getInstance().getAccount().getPuid();

        String knowledgeMargUrl = ApiUrls.knowledgeMargUrl();
        // The format arguments fill the template's placeholders in the order cpi, clazzId,
        // knowledgeId, cardIndex, uid, editFlag.
        String requestUrl = String.format(knowledgeMargUrl, cpi, clazzId,
                knowledgeId, cardIndex, uid, editFlag);
        // Swaps the host when the flag is on, matching the base URL getTitleScript returns for the
        // same flag.
        if (FeatureFlags.isEnabledByDefault) {
            requestUrl = requestUrl.replace(ServerUrls.moocUrl, ServerUrls.mooc1ApiUrl);
        }
        LiveData<Resource2<String>> data = viewModel.getRepository().loadRawText(getTitleScript(),
                requestUrl, this, callback);
        return data;
    }

    /**
     * Reads a raw resource line by line and joins the lines with no separator, so line breaks are
     * dropped; any read error is logged and "" is returned.
     */
    private String sendAccessLog(int resId) {
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = getResources().openRawResource(resId);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
                if (null != reader) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void showForceDialog(final String content) {
        // Domain, content and date are filled now; {javascript} stays in place until the card data
        // arrives.
        String template = sendAccessLog(R.raw.template);
        String html = template.replace("{domain}", ServerUrls.baseDomain)
                .replace("{content}", content)
                .replace("{date}", DateUtils.getDateTimeByDay(System.currentTimeMillis()));
        // A failed template read returns "", which stays blank after the replacements, so nothing
        // is requested or loaded.
        if (StringUtils3.isBlank(html)) {
            return;
        }

        // After a successful verification the callback reruns the whole method, reading the
        // template again and making a fresh request.
        requestCardData(new VerifyCallback() {
            @Override
            public void onVerified() {
                showForceDialog(content);
            }
        }).observe(KnowledgeCardFragment.this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> resource) {
                // Failed or incomplete resources are ignored; null data on success becomes an
                // empty script.
                if (null != resource && resource.isSuccess()) {
                    String javascript = resource.data == null ? "" : resource.data;
                    String finalHtml = html.replace("{javascript}", javascript);
                    try {
                        getWebClient().getWebView().loadDataWithBaseURL(getTitleScript(), finalHtml, "text/html", "UTF-8", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void loadHtml(String pageUrl) {
        // Only page index 1 with a card builds the page here; super is not called, so the pageUrl
        // argument is never loaded by this override.
        if (viewModel.getNavigator().getPageIndex() == 1 && card != null) {
            showForceDialog(card.description);
        }
    }

    @Subscribe
    public void pdateJsReceiver(JsCallbackEvent event) {
        final String jsMessage = event.getMessage();
        final String callback = event.getCallback();
        // Without a threadMode the subscriber runs on the posting thread; posting to handler moves
        // the loadUrl call onto the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The values are inserted raw, with no quoting: callback "cb1" and message {"a":1}
                // give javascript:proxy_completed(cb1,{"a":1});.
                String jsString = String.format("javascript:proxy_completed(%s,%s);", callback, jsMessage);
                getWebClient().getWebView().loadUrl(jsString);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void completeLive(LiveParamsHolder holder) {
        // Skips the event once the host is finishing, so no script is sent to a closing page.
        if (isFinishing()) return;
        try {
            JSONObject jsonObject = new JSONObject();
            // Without params the event is still sent, with an empty JSON object "{}".
            if (holder.getParams() != null) {
                jsonObject.put("funconfig", new JSONObject(holder.getParams().getFunconfig()));
                jsonObject.put("liveComplete", true);
            }
            sendWebEvent("CLIENT_OPEN_LIVE", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The ids travel only in the arguments bundle, which onCreate reads and then extends with the
     * web viewer params.
     */
    public static KnowledgeCardFragment newInstance(String knowledgeId, String cardId) {
        KnowledgeCardFragment f = new KnowledgeCardFragment();
        Bundle args = new Bundle();
        args.putString("knowledgeid", knowledgeId);
        args.putString("cardid", cardId);
        f.setArguments(args);
        return f;
    }
}
