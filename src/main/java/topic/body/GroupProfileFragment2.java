/*
 * Shows one group's profile as a list screen: a header of group details and setting switches, a
 * paged member list, and a footer that drives paging and quitting. onCreateView reads the group
 * from the arguments and fetches fresh group info. After that, the footer's reload path pages in
 * members through loadMembers. Header callbacks either launch editor screens, whose results return
 * through onActivityResult, or post a setting change through GroupUploadLoader. On success that
 * loader reloads group info so the switches show the server's state. All requests share the fields
 * group, groupAuth, members (the adapter's own list) and the paging cursors lastId, lastPage and
 * pageSize. Each request destroys its loader id before initLoader, so a new request runs instead
 * of a cached result being returned.
 */
package topic.body;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAddMemberActivity;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupImage;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.module.MemberData;
import com.elnoren.mobile.group.topic.TopicCheckListActivity;
import com.elnoren.mobile.group.ui.FooterGroupProfile;
import com.elnoren.mobile.group.ui.GroupMemberSearchActivity;
import com.elnoren.mobile.group.ui.GroupModifyIntroduceActivey;
import com.elnoren.mobile.group.ui.GroupNameEditActivity;
import com.elnoren.mobile.group.ui.GroupProfileEditorActivity;
import com.elnoren.mobile.group.ui.GroupScanInstructionsActivity;
import com.elnoren.mobile.group.ui.GroupTopicSettingActivity;
import com.elnoren.mobile.group.ui.HeaderGroupProfile;
import com.elnoren.mobile.group.ui.UserAvatarViewerActivity;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.widget.SwipeListView;

import app.common.image.loader.DisplayImageOptions2;
import app.lib.image.loader.ImageLoadListener;
import app.util2.ImageLoader2;
import app.common.storage.AppStorage;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.common.widget.PopupMenu;
import app.base.popup.PopupManager;
import contact.repository.AttentionManager;
import app.cache.attention.SelectedAttentionCache;
import app.contacts.select.AddMemberFragment;
import app.lifecycle.FragmentLauncher;
import app.api.ApiUrls2;
import app.base.BaseFragment;
import app.flower.petal.UserFlowerManager;
import app.forward.AttachmentFactory;
import app.group.Placeholder;
import app.group.event.ChatRefreshEvent;
import app.core.study.group.event.GroupRefreshEvent;
import app.group.classid.FolderCacheManager;
import app.group.ui.MemberListParser;
import app.base2.Codes;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Needs an arguments bundle carrying a "group" parcel, plus optional "from", "fromType" and
 * "searchContent". from 1 hides the title bar, takes groupAuth from the parcel and uses the search
 * members URL. from 0 adds the header profile and search bar. from 9 adds the search bar, disables
 * swiping, filters members and turns a row tap into a creator change. fromType 3 follows from 9 in
 * filtering, the empty state and row taps.
 */
public class GroupProfileFragment2 extends BaseFragment {
    /**
     * LOADER_* values are LoaderManager ids that each onCreateLoader checks by equality. REQUEST_*
     * values are startActivityForResult codes that onActivityResult dispatches on. Within each
     * set, a value must stay unique, or one callback would take another's result.
     */
    public static final int LOADER_ACTIVITY_SWITCH = 61365;
    public static final int LOADER_IS_SHOW = 65462;
    public static final int LOADER_LOCK_ADD = 65463;
    public static final int LOADER_SHOW_PIC = 65464;
    public static final int LOADER_GROUP_CHAT = 65465;
    public static final int REQUEST_GROUP_NAME = 61408;
    public static final int LOADER_GROUP_INFO = 65440;
    public static final int REQUEST_VALIDATE = 61409;
    public static final int LOADER_MEMBERS = 65441;
    public static final int REQUEST_PROFILE_EDIT = 61410;
    public static final int LOADER_RESERVED = 65442;
    public static final int REQUEST_ADD_MEMBER = 61411;
    public static final int LOADER_QUIT_GROUP = 65443;
    public static final int REQUEST_CAMERA = 61412;
    public static final int LOADER_DISMISS_GROUP = 65444;
    public static final int LOADER_MANAGER = 65445;
    public static final int LOADER_MEMBER_ROLE = 65446;
    public static final int LOADER_QR_SWITCH = 65447;
    public static final int LOADER_MEMBER_VISIBLE = 65448;
    public static final int REQUEST_PICK_IMAGE = 61413;
    public static final int REQUEST_CROP = 61414;
    public static final int REQUEST_MEMBER_SEARCH = 61415;
    public static final int REQUEST_CHAT_GROUP = 61416;
    public static final int REQUEST_INTRODUCE = 61417;
    public static final int REQUEST_NOTICE = 61418;
    public static final int REQUEST_USER_INFO = 61419;
    public static final int LOADER_ATTENTION = 61425;
    /**
     * addCountHeader leaves the title row's name empty when memberCount is above this value or
     * below zero.
     */
    public static final int MAX_MEMBER_COUNT = 100000;

    /**
     * These defaults are replaced by localized strings in loadStrings on every onCreateView.
     * Because the fields are static, the replacement is shared by all instances. buildOptionItems
     * fills the option menu from these fields, and showOptionMenu compares the tapped item against
     * them, so both sides always see the same text.
     */
    public static String manageText = "小组管理";

    public static String addMemberText = "添加成员";

    public static String dismissText = "解散小组";

    /**
     * Crop output bounds used by the camera and pick-image paths. Camera shots are always cropped
     * to MAX_IMAGE_SIZE. Picked images get the shorter side, raised to at least MIN_IMAGE_SIZE,
     * unless both sides reach MAX_IMAGE_SIZE.
     */
    public static final int MAX_IMAGE_SIZE = 1024;
    public static final int MIN_IMAGE_SIZE = 180;

    public static final int MODE_NONE = 1;
    public static final int LOADER_GROUP_TOPIC_EXIT = 45054;

    /**
     * The toggle methods compare the group's int flags against STATE_ENABLED. A flag equal to it
     * is sent as 0, and any other value as 1.
     */
    public static final int STATE_ENABLED = 1;
    public static final int STATE_DISABLED = 0;
    public static final int LOADER_TOPIC_CHECK = 65449;
    public static final int LOADER_LOGO_UPLOAD = 65456;
    public static final int LOADER_SIGN_BAN = 65457;

    /**
     * Paging cursor returned with each member page. When both lastId and lastPage are blank, the
     * next finished page counts as the first page: the list is cleared and the count header is
     * added. loadMembers clears them when it computes page 1, and resetMembers and notifyReload
     * clear them too.
     */
    public String lastId;

    public String lastPage;

    /**
     * Starts at 5, is set to 20 in onCreateView when from is 1 or 9, and is set to 20 after every
     * successful member page. notifyReload puts it back to 5. loadMembers divides the current row
     * count by it to get the page number.
     */
    public int pageSize = 5;

    public View container;

    public Button leftButton;

    public TextView titleView;

    public int fromType;

    public RelativeLayout emptyLayout;

    public View searchBarView;

    public TextView emptyTextView;

    public Button rightButton;

    public SwipeListView listView;

    public View loadingLayout;

    public View loadingView;

    public View reloadView;

    public int from;

    public String searchContent;

    /**
     * Set after a successful name edit, manager change or member deletion. Callers read it through
     * isGroupChanged.
     */
    public boolean groupChanged;

    public Group group;

    public FooterGroupProfile footerProfile;

    /**
     * Taken from the group's mem_count after each group info load and decremented by removeMember.
     * The count header row shows it as text.
     */
    public int memberCount;

    /**
     * Copied from each member page. updateFooterState shows footer state 2 or 3 only when it
     * equals 1, and state 0 otherwise.
     */
    public int lastJoinTime;

    public int state;

    public UserFlowerManager flowerManager;

    public GroupAuth groupAuth;

    /**
     * Set to true when a quit or dismiss succeeds, just before the activity finishes.
     */
    public boolean exited;

    /**
     * The adapter is built on this exact list instance. Code therefore mutates it in place and
     * then calls notifyDataSetChanged; assigning a new list here would leave the adapter showing
     * the old one. On the first page it may start with a count header row of member type 2.
     */
    public List<GroupMember> members = new ArrayList<GroupMember>();

    public Activity activity;

    public LoaderManager loaderManager;

    public ImageLoader2 imageLoader = ImageLoader2.getInstance();

    /**
     * The local file path of the cropped logo. The crop branch of onActivityResult sets it, and
     * uploadGroupLogo sends that file.
     */
    public String avatarPath;

    /**
     * Created by openCropper as the crop output, then read when REQUEST_CROP returns. It is saved
     * in onSaveInstanceState, so the crop result can still be found after the fragment is
     * recreated.
     */
    public File cropFile;

    /**
     * The file the camera app writes through a FileProvider URI. REQUEST_CAMERA proceeds only if
     * this file exists.
     */
    public File cameraFile;

    public GroupMemberAdapter2 adapter;

    public AttentionManager attentionManager;

    public HeaderGroupProfile headerProfile;

