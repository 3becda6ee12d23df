/*
 * Edits a mission's title and rich-text content in the inherited web editor and saves both to the
 * server. onAttach builds the editor page address and stores it in the arguments, and
 * onActivityCreated reads the mission key and needLoad flag, limits the title and, when needLoad
 * is 1, fetches the existing mission. The fetched title and content are applied only when both
 * pageLoaded and contentReady are set, so whichever of onPageLoaded or a successful fetch runs
 * second fills the form. parseIntQuery takes the editor's content, posts it with the title, and a
 * status of 1 finishes the host activity.
 */
package app.editor;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.MissionTask;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.fanzhou.loader.Result;

import api.response.MissionRepository2;
import app.api.ApiUrls2;
import app.misavio.ServerUrls;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.network.Resource2;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MissionEditFragment extends HtmlEditorFragment {

    /**
     * Read from the "key" argument, defaulting to an empty string; it selects the mission in the
     * fetch URL and is sent as "key" when saving.
     */
    public String taskKey;
    /**
     * 1 fetches the existing mission and 0 shows an empty editor; any other value skips the fetch
     * but still routes onPageLoaded to showAttachPicker, where contentReady stays false.
     */
    public int needLoad;
    public MissionTask missionTask;

    /**
     * Set by onPageLoaded; together with contentReady it gates showAttachPicker.
     */
    public boolean pageLoaded = false;
    public boolean contentReady = false;

    /**
     * Any edit enables submit. The warning fires once the trimmed title reaches 200 characters;
     * the LengthFilter(200) set in onActivityCreated cuts longer input, so pasting 250 characters
     * keeps 200 and shows the toast.
     */
    public TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setSubmitEnabled(true);
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString().trim();
            if (!StringUtils3.isEmpty(text) && text.length() >= 200) {
                ToastUtils2.showText(getActivity(), "标题字数不能超过200字");
            }
        }
    };

    /**
     * Fetches the mission for taskKey and observes it for the fragment's lifecycle: loading calls
     * removeTopRule, success or error call registerDownloadReceiver, and only success hands the
     * data to loadEditorData.
     */
    private void startAlbumPicker() {
        String url = ApiUrls2.getRenWuTitleAndContent(taskKey);
        MissionRepository2.getInstance().fetchMissionDetail(url).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    removeTopRule();
                } else if (resource.isSuccess()) {
                    registerDownloadReceiver();
                    loadEditorData(resource.data);
                } else if (resource.isError()) {
                    registerDownloadReceiver();
                }
            }
        });
    }

    /**
     * The value is used as the mission content and the key is ignored; null becomes an empty
     * string so the posted content is always a string.
     */
    @Override
    public void parseIntQuery(String key, String value) {
        if (value == null) {
            value = "";
        }
        String title = titleEditText.getText().toString().trim();
        saveMission(title, value);
    }

    /**
     * Posts key, title and content, handling the loading, success and error states like
     * startAlbumPicker but passing success data to saveResult.
     */
    private void saveMission(String title, String content) {
        try {
            String url = ApiUrls2.setRenWuTitleAndContent();
            HashMap<String, Object> params = new HashMap<>();
            params.put("key", taskKey);
            params.put("title", title);
            params.put("content", content);
            MissionRepository2.getInstance().fetchSimpleStatus(url, params).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resource) {
                    if (resource.isLoading()) {
                        removeTopRule();
                    } else if (resource.isSuccess()) {
                        registerDownloadReceiver();
                        saveResult(resource.data);
                    } else if (resource.isError()) {
                        registerDownloadReceiver();
                    }
                }
            });
        } catch (Exception e) {
            // A failure while building or subscribing the request is only printed, so nothing is
            // saved and no message is shown.
            e.printStackTrace();
        }
    }

    /**
     * The cursor is placed after the fetched title, and an empty fetched title or content leaves
     * that field as it is.
     */
    private void showAttachPicker() {
        if (contentReady && pageLoaded) {
            if (missionTask != null) {
                if (!StringUtils3.isEmpty(missionTask.getTitle())) {
                    titleEditText.setText(missionTask.getTitle());
                    titleEditText.setSelection(titleEditText.getText().length());
                    titleEditText.setFocusable(true);
                }
                if (!StringUtils3.isEmpty(missionTask.getContent())) {
                    editorBridge.setContent(missionTask.getContent());
                }
            }
            // Submit is enabled here only after both the page and the fetched mission are ready.
            setSubmitEnabled(true);
            registerDownloadReceiver();
        }
        // The placeholder is set on every call, also when the guard above fails.
        editorBridge.setPlaceholder(getContext().getResources().getString(R.string.mission_introduce));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must already exist; onAttach writes into them as well.
        Bundle bundle = getArguments();
        taskKey = bundle.getString("key", "");
        //是否需要加载已有任务
        needLoad = bundle.getInt("needLoad");
        titleEditText.setHint(getContext().getString(R.string.group_mission_introduce));
        titleEditText.addTextChangedListener(titleWatcher);
        titleEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        // Submit stays disabled until typing, a loaded page with needLoad 0, or a filled-in
        // fetched mission enables it.
        setSubmitEnabled(false);

        if (needLoad == 1) {
            startAlbumPicker();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the editor page parameters in the arguments; getContext is usable here because
        // super.onAttach has run.
        getArguments().putParcelable("webViewerParams", enterImmersiveMode());
    }

    @Override
    public void registerAudioReceiver() {
        // Sets toolList first, so it is in place when the inherited method runs.
        handleBackPressed();
        super.registerAudioReceiver();
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        super.onPageLoaded(view, url);
        pageLoaded = true;
        if (needLoad == 0) {
            editorBridge.setPlaceholder(getContext().getResources().getString(R.string.mission_introduce));
            setSubmitEnabled(true);
        } else {
            showAttachPicker();
        }
    }

    /**
     * 编辑器页面的参数
     */
    private WebViewerParams enterImmersiveMode() {
        WebViewerParams webViewerParams = new WebViewerParams();
        try {
            // conf is URL-encoded, e.g. to %7Bnojob%3Atrue%2Cnomenu%3Atrue%7D, while params is an
            // empty JSON object inserted as "{}" without encoding; the millisecond timestamp makes
            // each URL different.
            String conf = "{nojob:true,nomenu:true}";
            String URL = ServerUrls.ananasUrl + "ananas/editor-inner.html?conf=%s&params=%s&t=%s";
            String encodedConf = URLEncoder.encode(conf, "UTF-8");
            JSONObject jsonObject = new JSONObject();
            String params = jsonObject.toString();
            long timestamp = System.currentTimeMillis();
            String url = String.format(URL, encodedConf, params, timestamp + "");
            webViewerParams.setUrl(url);
            webViewerParams.setTitle(getContext().getString(R.string.group_mission));
            webViewerParams.setUseClientTool(1);
        } catch (Exception e) {
            // On failure the parameters are returned with only the fields set before the
            // exception.
            e.printStackTrace();
        }
        return webViewerParams;
    }

    /**
     * Builds an eight-entry tool array, reads it back with optString as JSON text such as
     * ["image","camera",...] and gives that text to showForceDialog, whose result becomes
     * toolList.
     */
    private void handleBackPressed() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nojob", true);

            JSONArray toolArray = new JSONArray();
            toolArray.put("image");
            toolArray.put("camera");
            toolArray.put("audio");
            toolArray.put("video");
            toolArray.put("cloud");
            toolArray.put("file");
            toolArray.put("note");
            toolArray.put("chapter");
            jsonObject.put("tools", toolArray);

            String tools = jsonObject.optString("tools");
            toolList = showForceDialog(tools);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 1 stores the data as the MissionTask, marks the content ready and tries to fill the
     * form; any other status, or a null result, shows the server message or a fixed fallback.
     */
    private void loadEditorData(Result result) {
        if (result != null) {
            if (result.getStatus() == 1) {
                missionTask = (MissionTask) result.getData();
                contentReady = true;
                showAttachPicker();
            } else {
                String message = result.getMessage();
                if (StringUtils3.isEmpty(message)) {
                    message = "获取任务出错";
                }
                ToastUtils2.showMessage(getContext(), message);
            }
        } else {
            ToastUtils2.showMessage(getContext(), "获取任务出错");
        }
    }

    /**
     * Status 1 closes the host activity; otherwise the server message or a fixed fallback is shown
     * and the editor stays open.
     */
    private void saveResult(Result result) {
        registerDownloadReceiver();
        if (result.getStatus() == 1) {
            getActivity().finish();
        } else {
            String message = result.getMessage();
            if (StringUtils3.isEmpty(message)) {
                message = "保存任务出错";
            }
            ToastUtils2.showMessage(getContext(), message);
        }
    }

}
