/*
 * Searches a user's collected resources, or their recently opened ones, by keyword and shows the
 * matches in a swipe list whose rows can be opened, subscribed, edited, moved or deleted.
 * onCreateView reads folderId from the arguments, builds the views and adapter, then fills
 * allResources either from the recent log in ResourceLogDao on a worker thread or from
 * CollectionManager.loadAll. searchResources copies allResources into snapshot, filters it off the
 * main thread by a case-insensitive match on a title-plus-creator text, and posts the matches into
 * searchResults, the list the adapter shows. The searching flag lets only one search run at a
 * time, and a keyword change during a search starts a new one.
 */
package app.resource.list;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.main.ui.FolderShelfParentActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.resource.ui.CreateFolderActivity;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.widget.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import app.api.ApiUrls2;
import app.base.StackFragment;
import json.JsonParser;
import app.media.VideoUploadHelper;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.misavio.AppConstants;
import app.course.list.AddSubDialogBuilder;
import app.course.list.CollectionManager;
import app.course.list.DataManager;
import app.course.list.ResourceLauncher;
import app.course.list.ResultParseTask;
import app.resource.table.ResourceDao;
import app.resource.table.ResourceLogDao;
import rss.subscription.ResourceTimeStore;
import app.user.profile.UserNameChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 订阅资源搜索
 */
