/*
 * Shows one group's profile screen and lets the user manage it: a header of group settings, a
 * member list split into managers and ordinary members, and quit or dismiss actions. Every server
 * call runs through the fragment's LoaderManager under its own loader ID. Each call first destroys
 * the old loader and then calls initLoader, and each callback destroys its loader again when it
 * finishes. The group from the arguments is fetched first, and each successful settings change
 * fetches it again so the header shows the server's values. Member pages are appended to members,
 * which is sorted into memberList for the adapter. An avatar change goes from the camera or
 * gallery to the system crop activity and then to an upload, with the steps chained through
 * onActivityResult.
 */
package topic.body;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAddMemberActivity;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.FooterGroupProfile;
import com.elnoren.mobile.group.ui.GroupModifyIntroduceActivey;
import com.elnoren.mobile.group.ui.GroupNameEditActivity;
import com.elnoren.mobile.group.ui.GroupScanInstructionsActivity;
import com.elnoren.mobile.group.ui.HeaderGroupProfile;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.loader.DataListLoader;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.widget.SwipeListView;

import app.base.BaseFragment;
import e.g.u.v0.groupdb.GroupUnreadMessageDao;
import app.common.image.loader.DisplayImageOptions2;
import app.util2.ImageLoader2;
import app.lib.image.loader.ImageLoadListener;
import app.common.storage.AppStorage;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.popup.PopupManager;
import app.api.ApiUrls2;
import app.forward.AttachmentFactory;
import app.group.select.GroupNavigator;
import app.flower.petal.UserFlowerManager;
import contact.repository.CacheManager;
import app.group.Placeholder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Built through newInstance with arguments that hold the Group under "groupInfo" and may also hold
 * "deptId" and "newGroup_flag". A non-null deptId selects the FooterGroupProfile footer and loads
 * members automatically after the first group fetch. A null deptId shows a plain add-member footer
 * instead.
 */
public class GroupProfileFragment extends BaseFragment {
    public static final String TITLE_GROUP_INFO = "小组信息";
    public static final String TITLE_ADD_MEMBER = "添加成员";
    public static final String TITLE_DISMISS_GROUP = "解散小组";

    /**
     * Side lengths passed to the crop activity as outputX and outputY. Camera photos are always
     * cropped at CROP_SIZE_MAX. Gallery images are cropped at their shorter side, clamped between
     * CROP_SIZE_MIN and CROP_SIZE_MAX.
     */
    public static final int CROP_SIZE_MAX = 1024;
    public static final int CROP_SIZE_MIN = 180;

    /**
     * The toggle methods compare a stored group flag with STATUS_OPEN (or VALUE_OFF) and send the
     * opposite value. The server's reply, not a local write, brings the new value back through the
     * next group fetch.
     */
    public static final int STATUS_OPEN = 1;
    public static final int VALUE_ON = 1;
    public static final int VALUE_OFF = 0;

    /**
     * One LoaderManager slot per kind of request. Because initLoader reuses a live loader that has
     * the same ID, every caller destroys the slot first so that new arguments actually take
     * effect.
     */
    public static final int LOADER_GROUP_INFO = 65440;
    public static final int LOADER_MEMBER_LIST = 65441;
    public static final int LOADER_RESERVED = 65442;
    public static final int LOADER_QUIT_GROUP = 65443;
    public static final int LOADER_DISMISS_GROUP = 65444;
    public static final int LOADER_SET_MANAGER = 65445;
    public static final int LOADER_REMOVE_MEMBER = 65446;
    public static final int LOADER_SHOW_QRCODE = 65447;
    public static final int LOADER_MEMBER_VISIBLE = 65448;
    public static final int LOADER_IS_CHECK = 65449;
    public static final int LOADER_UPLOAD_AVATAR = 65456;
    public static final int LOADER_GROUP_VALUE = 65457;
    public static final int LOADER_SHOW_ACTIVITY = 65458;

    public static final int LOADER_ATTENTION = 61424;
    public static final int LOADER_IS_SHOW = 61425;
    public static final int LOADER_LOCK_ADD = 61426;
    /**
     * Request codes for startActivityForResult, each matched by its own branch in
     * onActivityResult. Any other code that returns RESULT_OK falls into the last branch there,
     * which copies a returned introduce text.
     */
    public static final int REQUEST_VALIDATE_FRIEND = 61413;
    public static final int REQUEST_GROUP_INFO = 61414;
    public static final int REQUEST_FOOTER_ADD_MEMBER = 61412;
    public static final int REQUEST_EDIT_NAME = 61408;
    public static final int REQUEST_ADD_MEMBER = 61415;
    public static final int REQUEST_TAKE_PHOTO = 61416;
    public static final int REQUEST_PICK_IMAGE = 61417;
    public static final int REQUEST_CROP_IMAGE = 61424;
    public static final int REQUEST_MODIFY_INTRODUCE = 61434;

    private Activity activity;
    private View rootView;
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;

    private SwipeListView memberListView;
    private Group group;
    private GroupAuth groupAuth;
    /**
     * Raw members in the order their pages arrived, with no two sharing a uid. Paging, footer
     * state and local edits all work on this list.
     */
    private List<GroupMember> members = new ArrayList<>();
    /**
     * Display list built from members by sortMembers, with section header rows added. It is the
     * list object given to the adapter in initView, so it is always cleared and refilled, never
     * reassigned.
     */
    private List<GroupMember> memberList = new ArrayList<>();
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();

    private HeaderGroupProfile headerView;
    private  FooterGroupProfile footerView;
    private Button addMemberButton;
    private GroupMemberAdapter2 memberAdapter;
    private View loadingView;
    private View loadingView2;
    private View reloadView;

    /**
     * cameraFile is the camera's output target. cropFile is the crop activity's output target, and
     * the crop result is read back from it. Only cropFile is kept across instance state.
     */
    private File cameraFile;
    private File cropFile;
    /**
     * Absolute path of the cropped image. It is set just before uploadAvatar, which wraps it in a
     * File for the multipart upload.
     */
    private String avatarPath;

    private LoaderManager loaderManager;
    private int pageIndex;
    /**
     * The first member page asks for 5 rows. After the first successful load this becomes 20, and
     * the next page number is worked out from members.size() and this value.
     */
    private int pageSize = 5;
    /**
     * Total member count reported by the server with each page, not the count loaded so far. It
     * drives the footer state and the member section title.
     */
    private int memberLimit;
    private boolean hasChanged;
    private String deptId;
    private int newGroupFlag;
    private String searchKeyword;
    /**
     * A value of 1 makes loadMembers use the management list URL with searchKeyword. Any other
     * value uses the plain member list.
     */
    private int listMode;
    private UserFlowerManager userFlowerManager;