    /**
     * Stores args unchanged, so they must hold the "group" parcel; otherwise onCreateView shows a
     * toast and backs out.
     */
    public static GroupProfileFragment2 newInstance(Bundle args) {
        GroupProfileFragment2 frag = new GroupProfileFragment2();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Persons picked earlier for the person picker. openPersonPicker passes its departments in the
     * bundle but passes its persons through SelectedAttentionCache.
     */
    public SelPersonInfo selectedPersons = new SelPersonInfo();

    /**
     * Opens AddMemberFragment in person-only choice mode for this group. It uses
     * REQUEST_ADD_MEMBER, so an OK result runs resetMembers just as the add member screen does.
     * The selected person list travels through SelectedAttentionCache, while "selectedItems" is
     * sent empty.
     */
    public void openPersonPicker() {
        Bundle b = new Bundle();
        b.putBoolean("showDeptList", true);
        b.putBoolean("showSearchHeader", true);
        b.remove("dept");
        b.putInt(Codes.EXTRA_FROM3, Codes.CODE_20);
        b.putInt("newTeamDept", 2);
        b.putBoolean("choiceModel", true);
        b.putParcelableArrayList("selectedItems", new ArrayList<>());
        SelectedAttentionCache.save(selectedPersons.list_person);
        b.putParcelableArrayList("selectedDeptItems", selectedPersons.getDepartmentList(true));
        b.putBoolean("onlyChoicePerson", true);
        b.putInt("fromNotice", 1);
        b.putInt("fromType", 0);
        b.putInt("fromAddGroupMember", 1);
        b.putParcelable("group", group);
        FragmentLauncher.startFragmentForResult(this, AddMemberFragment.class, b, REQUEST_ADD_MEMBER);
    }

    public boolean isGroupChanged() {
        return groupChanged;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Runs on the loader's background thread for LOADER_MEMBERS only, and hands the raw result to
     * MemberListParser with GroupMember as the element type. MemberListLoader.onLoadFinished casts
     * getData() to MemberData, so it relies on this step having run first.
     */
    public DataLoader.OnCompleteListener onCompleteListener = new DataLoader.OnCompleteListener() {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_MEMBERS) {
                MemberListParser.parseMemberList(context, result, GroupMember.class);
            }
        }

    };

    /**
     * Ignored when the fragment is not attached, since the adapter and views may not exist then.
     * Otherwise it empties the list and paging cursors and refetches group info with later=false.
     * That fetch then restarts member paging through the footer.
     */
    @Subscribe
    public void notifyReload(GroupRefreshEvent event) {
        if (!isAdded()) {
            return;
        }
        pageSize = 5;
        lastPage = "";
        lastId = "";
        members.clear();
        adapter.notifyDataSetChanged();
        loadGroupInfo(false);
    }

    /**
     * Dispatches on the request code. Most branches need RESULT_OK. The camera branch checks for
     * the captured file instead, and the user info branch always refreshes rows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The name editor returns a Group inside the "data" bundle. GroupManager's updater copies
        // only the name into the group it is given. The local group also takes the introduction
        // and logo before the header is rebound.
        if (requestCode == REQUEST_GROUP_NAME) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    Group g = bundle.getParcelable("group");
                    if (g != null) {
                        groupChanged = true;
                        GroupManager.getInstance(activity).updateGroup(activity, g, new GroupManager.GroupUpdater() {

                            @Override
                            public boolean update(Group group, Group newGroup) {
                                if (group != null) {
                                    group.setName(newGroup.getName());
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });
                        group.setName(g.getName());
                        group.setIntroduce(g.getIntroduce());
                        group.setLogo_img(g.getLogo_img());
                        headerProfile.bindGroup(group, false);
                    }
                }
            }
        } else if (requestCode == REQUEST_VALIDATE) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_PROFILE_EDIT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                final Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    final boolean needReloadStatus = bundle.getBoolean("reloadStatus");
                    Group g = bundle.getParcelable("group");
                    if (g != null) {
                        group = g;
                    }

                    if (needReloadStatus) {
                        loadGroupInfo(true);
                    } else {
                        refreshHeaderAndFooter();
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                loadGroupInfo(false);
            }
        } else if (requestCode == REQUEST_ADD_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                resetMembers();
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (cameraFile != null && cameraFile.exists()) {
                String avatarPath = FileProvider.getUriForFile(getContext(), StudyBuildConfig.APPLICATION_ID +
                        ".appFileProvider", cameraFile).toString();
                openCropper(avatarPath, MAX_IMAGE_SIZE, REQUEST_CROP);
            } else {
                return;
            }
        } else if (requestCode == REQUEST_CROP) {
            // Stops unless cropping succeeded.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            // The crop result is read from cropFile, which openCropper set through EXTRA_OUTPUT,
            // and not from the returned intent, which may be null.
            Uri uri = Uri.fromFile(cropFile);
            if (uri == null) {
                return;
            }

            String scheme = uri.toString();
            String avatarPath = scheme;
            if (avatarPath.startsWith("content://")) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = activity.getContentResolver().query(Uri.parse(avatarPath), filePathColumn, null, null, null);
                if (cursor != null) {
                    String columnName = filePathColumn[0];
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(columnName);
                        cursor.moveToFirst();
                        avatarPath = cursor.getString(columnIndex);
                    }

                    cursor.close();
                }
            } else if (avatarPath.startsWith("file://")) {
                avatarPath = avatarPath.substring(7);
            }

            // A null or blank path means no usable file, so a toast is shown and no upload starts.
            if (avatarPath == null || avatarPath.trim().equals("")) {
                ToastUtils2.showLongToast(activity, activity.getString(R.string.message_upload_group_photo_error));
                return;
            }

            // The header shows the local file at once, and the upload then runs in the background.
            // If the upload fails, GroupUploadLoader rebinds the header from the group, which
            // restores the previous logo.
            this.avatarPath = avatarPath;
            File imageFile = new File(this.avatarPath);
            headerProfile.setAvatar(imageFile);
            uploadGroupLogo();
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            if (data == null) {
                return;
            }

            Uri uri = data.getData();
            if (uri == null) {
                return;
            }

            // Memory and disk caching are off because the bitmap is only measured and then
            // recycled.
            DisplayImageOptions2 options = new DisplayImageOptions2.Builder()
                    .cacheInMemory(false).cacheOnDisk(false)
                    .build();
            imageLoader.loadImage(uri.toString(), options, new ImageLoadListener() {

                @Override
                public void onComplete(String imageUri, View view, Bitmap bitmap) {
                    // If either side is below MAX_IMAGE_SIZE, the size is the shorter side, raised
                    // to at least MIN_IMAGE_SIZE. Otherwise it is MAX_IMAGE_SIZE. For example,
                    // 800x600 gives 600, 150x120 gives 180, 2000x900 gives 900, and 2000x1500
                    // gives 1024. A null bitmap starts no crop.
                    int height;
                    int width;
                    if (bitmap != null) {
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                        if (width < MAX_IMAGE_SIZE || height < MAX_IMAGE_SIZE) {
                            if (width > height) {
                                width = height;
                            }

                            if (width < MIN_IMAGE_SIZE) {
                                width = MIN_IMAGE_SIZE;
                            }
                        } else {
                            width = MAX_IMAGE_SIZE;
                        }

                        // The bitmap is freed before the crop starts, because only its width was
                        // needed.
                        bitmap.recycle();
                        openCropper(imageUri, width, REQUEST_CROP);
                    }
                }
            });
        } else if (requestCode == REQUEST_MEMBER_SEARCH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    boolean resetMember = bundle.getBoolean("dataChanged");
                    if (resetMember) {
                        resetMembers();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == REQUEST_CHAT_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle == null) {
                    return;
                }

                String groupChatId = bundle.getString("groupChatId");
                if (!StringUtils3.isEmpty(groupChatId)) {
                    group.setGroupChatId(groupChatId);
                }
            }
        } else if (requestCode == REQUEST_INTRODUCE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    Group g = bundle.getParcelable("group");
                    if (g != null) {
                        GroupManager.getInstance(activity).updateGroup(activity, g, new GroupManager.GroupUpdater() {

                            @Override
                            public boolean update(Group group, Group newGroup) {
                                if (group != null) {
                                    group.setIntroduce(newGroup.getIntroduce());
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });
                        group.setIntroduce(g.getIntroduce());
                        headerProfile.bindGroup(group, false);
                    }
                }
            }
        } else if (requestCode == REQUEST_NOTICE) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("dataChanged", true);
                bundle.putParcelable("group", group);
                intent.putExtra("data", bundle);
                this.getActivity().setResult(Activity.RESULT_OK, intent);
                this.getActivity().finish();
            }
        } else if (requestCode == REQUEST_USER_INFO) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the activity and loader manager that every later method uses. Both are ready before
     * onCreateView runs.
     */
    @Override
    public void onAttach(Activity activity1) {
        super.onAttach(activity1);
        this.activity = getActivity();
        loaderManager = getLoaderManager();
    }

