/*
 * Shows a group's details screen inside a hosting activity: a ListView whose header and footer
 * views carry the group's name, avatar, settings and actions, with the admin list drawn four per
 * row between them. Every server request runs through the fragment's LoaderManager under its own
 * LOADER_* id. The matching callback class hides the loading views, destroys its loader and
 * updates the shared group, members and memberRows state. Screens opened for name editing,
 * inviting, admin setting and member management report back through onActivityResult, as does the
 * camera, gallery and crop chain that ends in uploadLogo. onAttach must run before onCreateView,
 * because the activity and loaderManager it stores are used while the views are built.
 */
package topic.body;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAddMemberActivity;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.Response;
import com.elnoren.mobile.group.ui.GroupMemberActivity;
import com.elnoren.mobile.group.ui.GroupNameEditActivity;
import com.elnoren.mobile.group.ui.GroupQRCodeActivity;
import com.elnoren.mobile.group.ui.SetGroupAdminActivity;
import com.elnoren.mobile.group.ui.ViewGroupInfoFooter;
import com.elnoren.mobile.group.ui.ViewGroupInfoHeader;
import com.elnoren.mobile.group.widget.GroupHead;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataListLoader;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;

import app.common.image.loader.DisplayImageOptions2;
import app.lib.image.loader.ImageLoadListener;
import app.util2.ImageLoader2;
import app.common.storage.AppStorage;
import app.common.storage.PathUtils;
import app.net.http2.FileUtils2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.popup.PopupManager;
import app.core.task.TaskCallback;
import app.api.ApiUrls2;
import app.widget.SimpleAnimationListener;
import app.group.CacheManager;
import app.group.JoinGroupDialog;
import app.group.Placeholder;
import e.g.u.v0.groupdb.GroupUnreadMessageDao;
import app.topic.popup.GroupUploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 小组信息界面
 */
public class GroupInfoFragment extends Fragment implements View.OnClickListener {

	/**
	 * 加载小组成员请求码
	 */
	public static final int LOADER_MEMBERS = 1;
	/**
	 * 加入小组请求码
	 */
	public static final int LOADER_JOIN = 2;
	/**
	 * 退出小组请求码
	 */
	public static final int LOADER_QUIT = 3;
	/**
	 * 删除成员请求吗
	 */
	public static final int LOADER_JOIN_DETAIL = 4;

	/**
	 * Loader id for the dismiss request, answered by QuitGroupCallbackDismiss.
	 */
	public static final int LOADER_DISMISS = 5;

	/**
	 * Loader id for refreshing the group; initView runs it once, and the reload view runs it again
	 * after a failure.
	 */
	public static final int LOADER_GROUP_INFO = 6;
	
	/**
	 * 小组开关
	 */
	public static final int LOADER_SETTINGS = 7;
	/**
	 * 小组验证模式
	 */
	public static final int LOADER_VERIFY_MODE = 8;

	/**
	 * Request codes for the avatar chain: a camera shot or a gallery pick both lead to a crop
	 * request, whose output is uploaded. Every request code here fits in 16 bits, which the
	 * support Fragment's startActivityForResult requires, and each must differ because
	 * onActivityResult dispatches on them.
	 */
	public static final int REQUEST_CAMERA = 0xFF31;
	public static final int REQUEST_PICK_IMAGE = 0xFF32;
	public static final int REQUEST_CROP = 0xFF34;
	/**
	 * Crop output edge in pixels for camera shots, and for picked images that are at least this
	 * large on both sides.
	 */
	public static final int CROP_SIZE = 1024;

	/**
	 * Smallest crop edge asked for when picking an image; a picked image whose shorter side is 150
	 * is still cropped at 180.
	 */
	public static final int AVATAR_MIN_SIZE = 180;

	/**
	 * 页大小
	 */
	public static final int PAGE_SIZE = 40;
	/**
	 * 编辑名称的请求码
	 */
	public static final int REQUEST_EDIT_NAME = 0xFF01;
	/**
	 * Result of the invite screen; onActivityResult takes the updated group from its "args"
	 * bundle.
	 */
	public static final int REQUEST_ADD_MEMBER = 0xFF11;
	/**
	 * Used for the admin-setting screen opened from the header; RESULT_OK clears the loaded admins
	 * and fetches them again from page 1.
	 */
	public static final int REQUEST_CAMERA_ALT = 0xFF21;
	
	/**
	 * Used for the member management screen; its result carries the new member count and the
	 * members deleted or whose admin flag changed.
	 */
	public static final int REQUEST_MEMBER_MANAGE = 0xBFFC;

	public Bundle arguments;
	/**
	 * Host activity captured in onAttach; used as the context for toasts, dialogs and loaders, and
	 * to pop or finish the screen.
	 */
	public Activity activity;
	/**
	 * Current group; replaced by results from the info loader and from the edit and invite
	 * screens, and changed in place by the join, quit, settings and upload callbacks.
	 */
	public Group group;
	/**
	 * Set by JoinGroupCallback, QuitGroupCallback and QuitGroupCallbackDismiss on success, and
	 * read through isJoined.
	 */
	public boolean joined;//加入、退出或解散成功后为 true
	/**
	 * Delete mode of the member grid; toggleInvite flips it and gives the header's invite button
	 * the opposite value.
	 */
	public boolean inviteEnabled;

	public View contentView;
	public Button leftButton;
	public TextView titleView;
	public Button rightButton;

	public ViewGroupInfoHeader headerView;
	public ViewGroupInfoFooter footerView;
	public RelativeLayout containerLayout;
	public View loadingView;
	/**
	 * Second loading view, covering only the group info load; loadingView covers the action
	 * requests.
	 */
	public View loadingView2;
	/**
	 * Shown only when the group info load fails; tapping it calls loadGroupInfo again.
	 */
	public View reloadView;

	//menu
	public View menuView;
	/**
	 * Inner button panel of the photo menu popup, which the slide animations run on.
	 */
	public View menuButtons;
	public PopupWindow menuPopup;
	public Animation slideInAnimation;
	public Animation slideOutAnimation;
	/**
	 * True while the slide-out runs, so a second hide request during it is ignored.
	 */
	public boolean menuAnimating;

	//members
	public ListView memberList;
	/**
	 * Grid adapter fed with memberRows, where each entry is one row of up to four members.
	 */
	public GroupMemberGridAdapter memberAdapter;
	/**
	 * Flat list of loaded members in load order; its size drives the page number of the next
	 * request.
	 */
	public List<GroupMember> members;
	/**
	 * Rows derived from members; buildMemberRows refills this same list object rather than
	 * assigning a new one, and the adapter was constructed with it.
	 */
	public List<GroupMember[]> memberRows;
	/**
	 * Page count and total count from the last successful member page; used to decide whether load
	 * more stays enabled.
	 */
	public int pageCount;
	public int allCount;