    public static GroupProfileFragment newInstance(Bundle args) {
        GroupProfileFragment fragment = new GroupProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached once here; the rest of the fragment uses this field as its Context and host
        // activity.
        this.activity = getActivity();
        loaderManager = getLoaderManager();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the crop output path so a crop result that arrives after the fragment was
        // recreated can still be read from cropFile.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments, or without a "groupInfo" Group, the screen shows a toast, goes back
        // and returns no view, so nothing below runs with a null group.
        Bundle bundle = getArguments();
        if (bundle == null) {
            Toast.makeText(activity, "获取小组信息失败", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            return null;
        }
        group = bundle.getParcelable("groupInfo");
        deptId = bundle.getString("deptId");
        newGroupFlag = bundle.getInt("newGroup_flag");
        if (group == null) {
            Toast.makeText(activity, "获取小组信息失败", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            return null;
        }
        View root = inflater.inflate(R.layout.fragment_group_profile, container, false);
        initView(root);
        // The first fetch passes false, so the full loadingView covers the screen. Later refreshes
        // pass true and use the lighter loadingView2.
        loadGroupInfo(false);
        return root;
    }

    private void initView(View root) {
        rootView = root.findViewById(R.id.viewContainer);

        leftButton = (Button) root.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new GroupClickListener());
        leftButton.setVisibility(View.GONE);
        titleView = (TextView) root.findViewById(R.id.tvTitle);
        updateTitle();
        rightButton = (Button) root.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(new GroupClickListener());
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(com.fanzhou.R.string.comment_ok));
        rightButton.setTextColor(getResources().getColor(R.color.normal_blue));

        memberListView = (SwipeListView) root.findViewById(R.id.lvGroupProfile);
        memberListView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        loadingView = root.findViewById(R.id.viewLoading);
        loadingView2 = root.findViewById(R.id.viewLoading2);
        reloadView = root.findViewById(R.id.viewReload);


        // Both header and footer are created before the adapter is set, so they can be added to
        // the list as header and footer views.
        headerView = createHeaderProfile();
        footerView = createFooterProfile();

        memberListView.addHeaderView(headerView);
        // With no deptId, an inflated add-member footer replaces FooterGroupProfile in the list.
        // The footerView field is still created and still gets showState and reload calls, but it
        // is not attached.
        if (deptId == null) {
            View footerView = LayoutInflater.from(activity).inflate(R.layout.fragment_new_group_footer, null);
            addMemberButton = (Button) footerView.findViewById(R.id.add_new_group_member);
            RelativeLayout rlAddMember = (RelativeLayout) footerView.findViewById(R.id.rlAddMember);
            rlAddMember.setOnClickListener(new GroupClickListener());
            addMemberButton.setOnClickListener(new GroupClickListener());
            memberListView.addFooterView(footerView);
        } else {
            memberListView.addFooterView(footerView);
        }

        // groupAuth is still null at this point. The adapter gets the real object through
        // setGroupAuth once the group fetch succeeds.
        memberAdapter = new GroupMemberAdapter2(activity, memberList, groupAuth);
        memberAdapter.setMemberActionCallback(new GroupMemberActionHandler());

        memberListView.setAdapter(memberAdapter);
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that come too close together are dropped so a user page is not opened
                // twice.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                GroupMember item = (GroupMember) parent.getItemAtPosition(position);
                // Only real members have memberType 0. The section header rows that sortMembers
                // inserts use 1 and 2, so tapping them does nothing.
                if (item != null && item.getMemberType() == 0) {
                    openUserInfo(item.getUid());
                }
            }
        });
    }

    private void loadGroupInfo(boolean showProgress) {
        // Destroys any earlier group fetch so initLoader below builds a new loader for this URL
        // instead of handing back the old result. It also clears a retry view left by a failed
        // fetch.
        loaderManager.destroyLoader(LOADER_GROUP_INFO);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);
        if (showProgress) {
            loadingView2.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        Bundle args = new Bundle();
        // This request is keyed by the current user's puid, while the member, manager and quit
        // requests use getUid.
        String url = ApiUrls2.getGroupInfoUrl(group.getId(), group.getBbsid(), AccountManager.getInstance().getCurrentUser().getPuid(), 256);
        args.putString("url", url);
        // The callbacks remember showProgress, so a retry from the reload view uses the same
        // spinner and the same footer or cache branch.
        loaderManager.initLoader(LOADER_GROUP_INFO, args, new GroupInfoLoaderCallbacks(showProgress));
    }

    private void updateTitle() {
        String groupName = group.getName();
        // A blank group name falls back to a fixed title text.
        if (!StringUtils3.isBlank(groupName)) {
            titleView.setText(groupName);
        } else {
            titleView.setText("小组管理");
        }
    }

    private void updateFunctionVisibility() {
        // Rebinds the header from group, then forces a fixed set of header rows. The QR code
        // switch row is shown, and the slide, validate, red hint, QR visibility, add member and
        // both settings rows are hidden. Because this runs after bindGroup, these visibilities are
        // the last ones applied.
        headerView.bindGroup(group, true);
        footerView.updateQuitVisibility(group, listMode);
        RelativeLayout rlName=(RelativeLayout)headerView.findViewById(R.id.rlName);
        RelativeLayout rlQRCodeSlide=(RelativeLayout)headerView.findViewById(R.id.rlQRCodeSlide);
        rlQRCodeSlide.setVisibility(View.GONE);
        RelativeLayout rlQRCodeSwitch=(RelativeLayout)headerView.findViewById(R.id.rlQRCodeSwitch);
        rlQRCodeSwitch.setVisibility(View.VISIBLE);
        RelativeLayout rlValidate=(RelativeLayout)headerView.findViewById(R.id.rlValidate);
        rlValidate.setVisibility(View.GONE);
        RelativeLayout rlRedHint=(RelativeLayout)headerView.findViewById(R.id.rlRedHint);
        rlRedHint.setVisibility(View.GONE);
        RelativeLayout rlQRCodeVisible=(RelativeLayout)headerView.findViewById(R.id.rlQRCodeVisible);
        rlQRCodeVisible.setVisibility(View.GONE);
        RelativeLayout rlAddMember=(RelativeLayout)headerView.findViewById(R.id.rlAddMember);
        rlAddMember.setVisibility(View.GONE);
        RelativeLayout rlGroupSetting=(RelativeLayout)headerView.findViewById(R.id.rlGroupSetting);
        rlGroupSetting.setVisibility(View.GONE);
        RelativeLayout rlGroupSetting_tj=(RelativeLayout)headerView.findViewById(R.id.rlGroupSetting_tj);
        rlGroupSetting_tj.setVisibility(View.GONE);
    }

    private FooterGroupProfile createFooterProfile() {
        FooterGroupProfile footerView = new FooterGroupProfile(activity);
        // The footer's two callbacks connect member paging and the leave action. onReload is the
        // only path in this file to loadMembers.
        footerView.setOptionListener(new FooterGroupProfile.OptionListener() {

            @Override
            public void onReload() {
                loadMembers();
            }

            @Override
            public void onQuit() {
                // Quitting and dismissing share one dialog, which picks its action from
                // groupAuth's dismiss flag.
                showDismissGroupDialog();
            }
        });
        return footerView;
    }

    private HeaderGroupProfile createHeaderProfile() {
        HeaderGroupProfile headerView = new HeaderGroupProfile(activity);
        headerView.setShowIntroduce(false);
        headerView.setShowGroupName(false);
        // The switch callbacks ignore their checked argument. Each toggle works out the new value
        // from the group's stored flag, so the server request is always the inverse of what was
        // last fetched.
        headerView.setOnChangedListener(new HeaderGroupProfile.ProfileListener() {

            @Override
            public void onAvatarClick() {
                showAvatarOptions();
            }

            @Override
            public void onNameClick() {
                // The name editor gets the whole group and returns a changed one under
                // "data"/"group", which onActivityResult reads for REQUEST_EDIT_NAME.
                Bundle args = new Bundle();
                args.putParcelable("group", group);
                Intent intent = new Intent(activity, GroupNameEditActivity.class);
                intent.putExtra("args", args);
                startActivityForResult(intent, REQUEST_EDIT_NAME);
            }
            @Override
            public void onIntroductClick() {
                openModifyIntroduce();
            }

            @Override
            public void onInstructionsClick() {
                shareGroup();
            }

            @Override
            public void onScanHintClick() {
                Intent intent = new Intent(activity, GroupScanInstructionsActivity.class);
                startActivity(intent);
            }

            @Override
            public void onQrCodeClick() {
                showQrcodeDialog();
            }

            @Override
            public void onSettingTagClick() {

            }

            @Override
            public void onDateSet2(long groupValue) {
                // The picked value goes to updateGroupValue, where it is sent as that method's
                // createTime parameter.
                updateGroupValue(groupValue);
            }

            @Override
            public void onQrCodeSwitchChanged(boolean checked) {
                // The new switch state is not used here; showQrcodeToggleDialog decides from
                // group.getShowQrcode() whether to confirm first.
                showQrcodeToggleDialog();
            }

            @Override
            public void onAttentionChanged(boolean checked) {
                toggleAttention();
            }

            @Override
            public void onDynamicChanged(boolean checked) {
                refreshShowActivity();
            }

            @Override
            public void onLockAddChanged(boolean checked) {
                toggleLockAdd();
            }

            @Override
            public void onShowChanged(boolean checked) {
                toggleIsShow();
            }

            @Override
            public void onVisibleChanged(boolean checked) {
                toggleMemberVisible();
            }

            @Override
            public void onValidateChanged(boolean checked) {
                toggleIsCheck();
            }

            @Override
            public void onGroupSettingClick() {
            }

            @Override
            public void onTopicSettingClick() {
            }

            @Override
            public void onTopicCheckClick() {
            }

            @Override
            public void onChatNotifyClick() {
            }

            @Override
            public void onShareClick() {
            }

            @Override
            public void onGroupChatClick() {
            }

            @Override
            public void onGroupChatSetChanged(boolean checked){
            }

            @Override
            public void onAddMemberClick() {
                openAddMemberActivity();
            }

            @Override
            public void onPicChanged(boolean showPic){
            }

            @Override
            public void onSettingTjClick() {
                openRankPage();
            }
        });
        return headerView;
    }

    private void refreshShowActivity() {
        setShowActivity();
    }

    private void setShowActivity() {
        // Example: a stored showActivity of 1 sends 0, while 0 or any other stored value sends 1.
        // The request is keyed by the user's uid, not by bbsid.
        int showActivity = group.getShowActivity() == STATUS_OPEN ? VALUE_OFF : VALUE_ON;
        String url = ApiUrls2.getSetShowActivityUrl(group.getId(), AccountManager.getInstance().getCurrentUser().getUid(), showActivity);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(LOADER_SHOW_ACTIVITY);
        loadingView2.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_SHOW_ACTIVITY, args, new GroupOperationLoaderCallbacks(LOADER_SHOW_ACTIVITY));
    }

    private void toggleLockAdd() {
        // Same inversion as the other toggles; a missing or empty bbsid is sent as an empty
        // string.
        int lockAdd = group.getLockAdd() == STATUS_OPEN ? VALUE_OFF : VALUE_ON;
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        String url = ApiUrls2.getSetLockAddUrl(bbsid, group.getId(), lockAdd);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(LOADER_LOCK_ADD);
        loadingView2.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_LOCK_ADD, args, new GroupOperationLoaderCallbacks(LOADER_LOCK_ADD));
    }

    private void toggleAttention() {
        // A stored attention of STATUS_OPEN sends VALUE_OFF, and every other value sends VALUE_ON.
        int attention = group.getAttention() == STATUS_OPEN ? VALUE_OFF : VALUE_ON;
        loaderManager.destroyLoader(LOADER_ATTENTION);
        String url = ApiUrls2.getSetAttentionUrl(group.getId(), AccountManager.getInstance().getCurrentUser().getUid(), attention);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(LOADER_ATTENTION);
        loadingView2.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_ATTENTION, args, new GroupOperationLoaderCallbacks(LOADER_ATTENTION));
    }

    private void toggleIsShow() {
        // Unlike the other toggles, this compares with VALUE_OFF. A stored 0 sends 1, and every
        // other value, including 1 or 2, sends 0.
        int isShow = group.getIsShow() == VALUE_OFF ? VALUE_ON : VALUE_OFF;
        String bbsid = group == null || TextUtils.isEmpty(group.getBbsid()) ? "" : group.getBbsid();
        String url = ApiUrls2.getSetIsShowUrl(bbsid, group.getId(), isShow);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(LOADER_IS_SHOW);
        loadingView2.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_IS_SHOW, args, new GroupOperationLoaderCallbacks(LOADER_IS_SHOW));
    }

    private void toggleQrcodeVisible() {
        // Reached straight from showQrcodeToggleDialog when the code is hidden, or after the user
        // confirms turning it off.
        int showQrcode = group.getShowQrcode() == STATUS_OPEN ? VALUE_OFF : VALUE_ON;
        String bbsid = group == null || TextUtils.isEmpty(group.getBbsid()) ? "" : group.getBbsid();
        String url = ApiUrls2.getSetShowQrcodeUrl(bbsid, group.getId(), showQrcode);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(LOADER_SHOW_QRCODE);
        loadingView2.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_SHOW_QRCODE, args, new GroupOperationLoaderCallbacks(LOADER_SHOW_QRCODE));
    }

    private void toggleMemberVisible() {
        int memberVisible = group.getMemberVisible() == STATUS_OPEN ? VALUE_OFF : VALUE_ON;
        String bbsid = group == null || TextUtils.isEmpty(group.getBbsid()) ? "" : group.getBbsid();
        String url = ApiUrls2.getSetMemberVisibleUrl(bbsid, group.getId(), memberVisible);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(LOADER_MEMBER_VISIBLE);
        loadingView2.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_MEMBER_VISIBLE, args, new GroupOperationLoaderCallbacks(LOADER_MEMBER_VISIBLE));
    }

    private void toggleIsCheck() {
        int isCheck = group.getIsCheck() == STATUS_OPEN ? VALUE_OFF : VALUE_ON;
        String bbsid = group == null || TextUtils.isEmpty(group.getBbsid()) ? "" : group.getBbsid();
        String url = ApiUrls2.getSetIsCheckUrl(bbsid, group.getId(), isCheck);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(LOADER_IS_CHECK);
        loadingView2.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_IS_CHECK, args, new GroupOperationLoaderCallbacks(LOADER_IS_CHECK));
    }

    /**
     * Despite the parameter name, this sends whatever value the header reported through
     * onDateSet2. Success refreshes the group the same way every other toggle does.
     */
    private void updateGroupValue(long createTime) {
        String bbsid = group == null || TextUtils.isEmpty(group.getBbsid()) ? "" : group.getBbsid();
        String url = ApiUrls2.getSetGroupValueUrl(bbsid, group.getId(), createTime);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(LOADER_GROUP_VALUE);
        loadingView2.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_GROUP_VALUE, args, new GroupOperationLoaderCallbacks(LOADER_GROUP_VALUE));
    }

    private void openRankPage() {
        // A blank rank URL makes this a no-op. Otherwise the URL opens in the in-app web viewer
        // with setUseClientTool(0).
        String url = group.getRankUrl();
        if(!StringUtils3.isBlank(url)){
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            params.setUseClientTool(0);
            Intent intent = new Intent(activity, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            activity.startActivity(intent);
        }
    }

    private void showAvatarOptions() {
        View popView = LayoutInflater.from(activity).inflate(R.layout.pw_group_avatar_options, null);
        // A full-screen, focusable popup on a transparent background. Tapping the dimmed container
        // outside the buttons dismisses it.
        final PopupWindow pwOptions = new PopupWindow(popView
                , ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        pwOptions.setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(R.color.transparent)));
        pwOptions.setOutsideTouchable(false);
        pwOptions.setAnimationStyle(R.style.popup_window);

        popView.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwOptions != null && pwOptions.isShowing()) {
                    pwOptions.dismiss();
                }
            }
        });

        pwOptions.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // The popup is registered with PopupManager right after it is shown.
        PopupManager.getInstance().register(pwOptions);

        TextView btnTakePhoto = (TextView) popView.findViewById(R.id.btnTakePhoto);
        TextView btnSelectImage = (TextView) popView.findViewById(R.id.btnSelectImage);
        TextView btnCancel = (TextView) popView.findViewById(R.id.btnCancel);
        // Each choice dismisses the popup before starting the next activity, so no popup is left
        // behind when the result comes back.
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwOptions.dismiss();
                takePhoto();
            }
        });
        btnSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwOptions.dismiss();
                pickImageFromGallery();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwOptions != null && pwOptions.isShowing()) {
                    pwOptions.dismiss();
                }
            }
        });
    }

    private void takePhoto() {
        // Both storage read and camera permission must already be granted. Otherwise the
        // permissions are requested with request code 0 and the camera is not started.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {

            // A null directory means external storage is not mounted, so the user gets a
            // no-SD-card message and no file is created.
            String dir = getImageDir();
            if (dir == null) {
                ToastUtils2.showMessageRes(activity, com.fanzhou.R.string.msg_no_sdcard);
                return;
            }
            // Naming the file after the current milliseconds gives each capture its own file in
            // the images directory.
            cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
            if (!cameraFile.getParentFile().exists()) {
                cameraFile.getParentFile().mkdirs();
            }

            Uri uri;
            // The camera writes through a FileProvider content URI. The authority is
            // APPLICATION_ID plus ".appFileProvider", and it must match the provider the app
            // declares.
            uri = FileProvider.getUriForFile(getContext(), StudyBuildConfig.APPLICATION_ID + ".appFileProvider", cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            }, 0);
        }
    }

    private String getImageDir() {
        // Returns null when external storage is not mounted. Otherwise it returns the AppStorage
        // "images" directory, creating it if needed.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = AppStorage.getInstance().getDir("images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.toString();
    }

    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Launches the system crop activity on source with a 1:1 aspect ratio and size x size output.
     * The result is written as JPEG to a new cropFile, not returned as data, which is why
     * onActivityResult reads cropFile.
     */
    private void cropImage(String source, int size, int startCode) {
        String dir = getImageDir();
        if (dir == null) {
            Toast.makeText(activity, getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }
        // A new file for each crop; onSaveInstanceState keeps this path so the result can still be
        // found after recreation.
        cropFile = new File(dir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.parse(source), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        // With return-data false, no bitmap comes back in the result intent; the image only exists
        // in cropFile.
        intent.putExtra("return-data", false);
        Uri cropUri = FileProvider.getUriForFile(getContext(), StudyBuildConfig.APPLICATION_ID +
                ".appFileProvider", cropFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        // The output URI is also put in ClipData, and read and write grants are added, so the crop
        // activity may write to this app's FileProvider URI.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, cropUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, startCode);
    }

    /**
     * Uploads the file at avatarPath as the multipart part "file". The map travels in the
     * callbacks object and is only added to the loader arguments in onCreateLoader.
     */
    private void uploadAvatar() {
        loaderManager.destroyLoader(LOADER_UPLOAD_AVATAR);
        loadingView2.setVisibility(View.VISIBLE);
        String bbsid = group == null || TextUtils.isEmpty(group.getBbsid()) ? "" : group.getBbsid();
        String url = ApiUrls2.getUploadGroupLogoUrl(bbsid, group.getId());
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        HashMap<String, File> files = new HashMap<>();
        files.put("file", new File(avatarPath));
        // On success an avatar upload only hides the spinner and does not fetch the group again.
        // The header already shows the local file from onActivityResult.
        loaderManager.initLoader(LOADER_UPLOAD_AVATAR, args, new GroupOperationLoaderCallbacks(LOADER_UPLOAD_AVATAR, files));
    }

    public void openUserInfo(String uid) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    private void openModifyIntroduce() {
        Intent intent = new Intent(activity, GroupModifyIntroduceActivey.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_MODIFY_INTRODUCE);

    }

    private void shareGroup() {
        // Forwarding is skipped once the fragment is detached, since activity must still host it.
        if (isAdded()) {
            SourceData data = new SourceData();
            data.setSourceType(7);
            data.setGroup(group);
            AttachmentFactory.forward(activity, data);
        }
    }

    /**
     * Header add-member path. Its RESULT_OK clears and reloads the member list, while the footer
     * button's REQUEST_FOOTER_ADD_MEMBER leaves the screen instead.
     */
    private void openAddMemberActivity() {
        Intent intent = new Intent(activity, GroupAddMemberActivity.class);
        Bundle args = new Bundle();
        args.putInt("from", 2);
        args.putParcelable("groupInfo", group);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_ADD_MEMBER);
    }

    private void openValidateFriend(String uid, boolean isSetValidate) {
        // The same validation screen serves both menu actions; isSetValidate is true for
        // onValidateFriend and false for onAddFriend.
        ValidateFriendActivity.startByFriendId(activity, REQUEST_VALIDATE_FRIEND, uid, isSetValidate);
    }

    private void loadMembers() {
        loaderManager.destroyLoader(LOADER_MEMBER_LIST);
        // Next page = loaded count / pageSize + 1. With 0 members and pageSize 5 it asks for page
        // 1 of 5. After that load, pageSize is 20 and 5/20+1 is still 1, so page 1 comes back with
        // 20 rows and addMembers drops the 5 already held. At 20 members, 20/20+1 asks for page 2.
        int pageIndex = members.size() / pageSize + 1;
        String url = null;
        // listMode 1 uses the management list URL, which also carries searchKeyword. Any other
        // value uses the plain member list.
        if (listMode == 1) {
            url = ApiUrls2.getManageMemberListUrl(group.getId(), group.getBbsid(), AccountManager.getInstance().getCurrentUser().getUid(), searchKeyword, 1, pageIndex, pageSize);
        } else {
            url = ApiUrls2.getMemberListUrl(group.getId(), group.getBbsid(), AccountManager.getInstance().getCurrentUser().getUid(), 1, pageIndex, pageSize);
        }

        Bundle args = new Bundle();
        args.putString("url", url);
        // The callbacks fill members and then switch pageSize to 20.
        loaderManager.initLoader(LOADER_MEMBER_LIST, args, new MemberListLoaderCallbacks());
    }

    /**
     * Collects each loaded member's puid in load order, including null ones.
     */
    private List<String> getMemberUids() {
        List<String> uids = new ArrayList<>();
        for (GroupMember member : members) {
            uids.add(member.getPuid());
        }
        return uids;
    }

    private UserFlower findUserFlower(String puid) {
        // Returns null until the first member page has created userFlowerManager.
        if (userFlowerManager == null) {
            return null;
        }
        return userFlowerManager.findByPuid(puid);
    }

    private void updateFooterState() {
        // Example: with memberLimit 40 and 20 loaded, the footer gets state 0. When the loaded
        // count reaches 40 it gets state 3. If the server reports 0 and nothing is loaded it gets
        // state 2.
        if (members.size() >= memberLimit) {
            if (members.isEmpty()) {
                footerView.showState(2);
            } else {
                footerView.showState(3);
            }
        } else {
            footerView.showState(0);
        }
    }

    private void removeMember(GroupMember member) {
        // Removal shows loadingView2. The member object rides in the callbacks so the same member
        // can be removed locally on success.
        loaderManager.destroyLoader(LOADER_REMOVE_MEMBER);
        loadingView2.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        String url = ApiUrls2.getRemoveMemberUrl(group.getId(), AccountManager.getInstance().getCurrentUser().getUid(), member.getUid());
        args.putString("url", url);
        loaderManager.initLoader(LOADER_REMOVE_MEMBER, args, new RemoveMemberLoaderCallbacks(member));
    }

    public void setMemberManager(GroupMember member, int isSetManager) {
        loaderManager.destroyLoader(LOADER_SET_MANAGER);
        // Unlike removal, this uses the full loadingView, which SetManagerLoaderCallbacks hides
        // again.
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        String url = ApiUrls2.getSetManagerUrl(group.getId(), AccountManager.getInstance().getCurrentUser().getUid(), member.getUid(), isSetManager);
        args.putString("url", url);
        loaderManager.initLoader(LOADER_SET_MANAGER, args, new SetManagerLoaderCallbacks(member, isSetManager));
    }

    private void confirmRemoveMember(final GroupMember member) {
        CustomerDialog dialog = new CustomerDialog(activity);
        String memberName = member.getName();
        // An empty name falls back to the nick in the confirmation text.
        if (StringUtils3.isEmpty(memberName)) {
            memberName = member.getNick();
        }
        dialog.setMessage("确认要将" + memberName + "从小组中删除吗(>﹏<)");
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeMember(member);
            }
        });
        dialog.show();
    }

    private void confirmSetManager(final GroupMember member, final int isSetManager) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        String memberName = member.getName();
        if (StringUtils3.isEmpty(memberName)) {
            memberName = member.getNick();
        }
        // Only 1 and 0 set a message; any other value would show the dialog without a prompt.
        if (isSetManager == 1) {
            dialog.setMessage("确认将" + memberName + "设置为管理员吗？");
        } else if (isSetManager == 0) {
            dialog.setMessage("确认取消" + memberName + "的管理员身份吗？");
        }
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel also closes any swiped-open list row, so its action buttons do not stay
                // exposed.
                memberListView.closeOpenedItems();
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setMemberManager(member, isSetManager);
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful add from the footer button leaves this screen. It opens the group's topic
        // list and finishes the host activity.
        if (requestCode == REQUEST_FOOTER_ADD_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                GroupNavigator.openUiTopicList(activity, group);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_EDIT_NAME) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getBundleExtra("data");
                    if (bundle != null) {
                        Group resultGroup = bundle.getParcelable("group");
                        if (resultGroup != null) {
                            group.setName(resultGroup.getName());
                            headerView.bindGroup(group, true);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_ADD_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                // Emptying members resets paging, so the footer's reload starts again at page 1,
                // now with the page size of 20.
                members.clear();
                memberList.clear();
                memberAdapter.notifyDataSetChanged();
                footerView.reload();
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                // A validation result only redraws the rows; no member data is reloaded.
                memberAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_GROUP_INFO) { // 小组信息
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getBundleExtra("data");
                    if (bundle != null) {
                        boolean needRefresh = bundle.getBoolean("reloadStatus");
                        Group updateGroup = bundle.getParcelable("group");
                        if (updateGroup != null) {
                            group = updateGroup;
                        }
                        if (needRefresh) {
                            loadGroupInfo(true);
                        } else {
                            updateFunctionVisibility();
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {  // 相机返回
            // The camera's result code is not checked here. The crop only starts if cameraFile
            // exists, and it always uses CROP_SIZE_MAX.
            if (cameraFile != null && cameraFile.exists()) {
                cropImage(FileProvider.getUriForFile(getContext(), StudyBuildConfig.APPLICATION_ID +
                        ".appFileProvider", cameraFile).toString(), CROP_SIZE_MAX, REQUEST_CROP_IMAGE);
            }
        } else if (requestCode == REQUEST_CROP_IMAGE) {  // 裁剪返回
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // The crop result is read from cropFile, the file handed to the crop activity as its
            // output, and not from the returned intent, which may be null.
            Uri cropImageUrl = Uri.fromFile(cropFile);
            if (cropImageUrl == null) {
                return;
            }
            String realFilePath = cropImageUrl.toString();
            if (realFilePath.startsWith("content://")) {
                // A content URI is turned into a path by querying its MediaStore DATA column. If
                // the query finds no row, the URI string is kept as it is.
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = activity.getContentResolver().query(Uri.parse(realFilePath), proj, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(proj[0]);
                        cursor.moveToFirst();
                        realFilePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            } else if (realFilePath.startsWith("file://")) {
                realFilePath = realFilePath.substring(7);
            }

            // An empty or blank path stops the upload with an error notice.
            if (null == realFilePath || realFilePath.trim().equals("")) {
                ToastUtils2.showNotice(activity, activity.getString(R.string.message_upload_group_photo_error));
                return;
            } else {
                avatarPath = realFilePath;
                // The header shows the cropped file at once, before the upload has finished.
                File ff = new File(avatarPath);
                headerView.setAvatar(ff);
                uploadAvatar();
            }

        } else if (requestCode == REQUEST_PICK_IMAGE) {  // 相册返回
            if (data == null) {
                return;
            }
            Uri selectedImageUri = data.getData();
            if (selectedImageUri == null) {
                return;
            }

            // The gallery image is decoded only to read its size, so it is kept out of both the
            // memory and disk caches.
            DisplayImageOptions2 options = new DisplayImageOptions2.Builder()
                    .cacheInMemory(false).cacheOnDisk(false).build();
            imageLoader.loadImage(selectedImageUri.toString(), options, new ImageLoadListener() {

                @Override
                public void onComplete(String uri, View container, Bitmap bitmap) {
                    if (bitmap != null) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int cropSize;
                        // Example: 800x600 is under 1024, so the crop is 600. 150x120 gives 120,
                        // which is raised to 180. 2000x1500 has both sides at least 1024, so the
                        // crop is CROP_SIZE_MAX, 1024.
                        if (width < 1024 || height < 1024) {
                            cropSize = width > height ? height : width;
                            if (cropSize < 180) {
                                cropSize = 180;
                            }
                        } else {
                            cropSize = CROP_SIZE_MAX;
                        }
                        // The bitmap is only needed for its size, so it is recycled before the
                        // crop starts from the original URI.
                        bitmap.recycle();
                        cropImage(uri, cropSize, REQUEST_CROP_IMAGE);
                    }
                }
            });
        } else if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    final Group resultGroup = bundle.getParcelable("group");
                    if (resultGroup != null) {
                        GroupManager.getInstance(activity).updateGroup(activity,
                                resultGroup, new GroupManager.GroupUpdater() {

                            @Override
                            public boolean update(Group g, Group other) {
                                if (g != null) {
                                    g.setIntroduce(other.getIntroduce());
                                    return true;
                                }
                                return false;
                            }
                        });
                        group.setIntroduce(resultGroup.getIntroduce());
                        headerView.bindGroup(group, false);
                    }
                }
            }
        }
    }

    public Group getGroup() {
        return group;
    }

    @Override
    public boolean onBackPressed() {
        // Leaving this screen always opens the group's topic list and finishes the host activity.
        super.onBackPressed();
        GroupNavigator.openUiTopicList(getActivity(), group);
        activity.finish();
        return false;
    }

    /**
     * Connects the adapter's row actions to this fragment. Delete and the manager changes go
     * through confirmation dialogs, and friend actions open the validation screen.
     */
    private class GroupMemberActionHandler implements GroupMemberAdapter2.MemberActionCallback {
        GroupMemberActionHandler() {
        }

        @Override
        public void onRankClick() {
        }

        @Override
        public void onValidateFriend(GroupMember member) {
            openValidateFriend(member.getUid(), true);
        }

        @Override
        public void onDeleteMember(GroupMember member) {
            confirmRemoveMember(member);
        }

        @Override
        public void onCancelManager(GroupMember member) {
            confirmSetManager(member, 0);
        }

        @Override
        public void onAddFriend(GroupMember member) {
            openValidateFriend(member.getUid(), false);
        }

        @Override
        public void onSetManager(GroupMember member) {
            confirmSetManager(member, 1);
        }

        /**
         * Members without a puid get no flower data; the others are looked up in
         * userFlowerManager.
         */
        @Override
        public UserFlower getUserFlower(GroupMember member) {
            String puid = member.getPuid();
            if (StringUtils3.isEmpty(puid)) {
                return null;
            }
            return findUserFlower(puid);
        }
    }

    private class QuitGroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_QUIT_GROUP) {
                return new DepDataLoader<>(activity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // Destroys the loader so a later initLoader under this ID starts a new request. It
            // also turns the spinner and right button back on.
            loaderManager.destroyLoader(LOADER_QUIT_GROUP);
            loadingView2.setVisibility(View.GONE);
            rightButton.setEnabled(true);
            // A result of 1 means the quit succeeded. Caches and this group's unread marks are
            // cleared, and the host finishes with "isQuit" true inside the "data" bundle.
            if (data.getResult() == 1) {
                hasChanged = true;
                //清楚缓存
                CacheManager.getInstance().clearAll();
                //移除此组群红点
                GroupUnreadMessageDao.getInstance(getActivity(), AccountManager.getInstance().getCurrentUser().getUid()).clearUnread(group.getBbsid());
                // The local group is marked as not joined, with one fewer member.
                group.setStatus_join(0);
                group.setMem_count((group.getMem_count() - 1));
                ToastUtils2.showNotice(activity, data.getMsg());
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putBoolean("isQuit", true);
                intent.putExtra("data", b);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                // The server's error message is preferred; an empty one falls back to the
                // quit-error string.
                String resultMessage = data.getErrorMsg();
                if (StringUtils3.isEmpty(resultMessage)) {
                    resultMessage = activity.getString(R.string.message_quit_group_error);
                }
                ToastUtils2.showNotice(activity, resultMessage);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    private class DismissGroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_DISMISS_GROUP) {
                return new DepDataLoader<>(activity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            loaderManager.destroyLoader(LOADER_DISMISS_GROUP);
            loadingView2.setVisibility(View.GONE);
            rightButton.setEnabled(true);
            // A successful dismissal reports to the caller with the same "isQuit" result and the
            // same cache and unread clearing as a quit.
            if (data.getResult() == 1) {
                hasChanged = true;
                //清楚缓存
                CacheManager.getInstance().clearAll();
                //移除此组群红点
                GroupUnreadMessageDao.getInstance(getActivity(), AccountManager.getInstance().getCurrentUser().getUid()).clearUnread(group.getBbsid());
                group.setStatus_join(1);
                group.setMem_count((group.getMem_count() - 1));
                ToastUtils2.showNotice(activity, data.getMsg());
                Intent i = new Intent();
                Bundle b = new Bundle();
                b.putBoolean("isQuit", true);
                i.putExtra("data", b);
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            } else {
                // An empty server error falls back to the dismiss-error string.
                String resultMessage = data.getErrorMsg();
                if (StringUtils3.isEmpty(resultMessage)) {
                    resultMessage = activity.getString(R.string.message_dismiss_group_error);
                }
                ToastUtils2.showNotice(activity, resultMessage);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * One callbacks type serves every settings toggle and the avatar upload. loaderId is kept so
     * onLoadFinished knows which slot to destroy and whether the request was the upload.
     */
    private class GroupOperationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        private int loaderId;
        private HashMap<String, File> uploadFiles;

        public GroupOperationLoaderCallbacks(int loaderId) {
            this.loaderId = loaderId;
        }

        public GroupOperationLoaderCallbacks(int loaderId, HashMap<String, File> uploadFiles) {
            this.loaderId = loaderId;
            this.uploadFiles = uploadFiles;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // All settings requests build a plain DataLoader from the "apiUrl" argument. Any ID
            // not listed here gets no loader.
            if (id == LOADER_SHOW_QRCODE || id == LOADER_MEMBER_VISIBLE || id == LOADER_IS_CHECK || id == LOADER_GROUP_VALUE || id == LOADER_ATTENTION ||
                    id == LOADER_IS_SHOW || id == LOADER_LOCK_ADD || id == LOADER_SHOW_ACTIVITY) {
                return new DataLoader(activity, args);
            } else if (id == LOADER_UPLOAD_AVATAR) {
                // The upload files are added to the loader arguments under "filesMap" only when
                // the loader is created.
                args.putSerializable("filesMap", uploadFiles);
                return new DataLoader(activity, args);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            loaderManager.destroyLoader(loaderId);
            // The raw body is parsed as JSON with a "result" field. If there is no raw body, the
            // loader's own message is shown instead.
            if (!StringUtils3.isEmpty(data.getRawData())) {
                try {
                    JSONObject json = new JSONObject(data.getRawData());
                    if (json.optInt("result") == 1) {
                        String msg = json.optString("msg");
                        ToastUtils2.showMessage(activity, msg);
                        // A successful toggle fetches the group again with the light spinner,
                        // which also hides loadingView2 when it finishes.
                        if (loaderId != LOADER_UPLOAD_AVATAR) {
                            loadGroupInfo(true);
                        } else {
                            loadingView2.setVisibility(View.GONE);
                        }
                    } else {
                        // On failure the header is rebound from group, which the failed request
                        // did not change, so the header again shows the stored values.
                        String msg = json.optString("errorMsg");
                        ToastUtils2.showMessage(activity, msg);
                        loadingView2.setVisibility(View.GONE);
                        headerView.bindGroup(group, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingView2.setVisibility(View.GONE);
                    headerView.bindGroup(group, true);
                }
            } else {
                String msg = data.getMessage();
                ToastUtils2.showMessage(activity, msg);
                loadingView2.setVisibility(View.GONE);
                headerView.bindGroup(group, true);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    private class MemberListLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<GroupMember>> {

        @Override
        public Loader<TDataList<GroupMember>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_MEMBER_LIST) {
                return new DataListLoader<>(activity, args, GroupMember.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<GroupMember>> loader, TDataList<GroupMember> data) {
            loaderManager.destroyLoader(LOADER_MEMBER_LIST);
            if (data.getResult() == 1) {
                // The server's total count is stored before the rows are added, so the footer
                // state and section title use it.
                memberLimit = data.getData().getAllCount();
                addMembers(data.getData().getList());
                // From now on pages hold 20 rows; see loadMembers for how the page number then
                // shifts.
                pageSize = 20;
            } else {
                // A failed page leaves members and pageSize as they were, so a later reload asks
                // for the same page again.
                String msg = data.getErrorMsg();
                ToastUtils2.showMessage(activity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<GroupMember>> loader) {

        }
    }

    private void addMembers(List<GroupMember> members) {
        // A null or empty page changes nothing, not even the footer state.
        if (members == null || members.isEmpty()) {
            return;
        }
        // Rows whose uid is already loaded are removed from the incoming list itself, so the list
        // passed in must be modifiable. This removes the overlap that appears when the page size
        // grows.
        Iterator<GroupMember> iterator = members.iterator();
        while (iterator.hasNext()) {
            GroupMember groupMember = iterator.next();
            for (GroupMember member : this.members) {
                if (StringUtils3.isEqual(groupMember.getUid(), member.getUid())) {
                    iterator.remove();
                    break;
                }
            }
        }
        // Only after the merge are the display list, footer and flower manager brought up to date.
        this.members.addAll(members);
        refreshMemberList();
        updateFooterState();
        initUserFlowerManager();
    }

    private void removeMemberLocally(GroupMember removeMember) {
        // Removes only the first member with the same uid, then rebuilds the display list and
        // footer.
        Iterator<GroupMember> iterator = members.iterator();
        while (iterator.hasNext()) {
            GroupMember member = iterator.next();
            if (StringUtils3.isEqual(member.getUid(), removeMember.getUid())) {
                iterator.remove();
                break;
            }
        }
        refreshMemberList();
        updateFooterState();
    }

    private void refreshMemberList() {
        // Sorts a copy so members keeps its load order, which paging depends on.
        List<GroupMember> tempList = new ArrayList<>();
        tempList.addAll(members);
        sortMembers(tempList);
        // The adapter's list is refilled in place and then notified.
        memberList.clear();
        memberList.addAll(tempList);
        tempList.clear();
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * 排序
     */
    private void sortMembers(List<GroupMember> members) {
        // Splits members into managers (manager 1 or 5) and the rest. It then rebuilds the given
        // list as a manager header row, the managers, and, only if any remain, a member header row
        // followed by the other members.
        List<GroupMember> managers = new ArrayList<>();
        List<GroupMember> tempMembers = new ArrayList<>();

        for (GroupMember member : members) {
            if (member.getManager() == 1 || member.getManager() == 5) {
                managers.add(member);
            } else {
                tempMembers.add(member);
            }
        }

        // The first manager with value 5 is swapped into position 0. Example: [A(1), B(1), C(5)]
        // becomes [C, B, A], because swapping exchanges C and A rather than shifting the others
        // down.
        for (int i = 0; i < managers.size(); i++) {
            if (managers.get(i).getManager() == 5) {
                if (i != 0) {
                    Collections.swap(managers, 0, i);
                }
                break;
            }
        }
        members.clear();
        // This header row has memberType 1 and is added even when there are no managers.
        // memberType 1 keeps it from opening a user page.
        GroupMember creatorManager = new GroupMember();
        creatorManager.setMemberType(1);
        creatorManager.setName("创建者、管理员");
        members.add(creatorManager);
        members.addAll(managers);
        managers.clear();

        if (!tempMembers.isEmpty()) {
            GroupMember groupMember = new GroupMember();
            groupMember.setMemberType(2);
            // The member header shows memberLimit, the server's total, not the number of rows
            // loaded.
            groupMember.setName(activity.getString(com.fanzhou.R.string.pcenter_contents_member) + "（" + memberLimit + "）" + "人");
            members.add(groupMember);
            members.addAll(tempMembers);
            tempMembers.clear();
        }
    }

    private void initUserFlowerManager() {
        // Created once, after the first non-empty page. Its change listener redraws the list so
        // flower data shows up as it arrives.
        if (userFlowerManager == null) {
            userFlowerManager = new UserFlowerManager(activity, loaderManager);
            userFlowerManager.setListener(new UserFlowerManager.ChangeListener() {
                @Override
                public void onChanged() {
                    memberAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private class SetManagerLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<GroupMember>> {
        private GroupMember member;
        int isSetManager;

        public SetManagerLoaderCallbacks(GroupMember member, int isSetManager) {
            this.member = member;
            this.isSetManager = isSetManager;
        }

        @Override
        public Loader<TData<GroupMember>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_SET_MANAGER) {
                return new DepDataLoader<>(activity, args, GroupMember.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<GroupMember>> loader, TData<GroupMember> data) {
            loadingView.setVisibility(View.GONE);
            loaderManager.destroyLoader(LOADER_SET_MANAGER);
            if (data.getResult() == 1) {
                memberListView.closeOpenedItems();
                // On success the manager value is written both to the member the dialog was opened
                // for and to the loaded member with the same uid. The display list is then rebuilt
                // so the member moves between sections.
                for (GroupMember groupMember : members) {
                    if (StringUtils3.isEqual(groupMember.getUid(), member.getUid())) {
                        if (isSetManager == 1) {
                            member.setManager(1);
                            groupMember.setManager(1);
                        } else {
                            member.setManager(0);
                            groupMember.setManager(0);
                        }
                        refreshMemberList();
                        return;
                    }
                }
            } else {
                // A failed change only shows the server's message; open rows are left as they are.
                String msg = data.getErrorMsg();
                ToastUtils2.showMessage(activity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<GroupMember>> loader) {

        }
    }


    private class RemoveMemberLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<Placeholder>> {
        private GroupMember member;

        public RemoveMemberLoaderCallbacks(GroupMember member) {
            this.member = member;
        }

        @Override
        public Loader<TData<Placeholder>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_REMOVE_MEMBER) {
                return new DepDataLoader<>(activity, args, Placeholder.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<Placeholder>> loader, TData<Placeholder> data) {
            loadingView2.setVisibility(View.GONE);
            loaderManager.destroyLoader(LOADER_REMOVE_MEMBER);
            // The member is removed locally only after the server confirms.
            if (data.getResult() == 1) {
                memberListView.closeOpenedItems();
                removeMemberLocally(member);
            } else {
                String msg = data.getErrorMsg();
                ToastUtils2.showMessage(activity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<Placeholder>> loader) {

        }
    }

    private class GroupInfoLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<Group>> {
        private boolean forceRefresh;

        public GroupInfoLoaderCallbacks(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
        }

        @Override
        public Loader<TData<Group>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_GROUP_INFO) {
                return new DepDataLoader<>(activity, args, Group.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<Group>> loader, TData<Group> data) {
            // Both loading views are hidden because either may have been shown, depending on
            // showProgress.
            loadingView.setVisibility(View.GONE);
            loadingView2.setVisibility(View.GONE);
            loaderManager.destroyLoader(LOADER_GROUP_INFO);
            if (data.getResult() == 1) {
                // The fetched group replaces the local one. A missing GroupAuth is replaced by an
                // empty one and stored on the group, so later reads never see null.
                group = data.getData();
                updateTitle();
                groupAuth = group.getGroupAuth();
                if (groupAuth == null) {
                    groupAuth = new GroupAuth();
                    group.setGroupAuth(groupAuth);
                }
                memberAdapter.setGroupAuth(group.getGroupAuth());
                updateFunctionVisibility();

                // Only the first, non-forced fetch of a department group calls
                // footerView.reload(). Every other success copies showActivity into GroupManager's
                // stored group instead.
                if ((!forceRefresh && deptId != null)) {
                    footerView.reload();
                } else {
                    GroupManager.getInstance(activity).updateGroup(activity, group, new GroupManager.GroupUpdater() {
                        @Override
                        public boolean update(Group g, Group other) {
                            if (g != null) {
                                g.setShowActivity(other.getShowActivity());
                                return true;
                            }
                            return false;
                        }
                    });
                }
            } else {
                // On failure a tap on the reload view repeats the fetch with the same forceRefresh
                // value. The notice falls back to a fixed text when the server sends no error.
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadGroupInfo(forceRefresh);
                    }
                });
                String resultMessage = data.getErrorMsg();
                if (StringUtils3.isEmpty(resultMessage)) {
                    resultMessage = "小组信息获取失败";
                }
                ToastUtils2.showNotice(activity, resultMessage);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<Group>> loader) {

        }
    }

    private class GroupClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // Both title buttons only forward to the activity's back press; the left one is hidden
            // in initView.
            if (id == R.id.btnLeft) {
                activity.onBackPressed();
            } else if (id == R.id.btnRight) {
                activity.onBackPressed();
            } else if (id == R.id.add_new_group_member || id == R.id.rlAddMember) {
                Intent intent = new Intent(activity, GroupAddMemberActivity.class);
                Bundle args = new Bundle();
                args.putInt("from", 2);
                args.putParcelable("groupInfo", group);
                intent.putExtra("args", args);
                GroupProfileFragment.this.startActivityForResult(intent, REQUEST_FOOTER_ADD_MEMBER);
            }
        }
    }

    private void showDismissGroupDialog() {
        final CustomerDialog dialog = new CustomerDialog(activity);
        // A dismiss flag of 1 in groupAuth turns the dialog into a dismissal prompt. Any other
        // value, or no groupAuth, asks about quitting.
        if (groupAuth != null && groupAuth.getDismiss() == 1) {
            dialog.setMessage("真的要解散小组吗(>﹏<)");
        } else {
            dialog.setMessageRes(R.string.topiclist_quite);
        }
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The flag is read again on confirm, so the action taken follows groupAuth at that moment.
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //解散或退出
                if (groupAuth != null && groupAuth.getDismiss() == 1) {
                    dismissGroup();
                } else {
                    quitGroup();
                }
            }
        });
        dialog.show();
    }

    private void showQrcodeDialog() {
        // Without a QR code image the dialog is not opened and a load-failure notice is shown.
        if (StringUtils3.isEmpty(group.getQrcode_img())) {
            ToastUtils2.showNotice(activity, "二维码加载失败");
            return;
        }

        GroupQrcodeDialog qrcodeDialog = new GroupQrcodeDialog(activity);
        qrcodeDialog.setGroup(group);
        if (!qrcodeDialog.isShowing()) {
            qrcodeDialog.show();
        }
    }

    private void showQrcodeToggleDialog() {
        // Turning the code on (stored 0) needs no confirmation. Turning it off asks first, and the
        // dialog cannot be cancelled by tapping outside it.
        if (group.getShowQrcode() == 0) {
            toggleQrcodeVisible();
        } else {
            final CustomerDialog dialog = new CustomerDialog(activity);
            dialog.setMessage(getString(R.string.topiclist_turnoffcode) + "\n" + getString(R.string.topiclist_code_enable) + "\n" + getString(R.string.topiclist_code_noRepler));
            dialog.setCancelable(false);
            dialog.setPositiveButtonRes(R.string.comment_closed, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    toggleQrcodeVisible();
                }
            });
            dialog.setNegativeButtonRes(R.string.topiclist_code_Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    // Cancelling rebinds the header so the QR switch shows the stored state again.
                    updateFunctionVisibility();
                }
            });
            dialog.show();
        }
    }

    private void dismissGroup() {
        loaderManager.destroyLoader(LOADER_DISMISS_GROUP);
        loadingView2.setVisibility(View.VISIBLE);
        // The right button stays disabled until the callbacks finish, so the action cannot be
        // started twice.
        rightButton.setEnabled(false);
        Bundle args = new Bundle();
        String url = ApiUrls2.getDismissGroupUrl(AccountManager.getInstance().getCurrentUser().getUid(), group.getId());
        args.putString("url", url);
        loaderManager.initLoader(LOADER_DISMISS_GROUP, args, new DismissGroupLoaderCallbacks());
    }


    private void quitGroup() {
        loaderManager.destroyLoader(LOADER_QUIT_GROUP);
        loadingView2.setVisibility(View.VISIBLE);
        rightButton.setEnabled(false);
        Bundle args = new Bundle();
        // Quitting sends bbsid with the request; dismissing sends only the user uid and the group
        // id.
        String url = ApiUrls2.getQuitGroupUrl(AccountManager.getInstance().getCurrentUser().getUid(), group.getId(), group.getBbsid());
        args.putString("url", url);
        loaderManager.initLoader(LOADER_QUIT_GROUP, args, new QuitGroupLoaderCallbacks());
    }
}
