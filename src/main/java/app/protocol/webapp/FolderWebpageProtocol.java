/*
 * Answers a web page's request for the contents of a folder by calling the page client's callback
 * with a JSON object whose "jsonResult" field holds a serialized array of name/link entries.
 * handle reads the "folderid" parameter and chooses a source. Ids prefixed "notebook_" are fetched
 * as a note list over the network and observed on the fragment's lifecycle. Numeric ids are read
 * from the local resource table on a worker thread, two levels deep, and the reply is posted back
 * through mainHandler. The catalogue-id filters and resource-to-JSON builders serve the
 * numeric-folder path, and invalid or empty input ends the request with no callback.
 */
package app.protocol.webapp;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TDataList;
import com.fanzhou.ui.WebClient;

import app.network.ApiClients;
import app.network.Resource2;
import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.attachment.popup.api.NoteApi;
import app.resource.table.ResourceDao;
import json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * URL: CLIENT_WEBPAGE_INFOLDER
 */
@Protocol(name = "CLIENT_WEBPAGE_INFOLDER")
public class FolderWebpageProtocol extends BaseProtocol {

    /**
     * Field names used in each entry sent to the page; description is written only for web
     * resources that carry a source config.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_LINK = "link";
    public static final String KEY_DESCRIPTION = "description";

    /**
     * Bound to the main looper, so the result that loadFolderTree builds on its worker thread
     * reaches webClient on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public FolderWebpageProtocol(Activity activity, WebClient pageClient) {
        super(activity, pageClient);
    }

    @Override
    public void handle(final String params) {
        // The request ends here or below without a callback in these cases: empty params,
        // unparseable JSON, a missing or blank folderid, or a non-numeric resource id.
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        String folderId;
        try {
            JSONObject jsonObject = new JSONObject(params);
            // optString yields an empty string when the key is absent, and the emptiness check
            // below then rejects it; trim keeps surrounding spaces from breaking the prefix test
            // and Long.parseLong.
            folderId = jsonObject.optString("folderid").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (StringUtils3.isEmpty(folderId)) {
            return;
        }

        // The prefix selects the data source. For example, "notebook_ab12" loads notebook "ab12"
        // remotely, "1024" loads local folder 1024, and "12a" fails to parse and is dropped.
        if (folderId.startsWith("notebook_")) {
            // 笔记本
            String notebookId = folderId.substring("notebook_".length());
            loadNotebookFolder(notebookId);
        } else {
            // 资源文件夹
            long pFolderId;
            try {
                pFolderId = Long.parseLong(folderId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
            loadFolderTree(pFolderId);
        }
    }

    /**
     * Requests the notes of the notebook for the current account's puid and relays each state
     * change to the page. Loading shows the spinner; success hides it and then either calls back
     * with the built list or toasts the server's error text; error only hides it. Observing on
     * getFragment() ties delivery to that fragment's lifecycle.
     */
    private void loadNotebookFolder(String notebookId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        ApiClients.createInterceptedRequest("https://notes.example/").create(NoteApi.class)
                .listNotes(puid, notebookId)
                .observe(getFragment(), new Observer<Resource2<TDataList<NoteInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<NoteInfo>> resource) {
                        if (resource.isLoading()) {
                            webClient.showLoading();
                        } else if (resource.isSuccess()) {
                            webClient.hideLoading();
                            TDataList<NoteInfo> response = resource.data;
                            // A result of 1 marks success; any other value is handled as a
                            // failure, and the user sees a message only when the error text is
                            // non-blank.
                            if (response.getResult() == 1) {
                                List<NoteInfo> list = response.getData().getList();
                                String data = buildNoteListJson(list);
                                // An empty or null note list builds "", so the page receives no
                                // callback rather than an empty array.
                                if (!StringUtils3.isBlank(data)) {
                                    webClient.invokeCallback(callbackName, data);
                                }
                            } else {
                                String errorMsg = response.getErrorMsg();
                                if (!StringUtils3.isBlank(errorMsg)) {
                                    ToastUtils2.showToast(activity, errorMsg);
                                }
                            }
                        } else if (resource.isError()) {
                            // On error nothing is shown to the user; the page only loses its
                            // spinner.
                            webClient.hideLoading();
                        }
                    }
                });
    }

    /**
     * 根据笔记本列表构建Json数据
     */
    private String buildNoteListJson(List<NoteInfo> list) {
        // Each note becomes {name: title, link: url}. The array is stored as a string, so the page
        // must parse jsonResult a second time; for two notes the reply is
        // {"jsonResult":"[{...},{...}]"}.
        if (list != null && !list.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                for (NoteInfo noteInfo : list) {
                    JSONObject object = new JSONObject();
                    object.put(KEY_NAME, noteInfo.getTitle());
                    object.put(KEY_LINK, noteInfo.getUrl());
                    jsonArray.put(object);
                }
                jsonObject.put("jsonResult", jsonArray.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
        return "";
    }

    /**
     * 加载资源目录及其二级目录
     *
     * @param pFolderId 父目录id
     */
    private void loadFolderTree(final long pFolderId) {
        // The DAO lookups run off the main thread and use the application context, taken here
        // before the thread starts.
        final Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 一级目录
                List<Resource> level1List = ResourceDao.getInstance(context).listByFolder(AccountManager.getInstance().getAccount().getUid(), pFolderId);
                // Level-1 items are split into resources shown directly and subject folders. A
                // subject never lands in the first list, because its catalogue id is not among the
                // supported ones.
                List<Resource> supportedResources = filterSupportedResources(level1List);
                List<Resource> subjectResources = filterSubjectResources(level1List);


                JSONArray jsonArray = new JSONArray();
                // 支持显示的资源
                for (Resource resource : supportedResources) {
                    JSONObject resourceJson = buildResourceJson(resource);
                    if (resourceJson != null) {
                        jsonArray.put(resourceJson);
                    }
                }

                // 专题
                for (Resource resource : subjectResources) {
                    // Only subjects that convert to FolderInfo are expanded. Their cfid is the
                    // folder id for the second-level query, only supported resources inside are
                    // kept, and there is no third level.
                    Object resourceInfo = ResourceClassBridge.toResourceInfo(resource);
                    if (resourceInfo instanceof FolderInfo) {
                        FolderInfo folderInfo = (FolderInfo) resourceInfo;
                        // 二级目录
                        List<Resource> level2List = ResourceDao.getInstance(context).listByFolder(AccountManager.getInstance().getAccount().getUid(), folderInfo.getCfid());
                        List<Resource> level2SupportedResources = filterSupportedResources(level2List);
                        JSONArray arr = new JSONArray();
                        // 二级目录支持显示的资源
                        for (Resource res : level2SupportedResources) {
                            JSONObject level2Json = buildResourceJson(res);
                            if (level2Json != null) {
                                arr.put(level2Json);
                            }
                        }
                        JSONObject folderJson = null;
                        try {
                            // A subject is emitted as {"name": folder name, "second-level":
                            // [entries]} only when it has at least one showable child, and
                            // second-level is a nested array rather than a string. Example: two
                            // supported level-1 items plus one subject whose three children
                            // include one supported item give an array of three entries, the last
                            // with a one-element second-level.
                            if (arr.length() > 0) {
                                folderJson = new JSONObject();
                                folderJson.put("name", folderInfo.getFolderName());
                                folderJson.put("second-level", arr);
                            }
                            if (folderJson != null) {
                                jsonArray.put(folderJson);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                // When nothing at either level is showable, no callback is made at all.
                if (jsonArray.length() > 0) {
                    try {
                        final JSONObject object = new JSONObject();
                        object.put("jsonResult", jsonArray.toString());
                        // The callback runs on the main thread, and the webClient null check is
                        // made there, at delivery time, not when the thread started.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (webClient != null) {
                                    webClient.invokeCallback(callbackName, object.toString());
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    // 目前支持的资源
    private List<Resource> filterSupportedResources(List<Resource> all) {
        // Keeps resources whose catalogue id exactly matches one of the seven listed ids, in input
        // order; everything else, subjects included, is dropped.
        List<Resource> list = new ArrayList<>();
        for (Resource res : all) {
            if (StringUtils3.isEqual(res.getCataid(), "100000001")
                    || StringUtils3.isEqual(res.getCataid(), "100000005")
                    || StringUtils3.isEqual(res.getCataid(), "100000006")
                    || StringUtils3.isEqual(res.getCataid(), "100000008")
                    || StringUtils3.isEqual(res.getCataid(), "100000015")
                    || StringUtils3.isEqual(res.getCataid(), "100000020")
                    || StringUtils3.isEqual(res.getCataid(), "100000021")
                    ) {
                list.add(res);
            }
        }
        return list;
    }

    // 专题
    private List<Resource> filterSubjectResources(List<Resource> all) {
        List<Resource> list = new ArrayList<>();
        for (Resource res : all) {
            // Subjects are picked out by this single catalogue id, so that loadFolderTree can
            // expand them as second-level folders.
            if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                list.add(res);
            }
        }
        return list;
    }

    /**
     * 读取资源文件夹里的内容
     *
     * @param folderId 文件夹id
     */
    private String buildFolderJson(long folderId) {
        // Builds a single-level listing of the folder's resources for the current account, in the
        // same jsonResult string format; a null or empty list gives "".
        List<Resource> list = fetchResources(folderId);
        if (list != null && !list.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                for (Resource res : list) {
                    // Uses the same seven ids as filterSupportedResources. Unlike
                    // buildResourceJson, an item whose converted type matches no branch is still
                    // added, as an empty object.
                    if (StringUtils3.isEqual(res.getCataid(), "100000001")
                            || StringUtils3.isEqual(res.getCataid(), "100000005")
                            || StringUtils3.isEqual(res.getCataid(), "100000006")
                            || StringUtils3.isEqual(res.getCataid(), "100000008")
                            || StringUtils3.isEqual(res.getCataid(), "100000015")
                            || StringUtils3.isEqual(res.getCataid(), "100000020")
                            || StringUtils3.isEqual(res.getCataid(), "100000021")
                            ) {
                        Object resourceInfo = ResourceClassBridge.toResourceInfo(res);
                        JSONObject subJson = new JSONObject();
                        if (resourceInfo instanceof AppInfo) {
                            AppInfo app = (AppInfo) resourceInfo;
                            subJson.put(KEY_NAME, app.getName());
                            subJson.put(KEY_LINK, app.getUrl());
                        } else if (resourceInfo instanceof RssChannelInfo) {
                            RssChannelInfo channel = (RssChannelInfo) resourceInfo;
                            subJson.put(KEY_NAME, channel.getChannel());
                            // Only these two catalogue ids get a link, built from the channel uuid
                            // with stype np or rss; any other RSS channel is emitted with a name
                            // only.
                            if (res.getCataid().equals("100000005")) {
                                // 报纸
                                String linkUrl = String.format("http://learn.example/webapp/scribe/index?skey=%s&stype=np", channel.getUuid());
                                subJson.put(KEY_LINK, linkUrl);
                            } else if (res.getCataid().equals("100000008")) {
                                // 杂志
                                String linkUrl = String.format("http://learn.example/webapp/scribe/index?skey=%s&stype=rss", channel.getUuid());
                                subJson.put(KEY_LINK, linkUrl);
                            }
                        } else if (resourceInfo instanceof ResWeb) {
                            ResWeb web = (ResWeb) resourceInfo;
                            subJson.put(KEY_NAME, web.getResTitle());
                            subJson.put(KEY_LINK, web.getResUrl());
                            if (web.getSourceConfig() != null) {
                                subJson.put(KEY_DESCRIPTION, JsonParser.getInstance().toJson(web.getSourceConfig()));
                            }
                        } else if (resourceInfo instanceof ResTopic) {
                            ResTopic topic = (ResTopic) resourceInfo;
                            subJson.put(KEY_NAME, topic.getTitle());
                            subJson.put(KEY_LINK, topic.getShareUrl());
                        } else if (resourceInfo instanceof ResNote) {
                            ResNote note = (ResNote) resourceInfo;
                            subJson.put(KEY_NAME, note.getTitle());
                            subJson.put(KEY_LINK, note.getShareUrl());
                        }
                        jsonArray.put(subJson);
                    }
                }
                // If a put throws, the remaining items are skipped and the object is returned as
                // built so far, possibly without jsonResult.
                jsonObject.put("jsonResult", jsonArray.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
        return "";
    }

    /**
     * Converts one resource into a {name, link, optional description} entry according to the type
     * that ResourceClassBridge produces. A null return means the type is not shown, for example a
     * subject's FolderInfo, and both callers skip nulls.
     */
    private JSONObject buildResourceJson(Resource res) {
        JSONObject json = new JSONObject();
        try {
            Object resourceInfo = ResourceClassBridge.toResourceInfo(res);
            if (resourceInfo instanceof AppInfo) {
                AppInfo app = (AppInfo) resourceInfo;
                json.put(KEY_NAME, app.getName());
                json.put(KEY_LINK, app.getUrl());
            } else if (resourceInfo instanceof RssChannelInfo) {
                RssChannelInfo channel = (RssChannelInfo) resourceInfo;
                json.put(KEY_NAME, channel.getChannel());
                // Applies the same link rule as buildFolderJson: newspaper and magazine ids map to
                // the np and rss stype, and other channels get no link.
                if (res.getCataid().equals("100000005")) {
                    // 报纸
                    String linkUrl = String.format("http://learn.example/webapp/scribe/index?skey=%s&stype=np", channel.getUuid());
                    json.put(KEY_LINK, linkUrl);
                } else if (res.getCataid().equals("100000008")) {
                    // 杂志
                    String linkUrl = String.format("http://learn.example/webapp/scribe/index?skey=%s&stype=rss", channel.getUuid());
                    json.put(KEY_LINK, linkUrl);
                }
            } else if (resourceInfo instanceof ResWeb) {
                ResWeb web = (ResWeb) resourceInfo;
                json.put(KEY_NAME, web.getResTitle());
                json.put(KEY_LINK, web.getResUrl());
                // description holds the web resource's source config serialized by JsonParser; it
                // is left out when the config is null.
                if (web.getSourceConfig() != null) {
                    json.put(KEY_DESCRIPTION, JsonParser.getInstance().toJson(web.getSourceConfig()));
                }
            } else if (resourceInfo instanceof ResTopic) {
                ResTopic topic = (ResTopic) resourceInfo;
                json.put(KEY_NAME, topic.getTitle());
                json.put(KEY_LINK, topic.getShareUrl());
            } else if (resourceInfo instanceof ResNote) {
                ResNote note = (ResNote) resourceInfo;
                json.put(KEY_NAME, note.getTitle());
                json.put(KEY_LINK, note.getShareUrl());
            } else {
                // 专题或其他未支持格式
                json = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If a put throws, the partly filled object is returned rather than null, so the caller
        // still adds it to the array.
        return json;
    }

    /**
     * Lists the current account's resources in the given folder through the DAO, reached with the
     * Activity rather than the application context used in loadFolderTree.
     */
    private List<Resource> fetchResources(long folderId) {
        return ResourceDao.getInstance(activity).listByFolder(AccountManager.getInstance().getAccount().getUid(), folderId);
    }

}
