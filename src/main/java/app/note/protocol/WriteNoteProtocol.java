/*
 * Opens the native note editor for a web page and reports the outcome back to it. execute parses
 * the page's JSON into public fields, then loadNoteBook fetches the target notebook over the
 * network; when that request succeeds, openCreateNote builds the editor intent from those same
 * fields. onActivityResult either returns the saved note's cid and title, or, when no note comes
 * back, tells the page through CLIENT_NOTE_CHECK_DRAFT whether drafts exist for releateId. The
 * fields live on between calls, so the editor reads whatever execute stored most recently.
 */
package app.note.protocol;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import json.JsonParser;
import app.net.http2.StringUtils3;
import com.google.gson.reflect.TypeToken;
import app.network.ApiClients;
import app.network.Resource2;
import app.api.ApiUrls2;
import app.attachment.popup.NoteApi;
import app.group.dynamic.request.DynamicNoteBookResolver;
import app.note.store.NoteBookDao;
import app.note.store.NoteDraftDao;
import app.chat.mediapick.BaseProtocol;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.to.TData;
import com.fanzhou.ui.WebClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_WRITE_NOTE_COMMON")
public class WriteNoteProtocol extends BaseProtocol {

    public final static int REQUEST_CREATE_NOTE = 1005;

    public int type;
    public int changeFile;
    public int saveDraft;
    public int showSaveDraftPmt;
    public int readNoteDraft;
    public String releateId;
    public int showNoteDetail;
    public int needReturnData;
    public ArrayList<Attachment> attachments;
    public String other;
    public boolean requestDone;
    public int resourcesType;
    public String resourcesId;
    /**
     * Field initializers run after super(activity, client) returns, so activity here is whatever
     * the superclass constructor left in it.
     */
    public NoteBookDao noteBookManager = NoteBookDao.getInstance(activity);
    public NoteDraftDao draftManager = NoteDraftDao.getInstance(activity);

