/*
 * Shows a web course viewer for one chat and opens course attachments in a separate web activity.
 * On view creation it reads chat, course and class ids from the JSON extras in its WebViewerParams
 * argument and starts a loader for a classroom activity list. In the background,
 * AttachmentListParser turns that response into a list of Attachment objects. Attachments from the
 * loader, and from EventBus AttachmentEvents for the same chat, are opened at once while the
 * fragment is resumed. Otherwise they wait in pendingAttachments, and each onResume opens the next
 * one.
 */
package app.chat.course.viewer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import app.misavio.settings.ApiUrls;
import app.webapp.viewer.PlainWebAppFragment;
import app.attachment.AttachmentParser;
import app.net.http2.StringUtils3;
import app.net.json.JsonParserProvider;
import e.g.u.chat.model2.AttachmentEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatCourseFragment extends PlainWebAppFragment {

    public static final int LOADER_ID = 0x00008002;
    /**
     * Set from the extras by loadChatCourses, as "" when a key is absent; onUserEvent ignores any
     * event whose chat id differs from this value.
     */
    public String chatId;
    public String clazzId;
    public String courseId;

    /**
     * Taken from the arguments in onCreateView; getExtras() must hold a JSON object string or no
     * list is loaded.
     */
    public WebViewerParams viewerParams2;

    /**
     * Does nothing if the attachment has no course payload or the course URL is empty. Otherwise
     * it appends account ids as query parameters, picking the separator from the existing URL:
     * "/p" becomes "/p?tid=…" and "/p?a=1" becomes "/p?a=1&tid=…".
     */
    private void openChatCourse(Attachment att) {
        if (att.getAtt_chat_course() == null) {
            return;
        }

        String uid = AccountManager.getInstance().getAccount().getUid();
        String tid = AccountManager.getInstance().getAccount().getPuid();

        AttChatCourse courseObj = att.getAtt_chat_course();

        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        String url = courseObj.getUrl();

        if (!StringUtils3.isEmpty(url)) {

            if (url.contains("?"))
                url += "&";
            else
                url += "?";

            String theUrl = url + "tid=" + uid + "&uid=" + tid + "&appTypeSk=9";
            params.setUrl(theUrl);
            params.setTitle("");

            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
        }
    }

    // Attachments waiting to be opened until the fragment is resumed
    public List<Attachment> pendingAttachments = new ArrayList();
    /**
     * Set in onResume and cleared in onPause; decides whether an attachment opens now or is
     * queued.
     */
    public boolean resumed;

    /**
     * Skipped when there are no params; a JSON or other exception is only printed, so no loader
     * starts and no loading indicator appears.
     */
    private void loadChatCourses() {
        if (viewerParams2 != null) {

            try {
                String params = viewerParams2.getExtras();

                JSONObject json = new JSONObject(params);
                clazzId = json.optString("clazzId");
                courseId = json.optString("courseId");
                chatId = json.optString("chatId");

                // initLoader reuses an existing loader with the same id and ignores new arguments,
                // so the old one is destroyed first to force a request with this URL.
                getLoaderManager().destroyLoader(LOADER_ID);
                Bundle bundle = new Bundle();

                String uid = AccountManager.getInstance().getAccount().getUid();
                String path = ApiUrls.classroomActiveListUrl();
                // The argument order chatId, uid, courseId, clazzId must match the placeholders in
                // the URL template.
                String url = String.format(path, chatId, uid, courseId, clazzId);

                bundle.putString("apiUrl", url);
                getLoaderManager().initLoader(LOADER_ID, bundle, new ChatCourseLoaderCallbacks());
                webClient.showLoading();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The check avoids registering twice when the view is recreated for the same instance,
        // because EventBus throws on a duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Reads the key written by newInstance.
        viewerParams2 = (WebViewerParams) getArguments().get("webViewerParams");
        loadChatCourses();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        resumed = true;

        // Opens only one queued attachment per resume; the opened viewer covers this screen, so
        // the rest wait for later resumes.
        if (pendingAttachments.size() > 0) {
            Attachment att = pendingAttachments.get(0);
            pendingAttachments.remove(0);
            openChatCourse(att);
        }

        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(AttachmentEvent event) {
        if (StringUtils3.isEqual(event.getChatId(), chatId)) {
            // Parsed only for matching chats, then opened or queued depending on resumed.
            Attachment att = AttachmentParser.parseAttachment(event.getAttachmentData());
            if (resumed) {
                openChatCourse(att);
            } else {
                pendingAttachments.add(att);
            }
        }
    }

    public final class ChatCourseLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getActivity(), args);
            loader.setOnCompleteListener(new AttachmentListParser());
            return loader;
        }

        /**
         * Runs after AttachmentListParser has set the status and data on the same Result.
         */
        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Hidden whatever the status, so a failed load does not leave the indicator showing.
            webClient.hideLoading();

            if (result.getStatus() == 1) {
                pendingAttachments.addAll((List<Attachment>) result.getData());

                if (pendingAttachments.size() > 0) {
                    Attachment att = pendingAttachments.get(0);
                    // When not resumed, the attachment stays at the head of the queue for onResume
                    // to open.
                    if (att != null && resumed) {
                        pendingAttachments.remove(0);
                        openChatCourse(att);
                    }
                }
            }
            // Destroying the loader after delivery keeps it from redelivering this result and lets
            // the next load start fresh.
            getLoaderManager().destroyLoader(LOADER_ID);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    public class AttachmentListParser implements DataLoader.OnCompleteListener {

        public AttachmentListParser() {
        }

        /**
         * Runs on the loader's background thread before onLoadFinished. The expected shape is
         * {"result":…,"data":[{"message":[…]},…]}. Message arrays from every entry are
         * concatenated in order, and entries without one are skipped. If the raw data is not valid
         * JSON, the exception is printed and neither status nor data is set.
         */
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            try {
                String rawData = result.getRawData();
                JSONObject jsonObject = new JSONObject(rawData);
                Gson parser = JsonParserProvider.get();

                List<Attachment> list = new ArrayList<Attachment>();
                result.setStatus(jsonObject.optInt("result"));
                JSONArray retArr = jsonObject.optJSONArray("data");
                for (int i = 0; retArr != null && i < retArr.length(); i++) {
                    JSONObject entry = retArr.optJSONObject(i);

                    Type type = new TypeToken<ArrayList<Attachment>>() {}.getType();
                    JSONArray items = entry == null ? null : entry.optJSONArray("message");

                    if (items != null) {
                        list.addAll((ArrayList<Attachment>) parser.fromJson(items.toString(), type));
                    }
                }
                result.setData(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores params under the key onCreateView reads, so fragments should be built here rather
     * than with the bare constructor.
     */
    public static ChatCourseFragment newInstance(WebViewerParams params) {
        ChatCourseFragment fragment = new ChatCourseFragment();
        Bundle args = new Bundle();
        args.putParcelable("webViewerParams", params);
        fragment.setArguments(args);
        return fragment;
    }
}
