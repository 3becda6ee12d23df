package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.core.util.KeyboardUtils;
import app.widget.ToastUtils2;
import app.util2.CommonUtils2;
import app.core.kit.dispatch.Dispatcher;
import app.api.ApiUrls2;
import app.base2.Codes;
import app.core.mobile.editor.listener.EditorListener;
import app.core.mobile.helper.NoticeHelper;
import app.core.mobile.notice.adapter.ReplyNoticeAdapter;
import app.core.mobile.notice.data.NoticeDraftHelper;
import app.notice.popup.DraftMenuPopup;
import app.lifecycle.BaseActivity;
import app.util2.SharedPrefs;
import app.media.VideoUploadHelper;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.dalnetia.ui.FileManagerActivity;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.CreateNoticeListView;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.common.AlbumItem;
import com.umeng.analytics.MobclickAgent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateNoticeActivity2 extends BaseActivity implements View.OnClickListener, EditorListener, Dispatcher.Callback {
	public static final int REQUEST_SELECT_FILE = 61252;

	public static final int REQUEST_CAPTURE_ALBUM = 65366;
	public static final int REQUEST_CHOOSE_RECEIVER = 65376;
	public static final int REQUEST_CHOOSE_REMIND = 65381;
	public static final int REQUEST_ADD_ATTACHMENT = 61224;
	public static int lastRequestCode;
	public static final int LOADER_UPDATE_NOTICE = 6;
	public static final int IMAGE_MAX_SIZE = 1080;
	public static final int PICKER_IMAGE = 100;
	public static final int PICKER_IMG_VIDEO = 101;
	public RelativeLayout operationPanel; // 操作面板
	public ImageView ivRemind; // 提醒
	public TextView tvUnreadCount; // 阅读通知未读人数
	public TopicGridView imageGridView;
	public TextView tvCancel; // 取消按钮
	public TextView tvSend; // 发送按钮
	public TextView tvTitle; // 标题
	public TextView tvLoading;
	public View loadingView;
	public EditText etContent; // 内容输入框
	public EditText etTitle; // 标题输入框
	public TextView tvNoticeTitle;
	public ImageView ivOperation; // 右上功能按钮
	public ViewNoticeReceiver receiverView;
	public NoticeDraftHelper draftHelper;
	public NoticeHelper noticeHelper;
	public LoaderManager loaderManager; // 加载器管理器
	public View coverView;
	public String extraText;
	public Context context; // 上下文

	public NoticeInfo originalNotice;
	public long timestamp;
	public AttachmentViewLayout attachmentLayout; // 附件面板
	public List<AlbumItem> selectedAlbums; // 选中的截图或图片
	public String imageUrls; // 截图或图片URLs
	public ArrayList<Attachment> attachmentList = new ArrayList<>(); // 附件列表
	public boolean canChangeReceiver = true; // 是否可以选择接收者
	public AlbumItem latestAlbumItem;

	public View headerView; // 需要添加到listView的公告界面

	public FrameLayout footerPanel; // 最下的菜单栏
	public RelativeLayout replyModeLayout; // 回复模式

	public View imageChooseTip;
	public String folderName;

	public boolean savedAsOfflineDraft; // 网络连接失败时置为true

	public NoticeInfo noticeInfo;

	public int noticeMode = 0;

	public String forwardUrl;

	public SelPersonInfo selPersonInfo = new SelPersonInfo();

	public SelPersonInfo selPersonInfo2 = new SelPersonInfo();

	public List<ContactPersonInfo> contactList = new ArrayList<>();
	public List<Clazz> clazzList = new ArrayList<>();

	public CreateNoticeListView listView;

	public String letterMode = "1";

	public String replyTitle;

	public NoticeInfo sourceNotice;

	public int receiverStart;
	public int receiverEnd;

	public ArrayList<NoticeInfo> replyNotices;
	public int replyType;
	public int multiReply;

	public boolean hasDraftContent;

	public ReplyNoticeAdapter replyAdapter;

	public int sourceType; // source_type
	public int forwardFlag;
	public int sendNoticeFlag;
	public int fromType;
	public DraftMenuPopup draftMenuPopup;

	public boolean isSubmitting = false;
	public boolean isUpdating = false;

	public int maxImageCount = 9;

	public int allowComments;

	public List<AlbumItem> albumList;
	public int maxPercent = 100;
	public boolean hasUnsavedVoice = false;

	public static FrameLayout getFooterPanel(CreateNoticeActivity2 activity) {
		return activity.footerPanel;
	}

	private void initIntentData() {
		// When the intent carries no "attachmentList" extra, this replaces the initialised empty
		// list with null.
		attachmentList = getIntent().getParcelableArrayListExtra("attachmentList");
		canChangeReceiver = getIntent().getBooleanExtra("canChangeReceiver", true);
		replyTitle = getIntent().getStringExtra("title");

		sourceType = getIntent().getIntExtra("sourceType", 0);

		if (!TextUtils.isEmpty(replyTitle)) {
			etTitle.setText("Re:" + replyTitle);
		} else {
			etTitle.setText("Re:");
		}

		tvTitle.setText("回复全部");

		SelPersonInfo spi = getIntent().getParcelableExtra("selPersonInfo");
		SelPersonInfo spi2 = getIntent().getParcelableExtra("selPersonInfo2");

		// Selections from the intent are used only when present; otherwise the empty defaults set
		// at construction stay in place.
		if (spi != null)
			selPersonInfo = spi;
		if (spi2 != null)
			selPersonInfo2 = spi2;

		// For source type 4000 the title shows the bare reply title without the "Re:" prefix, and
		// the body gets the approval-comment hint.
		if (sourceNotice != null && sourceNotice.getSourceType() == 4000) {
			// 标题
			if (!TextUtils.isEmpty(replyTitle)) {
				etTitle.setText(replyTitle);
			}
			String placeHolder = getString(R.string.common_approval_comments);
			SpannableString ss = new SpannableString(placeHolder);
			AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
			etContent.setHintTextColor(Color.parseColor("#cccccc"));
			ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			etContent.setHint(new SpannedString(ss));
		}

		etContent.requestFocus();
	}

	public static RelativeLayout getOperationPanel(CreateNoticeActivity2 activity) {
		return activity.operationPanel;
	}

	private void initReplyMode() {
		// The default "0" maps letterMode to "0" and "100" maps it to "1". Any other stored value
		// leaves the field at its initial "1". A non-empty letter mode on the notice being edited
		// overrides both.
		String sendCandidate = SharedPrefs.get(context, "sendCandidate_xr", "0");
		replyModeLayout.setVisibility(View.VISIBLE);
		if (sendCandidate.equals("100")) {
			letterMode = "1";
		} else if (sendCandidate.equals("0")) {
			letterMode = "0";
		}
		if (noticeInfo != null) {
			if (!TextUtils.isEmpty(noticeInfo.getLetterMode())) {
				letterMode = noticeInfo.getLetterMode();
			}
			allowComments = noticeInfo.getAllowComments();

		}

		// A course notice whose type is anything other than "0" hides the reply-mode switch. All
		// three reply entry points hide it as well.
		if (fromType == Codes.FROM_COURSE) {
			if (noticeInfo != null && !"0".equals(noticeInfo.getType_notice())) {
				replyModeLayout.setVisibility(View.GONE);
			}
		}

		if (fromType == Codes.FROM_HOME_REPLY || fromType == Codes.FROM_PUSH_REPLY || fromType == Codes.FROM_MESSAGE_REPLY) {
			replyModeLayout.setVisibility(View.GONE);
		}

	}

	public static ImageView getOperationButton(CreateNoticeActivity2 activity) {
		return activity.ivOperation;
	}

	private void initViews() {

		coverView = (View) findViewById(R.id.view_cover);

		listView = (CreateNoticeListView) findViewById(R.id.listView);

		etTitle = (EditText) headerView.findViewById(R.id.etTitle);
		etContent = (EditText) headerView.findViewById(R.id.etContent);

		SpannableString ss = new SpannableString("正文");
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true); // 14为字体大小
		etContent.setHintTextColor(Color.parseColor("#cccccc"));
		ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		etContent.setHint(new SpannedString(ss));

		tvCancel = (TextView) findViewById(R.id.tvCanncel);
		tvSend = (TextView) findViewById(R.id.tvSend);

		imageGridView = (TopicGridView) headerView.findViewById(R.id.imgGridView);
		imageChooseTip = findViewById(R.id.llImgChooseTip);
		ivOperation = (ImageView) findViewById(R.id.iv_operation);
		tvNoticeTitle = (TextView) headerView.findViewById(R.id.tv_notice_title);
		receiverView = (ViewNoticeReceiver) headerView.findViewById(R.id.view_receiver);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		attachmentLayout = (AttachmentViewLayout) headerView.findViewById(R.id.ll_add_attachment);
		attachmentLayout.setEditMode(true);

		attachmentLayout.setShowTailView(false);
		operationPanel = (RelativeLayout) findViewById(R.id.rlOperaPanel);
		footerPanel = (FrameLayout) findViewById(R.id.fl_footer_panel);

		// 回复模式
		replyModeLayout = (RelativeLayout) findViewById(R.id.rl_reply_mode);
		// 回复模式
		((ImageView) findViewById(R.id.iv_reply_mode)).setOnClickListener(this);

		ivRemind = (ImageView) findViewById(R.id.iv_remind);
		ivRemind.setOnClickListener(this);

		tvUnreadCount = (TextView) findViewById(R.id.tv_unread_count);
		tvUnreadCount.setVisibility(View.GONE);

		if (noticeMode == Codes.FROM_NOTE) {
			ivRemind.setBackgroundResource(R.drawable.note_pic_camera);
			etContent.setHint(getResources().getString(R.string.topic_content_hint));
			tvSend.setText(getResources().getString(R.string.pcenter_notes_edit_finish));

			etTitle.setHint(getResources().getString(R.string.note_attach_linker_title));
		} else {
			ivRemind.setBackgroundResource(R.drawable.icon_remind);
			ivRemind.setVisibility(View.GONE);
			if (replyType == 1) {
				tvSend.setText(R.string.commen_done);
				etContent.requestFocus();
			} else {
				tvSend.setText(R.string.button_send);
			}
		}
		TopicGridAdapter topicAdapter = new TopicGridAdapter(this, null);
		imageGridView.setAdpter(topicAdapter);
		imageGridView.setOnItemClickListener(new TopicGridView.GridItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {

				Intent intent = new Intent();
				// The grid has one cell past the chosen images, and this cell is the add button. A
				// tap at index == size means "add more", and any lower index opens that image in
				// the gallery preview.
				if (getSelectedAlbums(CreateNoticeActivity2.this).size() == position) {
					KeyboardUtils.hideSoftInput(CreateNoticeActivity2.this, getTopicGridView(CreateNoticeActivity2.this));
					refreshListLayout(CreateNoticeActivity2.this);
				} else {
					intent.setClass(CreateNoticeActivity2.this, AlbumGalleryActivity.class);
					triggerPreviewConfigs(CreateNoticeActivity2.this);
					intent.putExtra("selectedBmp", (Serializable) getSelectedAlbums(CreateNoticeActivity2.this));
					intent.putExtra("position", position);
					startActivityForResult(intent, 65315);
				}
			}
		});

		imageGridView.setOnItemLongClickListener(new TopicGridView.GridItemLongClickListener() {

			@Override
			public boolean onItemLongClick(View v, int position) {
				// A long press on the add cell is not consumed, so only real image cells get the
				// long-press action.
				if (getSelectedAlbums(CreateNoticeActivity2.this).size() == position) {
					return false;
				}
				setViewVisibility(CreateNoticeActivity2.this, v, position);
				return true;
			}
		});

		tvCancel.setOnClickListener(this);
		tvSend.setOnClickListener(this);

		if (noticeInfo != null) {
			if (replyType == 1) {
				tvSend.setText(R.string.commen_done);
			} else {
				tvSend.setText(R.string.button_send);
			}

			if ("1".equals(noticeInfo.getType_notice())) {
				tvSend.setText(R.string.commen_done);
				// Notices of type "1" lock the receiver list and show "done" as the send label.
				canChangeReceiver = false;
			}

			tvSend.setTextColor(getResources().getColor(R.color.blue_0099ff));
			tvSend.setClickable(true);
			tvSend.setVisibility(View.VISIBLE);
		}

		if (fromType == Codes.FROM_COURSE) {
			etContent.requestFocus();
		}

		ivOperation.setOnClickListener(this);
		loadingView = findViewById(R.id.loading_view);
		tvLoading = (TextView) findViewById(R.id.tvLoading);

		// The header must be added before setAdapter is called.
		listView.addHeaderView(headerView);
		listView.setDivider(null);
		listView.setBackgroundColor(Color.parseColor("#ffffff"));

		bindReplyNotices(replyNotices, context);

		listView.setAdapter(replyAdapter);

		// 列表滚动时收起软键盘
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Index 0 is the header holding the editors. Once the first visible row is 1, the
				// header has scrolled out of view and the keyboard is hidden.
				if (firstVisibleItem == 1)
					KeyboardUtils.hideSoftInput(CreateNoticeActivity2.this, getCurrentFocus());
			}
		});

		etTitle.addTextChangedListener(new TextWatcher() {

			// This is captured in beforeTextChanged so afterTextChanged can compare the lengths
			// before and after a single edit.
			int previousLength = 0; //记录上次的长度

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				previousLength = s.toString().length(); //获取上次的长度
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (null != s) {
					String beString = s.toString();
					// The title is capped at 128 characters. Calling setText here runs this
					// watcher again on the shortened text, which is now exactly 128, so the cap
					// does not trigger a second time and the loop ends after one extra pass.
					if (beString.length() > 128) {
						etTitle.setText(beString.substring(0, 128));
						// The caret is moved to the end, since setText would otherwise leave it at
						// the start of the truncated title.
						etTitle.setSelection(128);
						ToastUtils2.showText(CreateNoticeActivity2.this, "最多128个字哦");
					}
					int currentLength = s.toString().length();  //获取当前输入框的长度
					// Fires for every edit except one that leaves the field empty when it was
					// already empty; taken together the three clauses are the same as
					// "previousLength > 0 || currentLength > 0".
					if (previousLength == 0 && currentLength > 0 ||
							(previousLength > 0 && currentLength == 0) ||
							(previousLength > 0 && currentLength > 0)) {
						refreshAfterChoose(CreateNoticeActivity2.this);
					}
				}
			}
		});

		etContent.addTextChangedListener(new TextWatcher() {

			int previousLength = 0; //记录上次的长度

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				previousLength = s.toString().length(); //获取上次的长度
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (null != s) {
					String beString = s.toString();
					// The body is capped at 10000 characters in the same way as the title. The
					// watcher runs once more on the cut text and then stops, because the length is
					// no longer over the limit.
					if (beString.length() > 10000) {
						etContent.setText(beString.substring(0, 10000));
						etContent.setSelection(10000);
						ToastUtils2.showText(CreateNoticeActivity2.this, "最多10000个字哦");
					}
					int currentLength = s.toString().length();  //获取当前输入框的长度
					if (previousLength == 0 && currentLength > 0 ||
							(previousLength > 0 && currentLength == 0) ||
							(previousLength > 0 && currentLength > 0)) {
						refreshAfterChoose(CreateNoticeActivity2.this);
					}
				}
			}
		});

		// Drag-and-drop in the list reorders receivers, limited to the rows between receiverStart
		// and receiverEnd.
		listView.setDropListener((from, to) -> {
			receiverView.moveReceiverItem(from, to, receiverStart, receiverEnd);
		});
		addFooterSpacer();
	}

	public static List getClazzList(CreateNoticeActivity2 activity) {
		return activity.clazzList;
	}

	/**
	 * These branches run in order and later ones override earlier ones. The multiReply setting,
	 * then forwardUrl, then the notice's own source type each replace the title and the stored
	 * "sendCandidate_xr" value. Source type 0 maps to "0" and 1000 maps to "100"; any other type
	 * with a tag maps to "0". initReplyMode reads this stored value.
	 */
	private void updateTitleByMode() {
		if (forwardFlag == 1) {
			tvTitle.setText(R.string.pcenter_contents_sendNotice);
			SharedPrefs.put(context, "sendCandidate_xr", "0");

		} else if (sendNoticeFlag == 1) {
			tvTitle.setText(R.string.pcenter_contents_sendNotice);
			etContent.setHint("");
			SharedPrefs.put(context, "sendCandidate_xr", "0");

		} else if (fromType == Codes.FROM_GROUP) {
			SharedPrefs.put(context, "sendCandidate_xr", "0");
		} else if (noticeMode == Codes.FROM_NOTE) {
			tvNoticeTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(R.string.pcenter_notify_letter);
			etContent.setHint("");
			SharedPrefs.put(context, "sendCandidate_xr", "100");
		}
		// The value -1 means multiReply is unset. A value of 0 switches to letter mode and clears
		// forwardFlag, and any other value switches to notice mode and sets forwardFlag.
		if (multiReply != -1) {
			if (multiReply == 0) {
				tvTitle.setText(R.string.pcenter_notify_letter);
				etContent.setHint("");
				SharedPrefs.put(context, "sendCandidate_xr", "100");

				forwardFlag = 0;
			} else {
				tvTitle.setText(R.string.pcenter_contents_sendNotice);
				SharedPrefs.put(context, "sendCandidate_xr", "0");
				forwardFlag = 1;
			}
		}
		if (forwardUrl != null) {
			tvTitle.setText(R.string.pcenter_contents_sendNotice);
			etContent.setHint("");
			SharedPrefs.put(context, "sendCandidate_xr", "0");
		}
		if (noticeInfo != null) {
			if (noticeInfo.getSourceType() == 0) {
				tvTitle.setText(R.string.pcenter_contents_sendNotice);
				etContent.setHint("");
				SharedPrefs.put(context, "sendCandidate_xr", "0");
			} else if (noticeInfo.getSourceType() == 1000) {
				tvTitle.setText(R.string.pcenter_notify_letter);
				etContent.setHint("");
				SharedPrefs.put(context, "sendCandidate_xr", "100");
			} else {
				if (noticeInfo.getTag() != null) {

					tvTitle.setText(R.string.pcenter_contents_sendNotice);
					etContent.setHint("");
					SharedPrefs.put(context, "sendCandidate_xr", "0");
				}
			}
		}
	}

	public static void refreshPanelState(CreateNoticeActivity2 activity) {
		activity.refreshPanelState();
	}

	private void loadNoticeInfo() {
		// The steps are checked in a fixed order. A pending unsaved voice clip must be confirmed
		// or dropped first. With no network, the notice is kept as an offline draft instead of
		// being sent. Without a login, the user is sent to the login screen.
		if (hasUnsavedVoice) {
			showDiscardVoiceDialog(new Runnable() {

				@Override
				public void run() {
					triggerPanelReset(CreateNoticeActivity2.this);
				}
			});
			return;
		}
		if (!CommonUtils2.isNetworkConnected(this)) {
			ToastUtils2.showNoNetwork(this);
			savedAsOfflineDraft = true;
			saveNoticeAsync(true);
			return;
		}
		if (AccountManager.getInstance().needLogin()) {
			AccountManager.getInstance().toLogin();
			return;
		}
		try {
			// Destroying the loader first makes initLoader start a fresh request. Reusing the same
			// id would otherwise hand back the earlier loader's result.
			loaderManager.destroyLoader(LOADER_UPDATE_NOTICE);
			// The isUpdating flag blocks onSendClick from starting a second update while this one
			// is running.
			isUpdating = true;
			loadingView.setVisibility(View.VISIBLE);
			tvLoading.setText("正在更新...");
			// Any exception here is only printed, so the loading view and isUpdating may stay set.
			String url = ApiUrls2.updateNoticeUrl(context);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			loaderManager.initLoader(LOADER_UPDATE_NOTICE, bundle, new NoticeLoaderCallbacks(noticeInfo, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onSendClick() {

		MobclickAgent.onEvent(CreateNoticeActivity2.this, "sendMail");

		// While a video upload is in progress, sending only shows its progress and does nothing
		// else.
		boolean isUpLoadVideo = (boolean) SharedPrefs.get(this, "UPLOADTASKSTATE", false);
		if (isUpLoadVideo) {
			VideoUploadHelper.initProgressView(this, tvSend);
			return;
		}
		KeyboardUtils.hideSoftInput(this, tvSend);
		// An empty title or body is normalised to "" before submitting. Course notices of type
		// "1", and edits without draft content, go through the update path; everything else is
		// submitted as new.
		if (noticeInfo != null) {
			if (TextUtils.isEmpty(noticeInfo.getTitle())) {
				noticeInfo.setTitle("");
			}
			if (TextUtils.isEmpty(noticeInfo.getContent())) {
				noticeInfo.setContent("");
			}
			if (isUpdating)
				return;
			if (fromType == Codes.FROM_COURSE) {
				if ("1".equals(noticeInfo.getType_notice())) {
					loadNoticeInfo();
				} else {
					submitNotice();
				}

			} else {
				if (hasDraftContent) {
					submitNotice();
				} else {
					loadNoticeInfo();
				}
			}
		} else {
			// In note mode, "send" adds the picked album items instead of submitting anything.
			if (noticeMode == Codes.FROM_NOTE)
				addAlbumItems(albumList);
			else {
				// The isSubmitting flag drops repeated taps while a submit is in flight.
				if (isSubmitting)
					return;
				submitNotice();
			}
		}
	}

	private void openFileManager() {
		Intent intent = new Intent(this, FileManagerActivity.class);
		intent.putExtra("destination", "/Upload-Files");
		intent.putExtra("mode", 2);
		startActivityForResult(intent, REQUEST_SELECT_FILE);
	}

	private void showPopupWindow() {
		// The popup is created once and reused. The "give up" choice deletes the draft and then
		// closes the screen.
		if (draftMenuPopup == null) {
			draftMenuPopup = new DraftMenuPopup(this);
			draftMenuPopup.setListener(new DraftMenuPopup.DraftMenuListener() {

				@Override
				public void onSaveDraft() {
					saveNoticeInBackground(CreateNoticeActivity2.this, true);
				}

				@Override
				public void onGiveUp() {
					deleteNoticeNow(CreateNoticeActivity2.this);
					finish();
				}

				@Override
				public void onCancel() {

				}
			});
		}
		draftMenuPopup.showAtLocation(headerView, Gravity.BOTTOM, 0, 0);
	}

	private void saveLastPictureTime() {
		// This expects latestAlbumItem to be set and stores its token time as the newest picture
		// seen.
		context.getSharedPreferences("recent_picture", Context.MODE_PRIVATE).edit().putLong("last_picture_time", latestAlbumItem.getTokenTime()).apply();
	}

	private void openLocationMap() {
		Intent intent = new Intent(this, MyLocationMapActivity.class);
		startActivityForResult(intent, 65360);
	}
}
