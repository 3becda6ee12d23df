/*
 * Lists the saved notice drafts of type 1 and sends them to the server, one at a time when the
 * "autoSend" argument is set. loadPage reads the drafts, or searches them when a keyword is given,
 * and adds them to items after a delay. sendOrFinish then takes the first item and routes it by
 * type_notice: to sendNotice, which posts the draft's existing id and sid, or to publishNotice,
 * which posts the full receiver form. A successful send deletes the draft, removes it from items
 * and calls sendOrFinish again, so the queue drains until the list is empty and the fragment backs
 * out. The send paths share items, sendStatus, pcode and the loading view; while sendStatus is 1,
 * item editing and swiping are blocked.
 */
package notice.folder.edit;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeListAdapter;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.notify.widget.ViewNoticeItem;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.to.TMsg;
import com.fanzhou.widget.SwipeBackLayout;
import com.fanzhou.widget.SwipeListView;

import app.remind.ReminderHelper;
import app.log.Logger;
import app.network.Resource2;
import app.base2.BaseResultListFragment;
import app.base2.Codes;
import app.attachment.parse.GsonHelper;
import app.attachment.AttachmentText;
import notice.db.DraftNoticeDao;
import app.iclass.sync.TempDataCache;
import json.JsonParser;
import com.google.gson.reflect.TypeToken;
import app.util2.CommonUtils2;
import app.widget.ToastUtils2;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.util2.ImageLoader2;
import app.net.http2.BitmapScaler;
import app.editor.html.CommonHtmlEditorManager;
import app.api.ApiUrls2;
import app.group.dynamic.request.NoteGroupRequests;
import app.forward.AttachmentFactory;
import app.network.ApiClients;
import app.contacts.select2.NoticeApi;
import app.notice.popup.VerifyPwdPopup;
import app.notify.util.NoticeReceiverJson;
import app.media.ParcelUtils;
import notice.model.IndexHolder;
import cloud.belrafen.upload.ProgressListener;
import cloud.belrafen.upload.ProgressRequestBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment drives the list itself: loadPage fills items directly from the draft database, and
 * the base class's URL paging is not used. It also receives the item delete callback from
 * NoticeListAdapter through NoticeActionListener.
 */
