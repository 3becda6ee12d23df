/*
 * Sends a note-forward request. It builds sourceInfo and destinationInfo JSON from forwardFrom and
 * the target notebooks, then runs a loader that posts those fields to a share URL. forward needs
 * the activity and loaderManager set by the Bundle constructor; the no-argument instance from
 * getInstance has neither. The ForwardListener hears onStart before building, then onComplete
 * either when building fails or when the loader finishes. onSuccess comes only on a result of 1,
 * after which the first notebook is recorded in forward history and note sync starts.
 */
package app.attachment.popup;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import app.api.ApiUrls2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.note.sync.NoteManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.ForwardFrom;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;

import json.JsonParser;

import topic.body.ForwardHistoryManager;
import topic.body.ForwardToGroupSender;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class NoteForwarder {

    /**
     * A fixed id, so each forward replaces the previous loader instead of running beside it.
     */
    public static final int LOADER_ID = 65299;

    public static NoteForwarder instance;

    public FragmentActivity activity;
    public LoaderManager loaderManager;

    public int from;
    public String title;
    public String content;
    public ForwardFrom forwardFrom;

    public ForwardToGroupSender.ForwardListener callback;

    public NoteForwarder() {

    }

    public NoteForwarder(FragmentActivity activity, Bundle args) {
        this.activity = activity;
        this.loaderManager = activity.getSupportLoaderManager();
        // Reads title, content, forwardFrom and from out of args; forward needs forwardFrom and
        // changes its type.
        this.title = args.getString("title");
        this.content = args.getString("content");
        this.forwardFrom = args.getParcelable("forwardFrom");
        this.from = args.getInt("from");
    }

    public static NoteForwarder getInstance() {
        if (instance == null) {
            synchronized (NoteForwarder.class) {
                if (instance == null) {
                    instance = new NoteForwarder();
                }
            }
        }
        return instance;
    }

    public void forward(final List<NoteBook> books, Map<String, String> source_ids) {
        // Destroying first matters because initLoader reuses an existing loader with the same id
        // and would ignore the new bundle and callbacks.
        loaderManager.destroyLoader(LOADER_ID);
        if (callback != null) callback.onStart();

        String sourceInfoString = null;
        String destinationInfoString = null;
        HashMap<String, String> fieldsMap = new HashMap<>();
        // Any failure here is logged and reported as a failed forward; no request is sent.
        try {
            // Sets type 2 on the caller's forwardFrom before it is serialized into sourceInfo.
            forwardFrom.setType(2);
            String json = JsonParser.getInstance().toJson(forwardFrom);
            JSONObject jsonObject = new JSONObject(json);
            sourceInfoString = jsonObject.toString();
            JSONObject json1 = new JSONObject();
            json1.put("source_type", forwardFrom.getSource_type());
            json1.put("type", 2);
            JSONObject sourceInfo = null;
            JSONArray ary = new JSONArray();
            for (int i = 0; i < books.size(); i++) {
                sourceInfo = new JSONObject();
                sourceInfo.put("notebookCid", books.get(i).getCid());
                sourceInfo.put("uuid", source_ids.get(books.get(i).getCid()));
                ary.put(sourceInfo);
            }
            // The array goes in as text, not as a nested array. Example: one book with cid "c1"
            // and source_ids mapping "c1" to "u1" gives source_circles the string
            // [{"notebookCid":"c1","uuid":"u1"}]; a cid missing from source_ids leaves uuid out,
            // since JSONObject.put with null removes the key.
            json1.put("source_circles", ary.toString());


            // For from 11 only the first attachment's resource is sent; an empty or null
            // attachment list throws and lands in the failure branch below.
            if (from == 11) {
                List<Attachment> attc = forwardFrom.getAttachment();
                json1.put("attachment", attc.get(0).getAtt_resource());
            }
            destinationInfoString = json1.toString();

            fieldsMap.put("sourceInfo", sourceInfoString);
            fieldsMap.put("destinationInfo", destinationInfoString);
            // Title and content are sent only when non-empty.
            if (!StringUtils3.isEmpty(title)) fieldsMap.put("title", title);
            if (!StringUtils3.isEmpty(content)) fieldsMap.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onComplete();
            ToastUtils2.showToast(activity, activity.getString(R.string.forward_failed));
            return;
        }
        Bundle bundle = new Bundle();
        // The share URL is built from the current account's uid.
        bundle.putString("url", ApiUrls2.addShareUrl(AccountManager.getInstance().getAccount().getUid(), 1));
        loaderManager
                .initLoader(LOADER_ID, bundle, new ForwardLoaderCallbacks(fieldsMap, books));
    }

    private ContentBody createStringBody(String content) {
        StringBody stringBody = null;
        try {
            // Returns null if creating the UTF-8 body raises an encoding exception.
            stringBody = new StringBody(content, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return stringBody;
    }

    public void forward (NoteBook book, String uuid) {
        // Wraps one notebook and its uuid, keyed by the notebook's cid, for the list form of
        // forward.
        List<NoteBook> books = new ArrayList<>();
        books.add(book);
        Map<String, String> uuids = new HashMap<>();
        uuids.put(book.getCid(), uuid);
        forward(books, uuids);
    }

    public void setCallback(ForwardToGroupSender.ForwardListener callback) {
        this.callback = callback;
    }

    public final class ForwardLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<JSONObject>> {
        public HashMap<String, String> fieldsMap;
        public List<NoteBook> books;

        public ForwardLoaderCallbacks(HashMap<String, String> fieldsMap, List<NoteBook> books) {
            this.fieldsMap = fieldsMap;
            this.books = books;
        }

        @Override
        public Loader<TData<JSONObject>> onCreateLoader(int id, Bundle bundle) {
            Loader<TData<JSONObject>> loader = null;
            if (id == LOADER_ID) {
                // The fields travel to DepDataLoader inside the bundle that already holds the url;
                // HashMap is Serializable. Any other id gets no loader.
                bundle.putSerializable("fieldsMap", fieldsMap);
                loader = new DepDataLoader<>(NoteForwarder.this.activity, bundle,
                        JSONObject.class);
            }
            return loader;
        }


        @Override
        public void onLoadFinished(Loader<TData<JSONObject>> loader, TData<JSONObject> data) {
            // Destroyed first so the finished loader is not delivered again; onComplete runs on
            // both outcomes.
            loaderManager.destroyLoader(LOADER_ID);
            if (callback != null) callback.onComplete();
            // A result of 1 counts as success; an empty server message falls back to the string
            // resource.
            if (data.getResult() == 1) {
                String msg = data.getMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = activity.getString(R.string.forward_successful);
                }

                ToastUtils2.showToast(activity, msg);

                ForwardHistoryManager manager = new ForwardHistoryManager();
                // Only the first notebook is recorded in history, even when several were
                // forwarded.
                manager.recordNoteBook(activity, books.get(0));
                if (callback != null) callback.onSuccess();
                NoteManager.getInstance(activity).startSync();
            } else {
                // On failure the server's error message, or a fallback, is shown and onSuccess is
                // not called.
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = activity.getString(R.string.forward_failed);
                }

                ToastUtils2.showToast(activity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<JSONObject>> loader) {
        }
    }
}
