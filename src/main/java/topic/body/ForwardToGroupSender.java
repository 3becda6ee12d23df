/*
 * Sends a title, text and images taken from a Bundle to one or more groups as a single multipart
 * request run through a LoaderManager loader. sendToGroups builds JSON source and destination
 * info, collects form fields and scaled image files, and starts the loader with the share URL.
 * ForwardLoaderCallback hands those maps to DepDataLoader, then reports the outcome with a toast
 * and the optional ForwardListener. On success it records the targets in ForwardHistoryManager.
 */
package topic.body;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ForwardFrom;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;

import app.api.ApiUrls2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import json.ImageUtils;
import json.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发送到群的方式。
 */
public class ForwardToGroupSender {

    /**
     * The same loader id is destroyed before each send and after each result, so initLoader always
     * builds a new loader with the current arguments instead of reusing an existing one.
     */
    public static final int FORWARD_LOADER_ID = 0x0000ff11;

    public static final float MAX_IMAGE_SIZE = 850f;

    /**
     * 资源来源的类别
     */
    public static final String EXTRA_FROM = "from";

    /**
     * Optional; every callback is null-checked, so the sender works without a listener.
     */
    public ForwardListener listener;

    // 消息内容
    public String title;
    public String content;
    public ArrayList<AlbumItem> images;

    public ForwardFrom forwardFrom;
    public FragmentActivity activity;
    public LoaderManager loaderManager;
    public final int sourceType;

    public interface ForwardListener {
        void onStart();

        void onComplete();

        void onSuccess();

    }

    /**
     * Reads the message from the Bundle keys "title", "imgList", "content", "forwardFrom" and
     * EXTRA_FROM; absent string or list values stay null.
     */
    public ForwardToGroupSender(final FragmentActivity activity, Bundle args) {
        this.activity = activity;
        this.loaderManager = activity.getSupportLoaderManager();

        title = args.getString("title");
        images = args.getParcelableArrayList("imgList");
        content = args.getString("content");
        forwardFrom = (ForwardFrom) args.getParcelable("forwardFrom");
        sourceType = args.getInt(EXTRA_FROM);
    }

    public void setListener(ForwardListener listener) {
        this.listener = listener;
    }

    /**
     * The uuid map is keyed by group id, matching the lookup sendToGroups does per group.
     */
    public void sendToGroup(Group group, String uuid) {
        List<Group> groups = new ArrayList<Group>();
        groups.add(group);
        Map<String, String> uuids = new HashMap<String, String>();
        uuids.put(group.getId(), uuid);
        sendToGroups(groups, uuids);
    }

