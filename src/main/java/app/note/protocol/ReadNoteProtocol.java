/*
 * Starts the note editor so a reading note can be written about a subject attachment sent by the
 * web page, then reports back whether a linked draft exists. execute begins an asynchronous
 * notebook fetch, and its observer passes the result to openSubjectNote. That method builds the
 * editor intent and falls back to a locally resolved notebook when none arrived. The draft
 * relation id read from the attachment settings is kept in releateId, so onActivityResult can use
 * it after the editor closes.
 */
package app.note.protocol;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.async.DataTask;
import app.core.util.ResourceHolder;
import app.net.http2.StringUtils3;
import app.network.Resource2;
import app.forward.AttachmentFactory;
import app.base2.Codes;
import app.group.dynamic.request.DynamicNoteBookResolver;
import app.group.dynamic.request.NoteBookRequests;
import app.note.store.NoteBookDao;
import app.note.store.NoteDraftDao;
import app.chat.mediapick.BaseProtocol;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.SubjectSettings;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.to.TData;
import com.fanzhou.ui.WebClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_WRITE_READNOTE")
public class ReadNoteProtocol extends BaseProtocol {

    /**
     * Tags the editor launch so that onActivityResult only answers its own result.
     */
    public final static int REQUEST_CODE_READ = 1004;

    /**
     * Written by openSubjectNote and read by onActivityResult. Because it starts empty, a launch
     * that never found an id reports has_draft 0.
     */
    public String releateId = "";
    public boolean loaded;
    public NoteBookDao noteBookManager = NoteBookDao.getInstance(activity);
    public NoteDraftDao draftManager = NoteDraftDao.getInstance(activity);
    public DataTask<NoteBook> noteBookHolder;

    public ReadNoteProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String webArguments) {
        // With empty arguments nothing is fetched and no result is ever sent.
        if (StringUtils3.isEmpty(webArguments)) return;
        observeSubject(webArguments);
    }

    private void observeSubject(final String webArguments) {
        // The activity is cast to LifecycleOwner, so this protocol needs a lifecycle-aware host.
        // The observer acts only on success states, so loading and error states never open the
        // editor.
        NoteBookRequests.fetchNoteBookDetail((LifecycleOwner) activity,
                11, "", new Observer<Resource2<TData<NoteBook>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoteBook>> resource) {
                        if (resource.isSuccess()){
                            // The response can arrive after the activity is gone, and starting an
                            // editor from it at that point would be useless.
                            if (ResourceHolder.isDestroyed(activity)){
                                return;
                            }
                            TData<NoteBook> data = resource.data;
                            NoteBook noteBook = null;
                            // Only result code 1 counts as a usable payload, and that notebook is
                            // cached locally. In every other case null is passed on and
                            // openSubjectNote chooses a fallback.
                            if (data != null && data.getResult() == 1) {
                                noteBook = data.getData();
                                if (noteBook != null) {
                                    noteBookManager.upsertLocalBook(noteBook);
                                }
                            }
                            openSubjectNote(webArguments,noteBook);
                        }
                    }
                });
    }

    public void openSubjectNote(String webArguments, NoteBook noteBook) {
        // If the arguments cannot be turned into an attachment, nothing is launched.
        Attachment subjectBean = AttachmentFactory.attachmentFromJson(webArguments, 3);
        if (subjectBean == null) return;
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(subjectBean);

        Intent intent = new Intent(activity, CreateNoteActivity.class);
        intent.putExtra("listAttachment", attachments);

        // Fallback rules: a resolved id of "-1" gives a placeholder notebook with only its cid
        // set. Any other non-empty id is looked up in the local store. An empty id leaves the
        // notebook null.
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
        intent.putExtra("isPersonGroupDynamic", true);// 是否为群动态编辑器
        intent.putExtra("useNewEditor", true);//新笔记编辑器

        // The editor starts only when the attachment leads to a non-blank "id" in its otherConfig
        // JSON, and each missing link returns silently. For example, otherConfig {"id":"42"} makes
        // releateId "42", which is passed as the preset draft relation.
        if (subjectBean.getAtt_subject() == null) return;
        SubjectSettings settings = subjectBean.getAtt_subject().getSettings();
        if (settings == null) return;
        String otherConfig = settings.getOtherConfig();
        if (StringUtils3.isBlank(otherConfig)) return;
        try {
            JSONObject jsonObject = new JSONObject(otherConfig);
            releateId = jsonObject.optString("id", "");
            if (!StringUtils3.isBlank(releateId)) {
                intent.putExtra("releateId", releateId);// 预设草稿箱id
                intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_42);

                intent.putExtra("isSaveDraft", true);// 是否保存草稿
                intent.putExtra("isShowSaveDraftPmt", false);
                intent.putExtra("isReadNoteDraft", true);

                startActivityForResult3(intent, REQUEST_CODE_READ);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_READ) {
            // hasDraft is 1 only when releateId is non-blank and at least one status-5 draft is
            // linked to it. For example, releateId "42" with an empty list gives 0. The report is
            // sent whatever resultCode is.
            int hasDraft = StringUtils3.isBlank(releateId) ? 0 : 1;
            List drafts = draftManager.listByStatusAndRelation(5, releateId);
            hasDraft = drafts == null || drafts.isEmpty() ? 0 : hasDraft;
            sendResult("CLIENT_NOTE_CHECK_DRAFT", "{\"has_draft\":" + hasDraft + "}");
        }
    }
}
