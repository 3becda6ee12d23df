/*
 * Runs a feedback chat screen where the user sends text or image messages and sees earlier ones.
 * Messages are kept in a local store through CloudManager and shown through FeedbackAdapter. They
 * are synced with the server on worker threads, and results come back to the main thread through
 * MessageHandler, which does the list updates and scrolling. On start the local list is shown
 * first; then, for a signed-in user or a guest with a stored ssid, new messages are fetched,
 * stored and the list is reloaded. Sending inserts the message locally, uploads it as a multipart
 * POST and sets its state from the JSON reply, while images pass from the gallery or camera
 * through a preview screen and are scaled down before upload.
 */
package com.elnoren.mobile.feedback;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.settings.ImagePreviewActivity;
import com.elnoren.mobile.widget.ExtListView;
import com.elnoren.study.account.AccountManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import app.api.ApiUrls3;
import app.study.api.feedback.FeedbackAdapter;
import app.study.api.feedback.FeedbackApi;
import app.study.api.feedback.util.CloudManager;
import app.study.api.feedback.util.FileCleaner;
import topic.body.ImageCropHelper;
import app.base.BaseActivity;
import app.log.Logger;
import app.lifecycle.AppInfo2;
import app.net.http2.HttpHelper;
import app.common.storage.AppStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements OnClickListener {
	public static final String TAG = FeedbackActivity.class.getSimpleName();

	/**
	 * Preferences key for the ssid the server returns in a send reply; once stored, it is added to
	 * every later upload and lets a guest load history on start.
	 */
	public static final String SSID_KEY = "feedback_ssid";
	/**
	 * Request codes for the chained activity results: a pick or a capture leads to a preview, and
	 * the preview result leads to sending.
	 */
	public static final int REQUEST_PICK_IMAGE = 0xff01;
	public static final int REQUEST_CAPTURE_IMAGE = 0xff02;
	public static final int REQUEST_PREVIEW_IMAGE = 0xff03;
	public static final int LOAD_MODE_REFRESH = 0;
	public static final int LOAD_MODE_APPEND = 1;
	public static final int LOAD_MODE_LATEST = 2;

	public InputMethodManager inputMethodManager;
	public RelativeLayout bottomPanel;
	public EditText messageInput;
	public Button sendButton;
	public ImageView cameraButton;
	public ImageView galleryButton;
	public View rootView;
	public ImageButton backButton;
	public TextView titleView;
	public ProgressBar loadingBar;
	public ExtListView messageList;

	public ImageLoader imageLoader;
	public ImageButton addImageButton;

	/**
	 * Backing list shared with the adapter; it is changed only on the main thread, either in click
	 * handlers or through MessageHandler and handler.post.
	 */
	public List<FeedbackMessage> messages;
	@SuppressWarnings("rawtypes")
	public FeedbackAdapter adapter;
	public CloudManager feedbackDao;
	public Handler handler;
	/**
	 * Read from preferences on start; parseSendResult fills it only while it is still empty.
	 */
	public String ssid;
	public SharedPreferences preferences;
	/**
	 * Id of the newest server message already stored locally; it is passed into the messages URL
	 * and persisted through FileCleaner after each non-empty fetch.
	 */
	public String lastLoadId;
	/**
	 * True until the first refreshMessageList call, which is the only one that turns messages left
	 * in state 1 into state 2.
	 */
	public boolean firstLoad;

	/**
	 * Absolute path handed to the camera as its output file; onActivityResult reads it back
	 * instead of using the result intent.
	 */
	public String cameraImagePath;
	/**
	 * Message from the launching intent; its content prefills the input, and its sign and info go
	 * with the first text upload, after which it is cleared.
	 */
	public FeedbackMessage initialMessage;
	/**
	 * Counts MSG_LOAD_RESULT deliveries: the first is the local list posted from onCreate, later
	 * ones come from the network load.
	 */
	public int loadCount = 0;
	/**
	 * Adapter position that scrollToLastItem keeps scrolling toward; it is set to the list size
	 * after each add and after the first load.
	 */
	public int scrollPosition;

	/**
	 * Bounding box for outgoing images; scaleAndSaveImage shrinks anything larger to fit inside it
	 * with the aspect ratio kept.
	 */
	public static final int MAX_IMAGE_WIDTH = 1280;
	public static final int MAX_IMAGE_HEIGHT = 720;

	/**
	 * Main-thread handler that receives load results and state changes from worker threads. It
	 * holds the activity only weakly, so a message that arrives after the activity is gone is
	 * dropped by the null check.
	 */
	public static class MessageHandler extends Handler {
		public static final int MSG_LOAD_RESULT = 1;
		public static final int MSG_LOAD_FAILED = 2;
		public static final int MSG_DATA_CHANGED = 3;
		public static final int MSG_STATUS_CHANGED = 4;
		public static final int MSG_SCROLL_TO_END = 5;

		public WeakReference<FeedbackActivity> activityRef;

		public MessageHandler(FeedbackActivity activity) {
			this.activityRef = new WeakReference<FeedbackActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final FeedbackActivity activity = activityRef.get();
			if (activity == null)
				return;

			switch (msg.what) {
			case MSG_LOAD_RESULT:
				synchronized (this) {
					activity.loadCount++;
					// The loading indicator is cleared only from the second result on, because the
					// first comes from the local load in onCreate before the network load ends; a
					// failed network load clears it through MSG_LOAD_FAILED instead.
					if (activity.loadCount > 1) {
						activity.setLoading(false);
					}
					List<FeedbackMessage> list = (List<FeedbackMessage>) msg.obj;
					// A null or empty result leaves the shown list untouched, which is how the
					// empty result from loadMessages only clears the indicator.
					if (list == null || list.isEmpty())
						return;
					// The list is replaced rather than merged, since each result is a full reload
					// from the local store.
					activity.messages.clear();
					activity.messages.addAll(list);
					activity.adapter.notifyDataSetInvalidated();
					// Only the first fill schedules a scroll to the newest message, 200 ms later,
					// giving the list time to lay out its new rows.
					if (activity.loadCount == 1) {
						activity.scrollPosition = activity.adapter.getCount();
						activity.handler.sendEmptyMessageDelayed(MSG_SCROLL_TO_END, 200);
					}
				}
				break;
			case MSG_LOAD_FAILED:
				activity.setLoading(false);
				Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
				break;

			// Both change messages only redraw; the worker thread has already changed the message
			// objects in place.
			case MSG_DATA_CHANGED:
				activity.adapter.notifyDataSetChanged();
				break;
			case MSG_STATUS_CHANGED:
				activity.adapter.notifyDataSetChanged();
				break;
			case MSG_SCROLL_TO_END:
				activity.scrollToLastItem();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 点击事件监听器
	 *
	 */
	public class ActionClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener class serves the add-image, camera, gallery and send buttons and tells
			// them apart by view id; each button gets its own instance, which holds no state.
			if (v.getId() == R.id.ibtnAddImage) {
				bottomPanel.setVisibility(View.GONE);
				// Picks from the external image store; the chosen URI goes through the preview
				// screen before anything is sent.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, REQUEST_PICK_IMAGE);
			} else if (v.getId() == R.id.ivFromCamera) {// 从系统相机获取图片
				bottomPanel.setVisibility(View.GONE);
				// Both storage read and camera permissions must be held; otherwise they are
				// requested and this tap ends without starting the camera.
				if (ContextCompat.checkSelfPermission(FeedbackActivity.this,
						Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(FeedbackActivity.this,
						Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(FeedbackActivity.this, new String[]{Manifest.permission
							.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
					return;
				}
				String dirPath = ImageCropHelper.getCropImageDir();
				// Naming by the current time in milliseconds gives each capture a new file name.
				String fileName = System.currentTimeMillis() + ".jpg";
				File file = new File(dirPath, fileName);
				cameraImagePath = file.getAbsolutePath();
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				// The camera app writes into the file through a content URI from the app's
				// FileProvider, whose authority is the application id plus ".appFileProvider" and
				// has to match the provider declared for the app.
				Uri imageUri = FileProvider.getUriForFile(FeedbackActivity.this, StudyBuildConfig.APPLICATION_ID +
						".appFileProvider", file);
				Intent imageIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				imageIntent.putExtra("orientation", 0);
				imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(imageIntent, REQUEST_CAPTURE_IMAGE);
			} else if (v.getId() == R.id.ivFromGallery) {
			} else if (v.getId() == R.id.btnSendMsg) {
				// Whitespace-only input counts as empty and only shows a toast.
				String content = messageInput.getText().toString().trim();
				if (content.equals("")) {
					Toast.makeText(FeedbackActivity.this, getString(R.string.no_feedback_msg), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				messageInput.clearFocus();
				inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// The message is shown in state 1 before the upload starts; sendMessage later
				// changes its state in place and triggers a redraw.
				final FeedbackMessage message = createMessage(1, content, null, null);
				messages.add(message);
				messageInput.setText("");
				adapter.notifyDataSetChanged();
				scrollPosition = messages.size();
				handler.sendEmptyMessageDelayed(MessageHandler.MSG_SCROLL_TO_END, 200);
				sendMessage(message);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case REQUEST_PICK_IMAGE:
			if (data == null)
				return;
			Uri uri = data.getData();
			if (uri == null) {
				Toast.makeText(FeedbackActivity.this, "图片不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent galleryPreview = new Intent(FeedbackActivity.this, ImagePreviewActivity.class).setAction("fromGallery")
					.setData(uri);
			startActivityForResult(galleryPreview, REQUEST_PREVIEW_IMAGE);
			break;
		case REQUEST_CAPTURE_IMAGE:
			if (cameraImagePath == null)
				return;
			Uri uri2 = Uri.fromFile(new File(cameraImagePath));
			Intent cameraPreview = new Intent(FeedbackActivity.this, ImagePreviewActivity.class).setAction("fromCamera")
					.setData(uri2);
			startActivityForResult(cameraPreview, REQUEST_PREVIEW_IMAGE);
			break;
		case REQUEST_PREVIEW_IMAGE:
			if (data == null)
				return;
			final Uri u = data.getData();
			if (u == null)
				return;
			// The image loader decodes the preview URI, and the rest of the work runs only after a
			// successful load with a bitmap.
			imageLoader.loadImage(u.toString(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String uri, View view) {
				}

				@Override
				public void onLoadingFailed(String uri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(final String uri, View view, final Bitmap loadedImage) {
				    if (loadedImage == null) return;
				    // Scaling, saving and the media store query run on a new thread, and only the
				    // list update is posted back to the main thread.
				    new Thread(
				      new Runnable() {
				        @Override
				        public void run() {
                            String path = scaleAndSaveImage(uri, loadedImage);
                            if (path.startsWith("content://")) {
                                String[] proj = {MediaStore.Images.Media.DATA};
                                Cursor cursor = getContentResolver().query(Uri.parse(path), proj, null, null, null);
                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        int columnIndex = cursor.getColumnIndexOrThrow(proj[0]);
                                        cursor.moveToFirst();
                                        path = cursor.getString(columnIndex);
                                    }
                                    cursor.close();
                                }
                            } else if (path.startsWith("file://")) {
                                path = path.substring(7);
                            }
                            // The text after the last slash becomes the image name, so
                            // "/a/b/123.png" gives "123.png".
                            String fileName = path.substring(path.lastIndexOf("/") + 1);
                            // Media type 0 marks an image message, which has no text content.
                            final FeedbackMessage message = createMessage(0, null,
                                    path, fileName);

                            // handler was created on the main thread, so this runnable runs there
                            // and list changes stay on that thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    messages.add(message);
                                    adapter.notifyDataSetChanged();
                                    scrollPosition = messages.size();
                                    handler.sendEmptyMessageDelayed(MessageHandler.MSG_SCROLL_TO_END, 200);
                                    sendMessage(message);
                                }
                            });
                        }
                      }
                    ).start();
				}

				@Override
				public void onLoadingCancelled(String uri, View view) {
				}
			});

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (adapter != null) {
			PopupWindow popupWindow = adapter.getPopupWindow();
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					adapter.dismissPopup();
					return;
				}
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			finish();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initialMessage = (FeedbackMessage) getIntent().getSerializableExtra("message");
		handler = new MessageHandler(this);
		imageLoader = ImageLoader.getInstance();
		feedbackDao = new CloudManager(this);
		preferences = getSharedPreferences("fanzhou", Context.MODE_PRIVATE);
		ssid = preferences.getString(SSID_KEY, "");
		lastLoadId = FileCleaner.getLastLoadId(this);
		initViews();

		messages = new ArrayList<FeedbackMessage>();
		adapter = new FeedbackAdapter(this, rootView, R.layout.item_feedback_msg, messages);
		messageList.setAdapter(adapter);
		// Adapter actions resend a message; a stored one keeps its non-negative _id, so
		// sendMessage does not insert it again.
		adapter.setOnItemActionListener(new FeedbackAdapter.OnMessageActionListener() {
			@Override
			public void onAction(FeedbackMessage message) {
				sendMessage(message);
			}
		});

		firstLoad = true;
		refreshMessageList();

		// The network load runs in two cases: when AccountManager.getInstance().isGuest() is false, or when an
		// ssid has been stored by an earlier successful send.
		if (!AccountManager.getInstance().isGuest() || (ssid != null && !ssid.trim().equals(""))) {
			loadMessages();
		}
	}

	/**
	 * Binds the views and their listeners; the arrow back button is hidden and the text back
	 * button is shown and handled by onClick.
	 */
	private void initViews() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		backButton = (ImageButton) findViewById(R.id.ibtnGoBack);
		backButton.setVisibility(View.GONE);
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleView = (TextView) findViewById(R.id.tvTitle);
		loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
		messageList = (ExtListView) findViewById(R.id.elvFeedbackMsg);
		// Image loading pauses while the list is flung but goes on during a plain scroll.
		messageList.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
		// Pull-to-refresh and load-more are off; new rows come only from loadMessages,
		// refreshMessageList and sends.
		messageList.setPullRefreshEnable(false);
		messageList.setPullLoadEnable(false);
		messageList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the input has focus, a touch on the list hides the keyboard and the image
				// panel and is consumed, so it does not also scroll or tap a row.
				if (messageInput.hasFocus()) {
					messageInput.clearFocus();
					inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					bottomPanel.setVisibility(View.GONE);
					return true;
				} else {
					return false;
				}
			}
		});

		addImageButton = (ImageButton) findViewById(R.id.ibtnAddImage);
		addImageButton.setOnClickListener(new ActionClickListener());
		messageInput = (EditText) findViewById(R.id.etFeedbackMsg);
		if (initialMessage != null) {
			messageInput.setText(initialMessage.getContent());
		}
		messageInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus hides the image panel, so the panel and the keyboard are not shown
				// together.
				if (hasFocus) {
					bottomPanel.setVisibility(View.GONE);
				}
			}
		});

		sendButton = (Button) findViewById(R.id.btnSendMsg);
		sendButton.setOnClickListener(new ActionClickListener());

		bottomPanel = (RelativeLayout) findViewById(R.id.rlBottomPanle);
		cameraButton = (ImageView) findViewById(R.id.ivFromCamera);
		cameraButton.setOnClickListener(new ActionClickListener());
		galleryButton = (ImageView) findViewById(R.id.ivFromGallery);
		galleryButton.setOnClickListener(new ActionClickListener());

		rootView = findViewById(R.id.rlParent);
	}

	/**
	 * Loading shows the loading title and the progress bar; done hides the bar and restores the
	 * normal title.
	 */
	private void setLoading(boolean loading) {
		if (loading) {
			titleView.setText(getString(R.string.in_loaded));
			loadingBar.setVisibility(View.VISIBLE);
		} else {
			loadingBar.setVisibility(View.GONE);
			titleView.setText(getString(R.string.suggestions));
		}
	}

	/**
	 * Fetches new server messages on a worker thread. Each is tagged with the current account's
	 * name and school id and inserted locally, then the list is rebuilt from the local store. It
	 * ends by reporting a message id back to the server through submitFeedback.
	 */
	private void loadMessages() {
		setLoading(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url;
					// isFromCache is passed to FeedbackApi.fetchMessages as true only for a
					// non-guest account.
					boolean isFromCache = false;
					if (AccountManager.getInstance().isGuest()) {
						// Which identity goes into the URL depends on AccountManager.getInstance().isGuest(). In
						// one branch the uid slot is empty and the ssid is filled; in the other
						// the uid is filled and the ssid slot is empty.
						url = String.format(ApiUrls3.messagesUrl, "", ssid, lastLoadId, AppInfo2.productId);
					} else {
						isFromCache = true;
						url = String.format(ApiUrls3.messagesUrl, AccountManager.getInstance().getCurrentAccount().getUid(), "", lastLoadId,
								AppInfo2.productId);
					}
					List<FeedbackMessage> receiveList = FeedbackApi.fetchMessages(url, isFromCache);
					int lastMsgId = 0;
					if (receiveList != null && !receiveList.isEmpty()) {
						for (FeedbackMessage message : receiveList) {
							message.setOwner(AccountManager.getInstance().getCurrentAccount().getName());
							message.setSchoolId(AccountManager.getInstance().getCurrentAccount().getFid());
							saveToDatabase(message);
						}
						// The last item's id becomes the new lastLoadId: a fetch returning ids 41,
						// 42 and 43 stores "43" and resets the unread count, while an id of 0 or
						// less leaves both unchanged.
						lastMsgId = receiveList.get(receiveList.size() - 1).getId();
					    if (lastMsgId > 0) {
                            lastLoadId = String.valueOf(lastMsgId);
                            Logger.debug(TAG, "mLastLoadId : " + lastLoadId);
                            FileCleaner.saveLastLoadId(FeedbackActivity.this, lastLoadId);
                            FileCleaner.setUnreadCount(FeedbackActivity.this, 0);
                        }
                        // Rebuilding from the local store posts MSG_LOAD_RESULT, which also clears
                        // the loading indicator.
                        refreshMessageList();
					} else {
						// With nothing new, a result without a list is still posted so the
						// indicator clears.
						handler.obtainMessage(MessageHandler.MSG_LOAD_RESULT).sendToTarget();
					}
					// Without a new id, a report id left pending by an earlier failed submit is
					// tried again; 0 means none is pending.
					lastMsgId = (lastMsgId > 0) ? lastMsgId : getStoredLoadId();
					if (lastMsgId > 0) {
						submitFeedback(lastMsgId);
					}
				} catch (Exception e) {
					// Any exception in the fetch, the local insert or the report posts
					// MSG_LOAD_FAILED, which clears the indicator and shows a toast.
					e.printStackTrace();
					handler.obtainMessage(MessageHandler.MSG_LOAD_FAILED).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Reads this account's messages from the local store and posts them to MessageHandler. It runs
	 * on the main thread from onCreate and on a worker thread from loadMessages, so it only hands
	 * the list over and never touches the adapter itself.
	 */
	private void refreshMessageList() {
		List<FeedbackMessage> list = feedbackDao
				.loadMessages(AccountManager.getInstance().getCurrentAccount().getFid(), AccountManager.getInstance().getCurrentAccount().getName());
		if (firstLoad) { // 初次加载时，把状态为“发送中”的消息状态改为“发送失败”
			for (FeedbackMessage m : list) {
				if (m.getState() == 1) {
					m.setState(2);
				}
			}
			firstLoad = false;
		}
		handler.obtainMessage(MessageHandler.MSG_LOAD_RESULT, list).sendToTarget();
	}

	/**
	 * Jumps to scrollPosition and reschedules itself every 200 ms while the last visible row is
	 * still before it, which repeats the jump when rows were not yet laid out; a position of 0
	 * does nothing.
	 */
	private void scrollToLastItem() {
		if (scrollPosition > 0) {
			if (messageList.getLastVisiblePosition() < scrollPosition) { // 防止界面已经是拉到底部而再次滚动
				messageList.setSelection(scrollPosition);
				handler.sendEmptyMessageDelayed(MessageHandler.MSG_SCROLL_TO_END, 200);
			}
		}
	}

	/**
	 * Returns the URI of an image that fits MAX_IMAGE_WIDTH by MAX_IMAGE_HEIGHT, using the smaller
	 * of the two axis ratios so both sides fit. A 1920x1080 image gives 0.667 on both axes and
	 * becomes 1280x720, and a 1000x1000 one gives 1.0 and 0.72 and becomes 720x720. An image
	 * already inside the box, or a missing cache directory, returns the input unchanged.
	 */
	private String scaleAndSaveImage(String resource, Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scaleW = 1.0f;
		float scaleH = 1.0f;
		if (w > MAX_IMAGE_WIDTH) {
			scaleW = (float) MAX_IMAGE_WIDTH / w;
		}
		if (h > MAX_IMAGE_HEIGHT) {
			scaleH = (float) MAX_IMAGE_HEIGHT / h;
		}
		float s = (scaleH > scaleW) ? scaleW : scaleH;
		if (s >= 1f)
			return resource;

		String dir = getImageCacheDir();
		if (dir == null || dir.equals(""))
			return resource;

		Bitmap scaled = scaleBitmap(bitmap, s);
		File dstFile = new File(dir, System.currentTimeMillis() + ".png");
		// If saving fails, the input URI is returned so the caller still has an image to send.
		if (saveBitmap(scaled, dstFile)) {
			// A file URI containing "temp/" is treated as a temporary copy; it is deleted once the
			// scaled copy is saved, and the media store is told to rescan its path.
			if (resource.indexOf("temp/") > 0 && resource.startsWith("file://")) {
				File f = new File(resource.substring(7));
				if (f.exists() && f.isFile()) {
					if (f.delete()) {
						scanMediaFile(f);
					}
				}
			}
			resource = Uri.fromFile(dstFile).toString();
		}
		return resource;
	}

	/**
	 * Broadcasts a media scan for the file so the media store takes in a new, changed or deleted
	 * file.
	 */
	private void scanMediaFile(File file) {
		if (file == null)
			return;
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
		sendBroadcast(intent);
	}

	/**
	 * Returns the "images" subfolder from AppStorage, created if missing, or an empty string when
	 * external storage is not mounted; callers treat the empty string as no cache directory.
	 */
	private String getImageCacheDir() {
		String tempDir = "";
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = AppStorage.getInstance().getSubDir("images");

			if (!dir.exists()) {
				dir.mkdirs();
			}
			tempDir = dir.toString();
		}
		return tempDir;
	}

	/**
	 * Scales both axes by the same ratio with filtering, so a ratio of 0.5 turns 1000x800 into
	 * 500x400.
	 */
	public static Bitmap scaleBitmap(Bitmap origin, float ratio) {
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
	}

	/**
	 * Writes the bitmap as PNG and registers the file with the media store, closing the stream
	 * even when compressing fails. It returns false for null input or any write error. PNG is
	 * lossless, so the quality value 80 has no effect.
	 */
	public boolean saveBitmap(Bitmap bitmap, File file) {
		if (bitmap == null || file == null)
			return false;
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			scanMediaFile(file); // 扫描多媒体文件，将新生成的文件加入到媒体库里
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Reports a message id to the report endpoint. A reply with result 1 clears the pending id by
	 * storing 0. No reply, another value or unparseable JSON stores msgId as pending, so the next
	 * loadMessages tries it again. A non-guest uses fetchText and a guest uses fetchTextQuietly.
	 */
	private void submitFeedback(int msgId) {
		String url = String.format(ApiUrls3.reportUrl, "" + msgId, AppInfo2.productId);
		String result;
		if (!AccountManager.getInstance().isGuest()) {
			result = HttpHelper.fetchText(url);
		} else {
			result = HttpHelper.fetchTextQuietly(url);
		}
		if (result == null) {
			reportStatus(msgId);
			return;
		}
		try {
			JSONObject jsonObj = new JSONObject(result);
			int rVal = jsonObj.has("result") ? jsonObj.getInt("result") : 0;
			if (rVal == 1) {
				onSubmitSuccess();
			} else {
				reportStatus(msgId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			reportStatus(msgId);
		}
	}

	/**
	 * Persists the id to try again later; getStoredLoadId reads 0 as nothing pending.
	 */
	private void reportStatus(int msgId) {
		FileCleaner.savePendingReportId(FeedbackActivity.this, msgId);
	}

	private void onSubmitSuccess() {
		reportStatus(0);
	}

	private int getStoredLoadId() {
		return FileCleaner.getPendingReportId(this);
	}

	/**
	 * Sends one message. A message with a negative _id is new and is first inserted locally,
	 * taking the store's id, and an insert result of -1 stops here with a toast. The upload runs
	 * on a worker thread and changes the message in place: an exception or a null response sets
	 * state 2, redraws and saves, while otherwise the reply decides the state and the message is
	 * saved only when it reached state 0.
	 */
	private void sendMessage(final FeedbackMessage message) {
		int id = message.get_id();
		if (id < 0) {
			int result = saveToDatabase(message);
			if (result == -1) {
				Toast.makeText(FeedbackActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = false;
				String response = null;
				try {
					response = uploadMessage(ApiUrls3.sendMessageUrl, message);
					result = true;
				} catch (Exception e) {
					result = false;
					setStatus(message, 2);
					e.printStackTrace();
				}
				if (result == false) {
					setStatus(message, 2);
					handler.obtainMessage(MessageHandler.MSG_STATUS_CHANGED, message).sendToTarget();
					saveMessage(message);
					return;
				}
				if (response == null) {
					setStatus(message, 2);
					handler.obtainMessage(MessageHandler.MSG_STATUS_CHANGED, message).sendToTarget();
					saveMessage(message);
					return;
				}

				// parseSendResult may also copy the image into the cache and store a new ssid
				// before the redraw.
				parseSendResult(message, response);
				handler.obtainMessage(MessageHandler.MSG_DATA_CHANGED).sendToTarget();
				if (message.getState() == 0) {
					saveMessage(message);
				}
			}
		}).start();
	}

	private void setStatus(FeedbackMessage msg, int status) {
		if (msg != null) {
			msg.setState(status);
		}
	}

	/**
	 * Updates the existing row; saveToDatabase, by contrast, inserts a row and writes the new id
	 * back into the message.
	 */
	private int saveMessage(FeedbackMessage message) {
		return feedbackDao.updateMessage(message);
	}

	/**
	 * Builds an unsaved outgoing message: _id -1 marks it as not yet stored, messageType is always
	 * 1, msgType becomes the media type (1 text, 0 image) and state 1 marks it as in progress.
	 * Owner and school id tie it to the current account, matching the query in refreshMessageList.
	 */
	private FeedbackMessage createMessage(int msgType, String content, String imagePath, String imageName) {
		FeedbackMessage msg = new FeedbackMessage();
		msg.set_id(-1);
		msg.setMessageType(1);
		msg.setMediaType(msgType);
		msg.setState(1);
		msg.setTime(System.currentTimeMillis());
		msg.setContent(content);
		msg.setImagePath(imagePath);
		msg.setImageName(imageName);
		msg.setOwner(AccountManager.getInstance().getCurrentAccount().getName());
		msg.setSchoolId(AccountManager.getInstance().getCurrentAccount().getFid());
		return msg;
	}

	/**
	 * Posts the message as a multipart form and returns the body of a 200 reply, or null for any
	 * other status or for null input. Network and package lookup errors are thrown to sendMessage,
	 * and the client is shut down once the request has been tried.
	 */
	private String uploadMessage(String url, FeedbackMessage message) throws Exception {
		String result = null;
		if (url == null || message == null) {
			return result;
		}
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		HttpHelper.addLanguageHeader(httpPost);
		BasicCookieStore cookieStore = new BasicCookieStore();
		HttpContext httpContext = new BasicHttpContext();
		httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		// When AccountManager.getInstance().isGuest() is false, the WebView cookie for the URL is forwarded and
		// the uid is added as a form part. Otherwise the identity comes only from the ssid part.
		if (!AccountManager.getInstance().isGuest()) {
			CookieManager cookieManager = CookieManager.getInstance();
			String cookie = cookieManager.getCookie(url);
			httpPost.addHeader("Cookie", cookie);
		}
		httpPost.addHeader("User-agent", HttpHelper.userAgent);
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		if (!AccountManager.getInstance().isGuest()) {
			StringBody usernameBody = new StringBody(AccountManager.getInstance().getCurrentAccount().getUid());
			entity.addPart("uid", usernameBody);
		}
		// The ssid part is added whenever one is stored, for guests and signed-in users alike.
		if (ssid != null && ssid.trim().length() > 0) {
			StringBody ssidBody = new StringBody(ssid);
			entity.addPart("ssid", ssidBody);
		}
		// Text goes as UTF-8 content, and an image goes as a file part read from imagePath, so
		// that path must point at a readable file.
		if (message.getMediaType() == 1) {
			String content = message.getContent();
			if (content == null)
				content = "";
			StringBody contentBody = new StringBody(content, Charset.forName("UTF-8"));
			entity.addPart("content", contentBody);
		} else if (message.getMediaType() == 0) {
			FileBody fileBody = new FileBody(new File(message.getImagePath()));
			entity.addPart("file", fileBody);
		}

		// 设备系统版本
		entity.addPart("mobile_os", new StringBody(Build.VERSION.RELEASE));
		// 设备型号
		entity.addPart("mobile_product", new StringBody(Build.MODEL));
		// APP版本
		PackageManager manager = getPackageManager();
		PackageInfo packInfo = manager.getPackageInfo(getPackageName(), 0);
		entity.addPart("mobile_app", new StringBody(packInfo.versionName));

		entity.addPart("productId", new StringBody(AppInfo2.productId + ""));

		// The launching message's sign and info go only with the first text upload that finds
		// them, since initialMessage is cleared afterward.
		if (initialMessage != null) {
			if (initialMessage.getMediaType() == 1 && initialMessage.getInfo() != null) {
				entity.addPart("sign", new StringBody(initialMessage.getSign() + ""));
				entity.addPart("info", new StringBody(initialMessage.getInfo()));
				initialMessage = null;
			}
		}

		// Wi-Fi reports the type name and mobile reports the subtype name, for example "LTE"; any
		// other network, or none, adds no mobile_access part.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		String access = null;
		if (networkInfo != null) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				access = networkInfo.getTypeName();
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				access = networkInfo.getSubtypeName();
			}
		}
		if (access != null) {
			entity.addPart("mobile_access", new StringBody(access));
		}
		httpPost.setEntity(entity);
		try {
			HttpResponse response = httpclient.execute(httpPost, httpContext);
			if (response.getStatusLine().getStatusCode() == 200) {// 访问成功
				HttpEntity resEntity = response.getEntity();
				result = EntityUtils.toString(resEntity, HTTP.UTF_8);
			}
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * The insert result, a row id or -1, is also stored as the message's _id, so a later
	 * sendMessage sees it as stored.
	 */
	private int saveToDatabase(FeedbackMessage message) {
		int result = feedbackDao.insertMessage(message);
		message.set_id(result);
		return result;
	}

	/**
	 * Applies the server reply to the message. Without a result key the state stays as it is;
	 * result 0 sets state 2, and any other value sets state 0 and copies id, insert time, image
	 * URL and image name from the msg object. A missing msg object or id ends the parse early with
	 * the state already set, and any exception turns a message still in state 1 into state 2.
	 */
	private void parseSendResult(FeedbackMessage message, String result) {
		if (message == null || result == null || result.trim().length() <= 0)
			return;

		try {
			JSONObject jsonObj = new JSONObject(result);
			if (!jsonObj.has("result"))
				return;

			int rVal = jsonObj.getInt("result");
			if (rVal == 0) {
				message.setState(2);
			} else {
				message.setState(0);
				if (!jsonObj.has("msg"))
					return;
				JSONObject msgJson;
				msgJson = jsonObj.optJSONObject("msg");
				if (msgJson == null)
					return;
				if (!msgJson.has("id"))
					return;
				message.setId(msgJson.getInt("id"));
				if (msgJson.has("inserttime")) {
					message.setTime(msgJson.getLong("inserttime"));
				}
				if (msgJson.has("image")) {
					message.setImageUrl(msgJson.getString("image"));
				}
				if (msgJson.has("imageName")) {
					message.setImageName(msgJson.getString("imageName"));
					String dir = getImageCacheDir();
					// With a cache directory, a server image URL and an existing local file, the
					// local image is copied into the cache and the message's path is pointed at
					// the copy.
					if (dir != null && !dir.equals("") && message.getImageUrl() != null && message.getImagePath() != null) {
						File file = new File(message.getImagePath());
						if (file != null && file.exists() && file.isFile()) {
							File dstFile = null;
							String imageName = message.getImageName();
							// Only the last path segment of imageName is used, so "a/b/c.png"
							// becomes "c.png"; an empty, "." or ".." name falls back to the
							// absolute hash of the image URL plus ".png".
							String fileName = imageName == null ? "" : new File(imageName).getName();
							if (fileName.trim().equals("") || fileName.equals(".") || fileName.equals("..")) {
								dstFile = new File(dir, "" + (Math.abs(message.getImageUrl().hashCode())) + ".png");
							} else {
								dstFile = new File(dir, fileName);
							}
							copyImage(file, dstFile);
							scanMediaFile(dstFile);
							message.setImagePath(dstFile.toString());
						}
					}
				}
				// Only the first ssid is kept; commit writes it to preferences at once, on this
				// worker thread.
				if (msgJson.has("ssid") && (ssid == null || ssid.trim().equals(""))) {
					String _ssid = msgJson.getString("ssid");
					if (_ssid != null && !_ssid.trim().equals("")) {
						ssid = _ssid;
						preferences.edit().putString(SSID_KEY, ssid).commit();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (message.getState() == 1) {
				message.setState(2);
			}
		}
	}

	/**
	 * Copies the file into dstFile by decoding it through the image loader and saving it as PNG in
	 * the completion callback. The copy runs asynchronously, so dstFile may not exist yet when
	 * this method returns.
	 */
	private void copyImage(File file, final File dstFile) {
		if (file == null || !file.exists() || dstFile == null)
			return;
		File dir = dstFile.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		imageLoader.loadImage(Uri.fromFile(file).toString(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String uri, View view) {
			}

			@Override
			public void onLoadingFailed(String uri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String uri, View view, final Bitmap loadedImage) {
				if (loadedImage == null)
					return;
				saveBitmap(loadedImage, dstFile);
			}

			@Override
			public void onLoadingCancelled(String uri, View view) {
			}
		});
	}

}