	public ImageLoader2 imageLoader = ImageLoader2.getInstance();
	/**
	 * Taken in onAttach. Each request destroys its id before calling initLoader, because
	 * initLoader with a live id reuses the existing loader and ignores the new url.
	 */
	public LoaderManager loaderManager;
	/**
	 * File the camera app writes into; REQUEST_CAMERA moves on to cropping only if this file
	 * exists.
	 */
	public File cameraFile;
	/**
	 * File the crop activity writes to; set by cropImage and read back when REQUEST_CROP returns.
	 */
	public File cropFile;
	/**
	 * Optional overlay; isLoadingVisible and setLoadingOverlayVisible both treat null as no
	 * overlay.
	 */
	public View loadingOverlay;
	public RelativeLayout bottomLayout;
	public TextView nameView;
	public GroupHead avatarView;
	/**
	 * Local path of the cropped avatar; uploadLogo sends it, then copies it into the image cache
	 * after a successful upload.
	 */
	public String avatarPath;
	/**
	 * Kept as a field so the upload's completion callback can check whether the task was
	 * cancelled.
	 */
	public GroupUploadTask uploadTask;

	/**
	 * Empty public constructor, which the framework needs to recreate the fragment; arguments are
	 * supplied through newInstance.
	 */
	public GroupInfoFragment() {
	}

	public Group getGroup() {
		return group;
	}
	
	public boolean isJoined() {
		return joined;
	}

	public boolean isInviteEnabled() {
		return inviteEnabled;
	}

	/**
	 * False both when there is no overlay view and when the overlay is hidden.
	 */
	public boolean isLoadingVisible() {
		return loadingOverlay != null && loadingOverlay.getVisibility() == View.VISIBLE;
	}

	public void setJoined(boolean joined) {
		this.joined = joined;
	}
	
	private void onGroupChanged(Group group) {
		
	}