    public WriteNoteProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String webArguments) {
        if (StringUtils3.isEmpty(webArguments)) return;
        JSONObject argsJson;
        try {
            argsJson = new JSONObject(webArguments);
            type = argsJson.optInt("type", 0);
            // A missing or zero type stops here, before any other field is updated, so values from
            // an earlier call stay in place.
            if (type == 0) return;
            changeFile = argsJson.optInt("changeFile", 0);
            // This field is read from the key saveDarft exactly as written; a page that sends
            // saveDraft leaves it at 0.
            saveDraft = argsJson.optInt("saveDarft", 0);
            showSaveDraftPmt = argsJson.optInt("showSaveDraftPmt", 0);
            readNoteDraft = argsJson.optInt("readNoteDraft", 0);
            releateId = argsJson.optString("releateId", "");
            showNoteDetail = argsJson.optInt("showNoteDetail", 0);// 是否为群动态编辑器
            needReturnData = argsJson.optInt("needReturnData", 0);
            String attString = argsJson.optString("quoteInfo", "");
            other = argsJson.optString("other", "");
            String notebookCid = argsJson.optString("tag", "");
            this.resourcesType = argsJson.optInt("resourcesType", 0);
            this.resourcesId = argsJson.optString("resourcesId", null);
            // Reset on every call so attachments from an earlier quoteInfo are not carried into a
            // new note; a blank quoteInfo leaves it null, and then no listAttachment extra is
            // sent.
            attachments = null;
            if (!StringUtils3.isBlank(attString)){
                attachments = (ArrayList<Attachment>) JsonParser.getInstance().fromJson(attString, new TypeToken<ArrayList<Attachment>>(){}.getType());
            }
            loadNoteBook(notebookCid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadNoteBook(String notebookCid) {
        // requestDone is true only while a request is loading, so a call that arrives then starts
        // no second request; success or error clears it again.
        if (requestDone) {
            return;
        }
        String url = ApiUrls2.getFixedNotebook(type + "", notebookCid);
        ApiClients
                .createInterceptedRequest("https://memo-api.example/")
                .create(NoteApi.class)
                .fetchNoteBook(url)
                .observe(getHost(), new Observer<Resource2<TData<NoteBook>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoteBook>> resource) {
                        if (resource.isLoading()){
                            requestDone = true;
                        }else if (resource.isSuccess()){
                            requestDone = false;
                            // A success without data opens nothing. When result is not 1, the
                            // editor still opens, with a null notebook that openCreateNote
                            // replaces by a locally resolved one. An error only clears the flag.
                            if (resource.data != null) {
                                NoteBook noteBook = null;
                                if (resource.data.getResult() == 1) {
                                    noteBook = resource.data.getData();
                                    if (noteBook != null) {
                                        // The fetched notebook is written to the local store
                                        // before the editor is opened.
                                        noteBookManager.upsertLocalBook(noteBook);
                                    }
                                }
                                openCreateNote(noteBook);
                            }
                        }else if (resource.isError()){
                            requestDone = false;
                        }
                    }
                });
    }

    public void openCreateNote(NoteBook noteBook) {
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        if (attachments != null) {
            intent.putExtra("listAttachment", attachments);// 引用资源
        }
        // Fallback: DynamicNoteBookResolver supplies a cid. The value "-1" becomes a placeholder
        // NoteBook that holds only that cid, any other value is looked up locally, and an empty
        // one leaves the notebook null, so the noteBook extra is null.
        if (noteBook == null){
            String notebookCid = DynamicNoteBookResolver.resolveNoteBookId(activity,1);
            if (!TextUtils.isEmpty(notebookCid)) {
                if ("-1".equals(notebookCid)) {
                    noteBook = new NoteBook();
                    noteBook.setCid("-1");
                } else {
                    noteBook = NoteBookDao.getInstance(activity).getByCid(notebookCid);
                }
            }
        }
        intent.putExtra("noteBook",noteBook);
        intent.putExtra("isPersonGroupDynamic", showNoteDetail == 1);// 是否为群动态编辑器
        intent.putExtra("releateId", releateId);// 预设草稿箱id
        intent.putExtra("canChangeFolder", changeFile == 0);// 0可以修改笔记本 1不可修改
        intent.putExtra("isSaveDraft", saveDraft == 0);// 是否保存草稿
        // isSaveDraft and isShowSaveDraftPmt are true when their inputs are 0, while
        // isReadNoteDraft and needReturnData are true only for 1; for example saveDarft 1 with
        // readNoteDraft 0 gives false for isSaveDraft and false for isReadNoteDraft.
        intent.putExtra("isShowSaveDraftPmt", showSaveDraftPmt == 0);
        intent.putExtra("isReadNoteDraft", readNoteDraft == 1);
        intent.putExtra("needReturnData", needReturnData == 1);// 0不返回任何值,1返回值
        intent.putExtra("other", other);
        intent.putExtra("useNewEditor", true);//新笔记编辑器
        // Resource extras are added only for a positive type; resourcesId may still be null then,
        // if the page left it out.
        if (resourcesType > 0){
            intent.putExtra("resourcesType", resourcesType);
            intent.putExtra("resourcesId", resourcesId);
        }
        startActivityForResult3(intent,REQUEST_CREATE_NOTE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CREATE_NOTE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A saved note is answered with {"cid":…,"title":…}; a failing put is swallowed
                // and nothing is sent. An OK result without a note also sends nothing, because of
                // the return below.
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("cid", note.getCid());
                        jsonObject.put("title", note.getTitle());
                        sendResult(jsonObject.toString());
                    } catch (Exception e) {
                    }
                }
                return;
            }
            // Reached on cancel or on missing data. With a blank releateId the answer is always
            // has_draft 0, and the draft store is not queried.
            if (StringUtils3.isBlank(releateId)) {
                sendResult("CLIENT_NOTE_CHECK_DRAFT", "{\"has_draft\":" + 0 + "}");
                return;
            }
            // Any draft with status 5 linked to releateId makes has_draft 1; for example two such
            // drafts give {"has_draft":1}, while none or a null list give 0.
            List drafts = draftManager.listByStatusAndRelation(5, releateId);
            int hasDraft = drafts == null || drafts.isEmpty() ? 0 : 1;
            sendResult("CLIENT_NOTE_CHECK_DRAFT", "{\"has_draft\":" + hasDraft + "}");
        }
    }
}
