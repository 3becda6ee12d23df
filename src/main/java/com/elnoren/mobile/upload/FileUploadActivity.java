/*
 * Shows the upload history for the book or audio type named by the uploadType intent extra, as a
 * paged list. onCreate sets up the views, then the list and adapter, starts UploadService and
 * loads page one. Scrolling to the end of the list fetches later pages through loadPage(true), and
 * the handler recomputes the paging state from each PageResult. A record-update broadcast, or an
 * OK result for request code 65281, reloads the first page through loadFirstPage. The upload
 * buttons open a file-picking popup, and the uploading entry opens FileUploadDetailActivity; that
 * entry is shown only while UploadManager still holds pending records of this type.
 */
package com.elnoren.mobile.upload;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.upload.service.UploadService;
import com.fanzhou.widget.GestureRelativeLayout;

import app.async.DefaultTaskCallback;
import app.net.http2.GestureCallback;
import app.widget.ToastUtils2;
import app.common.upload.record.UploadActions;
import app.api.ApiUrls3;
import app.core.api.upload.CloudManager;
import app.core.api.upload.UploadTask;
import app.base.BaseActivity2;
import app.base.popup.PopupManager;
import app.model.PageResult;
import app.core.store.db.UploadManager;
import app.lifecycle.AppManager;
import app.util2.CommonUtils2;
import permission.BroadcastPermission;
import app.core.widget.popup.LessonMeetingState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 上传资源列表主活动
 */