	/**
	 * Flips delete mode: the header's invite button is enabled only outside delete mode, and the
	 * grid is redrawn so the delete marks appear or disappear.
	 */
	public void toggleInvite() {
		inviteEnabled = !inviteEnabled;
		headerView.setBtnInvitEnableState(!inviteEnabled);
		memberAdapter.setDeleteMode(inviteEnabled);
		memberAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Name edit: a null intent, as when the user backs out, leaves everything unchanged.
		if (requestCode == REQUEST_EDIT_NAME) {
			if (intent == null) {
				return;
			}
			Bundle args = intent.getBundleExtra("args");
			if (args != null) {
				Group group = args.getParcelable("groupInfo");
				if (group != null) {
					this.group = group;
					headerView.setData(group);
					if (nameView != null) {
						nameView.setText(group.getName());
					}
				}
			}
		} else if (requestCode == REQUEST_ADD_MEMBER) {
			if (intent == null) {
				return;
			}
			Bundle args = intent.getBundleExtra("args");
			Group group = null;
			if (args != null) {
				group = args.getParcelable("groupInfo");
			}
			if (group == null) {
				ToastUtils2.show(activity, "邀请失败了");
				return;
			}
			// Invite: the returned group replaces the current one, and the header, grid and
			// footer's load-more row are refreshed.
			this.group = group;
			headerView.setData(group);
			memberAdapter.notifyDataSetChanged();
			footerView.setLoadMoreEnabled(true);
			footerView.refresh();
		}else if(requestCode == REQUEST_CAMERA_ALT){
			// Only on RESULT_OK; clearing members first makes reloadMembers ask for page 1 (0 / 40
			// + 1).
			if(resultCode == Activity.RESULT_OK){
				members.clear();
				reloadMembers();
			}
		}
		if (requestCode == REQUEST_MEMBER_MANAGE && resultCode == Activity.RESULT_OK) {
			if (intent != null) {
				boolean needReload = false;
				Bundle bundle = intent.getBundleExtra("args");
				// Defaults to the current count, so a missing extra leaves the footer untouched.
				int memberCount = bundle.getInt("member_count", group.getMem_count());
				List<GroupMember> delMembers = (List<GroupMember>) bundle.getSerializable("delMembers");
				List<GroupMember> setAdminMembers = (List<GroupMember>) bundle.getSerializable("setAdminMembers");
				if (memberCount != group.getMem_count()) {
					group.setMem_count(memberCount);
					footerView.updateMemberCount(group);
				}

				// Each deleted member is removed by uid at its first match; uids that are not
				// loaded are ignored.
				if (delMembers != null && !delMembers.isEmpty()) {
					for (int i = 0; i < delMembers.size(); i++) {
						for (int j = 0; j < members.size(); j++) {
							if (delMembers.get(i).getUid().equals(members.get(j).getUid())) {
								members.remove(j);
								needReload = true;
								break;
							}
						}
					}
				}
				// Any admin change forces a row rebuild. Manager 1 adds the member unless its uid
				// is already loaded; manager 0 removes the first member with that uid. This keeps
				// the loaded list in step with who is an admin.
				if (setAdminMembers != null && !setAdminMembers.isEmpty()) {
					needReload = true;
					for (int i = 0; i < setAdminMembers.size(); i++) {
						//设置成管理员  在已有成员中就不在添加
						if (setAdminMembers.get(i).getManager() == 1) {
							boolean isExist = false;
							for (int j = 0; j < members.size(); j++) {
								if (setAdminMembers.get(i).getUid().equals(members.get(j).getUid())) {
									isExist = true;
									break;
								}
							}

							if (!isExist) {
								members.add(setAdminMembers.get(i));
							}
						} else if (setAdminMembers.get(i).getManager() == 0) {
							for (int j = 0; j < members.size(); j++) {
								if (setAdminMembers.get(i).getUid().equals(members.get(j).getUid())) {
									members.remove(j);
									break;
								}
							}
						}
					}
				}

				// Rows are rebuilt only after a removal or an admin change; a count change alone
				// just updates the footer.
				if (needReload) {
					buildMemberRows(members);
					memberAdapter.notifyDataSetChanged();
				}

			}
		} else {
			switch (requestCode) {
				case REQUEST_CAMERA:
					// The result code is not checked; whether the camera wrote the file decides if
					// cropping starts.
					if (cameraFile != null && cameraFile.exists()) {
						Uri uri = Uri.fromFile(cameraFile);
						cropImage(uri.toString(), CROP_SIZE, REQUEST_CROP);
					}
					break;
				case REQUEST_PICK_IMAGE:
					if (intent == null) {
						return;
					}
					final Uri uri = intent.getData();
					if (uri == null) {
						return;
					}
					// This probe load skips the memory and disk cache, since the bitmap is needed
					// only for its size and is recycled right after.
					DisplayImageOptions2 options = new DisplayImageOptions2.Builder()//
							.cacheInMemory(false)//
							.cacheOnDisk(false)//
							.build();
					imageLoader.loadImage(uri.toString(), options, new ImageLoadListener() {
						@Override
						public void onComplete(String imageUri, View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								// Crop size: if either side is under CROP_SIZE, the shorter side
								// is used, raised to at least AVATAR_MIN_SIZE. So 800x600 gives
								// 600, 150x2000 gives 180, and 1200x1500 gives 1024.
								int width = loadedImage.getWidth();
								int height = loadedImage.getHeight();
								if (width < CROP_SIZE || height < CROP_SIZE) {
									width = width > height ? height : width;
									if (width < AVATAR_MIN_SIZE) {
										width = AVATAR_MIN_SIZE;
									}
								} else {
									width = CROP_SIZE;
								}
								loadedImage.recycle();
								cropImage(imageUri, width, REQUEST_CROP);
							}
						}
					});
					break;
				case REQUEST_CROP:
					if (intent == null) {
						return;
					}
					// The crop result is read from cropFile, not from the returned intent; the
					// intent only has to be non-null.
					Uri imageUri = Uri.fromFile(cropFile);
					if (imageUri == null) {
						return;
					}
					String imageUrl = imageUri.toString();
					if (imageUrl.startsWith("content://")) {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = activity.getContentResolver().query(Uri.parse(imageUrl), proj, null, null, null);
						if (null != cursor) {
							if (cursor.moveToFirst()) {
								int column_index = cursor.getColumnIndexOrThrow(proj[0]);
								cursor.moveToFirst();
								imageUrl = cursor.getString(column_index);
							}
							cursor.close();
						}
					} else if (imageUrl.startsWith("file://")) {
						imageUrl = imageUrl.substring(7);
					}
					// An empty path stops here with the upload error toast, before anything is
					// shown or sent.
					if (imageUrl == null || imageUrl.trim().equals("")) {
						ToastUtils2.show(activity, activity.getString(R.string.message_upload_group_photo_error));
						return;
					}
					avatarPath = imageUrl;
					// The local preview appears in the header at once; if the upload fails, the
					// callbacks call resetAvatar.
					imageLoader.loadImage(Uri.fromFile(new File(avatarPath)).toString(),
							new ImageLoadListener() {
								@Override
								public void onComplete(String imageUri, View view, Bitmap loadedImage) {
									if (loadedImage != null) {
										headerView.setGroupAvatar(loadedImage);
									}
								}
							});
					uploadLogo();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.loaderManager = getLoaderManager();
	}

	@Override
	public void onClick(View v) {
		// Menu buttons: camera and gallery start the avatar chain and hide the menu; cancel and a
		// tap on the rlMain background only hide it.
		switch (v.getId()) {
			case R.id.choose_camera:
				takePhoto();
				setMenuVisible(false);
				break;
			case R.id.choose_pick:
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, REQUEST_PICK_IMAGE);
				setMenuVisible(false);
				break;
			case R.id.choose_canncel:
			case R.id.rlMain:
				setMenuVisible(false);
				break;
			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container the fragment has nowhere to attach, so no view is built.
		if (container == null) {
			return null;
		}
		// Guests are sent to login and the screen is popped; no view is returned.
		boolean isGuest = AccountManager.getInstance().isGuest();
		if (isGuest) {
			AccountManager.getInstance().toLogin();
			activity.onBackPressed();
			return null;
		}
		arguments = getArguments();
		if (arguments == null) {
			Toast.makeText(activity, "获取小组信息失败", Toast.LENGTH_SHORT).show();
			activity.onBackPressed();
			return null;
		}
		// The group must arrive as the "groupInfo" Parcelable; without it a toast is shown and the
		// screen backs out.
		group = arguments.getParcelable("groupInfo");
		if (group == null) {
			Toast.makeText(activity, "获取小组信息失败", Toast.LENGTH_SHORT).show();
			activity.onBackPressed();
			return null;
		}
		View view = inflater.inflate(R.layout.fragment_group_info, container, false);
		initView(view);
		return view;
	}

	/**
	 * Builds the views in an order later steps rely on. updateJoinButton sets groupAuth before the
	 * adapter reads it. The header and footer are added before setAdapter. loadGroupInfo runs
	 * last, because its callback updates the header and footer.
	 */
	private void initView(View view) {
		contentView = view.findViewById(R.id.viewContainer);
		slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
		slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);

		leftButton = (Button) view.findViewById(R.id.btnLeft);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		titleView = (TextView) view.findViewById(R.id.tvTitle);
		titleView.setText("小组信息");
		rightButton = (Button) view.findViewById(R.id.btnRight);
		rightButton.setTextSize(14);
		updateJoinButton();//更新右侧按钮
		containerLayout = (RelativeLayout) view.findViewById(com.fanzhou.R.id.rlContainer);
		memberList = (ListView) view.findViewById(R.id.lvGroupUser);
		loadingView = view.findViewById(R.id.viewLoading);
		loadingView2 = view.findViewById(R.id.viewLoading2);
		reloadView = view.findViewById(R.id.viewReload);
		initMenuPopup();
		headerView = createHeader();
		memberList.addHeaderView(headerView);
		footerView = createFooter();
		memberList.addFooterView(footerView);

		members = new ArrayList<GroupMember>();
		memberRows = new ArrayList<GroupMember[]>();
		memberAdapter = new GroupMemberGridAdapter(activity, memberRows);
		// Delete-mode events from the grid and from the header share toggleInvite; a tapped delete
		// mark sends that member's uid and row position to deleteMember.
		memberAdapter.setListener(new GroupMemberGridAdapter.MemberActionListener() {
			@Override
			public void onDeleteAvatar(String uid, int position, int index) {
				deleteMember(uid, position);
			}

			@Override
			public void onEnterDeleteMode() {
				toggleInvite();
			}
		});
		//设置用户权限

		memberAdapter.setIndex(groupAuth == null ? 0 : (groupAuth.getQuit() | groupAuth.getDismiss()));
		// groupAuth still comes from the argument group at this point. setIndex above gets the
		// bitwise OR of quit and dismiss, so quit 1 with dismiss 0 gives 1. The role comes from
		// the delete-member permission, and without any auth both values are 0.
		memberAdapter.setUserRole(groupAuth == null ? 0 : groupAuth.getDelMem());
		memberList.setAdapter(memberAdapter);

		loadGroupInfo();
	}

	/**
	 * Requests the next page of the full member list. The page is members.size() / PAGE_SIZE + 1,
	 * so 0 loaded gives page 1, 40 gives 2, and 55 also gives 2.
	 */
	private void loadMembers() {
		loaderManager.destroyLoader(LOADER_MEMBERS);
		int startIndex = members.size() / PAGE_SIZE + 1;
		String url = ApiUrls2.getMemberListUrl(group.getId(),
				group.getBbsid(), AccountManager.getInstance().getAccount().getUid(), 1, startIndex, PAGE_SIZE);
		Bundle args = new Bundle();
		args.putString("url", url);
		loaderManager.initLoader(LOADER_MEMBERS, args, new MemberListCallback());
	}


