/*
 * Launches one of two editors from a web page and reacts to their results. When the JSON params
 * contain a from key, value 1 or 2 opens GroupMissionEditFragment with the task fields. Without
 * that key, an HTML editor page is built from a fixed tool configuration and the caller's params,
 * and opened in HtmlEditorFragment. onActivityResult then reloads the chapter or the web view
 * after the HTML editor returns, and finishes the host activity after a successful from-2 edit.
 */
package app.note.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.misavio.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.fanzhou.ui.WebClient;

import app.misavio.ServerUrls;
import app.chapter.card.KnowledgeCardFragment;
import app.lifecycle.FragmentLauncher;
import app.editor.GroupMissionEditFragment;
import app.editor.HtmlEditorFragment;
import app.chat.mediapick.BaseProtocol;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

@Protocol(name = "CLIENT_RICHEIDTOR_CREATE")
public class RichEditorCreateProtocol extends BaseProtocol {

    public static final int REQUEST_CHAPTER_EDIT = 34049;
    public static final int REQUEST_ACTIVITY_EDIT = 34050;
    /**
     * Derived from a string's hashCode shifted right by 17 bits, which keeps the value within
     * -16384..16383 whatever the hash is.
     */
    public static final int REQUEST_CREATE = "RichEidtorCreateJsProtocalExecutor".hashCode() >> 17;

    public RichEditorCreateProtocol(Activity activity, WebClient jsBridge) {
        super(activity, jsBridge);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The HTML editor's return reloads content whatever the result code is, including a
        // cancel.
        if (requestCode == REQUEST_CREATE) {
            // Chapter pages reload through the activity's own reload method; any other host
            // reloads the bridge's web view.
            if (getActivity() instanceof ChapterDetailActivity) {
                ((ChapterDetailActivity) activity).reloadChapter();
            } else {
                client.getWebView().reload();
            }
        } else if (requestCode == REQUEST_ACTIVITY_EDIT && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

    @Override
    public void execute(String params) {
        if (TextUtils.isEmpty(params)) return;
        try {
            JSONObject jsonObject = new JSONObject(params);
            // The presence of the key decides the branch. A from value other than 1 or 2 opens
            // nothing, and that includes a non-numeric value, which optInt reads as 0.
            if (jsonObject.has("from")) {
                int from = jsonObject.optInt("from");
                if (from == 1) {
                    String stuId = jsonObject.optString("stuId");
                    String activeId = jsonObject.optString("activeId");
                    int mode = jsonObject.optInt("mode");
                    int groupActive = jsonObject.optInt("groupActive");
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", 1);
                    bundle.putString("stuId", stuId);
                    bundle.putInt("mode", mode);
                    bundle.putInt("groupActive", groupActive);
                    bundle.putString("aid", activeId);
                    FragmentLauncher.startFragmentForResult(fragment,
                            GroupMissionEditFragment.class, bundle, REQUEST_CHAPTER_EDIT, false);
                } else if (from == 2) {
                    String activeId = jsonObject.optString("activeId");
                    int mode = jsonObject.optInt("mode");
                    int editType = jsonObject.optInt("editType");
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", mode);
                    bundle.putInt("editType", editType);
                    bundle.putString("aid", activeId);
                    // This path puts from 0 into the bundle even though the page sent 2, and it
                    // adds editType in place of stuId and groupActive.
                    bundle.putInt("from", 0);
                    FragmentLauncher.startFragmentForResult(fragment,
                            GroupMissionEditFragment.class, bundle, REQUEST_ACTIVITY_EDIT, false);
                }
            } else {
                WebViewerParams webViewerParams = new WebViewerParams();
                JSONObject confJo = new JSONObject();

                // 不在章节内容中时不显示作业工具
                if ((activity == null || !(activity instanceof ChapterDetailActivity))
                        && (getFragment() == null || !(getFragment() instanceof KnowledgeCardFragment))) {
                    // Either host check alone keeps nojob out of the conf; a null activity or a
                    // null fragment counts as not matching.
                    confJo.put("nojob", true);
                }

                JSONArray arr = new JSONArray();
                arr.put("image");
                arr.put("camera");
                arr.put("audio");
                arr.put("cloud");
                arr.put("file");
                arr.put("note");
                arr.put("qa");
                arr.put("cx_copy_link");
                arr.put("bbs");
                arr.put("chapter");
                arr.put("work");
                confJo.put("tools", arr);

                // the url gets the encoded values, the bundle the raw ones
                String conf = confJo.toString();
                String rawConf;
                if (!TextUtils.isEmpty(conf)) {
                    rawConf = conf;
                    // Example: the conf {"nojob":true,"tools":["image",...]} becomes a
                    // percent-encoded query value starting %7B%22nojob%22 in the URL, while
                    // rawConf keeps the plain JSON for the bundle.
                    conf = URLEncoder.encode(conf, "utf-8");
                } else {
                    rawConf = "";
                }
                String rawParams = jsonObject.optString("params", "");
                String params1;
                // Example: params "a b" appear as "a+b" in the URL because URLEncoder uses form
                // encoding, while the bundle keeps "a b". An absent params key leaves both values
                // empty.
                if (!TextUtils.isEmpty(rawParams)) {
                    params1 = URLEncoder.encode(rawParams, "utf-8");
                } else {
                    params1 = rawParams;
                    rawParams = "";
                }
                // Using the current time as the t query value gives each launch a distinct URL.
                long t = System.currentTimeMillis();
                webViewerParams.setUrl(String.format(ServerUrls.ananasUrl + "ananas/editor-inner.html?conf=%s&params=%s&t=%s",
                        conf, params1, t + ""));
                webViewerParams.setTitle(jsonObject.optString("title"));
                if (TextUtils.isEmpty(webViewerParams.getTitle())) {
                    webViewerParams.setTitle("新建章节");
                }
                webViewerParams.setUseClientTool(1);
                Bundle bundle = new Bundle();
                bundle.putParcelable("webViewerParams", webViewerParams);
                bundle.putString("params", rawParams);
                bundle.putString("conf", rawConf);
                FragmentLauncher.startFragmentForResult(fragment, HtmlEditorFragment.class, bundle, REQUEST_CREATE, false);

            }
        } catch (Exception e) {
            // Any failure while parsing, building or encoding is only logged, and the page gets no
            // reply.
            e.printStackTrace();
        }
    }

}