@Deprecated
public class SubscriptSearchFragment extends StackFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	
    /**
     * Set in onAttach and used as the context for dialogs, toasts and DAOs, and as the activity
     * that finishWithResult ends.
     */
    public Activity activity6;
    
    public SwipeListView listView;
	public View waitView;
	public Button backButton;
	
	public TextView tipView;
	
	/**
	 * Live search text; the worker thread re-reads it on each item to notice edits. A null keyword
	 * means no search starts after loading.
	 */
	public String keyword;
	/**
	 * Created in setupAdapter and handed to the adapter, so it is changed only on the main thread
	 * and followed by notifyDataSetChanged; the worker thread fills its own list.
	 */
	public List<Resource> searchResults;
	
	public FolderResourceAdapter adapter;
	/**
	 * Read from the "folderId" argument; the value -65281 makes onCreateView load the recent log
	 * instead of all collected resources.
	 */
	public long folderId;
	
	/**
	 * Set only by removeResource; finishWithResult then returns RESULT_OK and canGoBack reports
	 * true.
	 */
	public boolean changed;
	public SearchKeywordListener listener5;
	
	/**
	 * deleteLocalFiles looks for a resource's folder under subscriptDir and its zip under tempDir.
	 */
	public static final String subscriptDir = AppConstants.baseDir + File.separator
			+ "subscript" + File.separator;
	public static final String tempDir = AppConstants.baseDir + File.separator
			+ "subscript" + File.separator + "temp" + File.separator;
	
	public void setKeyword(String keyword){
		this.keyword = keyword;
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(backButton)){
			onBackPressed();
		}
	}
	
	/**
	 * Set by onMove just before showMoveDialog, whose folder callback reads it later.
	 */
	public Resource selectedResource;
	/**
	 * Bound to the looper of the thread that constructs the fragment; worker threads post list and
	 * view updates through it.
	 */
	public Handler handler = new Handler();
	/**
	 * Full loaded list that searches run over; each load replaces its contents.
	 */
	public List<Resource> allResources = new ArrayList<Resource>();
	
	public ResourceLauncher resourceOpener = new ResourceLauncher();
	
	/**
	 * Copy that the worker thread iterates. searchResources rebuilds it from allResources when it
	 * is empty or its size differs.
	 */
	public List<Resource> snapshot = new ArrayList<Resource>();
	
	/**
	 * A result is set only when something changed: a Bundle with "changed" under the extra "data".
	 * Otherwise the activity finishes without setting one.
	 */
	public void finishWithResult(){
		if (changed) {
			Bundle dataBundle = new Bundle();
			dataBundle.putBoolean("changed", changed);
			Intent intent = new Intent();
			intent.putExtra("data", dataBundle);
			activity6.setResult(Activity.RESULT_OK, intent);
		}
		activity6.finish();
	}
	
	@Override
	public boolean canGoBack() {
		return changed;
	}

	@Override
	public boolean onBackPressed() {
		// Hides the soft keyboard before the activity finishes; returning true marks the back
		// press as handled.
		hideKeyboard2();
		finishWithResult();
		return true;
	}
	
	/**
	 * confirmDeleteFolder asks this provider how many favourites a folder holds before it decides
	 * whether to confirm.
	 */
	public FolderResourceAdapter.FavoriteCountProvider countProvider = new FolderResourceAdapter.FavoriteCountProvider(){

		@Override
		public int getFavoriteCount(long folderId) {
			return DataManager.getInstance().getFavoriteCount(folderId);
		}
		
	};
	
	/**
	 * Returns early while finishing, while a search runs, or when nothing is loaded. A blank
	 * keyword clears the results. Otherwise a worker thread builds the match list and posts it
	 * back. Example: keyword "math" matches a course titled "Advanced Math", because "ADVANCED
	 * MATH ..." contains "MATH".
	 */
	public void searchResources(){
		if(isFinishing()){
			return;
		}
		if(searching){
			return;
		}
		searching = true;
		
		// Refreshes the copy only when it is empty or its size no longer matches, so the worker
		// never iterates the live list that main-thread deletes change.
		if(snapshot.isEmpty() || snapshot.size() != allResources.size()){
			snapshot.clear();
			snapshot.addAll(allResources);
		}
		
		if(snapshot.isEmpty()){
			// The flag is reset on every early return; otherwise the guard above would block all
			// later searches.
			searching = false;
			return;
		}
		
		tipView.setVisibility(View.GONE);
		// A blank keyword clears the results with the tip hidden, so an empty box shows an empty
		// list and no "no results" state.
		if(StringUtils3.isBlank(keyword)){
			searchResults.clear();
			adapter.notifyDataSetChanged();
			searching = false;
			return;
		}
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				// The keyword is captured once per run; each item compares it with the live field
				// to find out whether the user typed again.
				final String keyword1 = keyword;
				final List<Resource> mList = new ArrayList<Resource>();
				for (final Resource resource : snapshot) {
					// the keyword changed meanwhile: restart the search with the new one
					if (!StringUtils3.isEqual(keyword1,keyword)) {
						searching = false;
						handler.post(new Runnable(){

							@Override
							public void run() {
								searchResources();
							}
							
						});
						return;
					}
					// The title comes from whichever type the resource converts to. Types not
					// listed leave it as "".
					Object resourceInfo = ResourceClassBridge.toResourceInfo(resource);
					String title = "";
					if (resourceInfo instanceof AppInfo) {
						title = ((AppInfo) resourceInfo).getName();
					} else if (resourceInfo instanceof Course) {
						title = ((Course) resourceInfo).name;
					}else if (resourceInfo instanceof Clazz) {
						title = ((Clazz) resourceInfo).course.name;
					}else if (resourceInfo instanceof RssChannelInfo) {
						title = ((RssChannelInfo) resourceInfo).getChannel();
					}else if (resourceInfo instanceof ResVideo) {
						title = ((ResVideo) resourceInfo).getTitle();
					}else if (resourceInfo instanceof ResWeb) {
						title = ((ResWeb) resourceInfo).getResTitle();
					}else if(resourceInfo instanceof FolderInfo){
						title = ((FolderInfo) resourceInfo).getFolderName();
					}else if(resourceInfo instanceof Region){
						title = ((Region) resourceInfo).getName();
					}else if(resourceInfo instanceof ResTopic){
						title = ((ResTopic) resourceInfo).getTitle();
					}else if(resourceInfo instanceof ResNote){
						title = ((ResNote) resourceInfo).getTitle();
					}else if(resourceInfo instanceof YunPan){
						title = ((YunPan) resourceInfo).getName();
					}
					
					// The creator name is chosen by cataid, and each cast expects that cataid to
					// carry the matching info type. For "100000002" both Course and Clazz are
					// accepted.
					String name = "";
					if (resource.getCataid().equals("100000001")) {
						name = ((AppInfo) resourceInfo).getAuthor();
					} else if (resource.getCataid().equals("100000002")) {
						if(resourceInfo instanceof Course){
							name = ((Course)resourceInfo).teacherfactor;
						} else if(resourceInfo instanceof Clazz){
							name = ((Clazz)resourceInfo).course.teacherfactor;
						}
					} else if (resource.getCataid().equals("100000011")) {
						name = ((RssChannelInfo) resourceInfo).getVideoOwner();
					}else if (resource.getCataid().equals("100000016")) {
						name = ((ResVideo) resourceInfo).getCreator();
					}else if (StringUtils3.isEqual(resource.getCataid(),"100000018")) {
						name = ((Region) resourceInfo).getCreatorName();
					}else if (StringUtils3.isEqual(resource.getCataid(),"100000020")) {
						name = ((ResTopic) resourceInfo).getCreaterName();
					}else if (StringUtils3.isEqual(resource.getCataid(),"100000021")) {
						name = ((ResNote) resourceInfo).getCreaterName();
					}else if (StringUtils3.isEqual(resource.getCataid(),"100000019")) {
						name = ((YunPan) resourceInfo).getAuthor();
					}
						
					// Title and name are joined by a space. For example, title "Physics" and name
					// "Li" give "Physics Li"; a blank title with name "Li" gives " Li".
					StringBuilder sb = new StringBuilder("");
					if(!StringUtils3.isBlank(title)){
						sb.append(title);
					}
					if(!StringUtils3.isBlank(name)){
						sb.append(" " + name);
					}
					
					String text = sb.toString();
					// Items with no searchable text are skipped, but the keyword is checked again
					// first so a restart is not delayed by a run of empty items.
					if(StringUtils3.isBlank(text)){
						if (!StringUtils3.isEqual(keyword1,keyword)) {
							searching = false;
							handler.post(new Runnable(){

								@Override
								public void run() {
									searchResources();
								}
								
							});
							return;
						}
						continue;
					}
					// Both sides are upper-cased, so the match is a case-insensitive substring
					// test.
					if (text.toUpperCase().contains(keyword1.toUpperCase())) {
						mList.add(resource);
					}
				}
				
				// Publishes on the main thread: the adapter list is replaced in one step, and the
				// tip is shown only when nothing matched.
				handler.post(new Runnable(){

					@Override
					public void run() {
						searchResults.clear();
						searchResults.addAll(mList);
						adapter.notifyDataSetChanged();
						if(searchResults.isEmpty()){
							tipView.setVisibility(View.VISIBLE);
						} else {
							tipView.setVisibility(View.GONE);
						}
						// searching is cleared before the re-check so that the follow-up
						// searchResources call is not rejected by its own guard.
						searching = false;
						if (!StringUtils3.isEqual(keyword1,keyword)) {
							searchResources();
							return;
						}
					}
					
				});
			}
			
		}).start();
	}
	
	/**
	 * Receives the adapter's row actions. Most of them close any swiped-open row before acting.
	 */
	public FolderResourceAdapter.ResourceActionListener actionListener = new FolderResourceAdapter.ResourceActionListener() {
		
		@Override
		public void onSubscribe(Resource resource) {
			// Stops unless UserNameChecker.requireCompleteUserName returns true.
			if (!UserNameChecker.requireCompleteUserName(getContext(), false)) {
				return;
			}
			CollectionManager.getInstance().subscribe(getActivity(), resource, new CollectionManager.CollectionCallbackListener() {
				@Override
				public void onStart() {
				}
				
				@Override
				public void onCollectResult(Context context, List<Resource> resources,boolean subscript,String msg) {
					if (subscript) {
						// A toast is shown only when the subscription succeeded; failures give no
						// feedback here.
						ToastUtils2.show(activity6,R.string.add_subscription_success);
					}
				}
				
				@Override
				public void onFailure(Context context, List<Resource> resources,boolean subscript,String errorMsg) {
					
				}
			});	
		}
		
		@Override
		public void onSharedClick() {
			// Builds a placeholder resource with cataid "SHAREDDATA_TAG" and passes it to the
			// launcher instead of a real item.
			Resource res = new Resource();
			res.setCataid("SHAREDDATA_TAG");
			
			resourceOpener.launchWithLogin(getContext(), SubscriptSearchFragment.this, res);
			MobclickAgent.onEvent(activity6,"getIntoSharedResource");
		}
		
		@Override
		public void onItemLongPress(int position, Resource resource) {
			
		}
		
		@Override
		public void onEdit(final int position, Resource resource) {
			listView.closeOpenedItems();
			// Only cataid "100000017" opens the editor; findParentFolder and openResource also
			// treat that cataid as a folder.
			if (StringUtils3.isEqual(resource.getCataid(),"100000017")) {
				Intent intent = new Intent(activity6,CreateFolderActivity.class);
				intent.putExtra("resFolder", resource);
				startActivity(intent);
			}
		}
		
		@Override
		public void onDelete(final int position, final Resource resource) {
			// Entries loaded from the recent log are marked with cfid -65281 in
			// loadRecentResources, so they are removed from the log at once with no dialog.
			if (resource.getCfid() == -65281L) {
				removeResource("single", resource.getKey(),resource.getCataid());
				listView.closeOpenedItems();
			} else {
				if (StringUtils3.isEqual(resource.getCataid(),"100000017")) {
					confirmDeleteFolder(position,resource);
				} else {
					 CustomerDialog dialog = new CustomerDialog(activity6);
					 String msg = getString(R.string.something_xuexitong_isremoveclloction,"(>﹏<)");
					 // The message switches to the "delete" text when a cataid "100000001"
					 // resource names the current account's puid as its author.
					 if(StringUtils3.isEqual(resource.getCataid(),"100000001")
							 && ResourceClassBridge.parseAuthorPuid(resource.getContent()) != null 
							 && ResourceClassBridge.parseAuthorPuid(resource.getContent()).equals(AccountManager.getInstance().getAccount().getPuid())){
						 msg = getString(R.string.something_xuexitong_isdeleteclloction,"(>﹏<)");
					 }
					 dialog.setMessageText(msg);
					 dialog.setCancelButton(getString(R.string.something_xuexitong_cancle), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							listView.closeOpenedItems();
						}
					});
					dialog.setConfirmButton(getString(R.string.something_xuexitong_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							listView.closeOpenedItems();
							deleteResource(position, resource);
						}
					});
					dialog.show();
				}
			}
		}
		
		@Override
		public void onMove(int position, Resource resource) {
			listView.closeOpenedItems();
			
			selectedResource = resource;
			showMoveDialog(position);
		}
		
		@Override
		public void onSwipeClosed(Resource resource) {
			listView.closeOpenedItems();
		}
		
		@Override
		public void onBatchStart() {
			
		}
		
		@Override
		public void onBatchEnd() {
			
		}
		
	};
	
	/**
	 * Unsubscribes through CollectionManager. On success it shows a toast, removes the row at
	 * position from searchResults, and removes the same object from allResources. Failures change
	 * nothing.
	 */
	private void deleteResource(final int position,final Resource resource){
		CollectionManager.getInstance().unsubscribe(getActivity(),resource,  new CollectionManager.CollectionCallbackListener() {
			
			@Override
			public void onStart() {
				
			}
			@Override
			public void onCancelResult(Context context, List<Resource> resources,boolean isSuccess, String msg) {
				if(isSuccess){
					if (StringUtils3.isEqual(resource.getCataid(),"100000017")) {
						ToastUtils2.showMessage(getActivity(), "操作成功");
					}else if(StringUtils3.isEqual(resource.getCataid(),"100000001")
							&& ResourceClassBridge.parseAuthorPuid(resource.getContent()) != null 
							&& ResourceClassBridge.parseAuthorPuid(resource.getContent()).equals(AccountManager.getInstance().getAccount().getPuid())){
						ToastUtils2.showMessage(getActivity(), "操作成功");
						// The first returned resource is taken as the removed record, and its
						// cataid and key select the local files to delete.
						Resource dbResource = resources.get(0);
						deleteLocalFiles(dbResource.getCataid(), dbResource.getKey());
					} else {
						ToastUtils2.show(getActivity(), R.string.cancel_subscription);
					}
					// Removal is by position, so position must still index searchResults.
					// allResources is then searched with indexOf, which uses equals, and rebuilt
					// without that element.
					Resource delResource = searchResults.remove(position);
					adapter.notifyDataSetChanged();
					if(delResource != null){
						final List<Resource> temp = new ArrayList<Resource>();
						temp.addAll(allResources);
						final int index = temp.indexOf(delResource);
						if(index >= 0 && index < temp.size()){
							temp.remove(index);
							allResources.clear();
							allResources.addAll(temp);
							temp.clear();
						}	
					}
				}
			}
			@Override
			public void onFailure(Context context, List<Resource> resources,boolean isSuccess, String msg) {
				
			}
		});
	}
	
	private void reloadAll() {
		loadAllResources();
	}
	
	public boolean searching;
	
	public interface SearchKeywordListener{
		void onKeywordSelected(String keyword);
	}
	
	public void setListener(SearchKeywordListener listener){
		this.listener5 = listener;
	}
	
	/**
	 * Acts only for cataid "100000001" with a non-null key. Example: key "7_abc" becomes "abc", so
	 * subscriptDir + "abc" is deleted recursively and tempDir + "abc.zip" is deleted.
	 */
	private void deleteLocalFiles(String cataid,String resKey){
		if ("100000001".equals(cataid) && resKey != null) {
			resKey = stripPrefix(resKey);
			String zipPath = tempDir + resKey + ".zip";
			File file_res_dir = new File(subscriptDir + resKey);
			File file_res_zip = new File(zipPath);
			// 删除res文件夹及压缩文件
			if (file_res_dir.exists()) {
				VideoUploadHelper.deleteRecursively(file_res_dir);
			}
			if (file_res_zip.exists()) {
				file_res_zip.delete();
			}
		}
	}
	
	/**
	 * Returns the text after the first underscore, e.g. "12_34_56" becomes "34_56"; a key with no
	 * underscore comes back unchanged.
	 */
	private   String stripPrefix(String key) {
		int lastUnderscoreIndex = key.indexOf("_");
		return (lastUnderscoreIndex != -1 && key != null)?key.substring(lastUnderscoreIndex+1):key;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity6 = activity;
	}
	
	public static Fragment newInstance(Bundle args){
		Fragment fragment = new SubscriptSearchFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root = getView();
		Bundle bundle = getArguments();
		if (bundle != null) {
			folderId = bundle.getLong("folderId");
		}
		if(root == null){
			root = inflater.inflate(R.layout.subsription_data_search, container, false);
			initViews(inflater, root);
			setupAdapter();
			
			// -65281 selects the recent log; any other folderId, including the default 0 when no
			// arguments are given, loads all collected resources.
			if(folderId == -65281L){
				loadRecentResources();
			} else {
				loadAllResources();
			}
		}
		ViewGroup parent = (ViewGroup) root.getParent();
		if(parent != null){
			parent.removeView(root);
		}
		return root;
	}
	
	private void loadAllResources(){
		// An empty result shows the "nothing to search" tip. Otherwise it runs a search if a
		// keyword was set before loading finished. onFailed does nothing.
		CollectionManager.getInstance().loadAll(getActivity(),new CollectionManager.LoadCallback() {
			@Override
			public void onLoaded(Context context, List<Resource> resources,Account account) {
				allResources.clear();
				allResources.addAll(resources);
				if(allResources.isEmpty()){
					tipView.setText("没有可以检索的内容");
					tipView.setVisibility(View.VISIBLE);
				}else if(keyword != null){
					searchResources();
				}
			}
			
			@Override
			public void onFailed() {
				
			}
		});
	}
	
	private void loadRecentResources() {
		// Guests get no recent list, so allResources stays empty and searches return at once.
		if (AccountManager.getInstance().isGuest()) {
			return;
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final com.google.gson.Gson parser = JsonParser.getInstance();
				// Reads the current user's recent log on a worker thread and parses each stored
				// JSON into a Resource. Entries that throw are logged and skipped, and null
				// results are dropped.
				final List<ResourceLog> resourceLogs = ResourceLogDao.getInstance(activity6).listRecent(AccountManager.getInstance().getAccount().getUid());
				final List<Resource> resources = new ArrayList<Resource>();
				for (ResourceLog item : resourceLogs) {
					try {
						Resource resource = parser.fromJson(item.getResourceJson(),Resource.class);
						if (resource != null) {
							// 保存到本地的
							resource.setCfid(-65281L);
							resources.add(resource);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The fragment may have been detached by the time the post runs; in that
						// case the views are left alone.
						if(isAdded()){
							allResources.clear();
							allResources.addAll(resources);
							if(allResources.isEmpty()){
								tipView.setText("没有可以检索的内容");
								tipView.setVisibility(View.VISIBLE);
							}else if(keyword != null){
								searchResources();
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Must run after initViews, because it attaches the adapter and touch listener to listView.
	 */
	private void setupAdapter() {
		searchResults = new ArrayList<Resource>();
		resourceOpener.setListener(listener);
		adapter = new FolderResourceAdapter(activity6, searchResults);
		adapter.setEditable(false);
		adapter.setActionListener(actionListener);
		// The adapter calls resolveParent to find a row's parent folder and onOpen to open a row;
		// both ignore null resources.
		adapter.setTransformer(new FolderResourceAdapter.ResourceTransformer() {
			@Override
			public Resource resolveParent(Resource resource) {
				if(resource == null){
					return null;
				}
			 	return findParentFolder(resource);
			}
			
			@Override
			public void onOpen(Resource resource) {
				if(resource != null){
					openResource(resource);
				}
			}
		});
		listView.setAdapter(adapter);
		// Any touch on the list hides the keyboard; returning false lets the list still handle the
		// event.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard2();
				return false;
			}
		});
	}
	
	/**
	 * Synthetic root folder built once by findParentFolder and reused.
	 */
	public Resource rootFolderResource;
	
	/**
	 * cfid -1 maps to a built root folder resource whose FolderInfo has cfid -1. Any other cfid is
	 * matched against the FolderInfo of each cataid "100000017" item in allResources. Example:
	 * cfid 42 returns the folder item whose FolderInfo cfid is 42. It returns null when nothing
	 * matches or nothing is loaded.
	 */
	private Resource findParentFolder(Resource resource){
		if(resource != null && allResources != null && !allResources.isEmpty()){
			if(resource.getCfid() == -1){
				if(rootFolderResource == null){
					rootFolderResource = new Resource();
					rootFolderResource.setCataid("100000017");
					rootFolderResource.setKey("");
					rootFolderResource.setCfid(-2);
					FolderInfo data = new FolderInfo();
					data.setCfid(-1);
					data.setFolderName(getString(R.string.note_root));
					rootFolderResource.setContent(JsonParser.get().toJson(data));
				}
				return rootFolderResource;
			}
			for (Resource item : allResources) {
				if(item != null && StringUtils3.isEqual("100000017", item.getCataid())){
					FolderInfo folder = ResourceClassBridge.toFolderInfo(item);
					if(folder != null && resource.getCfid() == folder.getCfid()){
						return item;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Hides the header bar, progress view and tip. It turns off pull-to-refresh and long-click
	 * opening, and routes row clicks to onItemClick.
	 */
	private void initViews(LayoutInflater inflater, View root) {
        root.findViewById(R.id.headerBar).setVisibility(View.GONE);
		waitView = root.findViewById(R.id.pbWait);
		waitView.setVisibility(View.GONE);
		
		listView = (SwipeListView) root.findViewById(R.id.listView);
		
		backButton = (Button) findViewIn(root, R.id.btnBack);
		backButton.setOnClickListener(this);
		
		listView.setPullRefreshEnabled(false);
		listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
		listView.setOpenLongClickMod(false);
		listView.setOnItemClickListener(this);
		
		tipView = (TextView)root.findViewById(com.fanzhou.R.id.tvTip);
		tipView.setVisibility(View.GONE);
	}
	
	/**
	 * Asks for confirmation only when the folder's favourite count is above zero, showing the
	 * count in the message; an empty folder is deleted at once.
	 */
	private void confirmDeleteFolder(final int position,final Resource resource){
		int size = countProvider.getFavoriteCount(((FolderInfo)resource.getContents()).getCfid());
		if(size > 0){
			CustomerDialog dialog = new CustomerDialog(activity6);
			dialog.setMessageText("该文件夹有" + size + "个收藏，是否全部删除？");
			dialog.setCancelButton(
					getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.setConfirmButton(
					getString(com.fanzhou.R.string.comment_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							listView.closeOpenedItems();
							deleteResource(position, resource);
						}
					});
			dialog.show();
		} else {
			listView.closeOpenedItems();
			deleteResource(position, resource);
		}
	}
	
	/**
	 * Opens a folder picker for selectedResource. On a pick it sets the new cfid, drops the item
	 * from allResources, stamps the folder and resource times, reloads when the fragment is
	 * attached, and persists folder and order before sending the move request.
	 */
	private void showMoveDialog(final int position){
		AddSubDialogBuilder builder = new AddSubDialogBuilder(getActivity());
		builder.setTitleRes(R.string.sub_moveToFolder);
		builder.setFolderListener(new ResourceSelectCallbacks.FolderSelectCallback() {
			@Override
			public void onFolderSelected(long folderId, Resource folder) {
				selectedResource.setCfid(folderId);
				allResources.remove(selectedResource);
				if(isAdded()) {
					ToastUtils2.showMessage(activity6, "操作成功");
					ResourceTimeStore.setLastFolderTime(activity6, System.currentTimeMillis());
					ResourceTimeStore.setLastResourceTime(activity6, System.currentTimeMillis());
					reloadAll();
				}
				// The order comes from ResourceDao.getNextOrder and is saved together with the new
				// folder in updateFolderAndOrder.
				selectedResource.setOrder(ResourceDao.getInstance(activity6).getNextOrder());
				ResourceDao.getInstance(activity6).updateFolderAndOrder(selectedResource);
				
				ResultParseTask task = new ResultParseTask();
				// The move request URL carries the target folder, key and cataid, and force
				// refresh is turned on for this task.
				task.setForceRefresh(true);
				task.execute(new String[]{ApiUrls2.moveFolderUserSubs(
						activity6,
						folderId, selectedResource.getKey(), selectedResource.getCataid())});
			}
		});
		builder.setConfirmListener(new ResourceSelectCallbacks.ConfirmCallback() {
			@Override
			public void onConfirm() {
				reloadAll();
			}
		});
		List<Resource> resources = new ArrayList<Resource>();
		resources.add(selectedResource);
		builder.showDialogWithResources(selectedResource.getCfid(), -1, false, true, resources);
	}
	
	/**
	 * Guests are ignored. "single" deletes the log entry for key and cataid, then the first
	 * matching item in allResources and in searchResults. Any other clearType wipes the user's
	 * whole log and both lists. Both paths set changed and show the tip when no results remain.
	 */
	private void removeResource(String clearType,String resKey,String cataid){
		if (AccountManager.getInstance().isGuest()) {
			return;
		}
		if("single".equals(clearType)){
			ResourceLogDao.getInstance(activity6).deleteByKey(AccountManager.getInstance().getAccount().getUid(),cataid, resKey);
			
			Iterator<Resource> itrr = allResources.iterator();
	    	while (itrr.hasNext()) {
	    		Resource resource = itrr.next();
				if (StringUtils3.isEqual(resource.getKey(), resKey) &&
						StringUtils3.isEqual(resource.getCataid(), cataid)) {
					itrr.remove();
					break;
				}
			}
			
			Iterator<Resource> itr = searchResults.iterator();
	    	while (itr.hasNext()) {
	    		Resource resource = itr.next();
				if (StringUtils3.isEqual(resource.getKey(), resKey) &&
						StringUtils3.isEqual(resource.getCataid(), cataid)) {
					itr.remove();
					break;
				}
			}
		}else{
			ResourceLogDao.getInstance(activity6).deleteAllByUser(AccountManager.getInstance().getAccount().getUid());
			allResources.clear();
			searchResults.clear();
		}
		adapter.notifyDataSetChanged();
		if(searchResults.isEmpty()){
			tipView.setVisibility(View.VISIBLE);
		}
		changed = true;
	}
	
	/**
	 * Uses the window token of the activity's root decor view, so the keyboard is hidden whichever
	 * view has focus.
	 */
	private void hideKeyboard2(){
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
	}

	/**
	 * Opens the clicked match and then reports the current keyword to listener5, if one is set.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		if(position > allResources.size()){
			return;
		}
		Resource resource = searchResults.get(position);
		if(resource != null){
			openResource(resource);
			if(listener5 != null){
				listener5.onKeywordSelected(keyword);
			}
		}
	}
	
	/**
	 * Folders, cataid "100000017", open FolderShelfParentActivity with the resource as a
	 * parcelable under "resource" inside the "data" extra. All other resources go through
	 * resourceOpener.launchWithLogin.
	 */
	private void openResource(Resource item){
		if(StringUtils3.isEqual(item.getCataid(), "100000017")){
			Bundle args = new Bundle();
			args.putParcelable("resource", item);
			Intent intent = new Intent(activity6,FolderShelfParentActivity.class);
			intent.putExtra("data", args);
			activity6.startActivity(intent);
		} else {
			resourceOpener.launchWithLogin(getContext(), this, item);
		}
	}

}