	/**
	 * Without both read-storage and camera permission, this only requests them with request code 0
	 * and returns; the capture starts on a later call once both are granted.
	 */
	private void takePhoto() {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
			return;
		}
		String imgDir = ImageCropHelper.getCropImageDir();
		cameraFile = new File(imgDir, System.currentTimeMillis() + ".jpg");
		if (!cameraFile.getParentFile().exists()) {
			cameraFile.getParentFile().mkdirs();
		}
		// The camera app gets a FileProvider content URI. The authority built from APPLICATION_ID
		// must match a provider declared in the manifest, and the photo lands in cameraFile.
		Uri imageUri = FileProvider.getUriForFile(getContext(), StudyBuildConfig.APPLICATION_ID + ".appFileProvider", cameraFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, REQUEST_CAMERA);

	}

	/**
	 * Reads groupAuth from the current group and sets up the title bar's right button. No auth
	 * hides it, and a non-member with join permission gets a blue join button. Every other case
	 * ends with the button hidden.
	 */
	private void updateJoinButton() {
		groupAuth = group.getGroupAuth();
		if (groupAuth == null) {
			rightButton.setVisibility(View.GONE);
		} else {
			if (group.getStatus_join() != 1 && groupAuth.getJoin() == 1) {//未加入
				rightButton.setText(getString(R.string.grouplist_join));
				rightButton.setTextColor(Color.parseColor("#FF0099FF"));
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//需要验证
						if (group.getIsCheck() == 1) {
							// Groups with isCheck 1 go through JoinGroupDialog, whose listener
							// only shows the outcome; other groups are joined directly by
							// joinGroup.
							Bundle bundle = new Bundle();
							bundle.putParcelable("group", group);
							JoinGroupDialog joinGroupDialog = JoinGroupDialog.newInstance(bundle);
							joinGroupDialog.setListener(new JoinGroupDialog.JoinListener() {
								@Override
								public void onRequestStart() {

								}

								@Override
								public void onJoinSuccess(Group group, String msg) {
									group.setCheck(0);
									if (StringUtils3.isEmpty(msg)) {
										msg = getString(R.string.grouplist_apply_send);
									}
									ToastUtils2.show(activity, msg);
								}

								@Override
								public void onJoinError(String msg) {
									if (StringUtils3.isEmpty(msg)) {
										msg = getString(R.string.grouplist_apply_send_failure);
									}
									ToastUtils2.show(activity, msg);
								}

								@Override
								public void onCancel() {

								}

								@Override
								public void onResponse(TData<String> result) {

								}
							});
							joinGroupDialog.show(getFragmentManager(), "tag");
							return;

						}

						joinGroup();
					}
				});
			} else {//已加入
				// Members with quit permission get a Quit label, or Dismiss if they also have
				// dismiss permission, plus a confirmation dialog that calls dismissGroup or
				// quitGroup.
				if (group.getStatus_join() == 0 && groupAuth.getQuit() == 1) {

					if (groupAuth != null && groupAuth.getDismiss() == 1) {
						rightButton.setText(getString(R.string.grouplist_Dismiss));
					} else {
						rightButton.setText(getString(com.fanzhou.R.string.grouplist_Quit));
					}
					rightButton.setTextColor(Color.parseColor("#FF999999"));
					rightButton.setVisibility(View.VISIBLE);
					rightButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final CustomerDialog quitDialog = new CustomerDialog(activity);
							if (groupAuth != null && groupAuth.getDismiss() == 1) {
								quitDialog.setMessageText(getString(R.string.grouplist_dissolution_group));
							} else {
								quitDialog.setMessageRes(R.string.topiclist_quite);
							}
							quitDialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									quitDialog.dismiss();
								}
							});
							quitDialog.setConfirmButton(getString(com.fanzhou.R.string.comment_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (groupAuth != null && groupAuth.getDismiss() == 1) {
										dismissGroup();
									} else {
										quitGroup();
									}
								}

							});
							quitDialog.show();
						}
					});

					rightButton.setVisibility(View.GONE);

				} else {
					rightButton.setVisibility(View.GONE);
				}
			}


		}
	}

	/**
	 * Shows loading and disables the right button until JoinGroupCallback re-enables it; an empty
	 * bbsid is sent when the group has none.
	 */
	private void joinGroup() {
		loaderManager.destroyLoader(LOADER_JOIN);
		loadingView.setVisibility(View.VISIBLE);
		rightButton.setEnabled(false);
		Bundle args = new Bundle();
		String bbsid = "";
		if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
			bbsid = group.getBbsid();
		}
		String url = ApiUrls2.getJoinGroupUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(), bbsid);
		args.putString("url", url);
		loaderManager.initLoader(LOADER_JOIN, args, new JoinGroupCallback());
	}

	/**
	 * Dismiss sends only the account uid and the group id; QuitGroupCallbackDismiss handles the
	 * answer.
	 */
	private void dismissGroup() {
		loaderManager.destroyLoader(LOADER_DISMISS);
		loadingView.setVisibility(View.VISIBLE);
		rightButton.setEnabled(false);
		Bundle args = new Bundle();
		String url = ApiUrls2.getDismissGroupUrl(AccountManager.getInstance().getAccount().getUid(), group.getId());
		args.putString("url", url);
		loaderManager.initLoader(LOADER_DISMISS, args, new QuitGroupCallbackDismiss());
	}

	/**
	 * Quit sends the uid, the group id and the bbsid; the button stays disabled until
	 * QuitGroupCallback runs.
	 */
	private void quitGroup() {
		loaderManager.destroyLoader(LOADER_QUIT);
		loadingView.setVisibility(View.VISIBLE);
		rightButton.setEnabled(false);
		Bundle args = new Bundle();
		String url = ApiUrls2.getQuitGroupUrl(AccountManager.getInstance().getAccount().getUid(), group.getId(), group.getBbsid());
		args.putString("url", url);
		loaderManager.initLoader(LOADER_QUIT, args, new QuitGroupCallback());
	}

	/**
	 * Permissions of the current user in this group, copied from the group by updateJoinButton and
	 * carried over to refreshed groups by GroupInfoCallback. The quit dialogs read it to choose
	 * between dismiss and quit.
	 */
	public GroupAuth groupAuth = null;

	/**
	 * Hides the retry view and drops its listener while this load runs; GroupInfoCallback restores
	 * both if the load fails.
	 */
	private void loadGroupInfo() {
		loaderManager.destroyLoader(LOADER_GROUP_INFO);
		reloadView.setVisibility(View.GONE);
		reloadView.setOnClickListener(null);
		loadingView2.setVisibility(View.VISIBLE);
		Bundle args = new Bundle();
		String url = ApiUrls2.getGroupInfoUrl(group.getId(), group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), 256);
		args.putString("url", url);
		loaderManager.initLoader(LOADER_GROUP_INFO, args, new GroupInfoCallback());
	}

	/**
	 * Wires the header's actions. Name edit, invite and admin setting open screens whose results
	 * return to onActivityResult, while the QR screen needs no result. An avatar tap opens the
	 * photo menu, and the public switch posts the new setting.
	 */
	private ViewGroupInfoHeader createHeader() {
		ViewGroupInfoHeader header = new ViewGroupInfoHeader(activity);
		header.setGroupInfoHeaderListener(new ViewGroupInfoHeader.GroupInfoHeaderListener() {

			@Override
			public void onEditName(Group group) {
				if (group == null) {
					return;
				}
				Bundle args = new Bundle();
				args.putParcelable("groupInfo", group);
				Intent intent = new Intent(activity, GroupNameEditActivity.class);
				intent.putExtra("args", args);
				startActivityForResult(intent, REQUEST_EDIT_NAME);
			}

			@Override
			public void onAddMember() {
				Intent intent = new Intent(activity, GroupAddMemberActivity.class);
				Bundle args = new Bundle();
				args.putInt("from", 1);
				args.putParcelable("groupInfo", group);
				intent.putExtra("args", args);
				startActivityForResult(intent, REQUEST_ADD_MEMBER);
			}

			@Override
			public void onShowQRCode() {
				Intent intent = new Intent(activity, GroupQRCodeActivity.class);
				Bundle args = new Bundle();
				args.putParcelable("groupInfo", group);
				intent.putExtra("args", args);
				startActivity(intent);
			}

			@Override
			public void onVerifyModeClick() {
				showAuthPopup();
			}

			@Override
			public void onSetAdmin() {
				Intent intent = new Intent(activity, SetGroupAdminActivity.class);
				Bundle args = new Bundle();
				args.putParcelable("groupInfo", group);
				intent.putExtra("args", args);
				// The admin screen's result comes back under REQUEST_CAMERA_ALT.
				startActivityForResult(intent, REQUEST_CAMERA_ALT);
			}

			@Override
			public void onEnterDeleteMode() {
				toggleInvite();
			}

			@Override
			public void onAvatarClick() {//点击头像
				setMenuVisible(true);
			}

			@Override
			public void onPublicChanged(int type) {
				setLoadingVisible(type);
			}
		});
		return header;
	}

	// 修改小组是否公开
	private void setLoadingVisible(int type) {

		// Shows the loading view with the update tip and posts the public setting;
		// ShowToggleCallback hides it again and restores the default text.
		loadingView.setVisibility(View.VISIBLE);

		((TextView) loadingView.findViewById(R.id.tvLoading)).setText(getString(R.string.loading_update_data_tip));
		loaderManager.destroyLoader(LOADER_SETTINGS);
		Bundle args = new Bundle();
		String url = "";
		ArrayList<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
		// The group is identified by bbsid when it has one, otherwise by circleId with the group
		// id; type is sent as the ispublic value.
		if (group != null) {
			if (!TextUtils.isEmpty(group.getBbsid())) {
				String bbsid = group.getBbsid();
				valuePairs.add(new BasicNameValuePair("bbsid", bbsid));
			} else {
				valuePairs.add(new BasicNameValuePair("circleId", group.getId()));
			}
		}
		valuePairs.add(new BasicNameValuePair("ispublic", type + ""));
		valuePairs.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
		url = ApiUrls2.getSetPublicUrl(valuePairs);
		args.putString("url", url);
		loaderManager.initLoader(LOADER_SETTINGS, args, new ShowToggleCallback());
	}

	private void showAuthPopup() {
		// Full-screen popup for choosing the verify mode. A tap on its background or on cancel
		// closes it, and the current mode (isCheck 0 or 1) gets a check-mark prefix.
		View vAddMemberPop = LayoutInflater.from(activity).inflate(R.layout.pw_authentication_selector, null);
		final PopupWindow popuAddmember = new PopupWindow(vAddMemberPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popuAddmember.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		popuAddmember.setOutsideTouchable(false);
		popuAddmember.setAnimationStyle(R.style.popup_window);
		vAddMemberPop.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (popuAddmember != null && popuAddmember.isShowing())
					popuAddmember.dismiss();
			}
		});
		popuAddmember.showAtLocation(contentView, Gravity.CENTER, 0, 0);
		// Registered with PopupManager, like the photo menu.
		PopupManager.getInstance().register(popuAddmember);

		Button btnNotValidate = (Button) vAddMemberPop.findViewById(R.id.btnNotValidate);
		if (group.getIsCheck() == 0) {
			btnNotValidate.setText("√  允许任何人加入");
		} else {
			btnNotValidate.setText("允许任何人加入");
		}


		btnNotValidate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popuAddmember.dismiss();
				// showMenu posts the chosen mode: 0 lets anyone join, 1 requires verification.
				showMenu(0);
			}
		});

		Button btnValidate = (Button) vAddMemberPop.findViewById(R.id.btnValidate);
		if (group.getIsCheck() == 1) {
			btnValidate.setText("√  需要身份验证");
		} else {
			btnValidate.setText("需要身份验证");
		}
		btnValidate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popuAddmember.dismiss();
				showMenu(1);
			}
		});

		Button btnCancel = (Button) vAddMemberPop.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popuAddmember != null && popuAddmember.isShowing())
					popuAddmember.dismiss();
			}
		});
	}

	/**
	 * The footer starts from the argument group's state. Load more calls reloadMembers, and quit
	 * asks for confirmation with the same dismiss-or-quit rule as the title button. Member
	 * management opens GroupMemberActivity.
	 */
	private ViewGroupInfoFooter createFooter() {
		ViewGroupInfoFooter footer = new ViewGroupInfoFooter(activity);
		footer.showMemberEntry(true);
		footer.setQuitGroupBtnState(group);
		footer.updateMemberCount(group);
		footer.setGroupInfoFooterListener(new ViewGroupInfoFooter.GroupInfoFooterListener() {

			@Override
			public void onLoadMore() {
				reloadMembers();
			}

			@Override
			public void onQuitClick() {
				final CustomerDialog quitDialog = new CustomerDialog(activity);
				if (groupAuth != null && groupAuth.getDismiss() == 1) {
					quitDialog.setMessageText("真的要解散小组吗(>﹏<)");
				} else {
					quitDialog.setMessageRes(R.string.topiclist_quite);
				}

				quitDialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						quitDialog.dismiss();
					}
				});

				quitDialog.setConfirmButton(getString(com.fanzhou.R.string.comment_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (groupAuth != null && groupAuth.getDismiss() == 1) {
							dismissGroup();
						} else {
							quitGroup();
						}
					}

				});
				quitDialog.show();
			}

			@Override
			public void onManageMembers() {
				openMemberManage();
			}
		});
		return footer;
	}

	/**
	 * The position travels in DeleteMemberCallback and is used to remove the local entry once the
	 * server agrees.
	 */
	private void deleteMember(String uid, int position) {
		loaderManager.destroyLoader(LOADER_JOIN_DETAIL);
		loadingView.setVisibility(View.VISIBLE);
		Bundle args = new Bundle();
		String url = ApiUrls2.getDeleteMemberUrl(group.getId(), AccountManager.getInstance().getAccount().getUid(), uid);
		args.putString("url", url);
		loaderManager.initLoader(LOADER_JOIN_DETAIL, args, new DeleteMemberCallback(position));
	}

	/**
	 * Writes the bitmap as JPEG at the given quality and asks the media scanner to index it.
	 * Returns false for a null bitmap or file, and when writing throws.
	 */
	private boolean saveBitmap(Bitmap bitmap, File file, int quality) {
		if (bitmap != null && file != null) {
			try {
				FileOutputStream stream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
				stream.flush();
				stream.close();
				scanFile(file);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Broadcasts the file's URI with ACTION_MEDIA_SCANNER_SCAN_FILE so media apps pick it up.
	 */
	private void scanFile(File file) {
		if (file == null) {
			return;
		}
		Uri uri = Uri.fromFile(file);
		Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		activity.sendBroadcast(mediaScannerIntent);
	}

	/**
	 * Returns the app's "images" storage directory, creating it if missing, or an empty string
	 * when external storage is not mounted; cropImage treats the empty string as no SD card.
	 */
	private String getImageDir() {
		String sdcardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			File dir = AppStorage.getInstance().getDir("images");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			return dir.toString();
		}
		return "";
	}

	/**
	 * Starts the system crop activity for a square size-by-size result written to a new
	 * timestamped cropFile. return-data is false, so the image comes back only through that file.
	 */
	private void cropImage(String imageUri, int size, int requestCode) {
		String imgDir = getImageDir();
		if (TextUtils.isEmpty(imgDir)) {
			Toast.makeText(activity, getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
			return;
		}
		cropFile = new File(imgDir, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.parse(imageUri), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Shows loading and uploads avatarPath. On success the group's logo is updated, the local file
	 * is copied to the cache path derived from the new thumbnail URL, and the cache is notified. A
	 * failed result or an error resets the header avatar and shows a toast.
	 */
	private void uploadLogo() {
		loadingView.setVisibility(View.VISIBLE);
		uploadTask = new GroupUploadTask(activity);
		String bbs = "";
		if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
			bbs = group.getBbsid();
		}
		uploadTask.upload(this,
				ApiUrls2.getUploadLogoUrl(bbs, group.getId()),
				avatarPath,
				new TaskCallback<Response<Group>>() {
					@Override
					public void onComplete(Response<Group> result) {
						loadingView.setVisibility(View.GONE);
						// A cancelled task stops here, after the loading view is already hidden.
						if (uploadTask.task.isCanceled())
							return;
						if (result == null) {
							return;
						}
						if (result.isResult()) {
							if (result.getData() != null) {
								group.setLogo_img(result.getData().getLogo_img());
								if (avatarView != null && group.getLogo_img() != null) {
									avatarView.setUrl(group.getLogo_img().getLitimg());
								}
							}
							if (result.getData() != null && result.getData().getLogo_img() != null) {
								FileUtils2.copyFile(new File(avatarPath), new File(PathUtils.getImageCachePath(result.getData().getLogo_img().getLitimg())));
							}

							CacheManager.getInstance().notifyChanged();
						} else {
							headerView.resetAvatar();
							String msg = result.getMsg();
							if (StringUtils3.isEmpty(msg)) {
								msg = activity.getString(R.string.message_upload_group_photo_error);
							}
							ToastUtils2.show(activity, msg);
						}
					}

					@Override
					public void onError(Throwable e) {
						loadingView.setVisibility(View.GONE);
						headerView.resetAvatar();
						ToastUtils2.show(activity, activity.getString(R.string.message_upload_group_photo_error));

					}

				});
	}

	/**
	 * Shows the photo menu at the bottom of the content root with a slide-in, or hides it after a
	 * slide-out. A call matching the current state does nothing, and hiding is ignored while a
	 * slide-out is running.
	 */
	private void setMenuVisible(boolean visible) {
		if (visible && !menuPopup.isShowing()) {
			menuPopup.showAtLocation(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0),
					Gravity.BOTTOM, 0, 0);
			PopupManager.getInstance().register(menuPopup);
			menuButtons.startAnimation(slideInAnimation);
		} else if (!visible && menuPopup.isShowing()) {
			if (menuAnimating) {
				return;
			}
			slideOutAnimation.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// The dismissal is posted to the view's queue so it runs after the animation
					// callback returns.
					menuButtons.post(new Runnable() {
						@Override
						public void run() {
							menuPopup.dismiss();
						}
					});
					menuAnimating = false;
				}

				@Override
				public void onAnimationStart(Animation animation) {
					menuAnimating = true;
				}
			});
			menuButtons.startAnimation(slideOutAnimation);
		}
	}

	/**
	 * The popup is focusable and outside-touchable with a BitmapDrawable background, so a tap
	 * outside closes it; every button and the rlMain background go to onClick.
	 */
	private void initMenuPopup() {
		menuPopup = new PopupWindow(activity);
		menuView = LayoutInflater.from(activity).inflate(R.layout.choosemenuview, null);
		menuButtons = menuView.findViewById(R.id.menuBtns);
		menuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		menuPopup.setBackgroundDrawable(new BitmapDrawable());
		menuPopup.setFocusable(true);
		menuPopup.setOutsideTouchable(true);
		// 设置弹出窗体的布局
		menuPopup.setContentView(menuView);
		Button chooseCamera = (Button) menuView.findViewById(R.id.choose_camera);
		Button choosePick = (Button) menuView.findViewById(R.id.choose_pick);
		Button chooseCanncel = (Button) menuView.findViewById(R.id.choose_canncel);
		chooseCamera.setOnClickListener(this);
		choosePick.setOnClickListener(this);
		chooseCanncel.setOnClickListener(this);
		menuButtons.setOnClickListener(this);
		menuView.findViewById(R.id.rlMain).setOnClickListener(this);
	}

	/**
	 * Passes the group and an "intent_from" value; the result returns under REQUEST_MEMBER_MANAGE.
	 */
	private void openMemberManage() {
		Intent intent = new Intent(activity, GroupMemberActivity.class);
		Bundle args = new Bundle();
		args.putParcelable("groupInfo", group);
		args.putInt("intent_from", 44028);
		intent.putExtra("args", args);
		startActivityForResult(intent, REQUEST_MEMBER_MANAGE);
	}

	/**
	 * Posts the verify mode; VerifyModeCallback gets the same value and stores it on the group
	 * only on success.
	 */
	private void showMenu(final int verifyMode) {
		loaderManager.destroyLoader(LOADER_VERIFY_MODE);
		loadingView.setVisibility(View.VISIBLE);
		Bundle args = new Bundle();
		String bbsid = "";
		if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
			bbsid = group.getBbsid();
		}
		String url = ApiUrls2.getSetCheckUrl(bbsid, group.getId(), verifyMode);
		args.putString("url", url);
		loaderManager.initLoader(LOADER_VERIFY_MODE, args, new VerifyModeCallback(verifyMode));
	}

	/**
	 * Fetches the next page of the admin list. The page is members.size() / PAGE_SIZE + 1, so 0
	 * loaded gives page 1 and 40 gives page 2.
	 */
	private void reloadMembers() {
		loaderManager.destroyLoader(LOADER_MEMBERS);
		int startIndex = members.size() / PAGE_SIZE + 1;
		String url = ApiUrls2.getAdminListUrl(group.getId(), AccountManager.getInstance().getAccount().getUid(), startIndex, PAGE_SIZE);
		Bundle args = new Bundle();
		args.putString("url", url);
		loaderManager.initLoader(LOADER_MEMBERS, args, new MemberListCallback());
	}

	/**
	 * Removes from the incoming list the entries it finds whose uid equals a loaded member's uid,
	 * then appends what is left; the caller's list is changed as well.
	 */
	private void mergeMembers(List<GroupMember> mergeList) {
		//去掉相同的用户
		for (GroupMember member : members) {
			String uid = member.getUid();
			for (int i = 0; i < mergeList.size(); i++) {
				if (StringUtils3.isEqual(uid, mergeList.get(i).getUid())) {
					mergeList.remove(i);
				}
			}
		}

		if (!mergeList.isEmpty()) {
			members.addAll(mergeList);
		}
	}

	// 每行4个成员
	private void buildMemberRows(List<GroupMember> memberList) {
		// With 10 members, rows start at 0, 4 and 8, and the last row holds two members and two
		// null slots, which the adapter has to accept.
		List<GroupMember[]> rowList = new ArrayList<GroupMember[]>();
		for (int i = 0; i < members.size(); i += 4) {
			GroupMember[] row = new GroupMember[4];
			for (int j = 0, k = i; j < 4 && k < 4 + i && k < memberList.size(); j++, k++) {
				row[j] = members.get(k);
			}
			rowList.add(row);
		}
		// The shared memberRows list is cleared and refilled instead of replaced.
		memberRows.clear();
		memberRows.addAll(rowList);
		rowList.clear();
	}

	/**
	 * Does nothing when there is no overlay view.
	 */
	public void setLoadingOverlayVisible(boolean b) {
		if (loadingOverlay != null) {
			loadingOverlay.setVisibility(b ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * On success, marks the group joined, adds one to its member count, notifies CacheManager and
	 * pops the screen. Otherwise it shows the server error or a default message, and the screen
	 * stays.
	 */
	public class JoinGroupCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
		public JoinGroupCallback() {
		}

		@Override
		public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
			if (id == LOADER_JOIN) {
				return new DepDataLoader<String>(getActivity(), args, String.class);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
			// Destroying the finished loader means the next joinGroup creates a fresh loader with
			// its own url.
			loaderManager.destroyLoader(LOADER_JOIN);
			loadingView.setVisibility(View.GONE);
			rightButton.setEnabled(true);
			if (result.getResult() == 1) {
				joined = true;
				group.setStatus_join(1);
				group.setMem_count(group.getMem_count() + 1);
				Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT).show();
				CacheManager.getInstance().notifyJoined(group);
				CacheManager.getInstance().addGroup(group);
				activity.onBackPressed();
			} else {
				String des = result.getErrorMsg();
				if (StringUtils3.isEmpty(des)) {
					des = "加入失败了";
				}
				Toast.makeText(activity, des, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onLoaderReset(Loader<TData<String>> loader) {
		}
	}

	/**
	 * On success, clears the group's unread messages, updates the count and returns RESULT_OK with
	 * isQuit true in the "data" bundle, then finishes the host activity. Failure shows the error
	 * or the dismiss error text.
	 */
	public class QuitGroupCallbackDismiss implements LoaderManager.LoaderCallbacks<TData<String>> {
		public QuitGroupCallbackDismiss() {
		}

		@Override
		public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
			if (id == LOADER_DISMISS) {
				return new DepDataLoader<String>(activity, args, String.class);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
			loaderManager.destroyLoader(LOADER_DISMISS);
			loadingView.setVisibility(View.GONE);
			rightButton.setEnabled(true);
			if (result.getResult() == 1) {
				joined = true;
				CacheManager.getInstance().notifyChanged();
				GroupUnreadMessageDao.getInstance(getActivity(), AccountManager.getInstance().getAccount().getUid()).deleteMessage(group.getBbsid());
				group.setStatus_join(1);
				group.setMem_count(group.getMem_count() - 1);
				ToastUtils2.show(activity, result.getMsg());
				onGroupChanged(group);
				Intent resultIn = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isQuit", true);
				resultIn.putExtra("data", bundle);
				getActivity().setResult(Activity.RESULT_OK, resultIn);
				getActivity().finish();
			} else {
				String des = result.getErrorMsg();
				if (StringUtils3.isEmpty(des)) {
					des = activity.getString(R.string.message_dismiss_group_error);
				}
				ToastUtils2.show(activity, des);
			}

		}

		@Override
		public void onLoaderReset(Loader<TData<String>> loader) {
		}

	}

	/**
	 * Same flow as the dismiss callback, but it sets status_join to 0 and falls back to the quit
	 * error text.
	 */
	public class QuitGroupCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
		public QuitGroupCallback() {
		}

		@Override
		public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
			if (id == LOADER_QUIT) {
				return new DepDataLoader<String>(activity, args, String.class);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
			loaderManager.destroyLoader(LOADER_QUIT);
			loadingView.setVisibility(View.GONE);
			rightButton.setEnabled(true);
			if (result.getResult() == 1) {
				joined = true;
				CacheManager.getInstance().notifyChanged();
				GroupUnreadMessageDao.getInstance(getActivity(), AccountManager.getInstance().getAccount().getUid()).deleteMessage(group.getBbsid());
				group.setStatus_join(0);
				group.setMem_count(group.getMem_count() - 1);
				ToastUtils2.show(activity, result.getMsg());
				onGroupChanged(group);
				Intent resultIn = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isQuit", true);
				resultIn.putExtra("data", bundle);
				getActivity().setResult(Activity.RESULT_OK, resultIn);
				getActivity().finish();
			} else {
				String des = result.getErrorMsg();
				if (StringUtils3.isEmpty(des)) {
					des = activity.getString(R.string.message_quit_group_error);
				}
				ToastUtils2.show(activity, des);
			}
		}

		@Override
		public void onLoaderReset(Loader<TData<String>> loader) {

		}
	}

	/**
	 * Removes the local entry only when position is inside the list, then rebuilds the rows and
	 * lowers the count shown in the header by one.
	 */
	public class DeleteMemberCallback implements LoaderManager.LoaderCallbacks<TData<Placeholder>> {
		public int position;

		public DeleteMemberCallback(int position) {
			this.position = position;
		}

		@Override
		public Loader<TData<Placeholder>> onCreateLoader(int id, Bundle args) {
			if (id == LOADER_JOIN_DETAIL) {
				return new DepDataLoader<Placeholder>(activity, args, Placeholder.class);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TData<Placeholder>> loader, TData<Placeholder> result) {
			loaderManager.destroyLoader(LOADER_JOIN_DETAIL);
			loadingView.setVisibility(View.GONE);
			if (result.getResult() == 1) {
				if (members != null && !members.isEmpty()) {
					if (members.size() >= position + 1) {
						members.remove(position);
						buildMemberRows(members);
						ToastUtils2.show(activity, result.getMsg());
						int memberCount = group.getMem_count() - 1;
						group.setMem_count(memberCount);
						headerView.setData(group);
						memberAdapter.notifyDataSetChanged();
					}
				}
			} else {
				String des = result.getErrorMsg();
				if (StringUtils3.isEmpty(des)) {
					des = "删除失败了";
				}
				ToastUtils2.show(activity, des);
			}

		}

		@Override
		public void onLoaderReset(Loader<TData<Placeholder>> loader) {
		}
	}

	/**
	 * Merges a page into members, rebuilds the rows and decides whether load more stays on. A
	 * failed request re-enables load more so the user can retry.
	 */
	public class MemberListCallback implements LoaderManager.LoaderCallbacks<TDataList<GroupMember>> {
		public MemberListCallback() {
		}

		@Override
		public Loader<TDataList<GroupMember>> onCreateLoader(int id, Bundle args) {
			switch (id) {
				case LOADER_MEMBERS:
					return new DataListLoader<GroupMember>(activity, args, GroupMember.class, false);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TDataList<GroupMember>> loader, TDataList<GroupMember> result) {
			loaderManager.destroyLoader(LOADER_MEMBERS);
			footerView.stopLoading();
			if (result.getResult() == 1) {
				allCount = result.getData().getAllCount();
				pageCount = result.getData().getPageCount();
				mergeMembers(result.getData().getList());

				if (!members.isEmpty()) {
					buildMemberRows(members);
					memberAdapter.notifyDataSetChanged();
				}
				if (members.isEmpty()) {
					footerView.setLoadMoreEnabled(false);
					footerView.setEmptyText("暂无管理员");
				} else if (members.size() >= allCount) {
					footerView.setLoadMoreEnabled(false);
				} else {
					// With integer division toward zero, this is (size - 39) / 40 + 1: 10 loaded
					// gives 1, 40 gives 1, 80 gives 2. Load more stays on only if pageCount is
					// larger.
					int currentPage = (members.size() - PAGE_SIZE + 1) / PAGE_SIZE + 1;
					if (pageCount > currentPage) {
						footerView.setLoadMoreEnabled(true);
					} else {
						footerView.setLoadMoreEnabled(false);
					}
				}
			} else {
				String des = result.getErrorMsg();
				if (StringUtils3.isEmpty(des)) {
					des = activity.getString(R.string.exception_data_get_error);
				}
				ToastUtils2.show(activity, des);
				footerView.setLoadMoreEnabled(true);
			}
		}

		@Override
		public void onLoaderReset(Loader<TDataList<GroupMember>> loader) {
		}
	}

	/**
	 * On success, the server's group takes over, keeping the existing GroupAuth, and the title
	 * button, header and footer are refreshed. On failure, the retry view is shown with a listener
	 * that calls loadGroupInfo.
	 */
	public class GroupInfoCallback implements LoaderManager.LoaderCallbacks<TData<Group>> {
		public GroupInfoCallback() {
		}

		@Override
		public Loader<TData<Group>> onCreateLoader(int id, Bundle args) {
			if (id == LOADER_GROUP_INFO) {
				return new DepDataLoader<Group>(activity, args, Group.class);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TData<Group>> loader, TData<Group> result) {
			loadingView2.setVisibility(View.GONE);
			loaderManager.destroyLoader(LOADER_GROUP_INFO);
			if (result.getResult() == 1) {
				Group group = result.getData();
				if (GroupInfoFragment.this.group != null && group != null) {
					group.setGroupAuth(GroupInfoFragment.this.group.getGroupAuth());
				}
				GroupInfoFragment.this.group = group;

				updateJoinButton();
				headerView.setData(GroupInfoFragment.this.group);
				footerView.setQuitGroupBtnState(GroupInfoFragment.this.group);
				footerView.updateMemberCount(GroupInfoFragment.this.group);
				footerView.refresh();
			} else {
				reloadView.setVisibility(View.VISIBLE);
				reloadView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadGroupInfo();
					}
				});

				String des = result.getErrorMsg();
				if (StringUtils3.isEmpty(des)) {
					des = "小组信息获取失败";
				}
				ToastUtils2.show(activity, des);
			}
		}

		@Override
		public void onLoaderReset(Loader<TData<Group>> loader) {
		}
	}

	/**
	 * args must contain the group under "groupInfo", or onCreateView backs out.
	 */
	public static GroupInfoFragment newInstance(Bundle args) {
		GroupInfoFragment fragment = new GroupInfoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * On success, flips isShow locally instead of reading it back, notifies CacheManager with
	 * NotifyFrom.GROUPINFO and redraws the header. On failure, the header is redrawn from the
	 * unchanged group.
	 */
	public class ShowToggleCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
		public ShowToggleCallback() {
		}

		@Override
		public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
			if (id == LOADER_SETTINGS) {
				return new DepDataLoader<String>(activity, args, String.class);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
			loaderManager.destroyLoader(LOADER_SETTINGS);
			if (result.getResult() == 1) {
				group.setIsShow(group.getIsShow() == 1 ? 0 : 1);
				CacheManager.getInstance().notifyChanged(group, NotifyFrom.GROUPINFO);
				ToastUtils2.show(activity, result.getMsg());
				headerView.setData(group);
			} else {
				headerView.setData(group);
				String des = result.getErrorMsg();
				if (StringUtils3.isEmpty(des)) {
					des = "修改失败了";
				}
				ToastUtils2.show(activity, des);
			}
			// Runs on both outcomes, so the loading view is hidden and its default text restored
			// either way.
			loadingView.setVisibility(View.GONE);
			((TextView) loadingView.findViewById(R.id.tvLoading)).setText("努力加载中...");
		}

		@Override
		public void onLoaderReset(Loader<TData<String>> loader) {
		}
	}

	/**
	 * Holds the requested mode so a success can store it as isCheck and redraw the header; a
	 * failure leaves isCheck as it was.
	 */
	public final class VerifyModeCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
		public int verifyMode;

		public VerifyModeCallback(int verifyMode) {
			this.verifyMode = verifyMode;
		}

		@Override
		public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
			if (id == LOADER_VERIFY_MODE) {
				return new DepDataLoader<String>(activity, args, String.class);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
			loadingView.setVisibility(View.GONE);
			loaderManager.destroyLoader(LOADER_VERIFY_MODE);
			if (result.getResult() == 1) {
				group.setIsCheck(verifyMode);
				String msg = result.getMsg();
				if (StringUtils3.isEmpty(msg)) {
					msg = "验证方式修改成功";
				}
				ToastUtils2.show(activity, msg);
				headerView.setData(group);
			} else {
				String msg = result.getErrorMsg();
				if (StringUtils3.isEmpty(msg)) {
					msg = "验证方式修改失败";
				}
				ToastUtils2.show(activity, msg);
			}
		}

		@Override
		public void onLoaderReset(Loader<TData<String>> loader) {
		}
	}


}