public class NoticeToBeSentFragment extends BaseResultListFragment<Parcelable>
        implements View.OnClickListener, ViewNoticeItem.NoticeActionListener {
    /**
     * A single Loader id is used for every non-rich-text send; sendNotice destroys it before each
     * init so the loader is rebuilt with the current notice's callbacks instead of reusing a
     * finished one.
     */
    public static final int LOADER_ID_SEND = 6;

    /**
     * Request code for the editor opened from an item click; onActivityResult reloads all drafts
     * on this code whatever the result code is.
     */
    public static final int REQUEST_EDIT_NOTICE = 65299;
    /**
     * Pixel limit for the shorter side of an uploaded image; decodeSampledBitmap and scaleBitmap
     * both compare it against height for landscape images and against width otherwise.
     */
    public static final int MAX_IMAGE_SIZE = 1080;

    public NoticeViewModel viewModel;

    public Activity activity;
    /**
     * Draft store obtained in onAttach; it is the source of items and the place where sent or
     * deleted drafts are removed by uu_id.
     */
    public DraftNoticeDao noticeManager;

    /**
     * Keyword from the "kw" argument or setKeyword; when it is non-empty, loadPage searches
     * instead of listing all drafts and onActivityCreated hides the title bar.
     */
    public String searchKeyword;
    public int fromType;

    /**
     * Read from the "autoSend" argument and cleared by onBackPressed, so a result that arrives
     * after leaving goes back again instead of starting the next draft.
     */
    public boolean autoSend;
    /**
     * Password from VerifyPwdPopup, sent as the "pcode" field on a publish retry. Both publish
     * paths copy it into their parameters synchronously, before popup.dismiss() resets it to "" in
     * the dismiss listener.
     */
    public String pcode = "";

    // 1: 发送中，0: 未在发送
    public int sendStatus;

    public ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_notice_to_be_send;
    }

    /**
     * Returns no URL, because loadPage reads drafts from the database instead of paging over the
     * network.
     */
    @Override
    public String buildUrl(String url, int page) {
        return null;
    }

    /**
     * The adapter gets this fragment as its delete listener, so a swipe-delete lands in onDelete.
     */
    @Override
    public BaseAdapter createAdapter() {
        NoticeListAdapter adapter = new NoticeListAdapter(activity, items);
        adapter.setFromType(fromType);
        adapter.setDeleteItemListener(this);
        return adapter;
    }

    /**
     * Runs the draft query on the calling thread and defers all view updates by 500 ms. Drafts are
     * appended to items rather than replacing them.
     */
    @Override
    public void loadPage() {
        if (attached && StringUtils3.isEmpty(keyword)) {
            return;
        }
        // Drafts of type 1 only; the same type is used by the clear, reload and search calls
        // elsewhere in this class.
        final List<NoticeInfo> list;
        if (StringUtils3.isEmpty(searchKeyword)) {
            list = noticeManager.getDraftsByType(1);
        } else {
            list = noticeManager.searchDrafts(searchKeyword, 1);
        }
        // The captured list is final so that the delayed runnable can read the query result.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                noDataTipView.setVisibility(View.GONE);
                listView.onLoadComplete();
                // A new adapter is set only while the list is still empty, so the first fill binds
                // the adapter and later fills just notify it.
                if (items.isEmpty()) {
                    adapter = createAdapter();
                    listView.setAdapter(adapter);
                }
                listView.setHasMoreData(false);
                for (int i = 0; i < list.size(); i++) {
                    NoticeInfo tempItem = list.get(i);
                    items.add((Parcelable) tempItem);
                }
                updateSendButton();
                if (!items.isEmpty()) {
                    adapter.notifyDataSetChanged();
                    // The footer update is posted another 10 ms later, after notifyDataSetChanged
                    // has been queued.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.updateFooter(true, null);
                        }
                    }, 10);
                } else {
                    // The empty-state text tells an empty draft box apart from a search with no
                    // hits.
                    if (StringUtils3.isEmpty(searchKeyword)) {
                        noDataTipView.setTipText(getString(R.string.no_cotent));
                    } else {
                        noDataTipView.setTipText(getString(com.fanzhou.R.string.common_no_search_result));
                    }
                    noDataTipView.setVisibility(View.VISIBLE);
                    listView.setFooterVisible(false);
                }
                // Starts the send queue only after the list is shown and only if there is at least
                // one draft.
                if (autoSend && items.size() > 0) {
                    sendOrFinish();
                }
            }
        }, 500);

    }

    /**
     * The right title button is hidden here but still wired to onClick, which opens the clear-all
     * dialog; updateSendButton also sets its color and enabled state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.titleView.setText("待发送");
        titleBar.titleView.setCompoundDrawables(null, null, null, null);
        titleBar.rightButton.setVisibility(View.GONE);
        titleBar.rightButton.setOnClickListener(this);
        titleBar.backButton.setOnClickListener(this);
        if (!StringUtils3.isEmpty(searchKeyword)) {
            titleBar.setVisibility(View.GONE);
        }
        // Pull-to-refresh is off because drafts only change through this screen or the editor's
        // result.
        listView.setCanRefresh(false);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps closer together than 500 ms are ignored so the editor is not opened twice.
                if (CommonUtils.isFastClick(500L)) {
                    return;
                }
                if (sendStatus == 1) {
                    //发送过程中，不处理编辑操作
                    return;
                }
                // Drafts whose isRtf is 1 open the rich-text editor; all others open the plain
                // editor.
                NoticeInfo info = (NoticeInfo) parent.getItemAtPosition(position);
                if (info != null) {
                    Intent intent = new Intent(activity, CreateNoticeActivity2.class);
                    if (info.getIsRtf() == 1) {
                        intent = new Intent(activity, CreateNoticeEditorActivity.class);
                    }
                    Bundle b = new Bundle();
                    b.putInt(Codes.EXTRA_FROM, Codes.NOTICE_FROM_DRAFT);
                    // The editor receives a copy through TempDataCache, so edits reach the list
                    // only after the reload in onActivityResult.
                    TempDataCache.getInstance().put("noticeInfo", ParcelUtils.copyParcelable(info));
                    intent.putExtras(b);
                    startActivityForResult(intent, REQUEST_EDIT_NOTICE);
                }
            }
        });
        updateSendButton();

        // The view model is needed by the rich-text and reminder send paths, so no send may start
        // before this method has run.
        viewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);
    }

    /**
     * The button's look follows whether items has anything in it; a null list counts as empty.
     */
    private void updateSendButton() {
        if (items != null && !items.isEmpty()) {
            titleBar.rightButton.setTextColor(Color.parseColor("#0099ff"));
            titleBar.rightButton.setEnabled(true);
        } else {
            titleBar.rightButton.setTextColor(Color.parseColor("#808080"));
            titleBar.rightButton.setEnabled(false);
        }
    }

    /**
     * Rebuilds items from every type-1 draft, ignoring searchKeyword, so after an edit a search
     * result is replaced by the full list. If no drafts are left, the screen closes.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_NOTICE) {
            items.clear();
            List<NoticeInfo> list = noticeManager.getDraftsByType(1);
            for (int i = 0; i < list.size(); i++) {
                NoticeInfo tempItem = list.get(i);
                items.add((Parcelable) tempItem);
            }
            if (items.size() > 0) {
                adapter.notifyDataSetChanged();
                updateSendButton();
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * Takes the activity and draft store before any loading, and reads the "kw", EXTRA_FROM and
     * "autoSend" arguments; when there are no arguments the defaults are a null keyword, fromType
     * 0 and no auto-send.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        noticeManager = DraftNoticeDao.getInstance(this.activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchKeyword = bundle.getString("kw");
            fromType = bundle.getInt(Codes.EXTRA_FROM, 0);
            autoSend = bundle.getBoolean("autoSend", false);
        }
    }

    /**
     * autoSend is cleared before delegating, which stops sendOrFinish from picking another draft.
     */
    @Override
    public boolean onBackPressed() {
        autoSend = false;
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.rightButton) {
            showClearDraftDialog();
        } else if (v == titleBar.backButton) {
            onBackPressed();
        }
    }

    /**
     * Wraps the base content view in a SwipeBackLayout so that a swipe-back gesture behaves like
     * the back button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // 手势滑动
        SwipeBackLayout mSwipeBackLayout = new SwipeBackLayout(getContext());
        mSwipeBackLayout.setup();
        mSwipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                onBackPressed();
            }
        });
        return mSwipeBackLayout.wrap(contentView);
    }

    /**
     * On confirm, every type-1 draft is deleted from the database, the list and button are reset,
     * and the screen closes.
     */
    private void showClearDraftDialog() {
        new CustomerDialog(activity)
                .setMessageRes(R.string.note_draft_clear_notice)
                .setCancelButton(R.string.cancel, null)
                .setConfirmButton(R.string.comment_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        noticeManager.deleteDraftsByType(1);
                        items.clear();
                        updateSendButton();
                        adapter.notifyDataSetChanged();
                        onBackPressed();
                    }
                }).show();
    }

    /**
     * The notice's own send_status is set for the adapter to render, and the fragment-wide
     * sendStatus for the click guard. Swiping is disabled while a send runs so items cannot be
     * swiped to delete mid-request.
     */
    private void setSendStatus(NoticeInfo notice, int sendStatus) {
        notice.setSend_status(sendStatus);
        adapter.notifyDataSetChanged();
        if (sendStatus == 1) {
            listView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
        } else {
            listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        }
        this.sendStatus = sendStatus;
    }

    /**
     * Parses the draft's imgStr JSON into TopicImage entries, mapping imgUrl to mediaUrl and
     * litimg to mediaPath. An entry counts as already on the server when imgUrl is set or litimg
     * starts with "http"; such entries are sent as URLs, the rest are uploaded as files.
     * Unparsable or empty JSON gives an empty list, never null.
     */
    private List<AlbumItem> getAlbumItems(NoticeInfo notify) {
        Type t = new TypeToken<ArrayList<TopicImage>>() {
        }.getType();
        List<TopicImage> imgs1 = (List<TopicImage>) JsonParser.getInstance().fromJson(notify.getImgStr(), t);
        List<AlbumItem> imgs = new ArrayList<>();
        if (imgs1 == null || imgs1.isEmpty()) {
            return imgs;
        }
        for (int i = 0; i < imgs1.size(); i++) {
            AlbumItem imgItem = new AlbumItem();
            TopicImage img = imgs1.get(i);
            imgItem.setMediaUrl(img.getImgUrl());
            imgItem.setMediaPath(img.getLitimg());
            if (!TextUtils.isEmpty(img.getImgUrl())
                    || (!TextUtils.isEmpty(img.getLitimg()) && img.getLitimg().startsWith("http"))) {
                imgItem.setFromServer(true);
            }
            imgs.add(imgItem);
        }
        return imgs;
    }

    /**
     * Never returns null: missing or unparsable receiver JSON yields an empty SelPersonInfo, so
     * callers can read its lists directly.
     */
    private SelPersonInfo loadSelPersonInfo(String selPersonInfoJson) {
        SelPersonInfo result = new SelPersonInfo();
        SelPersonInfo info = GsonHelper.getGson().fromJson(selPersonInfoJson, SelPersonInfo.class);
        return info == null ? result : info;
    }

    /**
     * Only contacts with a uid and no puid are collected; contacts that have a puid go to
     * collectPuids, so no contact is in both sets. Each set also drops duplicates.
     */
    private Set<String> collectUids(SelPersonInfo selPersonInfo) {
        Set<String> uids = new HashSet<>();
        for (ContactPersonInfo contact : selPersonInfo.getList_person_all()) {
            if (!StringUtils3.isEmpty(contact.getUid()) && StringUtils3.isEmpty(contact.getPuid()))
                uids.add(contact.getUid());
        }
        return uids;
    }

    private Set<String> collectPuids(SelPersonInfo selPersonInfo) {
        Set<String> puids = new HashSet<>();
        for (ContactPersonInfo contact : selPersonInfo.getList_person_all()) {
            if (!StringUtils3.isEmpty(contact.getPuid()))
                puids.add(contact.getPuid());
        }
        return puids;
    }

    /**
     * Returns null when the UTF-8 body cannot be built; the exception is only printed.
     */
    private ContentBody buildStringBody(String value) {
        StringBody result = null;
        try {
            result = new StringBody(value, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns a new filtered list, empty when the notice has no attachment list; callers can test
     * isEmpty without a null check.
     */
    private ArrayList<Attachment> getAttachmentsOfType15(NoticeInfo info) {
        ArrayList<Attachment> target = new ArrayList<>();
        ArrayList<Attachment> result = info.getList_attachment();
        if (result != null) {
            for (Attachment attachment : result) {
                if (attachment.getAttachmentType() == 15) {
                    target.add(attachment);
                }
            }
        }
        return target;
    }

    /**
     * 获取提醒附件（此附件未成功创建提醒）
     */
    private List<Attachment> getRemindAttachments(NoticeInfo info) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        ArrayList<Attachment> result = info.getList_attachment();
        if (result != null) {
            for (Attachment attachment : result) {
                if (attachment.getAttachmentType() == 27) {
                    attachments.add(attachment);
                }
            }
        }
        // A reminder counts as not yet created when its remindId is 0, and it is kept only if it
        // still carries a RemindBean to create it from.
        List<Attachment> remindAttachments = new ArrayList<>();
        if (!attachments.isEmpty()) {
            for (Attachment attachment : attachments) {
                AttRemind attRemind = attachment.getAtt_remind();
                if (attRemind == null) continue;
                if (attRemind.getRemindId() == 0) {
                    if (attRemind.getRemindBean() != null)
                        remindAttachments.add(attachment);
                }
            }
        }
        return remindAttachments;
    }

    /**
     * Picks a display name in priority order: title, then content, then an image label, then an
     * attachment label, and otherwise the default text. Content over 30 characters is cut to its
     * first 28 plus "..." (35 characters become 31); exactly 30 is kept whole.
     */
    private String getNoticeSummary(NoticeInfo info) {
        String result = "通知";
        String title = info.getTitle();
        String content = info.getContent();
        if (!TextUtils.isEmpty(title)) {
            result = title;
        } else if (!TextUtils.isEmpty(content)) {
            if (content.length() > 30) {
                result = content.substring(0, 28) + "...";
            } else {
                result = content;
            }
        } else {
            List<AlbumItem> photoList = getAlbumItems(info);
            if (photoList != null && photoList.size() > 0) {
                result = "[图片]";
            } else {
                ArrayList<Attachment> attachmentList = info.getList_attachment();
                if (attachmentList != null && !attachmentList.isEmpty()) {
                    // The red-packet label needs every attachment to carry a red packet; the first
                    // one without a red packet sets the flag false and ends the loop, giving the
                    // generic attachment label.
                    boolean containsRedPacket = false;
                    for (Attachment attachment : attachmentList) {
                        if (attachment.getAtt_red_packet() != null) {
                            containsRedPacket = true;
                        } else {
                            // 如果list里有一个不是红包项，附件项就为true
                            containsRedPacket = false;
                            break;
                        }
                    }
                    if (containsRedPacket) {
                        result = "[红包]";
                    } else {
                        result = "[附件]";
                    }
                }
            }
        }
        return result;
    }

    /**
     * Changes the list passed in: entries without "http" are removed, with i-- so the element
     * shifted into slot i is checked too. The rest are joined with ";" and no trailing separator;
     * for three entries where only the middle one lacks "http", the result is "first;third".
     */
    private String joinUrls(final List<String> urls) {
        for (int i = 0; i < urls.size(); i++) {
            String fileUrl = urls.get(i);
            if (!fileUrl.contains("http") && !fileUrl.contains("https")) {
                urls.remove(fileUrl);
                i--;
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            if (i == urls.size() - 1) {
                sb.append(url);
            } else {
                sb.append(url + ";");
            }
        }
        return String.valueOf(sb);
    }

    /**
     * Posts the draft's existing id and sid with its text fields through the view model. isRtf is
     * always sent as "1". An empty rtf_content is sent at once; otherwise the HTML is converted
     * asynchronously and the request goes out from onConverted with the converted body and any
     * image URLs. Both cases end in updateNoticeRequest.
     */
    private void submitNotice(final NoticeInfo notice) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("uid", "" + AccountManager.getInstance().getAccount().getUid());
        params.put("noticeId", "" + notice.getId());
        params.put("sid", "" + notice.getIdCode());
        params.put("title", "" + notice.getTitle());
        params.put("content", "" + notice.getContent());
        params.put("letter_mode", "" + notice.getLetterMode());
        //设置附件
        ArrayList<Attachment> attachments = notice.getList_attachment();
        if (!CommonUtils2.isAnyCollectionEmpty(attachments)) {
            params.put("attachment", JsonParser.getInstance().toJson(attachments));
        }
        params.put("allow_comments", "" + notice.getAllowComments());//是否允许评论

        //富文本 | 设置isRtf
        params.put("isRtf", "1");
        if (StringUtils3.isEmpty(notice.getRtf_content())) {
            params.put("rtf_content", "");
            updateNoticeRequest(params, notice);
        } else {
            String htmlContent = notice.getRtf_content();
            CommonHtmlEditorManager.getInstance(activity).convertToServerData(htmlContent, new CommonHtmlEditorManager.ConvertCallback() {
                @Override
                public void onConverted(String content, List<String> imageUrls) {
                    params.put("rtf_content", "" + content);
                    if (imageUrls.size() > 0) {
                        String file_url = joinUrls(imageUrls);
                        params.put("files_url", file_url);
                    }

                    updateNoticeRequest(params, notice);
                }

                // Conversion failure hides the loading view and shows a toast; no request is sent.
                @Override
                public void onFailed() {
                    loadingView.setVisibility(View.GONE);
                    ToastUtils2.showToast(activity, getString(R.string.image_convert_failed_toast), 1);
                }
            });
        }
    }

    /**
     * Builds the full publish form for a rich-text draft, including receivers, carbon copies,
     * reply chain, attachments and pcode, then sends it through submitNoticeRequest, after HTML
     * conversion when there is rich text.
     */
    private void submitNoticeForm(final NoticeInfo notice) {
        final HashMap<String, String> params = new HashMap<>();

        SelPersonInfo selPersonInfo = loadSelPersonInfo(notice.getSelPersonInfo());
        SelPersonInfo selPersonInfoCs = loadSelPersonInfo(notice.getSelPersonInfoCs());

        Set<String> uids = collectUids(selPersonInfo);
        Set<String> puids = collectPuids(selPersonInfo);

        String u1 = "";
        String u2 = "";
        String u3 = "";
        String u4 = "";
        String u7 = "";

        // Each id list is joined with commas and the trailing comma is cut off, for example uids
        // {a, b} give "a,b" in set iteration order. An empty set gives "".
        StringBuilder sb = new StringBuilder();
        for (String uid : uids) {
            sb.append(uid).append(",");
        }
        u1 = sb.toString();
        if (u1.length() > 0) {
            u1 = u1.substring(0, u1.length() - 1);
        }
        params.put("touids", u1);
        sb = new StringBuilder();
        for (String puid : puids) {
            sb.append(puid).append(",");
        }
        u2 = sb.toString();
        if (u2.length() > 0) {
            u2 = u2.substring(0, u2.length() - 1);
        }
        params.put("topuids", u2);
        sb = new StringBuilder();
        for (Group group : selPersonInfo.list_group) {
            sb.append(group.getId()).append(",");
        }
        u3 = sb.toString();
        if (u3.length() > 0) {
            u3 = u3.substring(0, u3.length() - 1);
        }
        params.put("tobbsids", "");
        params.put("tocircles", u3);
        // Classes go through a HashSet first, so duplicate Clazz entries as judged by its equals
        // and hashCode are sent once.
        Set<Clazz> nodupClazz = new HashSet<>(selPersonInfo.list_clazz);
        sb = new StringBuilder();
        for (Clazz clazz : nodupClazz) {
            sb.append(clazz.id).append(",");
        }
        u4 = sb.toString();
        if (u4.length() > 0) {
            u4 = u4.substring(0, u4.length() - 1);
        }
        params.put("toclazzids", u4);

        params.put("todeptids", NoticeReceiverJson.toDeptJson(selPersonInfo));
        params.put("tozhuantiids", NoticeReceiverJson.toPersonIdJson(selPersonInfo));
        params.put("uid", "" + AccountManager.getInstance().getAccount().getUid());
        params.put("puid", "" + AccountManager.getInstance().getAccount().getPuid());
        params.put("title", "" + notice.getTitle());
        params.put("content", "" + notice.getContent());
        params.put("pcode", "" + pcode);
        //设置回复
        String replays = notice.getReplyStr();
        // The reply chain is the parsed reply plus its nested replies, and its nested list is
        // cleared on the parsed object afterwards. With a parsed reply id 1 and nested ids 2 and
        // 3, floors becomes [3, 2, 1], replyFloor is "3,2,1" and replyNoticeId is "3". Without
        // nested replies both fields name the parsed reply's id; with no reply, replyFloor is ""
        // and replyNoticeId is left out.
        NoticeInfo reply1 = JsonParser.getInstance().fromJson(replays, NoticeInfo.class);
        List<NoticeInfo> replies = new ArrayList<>();
        if (reply1 != null) {
            replies.add(reply1);
            if (reply1.getReply() != null) {
                replies.addAll(reply1.getReply());
                reply1.setReply(null);
            }
        }
        List<String> floors = new ArrayList<>();
        for (NoticeInfo reply : replies) {
            floors.add(reply.getId() + "");
        }
        Collections.reverse(floors);
        sb = new StringBuilder();
        for (String s : floors) {
            sb.append(s).append(",");
        }
        u7 = sb.toString();
        if (u7.length() > 0) {
            u7 = u7.substring(0, u7.length() - 1);
        }
        params.put("replyFloor", u7);//回复楼层
        if (!CommonUtils2.isAnyCollectionEmpty(floors)) {
            u7 = floors.get(0);
            params.put("replyNoticeId", u7 + "");//回复id
        }
        //设置接收人
        params.put("users", NoticeReceiverJson.toPersonJson(selPersonInfo));//接收人
        params.put("tochatids", NoticeReceiverJson.toChatGroupJson(selPersonInfo));//群聊
        params.put("tocc", NoticeReceiverJson.toReceiverJson(selPersonInfoCs));//抄送人
        params.put("source_type", "" + notice.getSourceType());

        params.put("tag", "" + notice.getTag());
        //设置附件
        ArrayList<Attachment> attachments = notice.getList_attachment();
        if (!CommonUtils2.isAnyCollectionEmpty(attachments)){
            params.put("attachment", JsonParser.getInstance().toJson(attachments));
        }
        params.put("letter_mode", "" + notice.getLetterMode());
        params.put("orderly_receive", NoticeReceiverJson.toNoticeReceiverJson(selPersonInfo));//排序信息
        params.put("allow_comments", "" + notice.getAllowComments());//是否允许评论
        if (!StringUtils3.isEmpty(notice.getIssuingId())) {//发布机构
            params.put("issuingId", "" + notice.getIssuingId());
        }

        //富文本 | 设置isRtf
        params.put("isRtf", "1");
        if (TextUtils.isEmpty(notice.getRtf_content())) {
            params.put("rtf_content", "");
            submitNoticeRequest(params, notice);
        } else {
            String htmlContent = notice.getRtf_content();
            CommonHtmlEditorManager.getInstance(activity).convertToServerData(htmlContent, new CommonHtmlEditorManager.ConvertCallback() {
                @Override
                public void onConverted(String content, List<String> imageUrls) {
                    params.put("rtf_content", "" + content);
                    if (imageUrls.size() > 0) {
                        String file_url = joinUrls(imageUrls);
                        params.put("files_url", file_url);
                    }

                    submitNoticeRequest(params, notice);
                }

                // Unlike submitNotice, a failed conversion here also resets the send status so
                // that swipe and editing work again.
                @Override
                public void onFailed() {
                    loadingView.setVisibility(View.GONE);
                    setSendStatus(notice, 0);
                    ToastUtils2.showToast(activity, getString(R.string.image_convert_failed_toast), 1);
                }
            });
        }
    }

    /**
     * Marks the notice as sending, then either posts rich-text drafts through submitNotice or
     * starts the send Loader. The Loader's bundle holds only the URL; NoticeLoaderCallbacks adds
     * the form fields and files in onCreateLoader.
     */
    private void sendNotice(NoticeInfo notice) {
        loadingView.setVisibility(View.VISIBLE);
        setSendStatus(notice, 1);
        if (notice.getIsRtf() == 1) {
            submitNotice(notice);
        } else {
            try {
                loaderManager.destroyLoader(LOADER_ID_SEND);
                String url = ApiUrls2.updateNoticeUrl(activity);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                //将表单参数转存到bundle，用于Loader重新构造Http请求
                loaderManager.initLoader(LOADER_ID_SEND, bundle, new NoticeLoaderCallbacks(notice));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Observes the view model's result. Only a result of 1 deletes the draft, removes it from the
     * list, shows the server message and continues the queue. Any other result keeps the draft and
     * shows the error text. An error state clears the loading view and status, and loading states
     * are ignored.
     */
    private void updateNoticeRequest(HashMap<String, String> params, NoticeInfo notice) {
        LiveData<Resource2<TData<NoticeInfo>>> data = viewModel.getNoticeInfoByQuery(params);
        data.observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> tDataResource) {
                if (tDataResource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    setSendStatus(notice, 0);
                    TData<NoticeInfo> tData = tDataResource.data;
                    if (tData != null) {
                        if (tData.getResult() == 1) {
                            noticeManager.deleteDraft(notice.getUu_id());
                            items.remove(notice);
                            adapter.notifyDataSetChanged();
                            sendOrFinish();
                            ToastUtils2.showToast(activity, tData.getMsg());
                        } else {
                            ToastUtils2.showToast(activity, tData.getErrorMsg());
                        }
                    }
                } else if (tDataResource.isError()) {
                    loadingView.setVisibility(View.GONE);
                    setSendStatus(notice, 0);
                }
            }
        });
    }

    /**
     * Clears the send state, posts an IndexHolder with the reply's id (0 when the draft is not a
     * reply) on the default EventBus, and moves on to the next draft.
     */
    private void onNoticeSent(NoticeInfo notice) {
        setSendStatus(notice, 0);
        String replyStr = notice.getReplyStr();
        NoticeInfo reply = JsonParser.getInstance().fromJson(replyStr, NoticeInfo.class);
        int replyId = reply != null ? reply.getId() : 0;
        EventBus.getDefault().post(new IndexHolder(replyId));
        sendOrFinish();
    }

    /**
     * Same observation pattern as updateNoticeRequest, but success goes to handleSendResult, which
     * needs the new notice returned by the server.
     */
    private void submitNoticeRequest(HashMap<String, String> params, NoticeInfo notice) {
        LiveData<Resource2<TData<NoticeInfo>>> data = viewModel.getNoticeInfoByMap(params);
        data.observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> tDataResource) {
                if (tDataResource.isSuccess()) {
                    handleSendResult(tDataResource.data, notice);
                } else if (tDataResource.isError()) {
                    loadingView.setVisibility(View.GONE);
                    setSendStatus(notice, 0);
                }
            }
        });
    }

    /**
     * Caps the shorter side at MAX_IMAGE_SIZE. A 4000x3000 (width x height) bitmap is landscape,
     * so it is scaled by height to 1080; a portrait or square bitmap is scaled by width. Bitmaps
     * already within the limit, and null, come back unchanged.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (height < width) {
            if (height > MAX_IMAGE_SIZE) {
                bitmap = BitmapScaler.scaleByHeight(bitmap, MAX_IMAGE_SIZE);
            }
        } else {
            if (width > MAX_IMAGE_SIZE) {
                bitmap = BitmapScaler.scaleByWidth(bitmap, MAX_IMAGE_SIZE);
            }
        }
        return bitmap;
    }

    /**
     * Builds the same fields as submitNoticeForm as multipart form parts, plus the image files and
     * server URLs from appendFiles. Here the class list is not passed through a set, so duplicate
     * classes are sent as they are. The reply chain is ordered the same way.
     */
    private MultipartBody buildMultipartBody(NoticeInfo notice) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        SelPersonInfo selPersonInfo = loadSelPersonInfo(notice.getSelPersonInfo());
        SelPersonInfo selPersonInfoCs = loadSelPersonInfo(notice.getSelPersonInfoCs());
        Set<String> uids = collectUids(selPersonInfo);
        Set<String> puids = collectPuids(selPersonInfo);
        String u1 = "";
        String u2 = "";
        String u3 = "";
        String u4 = "";
        String u7 = "";

        StringBuilder sb = new StringBuilder();

        for (String uid : uids) {
            sb.append(uid).append(",");
        }
        u1 = sb.toString();

        if (u1.length() > 0) {
            u1 = u1.substring(0, u1.length() - 1);
        }
        builder.addFormDataPart("touids", u1);

        sb = new StringBuilder();

        for (String puid : puids) {
            sb.append(puid).append(",");
        }
        u2 = sb.toString();
        if (u2.length() > 0) {
            u2 = u2.substring(0, u2.length() - 1);
        }
        builder.addFormDataPart("topuids", u2);

        sb = new StringBuilder();

        for (Group group : selPersonInfo.list_group) {
            sb.append(group.getId()).append(",");
        }
        u3 = sb.toString();
        if (u3.length() > 0) {
            u3 = u3.substring(0, u3.length() - 1);
        }
        builder.addFormDataPart("tobbsids", "");
        builder.addFormDataPart("tocircles", u3);
        sb = new StringBuilder();
        for (Clazz clazz : selPersonInfo.list_clazz) {
            sb.append(clazz.id).append(",");
        }
        u4 = sb.toString();
        if (u4.length() > 0) {
            u4 = u4.substring(0, u4.length() - 1);
        }
        builder.addFormDataPart("toclazzids", u4);
        builder.addFormDataPart("todeptids", NoticeReceiverJson.toDeptJson(selPersonInfo));
        builder.addFormDataPart("tozhuantiids", NoticeReceiverJson.toPersonIdJson(selPersonInfo));
        builder.addFormDataPart("uid", "" + AccountManager.getInstance().getAccount().getUid());
        builder.addFormDataPart("puid", "" + AccountManager.getInstance().getAccount().getPuid());
        builder.addFormDataPart("title", "" + notice.getTitle());
        builder.addFormDataPart("content", "" + notice.getContent());
        builder.addFormDataPart("pcode", "" + pcode);
        //设置回复
        String replays = notice.getReplyStr();
        NoticeInfo reply1 = JsonParser.getInstance().fromJson(replays, NoticeInfo.class);
        List<NoticeInfo> replies = new ArrayList<>();
        if (reply1 != null) {
            replies.add(reply1);
            if (reply1.getReply() != null) {
                replies.addAll(reply1.getReply());
                reply1.setReply(null);
            }
        }
        List<String> floors = new ArrayList<>();
        for (NoticeInfo reply : replies) {
            floors.add(reply.getId() + "");
        }
        Collections.reverse(floors);
        sb = new StringBuilder();
        for (String s : floors) {
            sb.append(s).append(",");
        }
        u7 = sb.toString();
        if (u7.length() > 0) {
            u7 = u7.substring(0, u7.length() - 1);
        }
        builder.addFormDataPart("replyFloor", u7);//回复楼层
        if (!CommonUtils2.isAnyCollectionEmpty(floors)) {
            u7 = floors.get(0);
            builder.addFormDataPart("replyNoticeId", u7 + "");//回复id
        }
        //设置接收人
        builder.addFormDataPart("users", NoticeReceiverJson.toPersonJson(selPersonInfo));
        //群聊
        builder.addFormDataPart("tochatids", NoticeReceiverJson.toChatGroupJson(selPersonInfo));
        builder.addFormDataPart("tocc", NoticeReceiverJson.toReceiverJson(selPersonInfoCs));

        builder.addFormDataPart("source_type", "" + notice.getSourceType());
        builder.addFormDataPart("tag", "" + notice.getTag());
        //设置附件
        ArrayList<Attachment> attachmentList = notice.getList_attachment();
        if (!CommonUtils2.isAnyCollectionEmpty(attachmentList)) {
            builder.addFormDataPart("attachment", JsonParser.getInstance().toJson(attachmentList));
        }
        builder.addFormDataPart("letter_mode", "" + notice.getLetterMode());
        builder.addFormDataPart("orderly_receive", NoticeReceiverJson.toNoticeReceiverJson(selPersonInfo));
        builder.addFormDataPart("allow_comments", "" + notice.getAllowComments());//是否允许评论
        if (!StringUtils3.isEmpty(notice.getIssuingId())) {//发布机构
            builder.addFormDataPart("issuingId", "" + notice.getIssuingId());
        }
        //文件
        List<AlbumItem> photos = getAlbumItems(notice);
        appendFiles(builder, photos);
        return builder.build();
    }

    /**
     * Both branches show loading and mark the notice as sending before building the request, so
     * the status is set before any asynchronous step. This is also the retry entry point after a
     * password prompt.
     */
    private void publishNotice(NoticeInfo notice) {
        if (notice.getIsRtf() == 1) {
            loadingView.setVisibility(View.VISIBLE);
            setSendStatus(notice, 1);
            submitNoticeForm(notice);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            setSendStatus(notice, 1);
            postMultipart(buildMultipartBody(notice), notice);
        }
    }

    /**
     * Images already on the server are collected into files_url, each followed by ";". Local
     * images without a path are skipped. A local image is compressed only when it is not marked as
     * original and its size is over 200; a failed compression gives a null file and the image is
     * dropped. Every uploaded file is sent as a part named "files".
     */
    private void appendFiles(MultipartBody.Builder builder, List<AlbumItem> photos) {
        if (photos != null && photos.size() > 0) {
            StringBuilder fileUrlBuff = new StringBuilder();
            for (AlbumItem item : photos) {
                if (item.isFromServer()) {
                    fileUrlBuff.append(item.getMediaUrl()).append(";");
                } else {
                    File file = null;
                    if (!TextUtils.isEmpty(item.getMediaPath())) {
                        file = new File(item.getMediaPath());
                    } else {
                        continue;
                    }
                    // An image that is marked original or is small enough is uploaded from its
                    // original path without compression.
                    if (!item.isUploadOriginal() && item.getSize() > 200) {
                        file = compressImage(item.getMediaPath());
                    }
                    if (file != null && file.exists()) {
                        ProgressRequestBody fileBody = new ProgressRequestBody(file, new ProgressListener() {
                            @Override
                            public void onProgress(long totalWrite, long totalSize, boolean done) {
                            }
                        });
                        builder.addFormDataPart("files", file.getName(), fileBody);
                    }
                }
            }
            if (fileUrlBuff.length() > 0) {
                builder.addFormDataPart("files_url", fileUrlBuff.toString());
            }
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 60 into memory; the caller owns the stream and the
     * bitmap.
     */
    private ByteArrayOutputStream compressToStream(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
        return bos;
    }

    /**
     * Returns no item class, because items are filled with NoticeInfo objects directly rather than
     * parsed by the base class.
     */
    @Override
    public Class<Parcelable> getItemClass() {
        return null;
    }

    /**
     * Sends the multipart body through NoticeApi and hands success to handleSendResult; an error
     * only resets the loading view and status.
     */
    private void postMultipart(MultipartBody body, final NoticeInfo notice) {
        LiveData<Resource2<TData<NoticeInfo>>> data = ApiClients
                .createInterceptedRequest("https://notice.example/")
                .create(NoticeApi.class)
                .sendNoticeMultipart(body);

        data.observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> tDataResource) {
                if (tDataResource.isSuccess()) {
                    handleSendResult(tDataResource.data, notice);
                } else if (tDataResource.isError()) {
                    loadingView.setVisibility(View.GONE);
                    setSendStatus(notice, 0);
                }
            }
        });
    }

    /**
     * Asks for confirmation, closes any swiped-open row, deletes the draft by uu_id and removes it
     * from the list. Deleting the last draft closes the screen instead of refreshing it.
     */
    @Override
    public void onDelete(final NoticeInfo notice) {
        new CustomerDialog(activity)
                .setMessageRes(R.string.message_notice_delete_message)
                .setCancelButton(R.string.cancel, null)
                .setConfirmButton(R.string.something_xuexitong_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listView.closeOpenedItems();
                        if (notice != null) {
                            noticeManager.deleteDraft(notice.getUu_id());
                            items.remove(notice);
                            if (items.size() > 0) {
                                adapter.notifyDataSetChanged();
                                listView.updateFooter(true, null);
                                updateSendButton();
                            } else {
                                onBackPressed();
                            }
                        }
                    }
                }).show();
    }

    @Override
    public void onRecall(NoticeInfo notice) {

    }

    @Override
    public void onMarkRead(NoticeInfo notice) {

    }

    @Override
    public void onUnstick(NoticeInfo notice) {

    }

    @Override
    public void onMove(NoticeInfo notice) {

    }

    @Override
    public void onStick(NoticeInfo notice) {

    }

    /**
     * Keeps the notice being sent, so that onCreateLoader can build its form and onLoadFinished
     * knows which draft to delete and unmark.
     */
    public final class NoticeLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {
        public NoticeInfo notice;

        public NoticeLoaderCallbacks(NoticeInfo notice) {
            this.notice = notice;
        }

        /**
         * Builds the form for the non-rich-text send and stores it in the Loader's args as the
         * serialized "fieldsMap" and "filesMap", which DepDataLoader reads. Null title and content
         * become "". Any id other than LOADER_ID_SEND gets no loader.
         */
        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
            Loader<TData<NoticeInfo>> loader = null;
            if (id == LOADER_ID_SEND) {
                HashMap<String, String> fieldsMap = new HashMap<>();
                HashMap<String, File> filesMap = new HashMap<>();
                fieldsMap.put("uid", AccountManager.getInstance().getAccount().getUid());
                fieldsMap.put("noticeId", "" + notice.getId());
                fieldsMap.put("sid", notice.getIdCode());
                String title = notice.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    fieldsMap.put("title", title);
                } else {
                    fieldsMap.put("title", "");
                }
                String content = notice.getContent();
                if (!TextUtils.isEmpty(content)) {
                    fieldsMap.put("content", content);
                } else {
                    fieldsMap.put("content", "");
                }
                fieldsMap.put("letter_mode", notice.getLetterMode());
                fieldsMap.put("allow_comments", "" + notice.getAllowComments());

                List<AlbumItem> tempList = getAlbumItems(notice);
                int tempLen = tempList.size();
                List<AlbumItem> noUrlList = new ArrayList<>();
                String urls = "";
                // Server images are joined as "url;" each; local ones are uploaded under keys
                // numbered by the current map size, so the keys are "files#0", "files#1" and so
                // on. Originals are sent as-is, others compressed, and a failed compression is
                // dropped without using up a key.
                for (int i = 0; i < tempLen; i++) {
                    AlbumItem item = tempList.get(i);
                    if (item.isFromServer()) {
                        urls = urls + item.getMediaUrl() + ";";
                    } else {
                        noUrlList.add(tempList.get(i));
                    }
                }
                if (noUrlList.size() > 0) {
                    for (AlbumItem item : noUrlList) {
                        if (item.isUploadOriginal()) {
                            // 原图不进行处理
                            filesMap.put("files#" + filesMap.size(), new File(item.getMediaPath()));
                            continue;
                        }
                        File compressed = compressImage(item.getMediaPath());
                        if (compressed != null) {
                            filesMap.put("files#" + filesMap.size(), compressed);
                        }
                    }
                }
                // With no server images, files_url becomes ";" rather than empty, so the field is
                // always a non-empty string.
                if (urls.length() == 0) {
                    urls = ";";
                }
                if (!TextUtils.isEmpty(urls)) {
                    fieldsMap.put("files_url", urls);
                } else {
                    fieldsMap.put("files_url", "");
                }

                ArrayList<Attachment> attachmentList = notice.getList_attachment();
                if (attachmentList != null) {
                    String attJson = JsonParser.getInstance().toJson(attachmentList);
                    if (!StringUtils2.isEmpty(attJson)) {
                        fieldsMap.put("attachment", attJson);
                    }
                }
                args.putSerializable("fieldsMap", fieldsMap);
                args.putSerializable("filesMap", filesMap);
                loader = new DepDataLoader<>(activity, args, NoticeInfo.class);
            }
            return loader;
        }

        /**
         * The loader is destroyed first so the next sendNotice builds a new one. The rest mirrors
         * updateNoticeRequest: a result of 1 deletes the draft and continues the queue, and
         * anything else only shows the error.
         */
        @Override
        public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> rs) {
            loaderManager.destroyLoader(LOADER_ID_SEND);
            loadingView.setVisibility(View.GONE);
            setSendStatus(notice, 0);
            if (rs.getResult() == 1) {
                noticeManager.deleteDraft(notice.getUu_id());
                items.remove(notice);
                adapter.notifyDataSetChanged();
                sendOrFinish();
                ToastUtils2.showToast(activity, rs.getMsg());
            } else {
                ToastUtils2.showToast(activity, rs.getErrorMsg());
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeInfo>> loader) {
        }
    }

    /**
     * Keeps searchKeyword in step with the keyword given to the base class, because loadPage
     * chooses between search and full listing from searchKeyword.
     */
    @Override
    public void setKeyword(String newKeyword) {
        searchKeyword = newKeyword;
        super.setKeyword(newKeyword);
    }

    /**
     * Always takes items.get(0), since each successful send removes its draft, so repeated calls
     * walk the list front to back. A type_notice of "1" goes to sendNotice and anything else to
     * publishNotice. With auto-send off or no drafts left, the screen closes.
     */
    private void sendOrFinish() {
        if (autoSend && items.size() > 0) {
            NoticeInfo notice = (NoticeInfo) items.get(0);
            if ("1".equals(notice.getType_notice())) {
                sendNotice(notice);
            } else {
                publishNotice(notice);
            }
        } else {
            onBackPressed();
        }
    }

    /**
     * 压缩图片
     */
    private File compressImage(String path) {
        Bitmap bm = null;
        try {
            bm = decodeSampledBitmap(path);
        } catch (OutOfMemoryError e) {
            Logger.log("TopicUploadTask", "out of memory");
            System.gc();
            return null;
        }
        bm = scaleBitmap(bm);
        if (bm == null) {
            return null;
        }
        File f = new File(getContext().getExternalCacheDir(), "image");
        File child;
        if (!f.exists()) {
            f.mkdirs();
            child = new File(f.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
        } else {
            child = new File(f.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
        }
        try (FileOutputStream bos = new FileOutputStream(child)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bm.recycle();
        return child;
    }

    /**
     * First decodes bounds only, then picks a sample factor from the shorter side with integer
     * division. For 4000x3000 the factor is 3000 / 1080 = 2, giving about 2000x1500, which
     * scaleBitmap then brings down to a height of 1080. A shorter side at or below 1080 keeps
     * factor 1.
     */
    public Bitmap decodeSampledBitmap(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        //获取图片的宽高
        int width = options.outWidth;
        int height = options.outHeight;
        int factor = 1;
        if (height < width) {
            if (height > MAX_IMAGE_SIZE) {
                factor = height / MAX_IMAGE_SIZE;
            }
        } else {
            if (width > MAX_IMAGE_SIZE) {
                factor = width / MAX_IMAGE_SIZE;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = factor;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Does nothing once the activity is destroyed, so no views are touched. A null payload only
     * resets the status. On result 1 the server's new notice supplies the id and sid, red packets
     * are linked, the draft is removed, and the flow continues through sendWithReminders or
     * straight to onNoticeSent. On success the send status stays 1 until onNoticeSent clears it.
     */
    private void handleSendResult(TData<NoticeInfo> tData, final NoticeInfo notice) {
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        //更新界面
        loadingView.setVisibility(View.GONE);
        if (tData == null) {
            setSendStatus(notice, 0);
        } else {
            int result = tData.getResult();
            if (result == 1) {
                NoticeInfo newNotice = tData.getData();
                int noticeId = newNotice.getId();
                String sid = newNotice.getIdCode();

                // 红包信息发送
                sendRedPacket(noticeId + "", notice);

                // 删除草稿库记录和更新界面
                noticeManager.deleteDraft(notice.getUu_id());
                items.remove(notice);
                adapter.notifyDataSetChanged();

                SelPersonInfo selPersonInfo = loadSelPersonInfo(notice.getSelPersonInfo());
                SelPersonInfo selPersonInfoClazz = loadSelPersonInfo(notice.getSelPersonInfoCs());

                // The follow-up call is needed only when the server returned a non-zero id and
                // either selection has classes or the draft has type-15 attachments, or when some
                // reminders were never created.
                boolean sendActivityMsg = noticeId != 0 && (!selPersonInfo.list_clazz.isEmpty() || !selPersonInfoClazz.list_clazz.isEmpty()
                        || !getAttachmentsOfType15(notice).isEmpty());

                // 处理创建未成功的提醒添加
                List<Attachment> reminds = getRemindAttachments(notice);

                if (sendActivityMsg || !reminds.isEmpty()) {
                    sendWithReminders(noticeId, sid, reminds, notice);
                } else {
                    onNoticeSent(notice);
                }
            } else {
                setSendStatus(notice, 0);
                String msg = tData.getErrorMsg();

                // Results -1 and -2 open the password popup, and -2 also shows its error state. A
                // completed password is stored in pcode and the same draft is published again.
                // Every other failure only shows the server message.
                if (result == -1 || result == -2) {
                    final VerifyPwdPopup popup = new VerifyPwdPopup(activity);
                    popup.clearInput();
                    popup.showMessage(msg);
                    if (result == -2) {
                        popup.showErrorState();
                    }
                    popup.setListener(new VerifyPwdPopup.VerifyPwdListener() {
                        @Override
                        public void onPasswordComplete(String password) {
                            pcode = password;
                            publishNotice(notice);
                            popup.dismiss();
                        }
                    });
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            pcode = "";
                        }
                    });
                    popup.show();
                } else {
                    ToastUtils2.showToast(activity, msg);
                }
            }
        }
    }

    /**
     * Requests the new notice's message data by id and sid. On a result of 1 it reports type-15
     * attachments and creates the pending reminders, linking them to the new notice. Any
     * successful resource with a non-null payload then reaches onNoticeSent, even when the result
     * is not 1; a null payload stops there and the queue does not continue.
     */
    private void sendWithReminders(int noticeId, String sid, List<Attachment> reminderAttachments, NoticeInfo notice) {
        LiveData<Resource2<TMsg<NoticeInfo>>> data = viewModel.getNoticeMsgDefault(
                String.valueOf(noticeId),
                sid,
                null,
                "1"
        );
        data.observe(this, new Observer<Resource2<TMsg<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<NoticeInfo>> tMsgResource) {
                if (tMsgResource.isSuccess()) {
                    TMsg<NoticeInfo> result = tMsgResource.data;
                    if (result == null) {
                        return;
                    }

                    if (result.getResult() == 1) {
                        reportActivities(noticeId, notice);
                        NoticeInfo info = result.getMsg();

                        // 处理创建未成功的提醒添加
                        if (!reminderAttachments.isEmpty()) {
                            List<RemindBean> remindBeans = new ArrayList<>();
                            // The attachment JSON for the new notice is built on the first pass of
                            // the loop and reused for every reminder.
                            String attachmentsJson = null;
                            for (Attachment attachment : reminderAttachments) {
                                if (attachmentsJson == null) {
                                    AttachmentFactory factory = null;
                                    Attachment noticeAttachment = factory.noticeAttachment(info);
                                    attachmentsJson = JsonParser.getInstance().toJson(noticeAttachment);//获取新通知消息附链
                                }
                                AttRemind attRemind = attachment.getAtt_remind();
                                if (attRemind == null) continue;
                                // A remindId of 0 queues the bean for creation; a reminder that
                                // already exists is updated with the new attachment JSON, using
                                // its creation time.
                                if (attRemind.getRemindId() == 0) {
                                    if (attRemind.getRemindBean() != null) {
                                        remindBeans.add(attRemind.getRemindBean());
                                    }
                                } else {
                                    ReminderHelper.updateReminder(activity, attachment.getAtt_remind().getCreatTime(), attachmentsJson);
                                }
                            }
                            if (!remindBeans.isEmpty()) {
                                // Created beans are matched to attachments by reference, so only
                                // bean objects returned as the same instances get their new id. A
                                // match sets remindId and drops the bean, which makes the
                                // attachment count as created.
                                List<RemindBean> remindBeanList = ReminderHelper.addReminders(activity, remindBeans, attachmentsJson);
                                for (Attachment attachment : reminderAttachments) {
                                    AttRemind attRemind = attachment.getAtt_remind();
                                    for (RemindBean bean : remindBeanList) {
                                        if (bean == attRemind.getRemindBean()) {
                                            attRemind.setRemindId(bean.getId());
                                            attRemind.setRemindBean(null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    onNoticeSent(notice);
                }
            }
        });
    }

    /**
     * Posts the type-15 attachment ids for the new notice; nothing is sent when there are none.
     * The observer is empty, so the response is not used.
     */
    private void reportActivities(int noticeId, NoticeInfo info) {
        String json = buildActiveIdsJson(noticeId, info);
        if (json != null) {
            LiveData<Resource2<Result<String>>> data = viewModel.getResultStringByKey(json);
            data.observe(this, new Observer<Resource2<Result<String>>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result<String>> result) {
                }
            });
        }
    }

    /**
     * Produces JSON of the form {"noticeid":"123","activeids":[{"activeid":...}]}, with one entry
     * per type-15 attachment. Returns null when there are none or when building the JSON fails.
     */
    private String buildActiveIdsJson(int noticeId, NoticeInfo info) {
        ArrayList<Attachment> announcements = getAttachmentsOfType15(info);
        if (announcements.isEmpty()) return null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("noticeid", noticeId + "");
            JSONArray jsonArray = new JSONArray();
            for (Attachment attachment : announcements) {
                JSONObject child = new JSONObject();
                child.put("activeid", AttachmentText.getAttachmentId(attachment));
                jsonArray.put(child);
            }
            jsonObject.put("activeids", jsonArray);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Links each type-19 attachment to the new notice. It sends one entry per packet, each holding
     * its packet id and the same serialized TorviLinParam (sid, summary name, stype "5").
     */
    private void sendRedPacket(String sid, NoticeInfo notice) {
        // 发送红包附件信息
        ArrayList<Attachment> rpAttList = new ArrayList<>();
        // The sid passed in is the new notice's numeric id as a string, supplied by
        // handleSendResult.
        ArrayList<Attachment> attachmentslist = notice.getList_attachment();
        if (attachmentslist != null) {
            for (Attachment attachment : attachmentslist) {
                if (attachment.getAttachmentType() == 19) {
                    rpAttList.add(attachment);
                }
            }
        }

        if (rpAttList.isEmpty()) {
            return;
        }

        // The parameter object is built once and serialized again for each packet entry, so every
        // entry carries identical attachment text.
        TorviLinParam redPacketParam = new TorviLinParam();
        redPacketParam.setSid(sid);
        redPacketParam.setName(getNoticeSummary(notice));
        redPacketParam.setStype("5");
        JSONArray rpAttachments = new JSONArray();
        try {
            for (Attachment attachment : rpAttList) {
                AttRedPacket redPacket = attachment.getAtt_red_packet();
                JSONObject json = new JSONObject();
                json.put("id", redPacket.getId());
                json.put("attachs", JsonParser.getInstance().toJson(redPacketParam));
                rpAttachments.put(json);
            }
            if (rpAttachments.length() > 0) {
                String url = ApiUrls2.updateAttachs();
                HashMap<String, String> fieldsMap = new HashMap<>();
                fieldsMap.put("redpacketAttach", rpAttachments.toString());
                // The request is posted without a callback, so its result does not affect the send
                // flow or the queue.
                NoteGroupRequests.postNoteWithParams(getActivity(), url, fieldsMap, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