public class FileUploadActivity extends BaseActivity2
		implements AbsListView.OnScrollListener, View.OnClickListener {

	public TextView						titleText				= null;
	public ImageView						backButton				= null;
	
	/**
	 * Set at construction to the activity itself; the inflater, the network checks and the
	 * UploadManager lookup all use it.
	 */
	public Context							context					= this;
	public View							contentView;
	public View							noContentView;
	public View							topView;
    public View							waitView;
	public ListView						recordsListView;
    public Button 							uploadButton;
    public Button 							noContentUploadButton;
	public TextView						tipText;
	public LinearLayout					uploadingLayout;
    public View							footerView;

	public LayoutInflater					inflater;
	/**
	 * Popup opened by the upload buttons; it is released when dismissed and again in finish.
	 */
	public LessonMeetingState 				cloudFilePopupWindow;

	/**
	 * The single in-flight page request; each new load cancels the previous one before replacing
	 * it, and finish cancels it too.
	 */
	public UploadTask						uploadTask;
	public RelativeLayout					waitMoreLayout;

	
	public UploadRecordReceiver			uploadReceiver;
	public Animation						fadeInAnimation;
	public Animation						fadeOutAnimation;
	public GestureRelativeLayout			gestureLayout;
	public GestureDetector					gestureDetector;

	/**
	 * Backing list shared by reference with the adapter, so changes show once notifyDataSetChanged
	 * is called.
	 */
	public List<UploadFileInfo>  			items;
	/**
	 * Staging list that loadFirstPage fills while its task runs; it is copied into items only when
	 * the task ends, so the old rows stay on screen in the meantime.
	 */
	public List<UploadFileInfo>  			records;
	public int 							uploadType;
	public UploadManager   				uploadManager;

	public final int						MSG_LOAD_FINISHED		= 0;
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					PageResult pageResult = (PageResult) msg.obj;
					if (pageResult != null) {
						page = pageResult.getPage();
						totalCount = pageResult.getTotalCount();
						// Ceiling division: 25 records at 10 per page give 25/10 = 2 with
						// remainder 5, so 3 pages, while 20 give exactly 2. On page 2 of 3 hasMore
						// becomes true; on page 3 it becomes false and scrolling stops loading.
						if (totalCount%pageSize==0){
							pageCount = totalCount/pageSize;
						}else{
							pageCount = totalCount/pageSize+1;
						}
						// 判断是否还有下一页
						hasMore = page < pageCount;
					}
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Must run first in onCreate, because it reads uploadType, which initListView and every
	 * request URL depend on, and binds the views that later steps touch.
	 */
	private void initViews() {
		contentView = findViewById(R.id.llcontent);
		contentView.setVisibility(View.GONE);
		topView = findViewById(R.id.topView);
		waitView = findViewById(R.id.pbContentWait);
		noContentView = findViewById(R.id.view_no_content);
		noContentView.setVisibility(View.GONE);
		
		recordsListView = (ListView) findViewById(R.id.lvUploadRecords);
		
		backButton = (ImageView) findViewById(R.id.btnBack);
		tipText = (TextView) findViewById(R.id.tvTip);
		uploadButton = (Button) findViewById(R.id.btn_Upload);
		uploadingLayout = (LinearLayout) findViewById(R.id.btnUploading);
        noContentUploadButton = (Button) findViewById(R.id.btnNocontentUpload);
        noContentUploadButton.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.title);
		// Any type other than the book type gets the audio title and tip.
		uploadType = getIntent().getIntExtra("uploadType", UploadFileInfo.bookType);
		if(uploadType == UploadFileInfo.bookType){
			titleText.setText(R.string.book_upload);
			tipText.setText(R.string.upload_book_tip);
		}else{
			titleText.setText(R.string.audio_upload);
			tipText.setText(R.string.upload_audio_tip);
		}

		backButton.setOnClickListener(this);
        noContentUploadButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		uploadingLayout.setOnClickListener(this);
		
		//界面手势识别
		gestureLayout = (GestureRelativeLayout) findViewById(R.id.libContentConter);
		// A back fling leaves with the same transition as the back button.
		gestureDetector = new GestureDetector(this, new GestureCallback(this) {
			@Override
			public void onFlingBack() {
				FileUploadActivity.this.finish();
				overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
			}
		});
        gestureLayout.setGestureDetector(gestureDetector);
	}

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // The page is advanced before the request so loadPage builds the URL with the next number;
        // the handler later overwrites it with the page the server reports.
        page++;
        loadPage(true);
    }

    /**
     * Reloads from page one without clearing the visible list first. Rows collect in records and
     * replace items only in onPostExecute, which also switches between the empty view and the
     * list.
     */
    private void loadFirstPage() {
        if (uploadTask != null && !uploadTask.isCancelled()) {
            uploadTask.cancel(true);
        }

        uploadTask = new UploadTask(new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                handler.obtainMessage(0, result).sendToTarget();
                waitView.setVisibility(View.GONE);
                waitMoreLayout.setVisibility(View.GONE);
                recordsListView.setFooterDividersEnabled(false);
                // The reload replaces the items and switches between the empty view and the list.
                items.clear();
                items.addAll(records);
                adapter.notifyDataSetChanged();
                if (items.size() == 0) {
                    noContentView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                } else {
                    contentView.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.GONE);
                }
                loading = false;
            }

            @Override
            public void onPreExecute() {
                records.clear();
                loading = true;
            }

            @Override
            public void onUpdateProgress(Object result) {
                UploadFileInfo info = (UploadFileInfo) result;
                records.add(info);
            }
        });
        // Reset after the task is built but before execute, so the URL always asks for page 1.
        page = 1;
        uploadTask.execute(String.format(ApiUrls3.UPLOAD_RECORDS_URL, uploadType, page));
    }
	
	/**
	 * Each fade changes topView's visibility as it starts, so the popup's open and dismiss
	 * handlers only need to start the matching animation.
	 */
	private void initAnimations() {
		fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.alpha_fade_in);
		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
				topView.setVisibility(View.VISIBLE);
			}
		});
		fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.alpha_fade_out);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
				topView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Depends on initViews for recordsListView, uploadingLayout and uploadType. It must set
	 * inflater before any row is drawn, because getView uses it.
	 */
	private void initListView() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 添加 Footer
		footerView = inflater.inflate(R.layout.listview_footer_more, null);
		// The footer spinner stays hidden until loadPage runs in append mode.
		waitMoreLayout = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		waitMoreLayout.setVisibility(View.GONE);
		recordsListView.addFooterView(footerView);
		recordsListView.setFooterDividersEnabled(false);
		items = new ArrayList<UploadFileInfo>();
		records = new ArrayList<UploadFileInfo>();
		adapter = new RecordAdapter(context, items);
		recordsListView.setAdapter(adapter);
		recordsListView.setOnScrollListener(this);
		
		uploadManager = UploadManager.getInstance(context);
		//判断当前数据库是否有上传数据，动态改变上传按钮位置以及“上传按钮”显示与隐藏
		List<UploadFileInfo> pendingRecords = uploadManager.getRecords(uploadType);
		if(pendingRecords.size()==0){
			uploadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Displays the activity's items list by reference, one row per record showing title, author
	 * and upload date. Row views are reused through ViewHolder tags.
	 */
	public class RecordAdapter extends BaseAdapter	{ 
		public List<UploadFileInfo> items;
		public RecordAdapter(Context context, List<UploadFileInfo> items) {
			this.items = items;
		}   
		public void addItem(UploadFileInfo item) { 
			items.add(items.size()-1, item); 
			notifyDataSetChanged();  
		} 
		public void removeItem(UploadFileInfo item){
			items.remove(item);
		}
		
		public int getCount() {  
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		/**
		 * Position doubles as the id, so ids are not stable across reloads.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is passed in; recycled rows carry their
			// holder in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.
						inflate(R.layout.book_upload_record_item, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.tvBookTitle);
				holder.authorView = (TextView) convertView.findViewById(R.id.tvAutor);
				holder.dateView = (TextView) convertView.findViewById(R.id.tvUploadDate);
				convertView.setTag(holder);
			} else { 
				holder = (ViewHolder) convertView.getTag(); 
			}
			UploadFileInfo record = items.get(position);
			holder.titleView.setText(record.getTitle());
			holder.authorView.setText("作者：" + record.getAutor());
			String date = formatDate(record.getUploadTime());
			holder.dateView.setText(date); 
            return convertView;
		} 
		 
		@SuppressLint("SimpleDateFormat")
		private String formatDate(long millSecond){
			SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
			return dataFormat.format(new Date(millSecond)).toString();
		}
		public class ViewHolder {
			public TextView titleView;
			public TextView authorView;
			public TextView dateView;
		}  
	};


	/**
	 * With append false it clears items and shows the full-screen spinner. With append true it
	 * keeps the existing rows and shows the footer spinner. Rows go straight into items as the
	 * task reports them, unlike loadFirstPage, which stages them.
	 */
	private void loadPage(final boolean append) {
        if (uploadTask != null && !uploadTask.isCancelled()) {
            uploadTask.cancel(true);
        }

        uploadTask = new UploadTask(new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                handler.obtainMessage(0, result).sendToTarget();
                waitView.setVisibility(View.GONE);
                waitMoreLayout.setVisibility(View.GONE);
                recordsListView.setFooterDividersEnabled(false);
                // Emptiness is judged from items after the load, so an appended page that adds
                // nothing leaves the list visible when earlier rows exist.
                if (items.size() == 0) {
                    //显示空状态
                    noContentView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                } else {
                    //显示列表状态
                    contentView.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.GONE);
                }
                loading = false;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPreExecute() {
                if (!append) {
                    recordsListView.setFooterDividersEnabled(false);
                    waitView.setVisibility(View.VISIBLE);
                    items.clear();
                } else {
                    recordsListView.setFooterDividersEnabled(true);
                    waitMoreLayout.setVisibility(View.VISIBLE);
                }
                loading = true;
            }

            @Override
            public void onUpdateProgress(Object result) {
                // Rows arrive one at a time from the task and the adapter is notified for each.
                items.add((UploadFileInfo)result);
                adapter.notifyDataSetChanged();
            }
        });

		uploadTask.execute(String.format(ApiUrls3.UPLOAD_RECORDS_URL,uploadType,page));
	}

    /**
     * Page last requested, or last reported by the server; counting starts at 1.
     */
    public int page = 1;
    /**
     * Derived in the handler from totalCount and pageSize; 0 until the first result arrives.
     */
    public int pageCount = 0;
    public int pageSize = 10;
    public int totalCount;
    /**
     * True from a task's onPreExecute until its onPostExecute; onScroll starts no new page while
     * it is set.
     */
    public boolean loading = false;
    /**
     * False until the first PageResult arrives, so scrolling cannot load more before then.
     */
    public boolean hasMore = false;
    public RecordAdapter adapter;

	@Override
	public void finish() {
		if (cloudFilePopupWindow != null) {
			cloudFilePopupWindow.release();
		}
        if (uploadTask != null && !uploadTask.isCancelled()) {
            uploadTask.cancel(true);
        }
		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request code is handled, and only an OK result reloads from page one.
		if (requestCode == 65281) {
			//设置了返回的resultCode为-1
			if(resultCode == RESULT_OK){
                loadFirstPage();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			finish();
			overridePendingTransition(R.anim.scale_in_left,R.anim.slide_out_right);
		} else if (id == R.id.btnNocontentUpload || id == R.id.btn_Upload) {//上传资源
			//上传之前先判断网络状态
			if(!CommonUtils2.isNetworkConnected(context)){
				ToastUtils2.showToast(context, R.string.no_network);
				return;
			}
			// topView is made visible before the fade-in starts, so it shows while the popup opens
			// at the bottom.
			topView.setVisibility(View.VISIBLE);
			topView.startAnimation(fadeInAnimation);
			// A new popup listing the external storage root for the current type is built on every
			// click and also registered with PopupManager.
			cloudFilePopupWindow = new CloudManager(context,
					Environment.getExternalStorageDirectory().getAbsolutePath(), uploadType);
			// 为PopupWindow注册关闭监听
			cloudFilePopupWindow.setOnDismissListener(new DismissListener());
			//为PopupWindow设置动画效果
			cloudFilePopupWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			PopupManager.getInstance().addPopup(cloudFilePopupWindow);
		} else if (id == R.id.btnUploading) {//查看正在上传的列表
			// The detail screen receives the type under the key type, which its onCreate reads.
			Intent intent = new Intent(context,FileUploadDetailActivity.class);
			intent.putExtra("type", uploadType);
			context.startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,R.anim.scale_out_left);
		}
	}

	/**
	 * When the popup closes, releases it and fades the top view out.
	 */
	public class DismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			if(cloudFilePopupWindow!=null){
				cloudFilePopupWindow.release();
			}
			topView.startAnimation(fadeOutAnimation);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_upload);
		initViews();
		initListView();
		// 启动上传服务，用于扫描数据库的 可上传 上传。
		Intent intent = new Intent(this, UploadService.class);
		startService(intent);
		AppManager.getInstance().registerService(UploadService.class);
		initAnimations();
		loadPage(false);

        uploadReceiver = new UploadRecordReceiver();
        IntentFilter recordFilter = new IntentFilter();
        recordFilter.addAction(UploadActions.ACTION_RECORD_UPDATE);
        // Passing a broadcast permission means only senders holding it can deliver record updates
        // here.
        registerReceiver(uploadReceiver, recordFilter, BroadcastPermission.getBroadcastPermission(this), null);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(uploadReceiver);
		super.onDestroy();
	}

	/**
	 * On a record update it reloads from page one and hides the uploading entry once no pending
	 * records of this type remain; showing the entry is left to onResume.
	 */
	public class UploadRecordReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent.getAction().equals(UploadActions.ACTION_RECORD_UPDATE)) {
				loadFirstPage();
				List<UploadFileInfo> pendingRecords = uploadManager.getRecords(uploadType);
                if(pendingRecords.size() == 0){
					uploadingLayout.setVisibility(View.GONE);

				}
			}
		}
	}

	/**
	 * Unlike initListView and the receiver, this both shows and hides the entry, so returning from
	 * the detail screen brings it back while uploads remain.
	 */
	@Override
	public void onResume() {
		// 从正在上传页面返回时候修改“上传”按钮位置以及显示与隐藏
		List<UploadFileInfo> pendingRecords = uploadManager.getRecords(uploadType);
		if(pendingRecords.size()== 0){
			uploadingLayout.setVisibility(View.GONE);
		}else{
			uploadingLayout.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * A next page loads only when all of these hold: the last row (footer included) is visible,
	 * the list counts more than two rows, the server reported more pages, no load is running, and
	 * the network is up. With 12 rows, 5 of them visible from row 7, 7 + 5 = 12, so loading
	 * proceeds if the other checks pass.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (totalItemCount == firstVisibleItem + visibleItemCount) {
			if (totalItemCount > 2) {
				if (hasMore) {
					if (!loading) {
						if (CommonUtils2.isNetworkConnected(context)) {
							// 加载下一页
							loadNextPage();
						}
					}
				}
			}
		}
	}

}