    /**
     * Restores cropFile when the fragment is recreated, so a crop result that arrives afterward
     * can still be read.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("cropFile") != null) {
            cropFile = new File(savedInstanceState.getString("cropFile"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cropFile != null) {
            outState.putString("cropFile", cropFile.getAbsolutePath());
        }
    }

    /**
     * Returns null and backs out when the arguments or the group are missing. Otherwise it applies
     * the "from" variants, builds the views and starts the first load.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Runs before the arguments check, so the static menu texts are localized even on the
        // early return.
        loadStrings();
        if (args == null) {
            Toast.makeText(activity, "获取小组信息失败", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            return null;
        }

        from = args.getInt("from");
        fromType = args.getInt("fromType", 0);
        searchContent = args.getString("searchContent", "");
        group = args.getParcelable("group");
        if (group == null) {
            Toast.makeText(activity, "获取小组信息失败", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            return null;
        }

        // Only from 1 takes groupAuth straight from the parcel. Other variants get it after group
        // info loads, so until then the adapter receives a null groupAuth.
        if (from == 1) {
            groupAuth = group.getGroupAuth();
            pageSize = 20;
        } else if (from == 9) {
            pageSize = 20;
        }

        View view = inflater.inflate(R.layout.fragment_group_profile, container, false);
        attentionManager = new AttentionManager(activity);
        initView(view);
        // Registration lets GroupRefreshEvent and ChatRefreshEvent reach notifyReload and
        // onRefreshData. onDestroy unregisters.
        EventBus.getDefault().register(this);
        // from 1 skips fetching group info and goes straight to the footer's member loading.
        if (from == 1) {
            footerProfile.reload();
        } else {
            this.loadGroupInfo(false);
        }

        return view;
    }

    /**
     * Fetches group info for the current group and account puid through GroupInfoLoader. When
     * later is true, the second loading overlay is used and, on success, only the stored
     * show-activity value is updated. When later is false, the full loading view is used and
     * member paging restarts on success.
     */
    public void loadGroupInfo(boolean later) {
        // initLoader would return an existing loader with this id and its old result. Destroying
        // it first makes the new bundle's URL run.
        loaderManager.destroyLoader(LOADER_GROUP_INFO);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);
        if (later) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }

        Bundle bundle = new Bundle();
        final String url = ApiUrls2.getGroupInfoUrl(group.getId(), group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), 256);
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_GROUP_INFO, bundle, new GroupInfoLoader(later));
    }

    /**
     * Finds views, sets the title by variant and auth, and adds the search bar, header and footer
     * around the list. It then binds the adapter to the shared members list.
     */
    private void initView(View view) {
        container = view.findViewById(R.id.viewContainer);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new ProfileClickListener());

        titleView = (TextView) view.findViewById(R.id.tvTitle);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_no_list_tip);
        emptyTextView = (TextView) view.findViewById(R.id.tv_no_data_tip);
        // from 9 has its own title. Otherwise the title depends on whether groupAuth allows adding
        // members (getAddMem equals 1). A missing auth uses the same title as a denied one.
        GroupAuth auth = group.getGroupAuth();
        if (this.from == 9) {
            titleView.setText(R.string.pcenter_title_group_topic_groupzr);
        } else {
            if (auth != null) {
                if (auth.getAddMem() == 1) {
                    titleView.setText(getActivity().getResources().getString(R.string.pcenter_notes_groupinfo));
                } else {
                    titleView.setText(R.string.pcenter_notes_group_topic_groupinfo);
                }
            } else {
                titleView.setText(R.string.pcenter_notes_group_topic_groupinfo);
            }
        }

        if (from == 1) {
            view.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
        }

        // The right button is styled and wired to open the notice editor, but it stays hidden
        // here.
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setBackgroundResource(R.drawable.blue_btn_border_8);
        rightButton.setText(activity.getString(R.string.pcenter_contents_sendNotice));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
        params.setMargins(0, 0, DisplayUtils.dpToPx(getContext(), 6.0F), 0);
        rightButton.setLayoutParams(params);
        rightButton.setTextColor(Color.parseColor("#0099ff"));
        rightButton.setVisibility(View.GONE);
        rightButton.setTextSize(14);
        rightButton.setOnClickListener(new ProfileClickListener());

        listView = (SwipeListView) view.findViewById(R.id.lvGroupProfile);
        // The search bar opens GroupMemberSearchActivity with from=1. Under from 9 it also sets
        // fromType 3, so the search screen follows the same variant, and its result returns
        // through REQUEST_MEMBER_SEARCH.
        if (from == 0 || from == 9) {
            searchBarView = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
            searchBarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GroupMemberSearchActivity.class);
                    Bundle b = new Bundle();
                    b.putParcelable("group", group);
                    if (from == 9) {
                        //话题--更换创建者
                        b.putInt("fromType", 3);
                    }
                    b.putInt("from", 1);
                    intent.putExtra("args", b);
                    startActivityForResult(intent, REQUEST_MEMBER_SEARCH);
                }
            });
            listView.addHeaderView(searchBarView);
        }

        // Swipe actions are off for from 9, so rows there can't show manager or delete actions.
        if (from == 9) {
            listView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
        } else {
            listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        }

        loadingView = view.findViewById(R.id.viewLoading);
        loadingLayout = view.findViewById(R.id.viewLoading2);
        reloadView = view.findViewById(R.id.viewReload);

        headerProfile = buildHeaderProfile();
        footerProfile = buildFooterProfile();

        // The header profile is added only for from 0, but it is still built in every variant,
        // because other code binds the group to it.
        if (from == 0) {
            listView.addHeaderView(headerProfile);
        }

        listView.addFooterView(footerProfile);
        // The adapter shares the members list and gets a MemberActionHandler for swipe actions and
        // flower lookups.
        adapter = new GroupMemberAdapter2(activity, members, groupAuth);
        adapter.setAttentionManager(attentionManager);
        adapter.setMemberActionCallback(new MemberActionHandler());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int location, long id) {
                // Taps are dropped during fast repeat clicks, on null positions, and on rows whose
                // member type is not 0, such as the count header row of type 2.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                GroupMember m = (GroupMember) adapterView.getItemAtPosition(location);
                if (m == null) {
                    return;
                }

                if (m.getMemberType() != 0) {
                    return;
                }

                // In from 9 or fromType 3, a tap asks for confirmation and then calls setCreator
                // with the group's bbsid and the member's puid. Otherwise it opens the member's
                // user info.
                if (from == 9 || fromType == 3) {//修改创建者
                    if (m == null) {
                        return;
                    }
                    String message = "确定选择" + m.getName() + "为新的创建者，你将立即失去创建者身份和权限";
                    CustomerDialog dialog = new CustomerDialog(getActivity());
                    dialog.setMessage(message);
                    dialog.setPositiveButton(getString(com.fanzhou.R.string.comment_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    di.dismiss();
                                    setCreator(group.getBbsid(), m.getPuid());
                                }
                            });
                    dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            di.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }

                openUserInfo(m.getUid());
            }
        });
    }

    /**
     * Routes each header event to a fragment method. Switch callbacks ignore the checked value
     * they receive: each toggle method reads the group's current field and sends the opposite, and
     * a failure rebinds the header to undo the switch.
     */
    private HeaderGroupProfile buildHeaderProfile() {

        HeaderGroupProfile headerProfile = new HeaderGroupProfile(activity);
        headerProfile.setOnChangedListener(new HeaderGroupProfile.ProfileListener() {

            // The chosen date is passed unchanged to updateSignBanTime.
            @Override
            public void onDateSet2(long date) {
                updateSignBanTime(date);
            }

            @Override
            public void onScanHintClick() {

            }

            @Override
            public void onAvatarClick() {
                showAvatarOptions();
            }

            @Override
            public void onNameClick() {
                Bundle bundle = new Bundle();
                bundle.putParcelable("group", group);
                Intent intent = new Intent(activity, GroupNameEditActivity.class);
                intent.putExtra("args", bundle);
                startActivityForResult(intent, REQUEST_GROUP_NAME);
            }

            @Override
            public void onGroupSettingClick() {
                openProfileEditor();
            }

            @Override
            public void onIntroductClick() {
                openIntroduceEditor();
            }

            @Override
            public void onInstructionsClick() {
                Intent intent = new Intent(activity, GroupScanInstructionsActivity.class);
                startActivity(intent);
            }

            @Override
            public void onQrCodeClick() {
                showQrCodeDialog();
            }

            @Override
            public void onTopicCheckClick() {
                openTopicCheckList();
            }

            @Override
            public void onLockAddChanged(boolean checked) {
                toggleLockAdd();
            }

            @Override
            public void onDynamicChanged(boolean b) {
                toggleShowActivity();
            }

            // Does the same as openNoticeEditor: the group is the only receiver and can't be
            // changed.
            @Override
            public void onShareClick() {
                SelPersonInfo t_obj_persons = new SelPersonInfo();
                ArrayList<Group> groups = new ArrayList<Group>();
                groups.add(group);
                t_obj_persons.list_group.addAll(groups);
                Intent intent = new Intent(activity, CreateNoticeEditorActivity.class);
                intent.putExtra("selPersonInfo", t_obj_persons);
                intent.putExtra("canChangeReceiver", false);
                intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_39);
                intent.putExtra("tag", "circleId" + group.getId());
                startActivityForResult(intent, REQUEST_NOTICE);
            }

            @Override
            public void onValidateChanged(boolean checked) {
                toggleTopicCheck();
            }

            @Override
            public void onGroupChatClick() {
                openChatCreator();
            }

            @Override
            public void onGroupChatSetChanged(boolean isTop) {
                toggleGroupChat();
            }

            @Override
            public void onPicChanged(boolean isPicTop) {
                toggleShowPic();
            }

            @Override
            public void onShowChanged(boolean isShow) {
                toggleIsShow();
            }

            @Override
            public void onVisibleChanged(boolean visible) {
                toggleMemberVisible();
            }

            @Override
            public void onQrCodeSwitchChanged(boolean checked) {
                toggleQrCode();
            }

            @Override
            public void onAttentionChanged(boolean checked) {
                toggleAttention();
            }

            @Override
            public void onAddMemberClick() {
                openAddMember();
            }

            public void onForwardClick() {
                forwardGroup();
            }

            @Override
            public void onChatNotifyClick() {
                openPersonPicker();
            }

            @Override
            public void onSettingTjClick() {
                openRankPage();
            }

            @Override
            public void onTopicSettingClick() {
                openTopicSetting();
            }

            // Opens TopicFolderListFragment with an empty bundle.
            @Override
            public void onSettingTagClick() {
                Bundle bundle = new Bundle();
                FragmentLauncher.startFragment(activity, TopicFolderListFragment.class, bundle);
            }

        });

        return headerProfile;
    }

    /**
     * The footer's reload event fetches the next member page and its quit event asks for
     * confirmation. The quit view is hidden for from 1 and from 9.
     */
    private FooterGroupProfile buildFooterProfile() {
        FooterGroupProfile footerProfile = new FooterGroupProfile(activity);
        footerProfile.setOptionListener(new FooterGroupProfile.OptionListener() {

            @Override
            public void onReload() {
                loadMembers();
            }

            @Override
            public void onQuit() {
                showQuitDialog();
            }
        });
        if (from == 1 || from == 9) {
            footerProfile.hideQuitView();
        }
        return footerProfile;
    }

    /**
     * Redraws the header and footer from the current group. It is called after group info loads
     * and after a profile edit or a cancelled QR dialog.
     */
    private void refreshHeaderAndFooter() {
        headerProfile.bindGroup(group, false);
        footerProfile.updateQuitVisibility(group, from);
        if (groupAuth != null && groupAuth.getShowActivityManage() == 1) {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Releases the attention manager and unregisters from EventBus.
     */
    @Override
    public void onDestroy() {
        if (attentionManager != null) {
            attentionManager.release();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Refetches group info with later=false, which restarts member paging after success.
     */
    @Subscribe
    public void onRefreshData(ChatRefreshEvent event) {
        this.loadGroupInfo(false);
    }

    /**
     * Callbacks for LOADER_GROUP_INFO. The later flag decides what a success does afterward and is
     * kept for the retry button.
     */
    public class GroupInfoLoader implements LoaderManager.LoaderCallbacks<TData<Group>> {

        public boolean later;

        public GroupInfoLoader(boolean later) {
            this.later = later;
        }

        @Override
        public Loader<TData<Group>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_GROUP_INFO) {
                return new DepDataLoader<Group>(activity, args, Group.class);
            }
            return null;
        }

        /**
         * Hides both loading overlays and destroys the loader. A result of 1 counts as success.
         */
        @Override
        public void onLoadFinished(Loader<TData<Group>> loader, TData<Group> data) {
            loadingView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            loaderManager.destroyLoader(LOADER_GROUP_INFO);
            // The fetched group replaces the field. A missing auth is replaced with an empty
            // GroupAuth and set on the group, so later code can call groupAuth without a null
            // check.
            if (data.getResult() == 1) {
                group = data.getData();
                groupAuth = group.getGroupAuth();
                if (groupAuth == null) {
                    groupAuth = new GroupAuth();
                    group.setGroupAuth(groupAuth);
                }

                adapter.setGroupAuth(group.getGroupAuth());
                memberCount = group.getMem_count();
                refreshHeaderAndFooter();
                // later=false restarts member loading through the footer. later=true, used after a
                // setting change, only updates the show-activity value in GroupManager's group.
                if (!later) {
                    footerProfile.reload();
                } else {
                    GroupManager.getInstance(activity).updateGroup(activity, group, new GroupManager.GroupUpdater() {

                        @Override
                        public boolean update(Group group, Group newGroup) {
                            if (group != null) {
                                group.setShowActivity(newGroup.getShowActivity());
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                }
            } else {
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadGroupInfo(later);
                    }

                });

                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "小组信息获取失败";
                }

                ToastUtils2.showLongToast(activity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<Group>> loader) {

        }

    }

    /**
     * Callbacks for LOADER_MEMBERS. Each finished page is appended to members, and the paging
     * cursors advance.
     */
    public class MemberListLoader implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {

            if (id == LOADER_MEMBERS) {
                DataLoader loader = new DataLoader(activity, args);
                loader.setOnCompleteListener(onCompleteListener);
                return loader;
            } else {
                return null;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroyed right away so the next loadMembers call starts a fresh loader.
            loaderManager.destroyLoader(LOADER_MEMBERS);
            if (data.getStatus() == 1) {
                MemberData<GroupMember> memberData = (MemberData<GroupMember>) data.getData();
                if (memberData == null) {
                    memberData = new MemberData<GroupMember>();
                }

                // Blank cursors mark the first page: old rows are dropped and, except for from 9,
                // a count header row is placed before the members.
                if (StringUtils3.isBlank(lastId) && StringUtils3.isBlank(lastPage)) {
                    members.clear();
                    if (from != 9) {
                        addCountHeader(memberData.getList());
                    }
                }
                // from 9 and fromType 3 skip members whose manager value is 5. Other variants add
                // the whole page.
                if (from == 9 || fromType == 3) {
                    List<GroupMember> memberDataList = new ArrayList<GroupMember>();
                    List<GroupMember> list = memberData.getList();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getManager() != 5) {
                                memberDataList.add(list.get(i));
                            }
                        }
                    }
                    members.addAll(memberDataList);
                } else {
                    members.addAll(memberData.getList());
                }
                // These cursors feed the next loadMembers URL. Here lastPage holds the string form
                // of the returned page number.
                lastId = memberData.getLastId();
                lastPage = String.valueOf(memberData.getLastPage());
                lastJoinTime = memberData.getLastJoinTime();

                // An empty result in from 1 removes the footer and shows the empty layout. In from
                // 9 or fromType 3 it also removes the search bar and sets the empty text. Both
                // return before the adapter is notified.
                if (from == 1) {
                    if (members.size() <= 0) {
                        if (footerProfile != null) {
                            listView.removeFooterView(footerProfile);
                        }
                        emptyLayout.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                } else if (from == 9 || fromType == 3) {
                    if (members.size() <= 0) {
                        if (searchBarView != null && listView != null) {
                            listView.removeHeaderView(searchBarView);
                        }
                        if (footerProfile != null) {
                            listView.removeFooterView(footerProfile);
                        }
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyTextView.setText(getString(R.string.no_share_person_tip));
                        return;
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                }

                // Redraws the rows and sets the footer state. It then makes sure the flower
                // manager exists for row lookups and raises pageSize to 20 for later pages.
                notifyMembersChanged();
                updateFooterState();
                ensureFlowerManager();
                pageSize = 20;
            } else {
                String msg = data.getMessage();
                ToastUtils2.showToast(activity, msg);
                footerProfile.showState(0);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

    }

    /**
     * Created once, after the first successful page. Until then findFlower returns null. Its
     * change listener redraws rows when flower data arrives.
     */
    private void ensureFlowerManager() {
        if (flowerManager == null) {
            flowerManager = new UserFlowerManager(activity, loaderManager);
            flowerManager.setListener(new UserFlowerManager.ChangeListener() {

                @Override
                public void onChanged() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void openUserInfo(String uid) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        startActivityForResult(intent, REQUEST_USER_INFO);
    }

    /**
     * Turns the adapter's row actions into fragment calls. Deleting and changing a manager ask for
     * confirmation first. getUserFlower returns null for members without a puid.
     */
    public class MemberActionHandler implements GroupMemberAdapter2.MemberActionCallback {

        @Override
        public void onValidateFriend(GroupMember member) {
            openValidateFriend(member.getUid(), true);
        }

        /**
         * 删除成员
         * @param member 成员
         */
        @Override
        public void onDeleteMember(GroupMember member) {
            confirmDelete(member);
        }

        /**
         * 从管理员降级为群员
         * @param member
         */
        @Override
        public void onCancelManager(GroupMember member) {
            confirmSetManager(member, 0);
        }

        @Override
        public void onAddFriend(GroupMember member) {
            openValidateFriend(member.getUid(), false);
        }

        /**
         * 从群员提升为管理员
         * @param member
         */
        @Override
        public void onSetManager(GroupMember member) {
            confirmSetManager(member, 1);
        }

        @Override
        public UserFlower getUserFlower(GroupMember member) {
            String puid = member.getPuid();
            if (StringUtils3.isEmpty(puid)) {
                return null;
            }

            return findFlower(puid);
        }

        @Override
        public void onRankClick() {
            openRankPage();
        }

    }

    /**
     * Returns null until ensureFlowerManager has run. After that it looks up by puid.
     */
    private UserFlower findFlower(String puid) {
        if (flowerManager == null) {
            return null;
        }
        return flowerManager.findByPuid(puid);
    }

    /**
     * isDelete is true for a validate action and false for an add-friend action. The result
     * returns through REQUEST_VALIDATE.
     */
    private void openValidateFriend(String uid, boolean isDelete) {
        ValidateFriendActivity.startByFriendId(activity, REQUEST_VALIDATE, uid, isDelete);
    }

    /**
     * Sends the new manager value (1 or 0) for member m using the current account's uid.
     * MemberManagerLoader applies it locally when the server confirms.
     */
    public void setMemberManager(final GroupMember m, int manager) {
        loaderManager.destroyLoader(LOADER_MANAGER);
        loadingView.setVisibility(View.VISIBLE);
        // The loading view's background is made nearly transparent (alpha 12 of 255) for this
        // request. mutate() keeps that alpha from reaching other views that share the drawable.
        loadingView.getBackground().mutate().setAlpha(12);
        Bundle bundle = new Bundle();
        final String url = ApiUrls2.getSetManagerUrl(group.getId(), AccountManager.getInstance().getAccount().getUid(), m.getUid(), manager);
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_MANAGER, bundle, new MemberManagerLoader(m, manager));
    }

    /**
     * The dialog names the member, falling back to the nickname when the name is empty. The text
     * differs for manager 1 and 0. Cancel also closes any swiped-open rows.
     */
    private void confirmSetManager(final GroupMember member, final int manager) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        String name = member.getName();
        if (StringUtils3.isEmpty(name)) {
            name = member.getNick();
        }
        if (manager == 1) {
            dialog.setMessage(getString(R.string.topiclist_code_isSet) + " " + name + " "
                    + getString(R.string.topiclist_code_asadmin));
        } else if (manager == 0) {
            dialog.setMessage(getString(R.string.topiclist_code_isdisSet) + " " + name + " "
                    + getString(R.string.topiclist_code_notasadmin));
        }
        dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface di, int which) {
                listView.closeOpenedItems();
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.topiclist_code_Sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface di, int which) {
                setMemberManager(member, manager);
            }
        });
        dialog.show();
    }

    /**
     * Holds the member and requested role so a success can update the matching row without
     * reloading.
     */
    public class MemberManagerLoader implements LoaderManager.LoaderCallbacks<TData<GroupMember>> {

        public GroupMember member;
        public int role;

        public MemberManagerLoader(GroupMember member, int role) {
            this.member = member;
            this.role = role;
        }

        @Override
        public Loader<TData<GroupMember>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_MANAGER) {
                return new DepDataLoader<GroupMember>(activity, args, GroupMember.class);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TData<GroupMember>> loader, TData<GroupMember> data) {
            loadingView.setVisibility(View.GONE);
            loaderManager.destroyLoader(LOADER_MANAGER);
            if (data.getResult() == 1) {
                groupChanged = true;
                listView.closeOpenedItems();
                // Only the first row with the same uid is changed. Its manager value and the
                // passed member's value become 1 for role 1 and 0 otherwise, and the rows are
                // redrawn.
                for (GroupMember gm : members) {
                    if (!StringUtils3.isEqual(gm.getUid(), member.getUid())) {
                        continue;
                    }

                    if (role == 1) {
                        member.setManager(1);
                        gm.setManager(1);
                    } else {
                        member.setManager(0);
                        gm.setManager(0);
                    }

                    notifyMembersChanged();
                    return;
                }
            } else {
                String msg = data.getErrorMsg();
                ToastUtils2.showToast(activity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<GroupMember>> loader) {

        }

    }

    /**
     * Confirms the deletion with the member's name or, when that is empty, the nickname formatted
     * into the message.
     */
    private void confirmDelete(final GroupMember member) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        String name = member.getName();
        String displayName = StringUtils3.isEmpty(name) ? member.getNick() : name;
        dialog.setMessage(String.format(getString(R.string.group_info_delte_memeber), displayName));
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface di, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.grouplist_Delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface di, int which) {
                deleteMember(member);
            }
        });
        dialog.show();
    }

    /**
     * Uses LOADER_MEMBER_ROLE. On success, MemberRoleLoaderCallbacks removes the member locally.
     */
    private void deleteMember(GroupMember member) {
        loaderManager.destroyLoader(LOADER_MEMBER_ROLE);
        loadingLayout.setVisibility(View.VISIBLE);

        Bundle bundle = new Bundle();
        String url = ApiUrls2.getDeleteMemberUrl(group.getId(), AccountManager.getInstance().getAccount().getUid(), member.getUid());
        bundle.putString("url", url);
        MemberRoleLoaderCallbacks callbacks = new MemberRoleLoaderCallbacks(member);
        loaderManager.initLoader(LOADER_MEMBER_ROLE, bundle, callbacks);
    }

    /**
     * On success, marks the group changed, closes swiped rows, and drops the member through
     * removeMember. On failure, it shows the server's error message.
     */
    public class MemberRoleLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<Placeholder>> {

        public GroupMember member;

        public MemberRoleLoaderCallbacks(GroupMember member) {
            this.member = member;
        }

        @Override
        public Loader<TData<Placeholder>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_MEMBER_ROLE) {
                return new DepDataLoader<Placeholder>(activity, args, Placeholder.class);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TData<Placeholder>> loader, TData<Placeholder> data) {
            loadingLayout.setVisibility(View.GONE);
            loaderManager.destroyLoader(LOADER_MEMBER_ROLE);
            if (data.getResult() == 1) {
                groupChanged = true;
                listView.closeOpenedItems();
                removeMember(member);
            } else {
                String msg = data.getErrorMsg();
                ToastUtils2.showToast(activity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<Placeholder>> loader) {

        }

    }

    /**
     * An attention value of 1 is sent as 0, and any other value as 1. The request goes through
     * GroupUploadLoader, which reloads group info on success.
     */
    private void toggleAttention() {
        int toggle = group.getAttention() == 1 ? 0 : 1;
        loaderManager.destroyLoader(LOADER_ATTENTION);
        String url = ApiUrls2.getAttentionUrl(group.getId(), AccountManager.getInstance().getAccount().getUid(), toggle);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        loaderManager.destroyLoader(LOADER_ATTENTION);
        loadingLayout.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_ATTENTION, bundle, new GroupUploadLoader(LOADER_ATTENTION));
    }

    /**
     * Sends the opposite of the current QR flag using the group's bbsid, or an empty bbsid when it
     * has none.
     */
    private void toggleQrCodeSwitch() {
        int toggle = group.getShowQrcode() == STATE_ENABLED ? 0 : 1;
        String url = ApiUrls2.getShowQrcodeUrl(group != null && !TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : "", group.getId(), toggle);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        loaderManager.destroyLoader(LOADER_QR_SWITCH);
        loadingLayout.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_QR_SWITCH, bundle, new GroupUploadLoader(LOADER_QR_SWITCH));
    }

    /**
     * An empty account puid stops the request before sending. The header is rebound from the
     * unchanged group so the switch flips back, and a toast explains why.
     */
    private void toggleShowPic() {
        boolean toggle = group.getShowPic() == STATE_ENABLED ? false : true;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils3.isEmpty(puid)) {

            headerProfile.bindGroup(group, false);
            ToastUtils2.showToast(activity, R.string.puid_null);
            return;
        }

        String url = ApiUrls2.getShowPicUrl(puid, group.getId(), group.getBbsid(), toggle ? 1 : 0);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        loaderManager.destroyLoader(LOADER_SHOW_PIC);
        loadingLayout.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_SHOW_PIC, bundle, new GroupUploadLoader(LOADER_SHOW_PIC));
    }

    /**
     * Same pattern as toggleShowPic, for the group chat flag.
     */
    private void toggleGroupChat() {
        boolean toggle = group.getShowGroupChat() == STATE_ENABLED ? false : true;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils3.isEmpty(puid)) {

            headerProfile.bindGroup(group, false);
            ToastUtils2.showToast(activity, R.string.puid_null);
            return;
        }

        String url = ApiUrls2.getShowGroupChatUrl(puid, group.getId(), group.getBbsid(), toggle ? 1 : 0);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        loaderManager.destroyLoader(LOADER_GROUP_CHAT);
        loadingLayout.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_GROUP_CHAT, bundle, new GroupUploadLoader(LOADER_GROUP_CHAT));
    }

    /**
     * Unlike the STATE_ENABLED toggles, this one sends 1 only when the current value is 0 and
     * sends 0 for any other value.
     */
    private void toggleIsShow() {
        int toggle = group.getIsShow() == 0 ? 1 : 0;

        String url = ApiUrls2.getIsShowUrl(group != null && !TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : "", group.getId(), toggle);

        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        loaderManager.destroyLoader(LOADER_IS_SHOW);
        loadingLayout.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_IS_SHOW, bundle, new GroupUploadLoader(LOADER_IS_SHOW));
    }

    /**
     * Turning the QR code off, meaning any nonzero value, first shows a non-cancelable
     * confirmation. Cancel rebinds the header to undo the switch. Turning it on sends the change
     * directly.
     */
    private void toggleQrCode() {

        if (group.getShowQrcode() != 0) {
            CustomerDialog dialog = new CustomerDialog(activity);
            StringBuilder message = new StringBuilder();
            message.append(getString(R.string.topiclist_turnoffcode));
            message.append("\n");
            message.append(getString(R.string.topiclist_code_enable));
            message.append("\n");
            message.append(getString(R.string.topiclist_code_noRepler));
            dialog.setMessage(message.toString());
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.comment_closed), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    toggleQrCodeSwitch();
                }
            });

            dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    refreshHeaderAndFooter();
                }
            });

            dialog.show();
        } else {
            toggleQrCodeSwitch();
        }
    }

    /**
     * Sends the opposite of the member-visible flag, using the group's bbsid or an empty one.
     */
    private void toggleMemberVisible() {
        boolean memberVisible = (group.getMemberVisible() == STATE_ENABLED) ? false : true;
        int visible = memberVisible ? 1 : 0;
        String bbsId = "";
        if (group != null
                && !TextUtils.isEmpty(group.getBbsid())) {
            bbsId = group.getBbsid();
        }
        String url = ApiUrls2.getMemberVisibleUrl(bbsId, group.getId(), visible);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        loaderManager.destroyLoader(LOADER_MEMBER_VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_MEMBER_VISIBLE, bundle,
                new GroupUploadLoader(LOADER_MEMBER_VISIBLE));
    }

    /*
     *话题堂验证开关
     *
     */
    private void toggleTopicCheck() {
        // Sends the opposite of the topic check flag through LOADER_TOPIC_CHECK.
        boolean topicCheck = (group.getIsCheck() == STATE_ENABLED) ? false : true;
        int check = topicCheck ? 1 : 0;
        String bbsId = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsId = group.getBbsid();
        }
        String url = ApiUrls2.getTopicCheckUrl(bbsId, group.getId(), check);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        loaderManager.destroyLoader(LOADER_TOPIC_CHECK);
        loadingLayout.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_TOPIC_CHECK, bundle, new GroupUploadLoader(LOADER_TOPIC_CHECK));
    }

    private void openTopicCheckList() {
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        TopicCheckListActivity.start(activity, args);

    }

    /**
     * The editor's result returns through REQUEST_PROFILE_EDIT, where the group may be replaced or
     * refetched.
     */
    private void openProfileEditor() {
        Intent intent = new Intent(activity, GroupProfileEditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_PROFILE_EDIT);
    }

    private void openTopicSetting() {
        Intent intent = new Intent(activity, GroupTopicSettingActivity.class);
        intent.putExtra("group", group);
        startActivity(intent);
    }

    private void openIntroduceEditor() {
        Intent intent = new Intent(activity, GroupModifyIntroduceActivey.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_INTRODUCE);
    }

    /**
     * The add member screen gets from=2 and the group under "groupInfo". An OK result reloads
     * members from the first page.
     */
    private void openAddMember() {
        Intent intent = new Intent(activity, GroupAddMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 2);
        bundle.putParcelable("groupInfo", group);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_ADD_MEMBER);
    }

    /**
     * 小组动态
     */
    private void updateShowActivity() {
        // A show-activity value of 1 is sent as 0, and any other value as 1, with the account's
        // uid. On success, GroupUploadLoader also updates GroupManager's attention state.
        int toggle = group.getShowActivity() == 1 ? 0 : 1;
        String url = ApiUrls2.getShowActivityUrl(group.getId(), AccountManager.getInstance().getAccount()
                .getUid(), toggle);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        loaderManager.destroyLoader(LOADER_ACTIVITY_SWITCH);
        loadingLayout.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_ACTIVITY_SWITCH, bundle, new GroupUploadLoader(LOADER_ACTIVITY_SWITCH));
    }

    private void toggleShowActivity() {
        updateShowActivity();
    }

    /**
     * Sends the opposite of the lock-add flag through LOADER_LOCK_ADD.
     */
    private void toggleLockAdd() {
        boolean toggle = group.getLockAdd() == STATE_ENABLED ? false : true;

        String bbsid = group != null && !TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : "";
        String url = ApiUrls2.getLockAddUrl(bbsid, group.getId(), toggle ? 1 : 0);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        loaderManager.destroyLoader(LOADER_LOCK_ADD);
        loadingLayout.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_LOCK_ADD, bundle, new GroupUploadLoader(LOADER_LOCK_ADD));
    }

    /**
     * Sends the date from the header's date picker as a long, together with the group's bbsid or
     * an empty one.
     */
    private void updateSignBanTime(final long signState) {
        String url = ApiUrls2.getSignBanUrl(group != null && !TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : "", group.getId(), signState);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        loaderManager.destroyLoader(LOADER_SIGN_BAN);
        loadingLayout.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_SIGN_BAN, bundle, new GroupUploadLoader(LOADER_SIGN_BAN));
    }

    /**
     * On success, sends both refresh broadcasts, removes the group from GroupManager, sets join
     * status 1, and lowers mem_count by one. It then finishes with "isQuit" true. On failure, it
     * shows the error or a fixed dismiss message.
     */
    public class DismissLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_DISMISS_GROUP) {
                return new DepDataLoader<String>(activity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            loaderManager.destroyLoader(LOADER_DISMISS_GROUP);
            loadingLayout.setVisibility(View.GONE);
            rightButton.setEnabled(true);
            if (data.getResult() == 1) {
                notifySupermarketRefresh();
                notifyMapRefresh();
                exited = true;
                GroupManager.getInstance(activity).removeGroup(activity, group);
                group.setStatus_join(1);
                group.setMem_count(group.getMem_count() - 1);
                ToastUtils2.showLongToast(activity, data.getMsg());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isQuit", true);
                intent.putExtra("data", bundle);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = activity.getString(R.string.message_dismiss_group_error);
                }

                ToastUtils2.showLongToast(activity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }

    }

    /**
     * Returns null for an empty URL. Both the main and the small image take the same URL and size.
     * For example, "img.png?a=200&b=300" gives the query "?a=200&b=300", split into "?a=200" and
     * "b=300", so the width is 200 and the height is 300.
     */
    private GroupImage parseGroupImage(String url) {

        if (StringUtils3.isEmpty(url)) {
            return null;
        }

        int width;
        int height = 1024;

        GroupImage image = new GroupImage();
        // The query is taken from the last "?". A URL without one gives an empty query, so both
        // sizes stay 1024.
        int queryIndex = url.lastIndexOf("?");
        String query = queryIndex >= 0 ? url.substring(queryIndex) : "";

        String[] params;
        String[] kv;
        String tmp;

        params = query.split("&");
        if (query != null) {
            // The first parameter's value sets the width, and a second parameter's value sets the
            // height. If a value is missing, it defaults to 1024. A non-numeric value throws
            // NumberFormatException, which the caller's catch handles.
            if (params.length > 0 && (kv = params[0].split("=")) != null && kv.length > 1 && !StringUtils3.isEmpty((tmp = kv[1]))) {
                width = Integer.parseInt(tmp);
            } else {
                width = 1024;
            }

            // The height comes only from a second parameter. With a single parameter, such as
            // "?a=200", the height stays 1024.
            if (params.length > 1 && (kv = params[1].split("=")) != null && kv.length > 1 && !StringUtils3.isEmpty((tmp = kv[1]))) {
                height = Integer.parseInt(tmp);
            }
        } else {
            width = 1024;
        }

        image.setImgUrl(url);
        image.setWidth(width);
        image.setHeight(height);

        image.setLitimg(url);
        image.setLitWidth(width);
        image.setLitHeight(height);

        return image;
    }

    /**
     * Only the add-member and dismiss texts are added, each only when groupAuth grants it (value
     * 1). groupAuth must be non-null here.
     */
    private List<String> buildOptionItems() {
        List<String> list = new ArrayList<String>();
        if (groupAuth.getAddMem() == 1) {
            list.add(addMemberText);
        }

        if (groupAuth.getDismiss() == 1) {
            list.add(dismissText);
        }

        return list;
    }

    /**
     * Menu items are matched by their text, so the getters must return the same strings that
     * buildOptionItems put in the list.
     */
    private void showOptionMenu() {
        List<String> items = buildOptionItems();
        final PopupMenu menu = new PopupMenu();
        menu.setItems(activity, items);
        menu.show(rightButton, 53);
        menu.setOnItemClickListener(new PopupMenu.ActionSheetItemListener() {

            @Override
            public void onItemClick(String item) {
                menu.dismiss();
                if (StringUtils3.isEqual(item, getDismissText())) {
                    showQuitDialog();
                } else if (StringUtils3.isEqual(item, getManageText())) {
                    Intent intent = new Intent(activity, GroupProfileEditorActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("group", group);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_PROFILE_EDIT);
                } else if (StringUtils3.isEqual(item, getAddMemberText())) {
                    openAddMember();
                }
            }
        });
    }

    /**
     * Removes only the first row with the member's uid and lowers memberCount once for it. The
     * rows and the footer state are then refreshed.
     */
    private void removeMember(GroupMember member) {
        Iterator<GroupMember> iterator = members.iterator();
        while (iterator.hasNext()) {
            if (StringUtils3.isEqual(iterator.next().getUid(), member.getUid())) {
                iterator.remove();
                memberCount--;
                break;
            }
        }
        notifyMembersChanged();
        updateFooterState();
    }

    private void notifyMembersChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Footer state 2 or 3 depends on whether the list is empty, and applies only when the last
     * page reported lastJoinTime 1.
     */
    private void updateFooterState() {
        if (lastJoinTime == 1) {
            if (members.isEmpty()) {
                footerProfile.showState(2);
            } else {
                footerProfile.showState(3);
            }
        } else {
            footerProfile.showState(0);
        }
    }

    /**
     * The page number comes from the row count. For example, 40 rows with pageSize 20 give page 3.
     * Page 1 clears the cursors, so the server is asked for the first page. from 1 adds
     * searchContent to the request.
     */
    private void loadMembers() {
        loaderManager.destroyLoader(LOADER_MEMBERS);
        int page = members.size() / pageSize + 1;
        if (page == 1) {
            lastId = "";
            lastPage = "";
        }

        String path = null;
        if (this.from == 1) {
            path = ApiUrls2.getSearchMembersUrl(group.getId(),
                    group.getBbsid(), AccountManager.getInstance()
                            .getAccount().getPuid(), searchContent, lastPage, lastId,
                    page, pageSize);
        } else {
            path = ApiUrls2.getMembersUrl(group.getId(),
                    group.getBbsid(), AccountManager.getInstance()
                            .getAccount().getPuid(), lastPage, lastId,
                    page, pageSize);
        }

        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", path);
        loaderManager.initLoader(LOADER_MEMBERS, bundle, new MemberListLoader());
    }

    /**
     * Clears the list and cursors, and asks the footer to reload, which starts again from the
     * first page.
     */
    private void resetMembers() {
        lastPage = "";
        lastId = "";
        members.clear();
        adapter.notifyDataSetChanged();
        footerProfile.reload();
    }

    /**
     * Shows a toast and returns when no image folder is available. Otherwise it makes a new
     * timestamped cropFile and asks the crop activity for a square of imgSize pixels, written to
     * cropFile through a FileProvider URI.
     */
    private void openCropper(String path, int imgSize, int requestCode) {
        String root = getImageCacheDir();
        if (TextUtils.isEmpty(root)) {
            Toast.makeText(activity, getString(R.string.no_sdcard),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        cropFile = new File(root, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.parse(path), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", imgSize);
        intent.putExtra("outputY", imgSize);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // The output URI is also placed in ClipData along with the grant flags, which lets the
        // crop activity write to the app's FileProvider file.
        Uri cropUri = FileProvider.getUriForFile(getContext(), StudyBuildConfig.APPLICATION_ID +
                ".appFileProvider", cropFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, cropUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns an empty string when external storage is not mounted, and openCropper treats that as
     * "no storage". Otherwise it returns the app's images folder, creating it if needed.
     */
    private String getImageCacheDir() {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return "";
        }

        String root;
        File dir = AppStorage.getInstance().getDir("images");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        root = dir.toString();
        return root;
    }

    /**
     * When groupAuth allows name changes (getModifyName equals 1), a full-screen popup offers
     * camera, gallery, preview (only when a logo exists) and cancel. Otherwise it only previews
     * the logo.
     */
    private void showAvatarOptions() {
        if (groupAuth.getModifyName() == 1) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            final View q_view = layoutInflater.inflate(R.layout.pw_group_avatar_options, null);
            final PopupWindow pw = new PopupWindow(q_view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            pw.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                    R.color.transparent)));
            pw.setOutsideTouchable(false);
            pw.setAnimationStyle(R.style.popup_window);

            q_view.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pw.dismiss();
                }
            });

            pw.showAtLocation(container, Gravity.CENTER, 0, 0);
            PopupManager.getInstance().register(pw);

            TextView btnTakePhoto = (TextView) q_view.findViewById(R.id.btnTakePhoto);
            btnTakePhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pw.dismiss();
                    startCameraCapture();
                }
            });

            TextView btnSelectImage = (TextView) q_view.findViewById(R.id.btnSelectImage);
            btnSelectImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pw.dismiss();
                    pickImage();
                }
            });

            LinearLayout llPreview = (LinearLayout) q_view.findViewById(R.id.llPreview);
            if (group.getLogo_img() == null) {
                llPreview.setVisibility(View.GONE);
            } else {
                llPreview.setVisibility(View.VISIBLE);
                TextView btnPreview = (TextView) llPreview.findViewById(R.id.btnPreview);
                btnPreview.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pw.dismiss();
                        previewGroupLogo();
                    }
                });
            }

            TextView btnCancel = (TextView) q_view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pw.dismiss();
                }
            });
        } else {
            previewGroupLogo();
        }
    }

    /**
     * When storage-read or camera permission is missing, it requests both and returns without
     * capturing, so a later tap is needed once they are granted.
     */
    private void startCameraCapture() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA},
                    0);
            return;
        }

        // Makes a timestamped file in the crop folder and creates parent folders as needed. The
        // camera writes to it through a FileProvider URI.
        String root = ImageCropHelper.getCropImageDir();
        cameraFile = new File(root, System.currentTimeMillis() + ".jpg");
        if (!cameraFile.getParentFile().exists()) {
            cameraFile.getParentFile().mkdirs();
        }

        Uri uri = FileProvider.getUriForFile(getContext(), StudyBuildConfig.APPLICATION_ID + ".appFileProvider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Does nothing without a logo. Otherwise it shows the logo's small image URL in
     * UserAvatarViewerActivity.
     */
    private void previewGroupLogo() {
        if (group.getLogo_img() == null) {
            return;
        }

        Intent intent = new Intent(activity, UserAvatarViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl", group.getLogo_img().getLitimg());
        intent.putExtra("args", bundle);

        startActivity(intent);
    }

    /**
     * Uploads the file at avatarPath under the multipart key "file" through LOADER_LOGO_UPLOAD.
     * GroupUploadLoader adds the map to the loader args.
     */
    private void uploadGroupLogo() {
        loaderManager.destroyLoader(LOADER_LOGO_UPLOAD);
        loadingLayout.setVisibility(View.VISIBLE);
        String url = ApiUrls2.getUploadLogoUrl(group != null && !TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : "", group.getId());

        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        HashMap<String, File> files = new HashMap<String, File>();
        files.put("file", new File(avatarPath));
        loaderManager.initLoader(LOADER_LOGO_UPLOAD, bundle, new GroupUploadLoader(LOADER_LOGO_UPLOAD, files));
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Both broadcasts are sent after a quit or dismiss, so screens listening for these action
     * strings can refresh.
     */
    private void notifySupermarketRefresh() {
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.WebAppGroupSupermaketFragment");
        activity.sendBroadcast(intent);
    }

    private void notifyMapRefresh() {
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.MapWebAppViewerActivity");
        activity.sendBroadcast(intent);
    }

    /**
     * Forwards the group as source type 7 through AttachmentFactory, but only while the fragment
     * is attached.
     */
    private void forwardGroup() {
        if (isAdded()) {
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(7);
            sourceData.setGroup(group);
            AttachmentFactory.forward(activity, sourceData);
        }
    }

    /**
     * Shared callbacks for every setting-change request and the logo upload. loaderId is the id to
     * destroy and tells a logo upload apart from the rest. files is set only for an upload.
     */
    public class GroupUploadLoader implements LoaderManager.LoaderCallbacks<Result> {

        public int loaderId;
        public HashMap<String, File> files;

        public GroupUploadLoader(int id) {
            loaderId = id;
        }

        public GroupUploadLoader(int id, HashMap<String, File> files) {
            loaderId = id;
            this.files = files;
        }

        /**
         * Returns null for any id not listed here, which includes LOADER_SIGN_BAN's neighbours
         * outside this set.
         */
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {

            if (id == LOADER_QR_SWITCH || id == LOADER_SHOW_PIC || id == LOADER_GROUP_CHAT || id == LOADER_IS_SHOW
                    || id == LOADER_ACTIVITY_SWITCH || id == LOADER_ATTENTION || id == LOADER_LOCK_ADD
                    || id == LOADER_MEMBER_VISIBLE || id == LOADER_TOPIC_CHECK || id == LOADER_SIGN_BAN) {
                return new DataLoader(activity, args);
            } else if (id == LOADER_LOGO_UPLOAD) {
                // Passes the upload files to DataLoader through the args under "filesMap".
                args.putSerializable("filesMap", files);
                return new DataLoader(activity, args);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            loaderManager.destroyLoader(loaderId);

            // The raw JSON decides success by its "result" field being 1. An empty body shows the
            // loader's message and rebinds the header, which undoes any switch the user flipped.
            if (!StringUtils3.isEmpty(data.getRawData())) {
                try {
                    JSONObject rt = new JSONObject(data.getRawData());
                    if (rt.optInt("result") == 1) {
                        String msg = rt.optString("msg");
                        ToastUtils2.showToast(activity, msg);
                        // After a show-activity change, GroupManager marks the group as attended
                        // when its attention is 1. Otherwise it refreshes its attention state.
                        if (loader.getId() == LOADER_ACTIVITY_SWITCH) {
                            //修改状态 更新广场
                            if (group.getAttention() == 1) {
                                GroupManager.getInstance(activity).markAttention(group.getId());
                            } else {
                                GroupManager.getInstance(activity).refreshAttention();
                            }
                        }

                        // For setting changes, the overlay stays up and loadGroupInfo(true)
                        // refetches the group. GroupInfoLoader then hides the overlay and rebinds
                        // the switches.
                        if (loaderId != LOADER_LOGO_UPLOAD) {
                            loadGroupInfo(true);
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            JSONObject json = rt.optJSONObject("data");
                            // The logo upload's "data.logo" URL is parsed into a GroupImage that
                            // becomes the group's logo. A missing field, or non-numeric size
                            // parameters in the URL, throw into the catch below, which hides the
                            // overlay and rebinds the header.
                            String logoPath = json.getString("logo");
                            GroupImage groupImage = parseGroupImage(logoPath);
                            if (groupImage != null) {
                                group.setLogo_img(groupImage);
                                GroupManager.getInstance(activity).updateGroup(activity, group, new GroupManager.GroupUpdater() {

                                    @Override
                                    public boolean update(Group group, Group newGroup) {
                                        if (group != null) {
                                            group.setLogo_img(newGroup.getLogo_img());
                                            return true;
                                        } else {
                                            return false;
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        String msg = rt.optString("errorMsg");
                        ToastUtils2.showToast(activity, msg);
                        loadingLayout.setVisibility(View.GONE);
                        headerProfile.bindGroup(group, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingLayout.setVisibility(View.GONE);
                    headerProfile.bindGroup(group, false);
                }
            } else {
                String msg = data.getMessage();
                ToastUtils2.showToast(activity, msg);
                loadingLayout.setVisibility(View.GONE);
                headerProfile.bindGroup(group, false);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

    }

    /**
     * One confirmation serves both actions: confirming dismisses the group when groupAuth allows
     * it (getDismiss equals 1), and otherwise quits it.
     */
    private void showQuitDialog() {
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(getString(R.string.topiclist_quite));
        dialog.setNegativeButton(getString(R.string.comment_cancle),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton(getString(com.fanzhou.R.string.grouplist_Quit),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0,
                                        int arg1) {
                        if (groupAuth != null && groupAuth.getDismiss() == 1) {
                            dismissGroup();
                        } else {
                            quitGroup();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Opens nothing when the group has no QR image URL.
     */
    private void showQrCodeDialog() {
        if (StringUtils3.isEmpty(group.getQrcode_img())) {
            return;
        }

        GroupQrcodeDialog dialog = new GroupQrcodeDialog(activity);
        dialog.setGroup(group);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Disables the right button while the quit request runs. QuitLoader enables it again when the
     * request finishes.
     */
    private void quitGroup() {
        loaderManager.destroyLoader(LOADER_QUIT_GROUP);
        loadingLayout.setVisibility(View.VISIBLE);
        rightButton.setEnabled(false);

        Bundle bundle = new Bundle();
        bundle.putString("url", ApiUrls2.getQuitGroupUrl(AccountManager.getInstance().getAccount().getUid(), group.getId(), group.getBbsid()));
        loaderManager.initLoader(LOADER_QUIT_GROUP, bundle, new QuitLoader());
    }

    /**
     * Same flow as DismissLoaderCallbacks, except that it sets join status 0 and uses a
     * quit-specific default error message.
     */
    public class QuitLoader implements LoaderManager.LoaderCallbacks<TData<String>> {

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_QUIT_GROUP) {
                return new DepDataLoader<String>(activity, args, String.class);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            loaderManager.destroyLoader(LOADER_QUIT_GROUP);
            loadingLayout.setVisibility(View.GONE);
            rightButton.setEnabled(true);
            if (data.getResult() == 1) {
                notifySupermarketRefresh();
                notifyMapRefresh();
                exited = true;
                GroupManager.getInstance(activity).removeGroup(activity, group);
                group.setStatus_join(0);
                group.setMem_count(group.getMem_count() - 1);
                ToastUtils2.showLongToast(activity, data.getMsg());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isQuit", true);
                intent.putExtra("data", bundle);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = activity.getString(R.string.message_quit_group_error);
                }

                ToastUtils2.showLongToast(activity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }

    }

    /**
     * Sends the dismiss request with the account's puid. The right button stays disabled until
     * DismissLoaderCallbacks finishes.
     */
    private void dismissGroup() {
        loaderManager.destroyLoader(LOADER_DISMISS_GROUP);
        loadingLayout.setVisibility(View.VISIBLE);
        rightButton.setEnabled(false);

        Bundle bundle = new Bundle();
        String url = ApiUrls2.getDismissGroupUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId());
        bundle.putString("url", url);
        DismissLoaderCallbacks callbacks = new DismissLoaderCallbacks();
        loaderManager.initLoader(LOADER_DISMISS_GROUP, bundle, callbacks);
    }

    /**
     * Opens the group's rank URL in WebAppViewerActivity, and does nothing when the URL is blank.
     */
    private void openRankPage() {
        String url = group.getRankUrl();
        if (StringUtils3.isBlank(url)) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(0);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        (activity).startActivity(intent);
    }

    /**
     * The group is the only receiver and can't be changed. An OK result returns through
     * REQUEST_NOTICE, which closes this screen with "dataChanged".
     */
    private void openNoticeEditor() {
        SelPersonInfo t_obj_persons = new SelPersonInfo();
        ArrayList<Group> groups = new ArrayList<Group>();
        groups.add(group);
        t_obj_persons.list_group.addAll(groups);
        Intent intent = new Intent(getActivity(), CreateNoticeEditorActivity.class);
        intent.putExtra("selPersonInfo", t_obj_persons);
        intent.putExtra("canChangeReceiver", false);
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_39);
        intent.putExtra("tag", "circleId" + group.getId());
        startActivityForResult(intent, REQUEST_NOTICE);
    }

    /**
     * Opens the chat creator with this group as the receiver. The returned chat id is stored in
     * the REQUEST_CHAT_GROUP branch.
     */
    private void openChatCreator() {
        SelPersonInfo t_obj_persons = new SelPersonInfo();
        ArrayList<Group> groups = new ArrayList<Group>();
        groups.add(group);
        t_obj_persons.list_group.addAll(groups);
        Intent t_intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("selPersonInfo", t_obj_persons);
        b.putInt("chatCreateFrom", 1);
        t_intent.putExtras(b);
        startActivityForResult(t_intent, REQUEST_CHAT_GROUP);
    }

    /**
     * Used by both title buttons: the left one goes back, and the right one opens the notice
     * editor.
     */
    public class ProfileClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnLeft) {
                activity.onBackPressed();
            } else if (v.getId() == R.id.btnRight) {
                openNoticeEditor();
            }
        }

    }

    public static String getDismissText() {
        return dismissText;
    }

    public static String getManageText() {
        return manageText;
    }

    public static String getAddMemberText() {
        return addMemberText;
    }

    /**
     * Adds a title row of member type 2 only when from is not 1 and the page is not empty. For
     * example, memberCount 12 gives the member label followed by "(12" plus the people label and
     * ")". A topic count of zero or less leaves the topic text empty.
     */
    private void addCountHeader(List<GroupMember> members) {
        if (from != 1) {
            if (!members.isEmpty()) {
                GroupMember titleMember = new GroupMember();
                titleMember.setMemberType(2);
                if (memberCount > MAX_MEMBER_COUNT || memberCount < 0) {
                    titleMember.setName("");
                } else {
                    titleMember.setName(activity.getString(com.fanzhou.R.string.pcenter_contents_member)
                            + "(" + memberCount + getString(R.string.topiclist_code_people) + ")");
                }

                if (group.getTopic_Count() <= 0) {
                    titleMember.setTopicCount("");
                } else {
                    titleMember.setTopicCount(getString(R.string.topiclist_code_Topics)
                            + "(" + group.getTopic_Count() + ")");
                }
                this.members.add(titleMember);
            }
        }

    }

    /**
     * Both branches hide the right button. When menu items exist, the menu icon is set first.
     */
    private void updateZeroNoticeButton() {
        if (buildOptionItems().isEmpty()) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.fanzhou.R.drawable.home_menu_left), null, null, null);
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the three menu texts from resources into the static fields that buildOptionItems and
     * showOptionMenu compare.
     */
    private void loadStrings() {
        dismissText = getString(R.string.topiclist_code_dismissGroup);
        manageText = getString(R.string.topiclist_code_Groupinfo);
        addMemberText = getString(R.string.pcenter_notes_group_new_member);
    }

    /**
     * Collects each row's puid in list order, including any count header row.
     */
    private List<String> collectMemberPuids() {
        List<String> puids = new ArrayList<String>();
        for (Iterator<GroupMember> it = members.iterator(); it.hasNext(); ) {
            puids.add(it.next().getPuid());
        }
        return puids;
    }

    //话题主题 更换创建者
    public void setCreator(String bbsid, final String puid) {
        // Sends the creator change for bbsid and the new creator's puid through
        // GroupTopicExitLoader.
        loaderManager.destroyLoader(LOADER_GROUP_TOPIC_EXIT);
        loadingLayout.setVisibility(View.VISIBLE);

        Bundle bundle = new Bundle();
        final String url = ApiUrls2.getChangeCreatorUrl(bbsid, puid);
        bundle.putString("url", url);
        GroupTopicExitLoader callbacks = new GroupTopicExitLoader();
        loaderManager.initLoader(LOADER_GROUP_TOPIC_EXIT, bundle, callbacks);
    }

    /**
     * On success, shows the server message and switches the folder cache to a TopicFolder with id
     * 0. It then finishes with RESULT_OK. On failure, it shows the error or a fixed default
     * message.
     */
    public class GroupTopicExitLoader implements LoaderManager.LoaderCallbacks<TData<GroupMember>> {

        @Override
        public Loader<TData<GroupMember>> onCreateLoader(int id, Bundle arg) {
            if (id == LOADER_GROUP_TOPIC_EXIT) {
                return new DepDataLoader<GroupMember>(activity, arg, GroupMember.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<GroupMember>> arg0, TData<GroupMember> data) {
            loaderManager.destroyLoader(LOADER_GROUP_TOPIC_EXIT);
            loadingLayout.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                ToastUtils2.showLongToast(activity, data.getMsg());
                TopicFolder topicFolder = new TopicFolder();
                topicFolder.setId(0);
                FolderCacheManager.getInstance().switchFolder(topicFolder);
                // 刷新上一个页面
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "小组信息获取失败";
                }

                ToastUtils2.showLongToast(activity, msg);
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<GroupMember>> arg0) {

        }

    }

}