    public void sendToGroups(List<Group> groups, Map<String, String> uuids) {
        // Destroying first stops initLoader from handing back a loader still holding an earlier
        // send's fields.
        loaderManager.destroyLoader(FORWARD_LOADER_ID);
        if (listener != null) listener.onStart();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        HashMap<String, String> fieldsMap = new HashMap<String, String>();
        HashMap<String, File> filesMap = new HashMap<String, File>();

        try {
            // setType(1) changes the shared forwardFrom field before it is serialised as
            // sourceInfo, so later sends see type 1 as well.
            forwardFrom.setType(1);
            String sourceInfoStr = JsonParser.getInstance().toJson(forwardFrom);
            JSONObject sourceInfoJson = new JSONObject(sourceInfoStr);
            JSONObject destinationInfoJson = new JSONObject();
            destinationInfoJson.put("type", 1);
            destinationInfoJson.put("source_type", forwardFrom.getSource_type());

            // Example: groups "a" and "b" become the string
            // [{"circleId":"a","uuid":...},{"circleId":"b","uuid":...}], stored as text under
            // source_circles.
            JSONArray circles = new JSONArray();
            for (int i = 0; i < groups.size(); i++) {
                JSONObject circleJson = new JSONObject();
                circleJson.put("circleId", groups.get(i).getId());
                circleJson.put("uuid", uuids.get(groups.get(i).getId()));
                circles.put(circleJson);
            }
            destinationInfoJson.put("source_circles", circles.toString());
            params.add(new BasicNameValuePair("sourceInfo", sourceInfoJson.toString()));
            params.add(new BasicNameValuePair("destinationInfo", destinationInfoJson.toString()));
            //添加标题
            if (!StringUtils3.isEmpty(title)) {
                params.add(new BasicNameValuePair("title", title));
            }
            if (!StringUtils3.isEmpty(content)) {
                params.add(new BasicNameValuePair("content", content));
            }
            //图片列表
            if (images != null && !images.isEmpty()) {
                attachImages(images, filesMap);
            }

            // Parameters are copied into the plain map form that the loader takes through its
            // Bundle.
            for (int i = 0, count = params.size(); i < count; i++) {
                fieldsMap.put(params.get(i).getName(), params.get(i).getValue());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The share URL is built for the current account's uid.
        Bundle args = new Bundle();
        args.putString("url",
                ApiUrls2.addShareUrl(AccountManager.getInstance().getAccount().getUid(), 1));
        loaderManager.initLoader(FORWARD_LOADER_ID, args, new ForwardLoaderCallback(fieldsMap, filesMap, groups));
    }

    /**
     * Each image is scaled and saved by ImageUtils; an empty path or missing file is skipped
     * rather than failing the send.
     */
    private void attachImages(ArrayList<AlbumItem> imgList, HashMap<String, File> filesMap) {

        for (AlbumItem item : imgList) {
            // 处理图片并保存，跳过无效的文件
            String filePath = ImageUtils.scaleAndSaveLarge(activity, item.getMediaPath());
            // Keys use the map size as index, so skipped images leave no gaps: if the second of
            // three images fails, the keys are files#0 and files#1.
            if (!StringUtils3.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    // Each image is its own part named "files" (keys "files#0", "files#1", …).
                    filesMap.put("files#" + filesMap.size(), new File(filePath));
                }
            }
        }
    }

    /**
     * Holds the fields, files and target groups captured at send time, so the result handler
     * records exactly the groups that were sent.
     */
    public final class ForwardLoaderCallback
            implements LoaderManager.LoaderCallbacks<TData<JSONObject>> {
        public HashMap<String, String> fieldsMap;
        public HashMap<String, File> filesMap;
        public List<Group> targets;

        public ForwardLoaderCallback(HashMap<String, String> fieldsMap, HashMap<String, File> filesMap, List<Group> groups) {
            this.fieldsMap = fieldsMap;
            this.filesMap = filesMap;
            this.targets = groups;
        }

        @Override
        public Loader<TData<JSONObject>> onCreateLoader(int id, Bundle args) {
            // The maps travel to DepDataLoader inside the loader args; any other id yields no
            // loader.
            if (id == FORWARD_LOADER_ID) {
                args.putSerializable("fieldsMap", fieldsMap);
                args.putSerializable("filesMap", filesMap);
                return new DepDataLoader<JSONObject>(activity, args, JSONObject.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<JSONObject>> loader,
                                   TData<JSONObject> result) {
            // Destroying the loader here keeps the result from being delivered again and frees the
            // id for the next send.
            loaderManager.destroyLoader(FORWARD_LOADER_ID);
            if (listener != null) listener.onComplete();
            // A result of 1 counts as success: the server message or a fallback string is shown,
            // and history is written before onSuccess so the listener sees the updated history.
            if (result.getResult() == 1) {
                String msg = result.getMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = activity.getString(R.string.forward_successful);
                }
                ToastUtils2.show(activity, msg);
                // 保存转发历史记录
                ForwardHistoryManager forwardManager = new ForwardHistoryManager();
                forwardManager.recordGroupForward(activity, targets);

                if (listener != null) listener.onSuccess();

            } else {
                // On failure only a toast is shown, using the error message or a fallback; no
                // history is written and onSuccess is not called.
                String msg = result.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = activity.getString(R.string.forward_failed);
                }
                ToastUtils2.show(activity, msg);
            }
        }

        /**
         * The callback holds no loader data, so there is nothing to release on reset.
         */
        @Override
        public void onLoaderReset(Loader<TData<JSONObject>> loader) {

        }

    }
}
