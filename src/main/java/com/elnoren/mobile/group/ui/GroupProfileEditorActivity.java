/*
 * Shows and edits the settings of one group: it takes a Group parcelable from the launching intent
 * and binds each settings row to the group's values. A row appears only when the group's GroupAuth
 * allows it. Flipping a switch builds an ApiUrls2 URL holding the inverse of the stored value and
 * starts a loader. The loader's callback toasts the server message, then either reloads the whole
 * group through loadGroupInfo on success or calls refreshViews on failure, so the switch falls
 * back to the stored value. The fields group and groupAuth are the state every init method reads,
 * and a successful reload replaces both. Quitting, dismissing and some sub-screens end the
 * activity with a result bundle stored under "data".
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupImage;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.topic.TopicCheckListActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.pickerview.TimePickerView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;
import com.kyleduo.switchbutton.SwitchButton;

import app.core.AppConfig;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.api.ApiUrls2;
import app.group.select.TopicManager;
import shared.core.app.call.event.CallingStatusEvent;
import app.group.event.ChatRefreshEvent;
import app.group.event.GroupInfoEvent;
import app.core.study.group.event.GroupRefreshEvent;
import topic.body.GroupProfileFragment2;
import topic.body.GroupQrcodeDialog;
import app.base2.Codes;
import app.lifecycle.BaseActivity;
import app.lifecycle.FragmentLauncher;
import app.main.widget.picker.OptionsPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class GroupProfileEditorActivity extends BaseActivity {

    /**
     * Kept non-null together with groupAuth: onCreate and every successful reload attach a new
     * GroupAuth when the group has none, because every init method dereferences groupAuth without
     * a check.
     */
    public Group group;
    public GroupAuth groupAuth;

    public Button backButton;
    public TextView titleText;
    public View nameLayout;
    public TextView nameText;
    public View validateLayout;
    public SwitchButton validateSwitch;
    public SwitchButton messageAlertSwitch;
    public View publicLayout;
    public SwitchButton publicSwitch;
    public RelativeLayout adminBanLayout;
    public SwitchButton adminBanSwitch;
    public View qrCodeVisibleLayout;
    public SwitchButton qrCodeVisibleSwitch;
    public View headImgLayout;
    public SwitchButton headImgSwitch;
    public RelativeLayout headImgTagLayout;
    public RelativeLayout showActivityLayout;
    public SwitchButton showActivitySwitch;

    /**
     * loadingView covers the screen while a request runs. reloadView appears only after a failed
     * group reload and retries loadGroupInfo when tapped.
     */
    public View loadingView;
    public View reloadView;
    public Button quitButton;
    public RelativeLayout groupChatLayout;//是否有群聊设置权限
    public RelativeLayout chatRoomLayout;//是否显示群聊天室
    public SwitchButton chatRoomSwitch;//小组聊天室开关

    /**
     * Obtained in onCreate before any request. Every toggle calls destroyLoader before initLoader,
     * because initLoader on an id that still exists reuses the old loader and ignores the new URL
     * bundle.
     */
    public LoaderManager loaderManager;

    /**
     * Request codes matched in onActivityResult. Each value fits in 16 bits. REQUEST_ACTIVITY_ZR
     * goes to FragmentLauncher; the other three go to startActivityForResult.
     */
    public static final int REQUEST_GROUP_NAME = 0xEFE0;
    public static final int REQUEST_GROUP_CHAT_ID = 0xEFE8;
    public static final int REQUEST_NOTICE_EDITOR = 0xEFEA;
    public static final int REQUEST_ACTIVITY_ZR = 0x89C0;
    /**
     * Loader id for toggleShowCompany. On success, SettingCallback posts GroupInfoEvent only for
     * this id.
     */
    public static final int LOADER_COMPANY = 0xFFA10;
    /**
     * Shared by toggleTopicNeedCheck and toggleMemberShowRank, so starting either one destroys a
     * request of the other that is still pending.
     */
    public static final int LOADER_TOPIC_CHECK = 0xEFE9;

    /**
     * Loader ids for LoaderManager. LOADER_EXPOSE is shared by toggleExpose and toggleValidate,
     * and LOADER_LOCK_ADD by toggleLockAdd, toggleMemberVisible and toggleHeadImgTag, so each of
     * those groups can have only one request running at a time.
     */
    public static final int LOADER_GROUP_INFO = 0xFFA0;
    public static final int LOADER_EXPOSE = 0xFFA1;
    public static final int LOADER_QUIT_GROUP = 0xFFA2;
    public static final int LOADER_DISMISS_GROUP = 0xFFA3;
    public static final int LOADER_EXPOSE_RESULT = 0xFFA4;
    public static final int LOADER_LOCK_ADD = 0xFFA5;
    public static final int LOADER_LOCK_ADD_RESULT = 0xFFA6;
    public static final int LOADER_ONLY_MGR_SCORE = 0xFFA8;
    public static final int LOADER_SIGN_BAN = 0xFFA9;
    public static final int LOGO_UPLOAD = 0xFFB0;
    public static final int LOADER_SHOW_PIC = 0xFFB8;
    public static final int LOADER_ATTENTION = 0xFFB9;
    public static final int LOADER_CHAT_ROOM = 0xFFBA;
    public static final int LOADER_AUTO_CLEAR = 0xFFBB;
    public static final int LOADER_PARSE_STATUS = 0xFFBC;
    public RelativeLayout autoClearLayout;//自动清理小组开关
    public RelativeLayout onlyMgrScoreLayout;//仅管理员打分
    public SwitchButton autoClearSwitch;//自动清理小组开关
    public View topicCheckLayout;//话题发言是否需要审核
    public View showRankLayout;//话题是否显示排名
    public SwitchButton topicCheckSwitch;//话题发言是否需要审核
    public SwitchButton showRankSwitch;//话题是否显示排名
    public SwitchButton onlyMgrScoreSwitch;//仅管理员打分
    public RelativeLayout qrCodeSwitchLayout;//扫码开关
    public SwitchButton qrCodeSwitch;//扫码开关
    public TextView qrCodeSwitchText;//扫码开关文字

    /**
     * Used only by toggleShowQrcode and paired with ShowQrcodeCallback, because
     * SettingCallback.onCreateLoader does not list this id and would return null for it.
     */
    public static final int LOADER_QRCODE = 0xFFA7;

    public View topicPendingLayout;//话题待审核
    public TextView topicPendingCountText;//话题待审核
    public RelativeLayout notifyLayout;
    public RelativeLayout groupZrLayout;
    public RelativeLayout signBanLayout;// 强制沉默发言权限开关
    public SwitchButton signBanSwitch;// 强制沉默发言权限开关
    public RelativeLayout signBanTimeLayout;// 强制沉默选择的时间点
    public TextView signBanTimeText;// 强制沉默选择的具体时间
    /**
     * Formats every sign-ban time shown in signBanTimeText. It receives both Date objects and
     * millisecond longs, which DateFormat.format accepts as a Number.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public RelativeLayout headUnitLayout;
    public SwitchButton headUnitSwitch;
    public SwitchButton headImgTagSwitch;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GROUP_NAME) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle dataBundle = data.getBundleExtra("data");
                if (dataBundle != null) {
                    Group groupReturn = dataBundle.getParcelable("group");
                    if (groupReturn != null) {
                        // First updates the GroupManager cache through an updater that copies only
                        // the name from g2 into g1, then renames the local copy and re-binds the
                        // rows. The updater returns false when g1 is null.
                        GroupManager.getInstance(this).updateGroup(GroupProfileEditorActivity.this, groupReturn, new GroupManager.GroupUpdater() {
                            @Override
                            public boolean update(Group g1, Group g2) {
                                if (g1 != null) {
                                    g1.setName(g2.getName());
                                    return true;
                                }
                                return false;
                            }
                        });
                        group.setName(groupReturn.getName());
                        refreshViews();
                    }
                }
            }
        } else if (requestCode == REQUEST_GROUP_CHAT_ID) {
            // Only a non-empty groupChatId is stored. The rows are not re-bound; hasGroupChat
            // reads the new id on the next tap of the group-chat row.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle dataBundle = data.getBundleExtra("data");
                if (dataBundle == null) {
                    return;
                }
                String groupChatId = dataBundle.getString("groupChatId");
                if (!StringUtils3.isEmpty(groupChatId)) {
                    group.setGroupChatId(groupChatId);
                }
            }
        } else if (requestCode == REQUEST_NOTICE_EDITOR) {
            // A notice saved for this group closes this screen as well and hands the caller the
            // group with dataChanged set to true.
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                Bundle dataBundle = new Bundle();
                dataBundle.putBoolean("dataChanged", true);
                dataBundle.putParcelable("group", group);
                intent.putExtra("data", dataBundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else if (requestCode == REQUEST_ACTIVITY_ZR) {
            // A RESULT_OK from the fragment opened by groupZrLayout finishes this screen with
            // RESULT_OK and no data.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * 是否重新加载群状态
     */
    public boolean reloadStatus;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle dataBundle = new Bundle();
        dataBundle.putParcelable("group", group);
        dataBundle.putBoolean("reloadStatus", reloadStatus);
        intent.putExtra("data", dataBundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent must carry a "group" parcelable in its extras; the lookups below throw
        // without one. The EventBus registration here feeds onRefreshData and is undone in
        // onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profile_editor);
        EventBus.getDefault().register(this);
        group = (Group) getIntent().getExtras().getParcelable("group");
        groupAuth = group.getGroupAuth();
        if (groupAuth == null) {
            groupAuth = new GroupAuth();
            group.setGroupAuth(groupAuth);
        }
        loaderManager = getSupportLoaderManager();

        // Views must be looked up before refreshViews binds them, so initViews runs first.
        initViews();

        refreshViews();
    }

    @Override
    public void onDestroy() {
        // Unregistering before super stops ChatRefreshEvent from reaching onRefreshData, and so
        // from starting loaders, once the activity is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Looks up every view once and wires the listeners that do not depend on group state.
     * Listeners that depend on state are set again on each refreshViews.
     */
    private void initViews() {
        backButton = findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleText = findViewById(R.id.tvTitle);
        titleText.setText(getResources().getString(R.string.pcenter_notes_groupsetting));

        nameLayout = findViewById(R.id.rlName);
        nameText = findViewById(R.id.tvName);

        validateLayout = findViewById(R.id.rlValidate);
        validateSwitch = findViewById(R.id.cbValidateSwitch);
        messageAlertSwitch = findViewById(R.id.cbMessageAlert);
        loadingView = findViewById(R.id.viewLoading);
        reloadView = findViewById(R.id.viewReload);
        quitButton = findViewById(R.id.btnQuit);
        publicLayout = findViewById(R.id.rlPublic);
        publicSwitch = findViewById(R.id.cbPublicSwitch);
        qrCodeVisibleLayout = findViewById(R.id.rlQRCodeVisible);
        qrCodeVisibleSwitch = findViewById(R.id.cbQRCodeVisible);

        adminBanLayout = findViewById(R.id.rlAdminBan);
        adminBanSwitch = findViewById(R.id.cbAdminBan);

        headImgLayout = findViewById(R.id.rlHeadimgVisible);
        headImgSwitch = findViewById(R.id.cbHeadImgVisible);

        showActivityLayout = findViewById(R.id.rlShowGroupDynamic);
        showActivitySwitch = findViewById(R.id.cbShowGroupDynamic);
        groupChatLayout = findViewById(R.id.rlGroupChating);
        chatRoomLayout = findViewById(R.id.rlGroupChatRoomSetting);
        chatRoomSwitch = findViewById(R.id.cbGroupChatRoomVisible);
        autoClearLayout = findViewById(R.id.rlDeleteNotCompanyMember);
        autoClearSwitch = findViewById(R.id.cbDeleteNotCompanyMember);
        topicCheckLayout = findViewById(R.id.rlCheckTopic);
        showRankLayout = findViewById(R.id.rlCheckTopic_statistics);
        topicCheckSwitch = findViewById(R.id.cbCheckTopic);
        showRankSwitch = findViewById(R.id.cbCheckTopic_statistics);
        onlyMgrScoreLayout = findViewById(R.id.rlAdminBan_pf);//仅管理员打分
        onlyMgrScoreSwitch = findViewById(R.id.cbAdminBan_pf);//仅管理员打分
        qrCodeSwitchLayout = findViewById(R.id.rlQRCodeSwitch);//扫码开关
        qrCodeSwitch = findViewById(R.id.cbQRCodeSwitch);//扫码开关
        qrCodeSwitchText = findViewById(R.id.tvSwitchQRCodeText);//扫码开关文字

        topicPendingLayout = findViewById(R.id.rlTopicCheck);
        topicPendingCountText = findViewById(R.id.tv_topic_check_count);
        notifyLayout = findViewById(R.id.rlGroupChating_notify);
        groupZrLayout = findViewById(R.id.rlGroup_zr);
        // The row is always shown. It opens GroupProfileFragment2 with this group and "from" set
        // to 9, and its reply comes back under REQUEST_ACTIVITY_ZR.
        groupZrLayout.setVisibility(View.VISIBLE);
        groupZrLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("from", 9);
                args.putParcelable("group", group);
                FragmentLauncher.startFragmentForResult(GroupProfileEditorActivity.this, GroupProfileFragment2.class, args, REQUEST_ACTIVITY_ZR);
            }
        });

        //强制沉默发言权限开关
        signBanLayout = findViewById(R.id.rlCheckTopic_browseMode);
        signBanSwitch = findViewById(R.id.cbCheckTopic_browseMode);
        signBanTimeLayout = findViewById(R.id.rlCheckTopic_browseModeTime);
        signBanTimeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the stored sign-ban start time, read in milliseconds.
                // showTimePicker still refuses any pick earlier than the current time.
                showTimePicker(new Date(group.getSign_ban_startTime()));
            }
        });
        signBanTimeText = findViewById(R.id.tv_text_browseMode_time);
        headImgTagLayout = findViewById(R.id.rlHeadimgV_tag);
        headImgTagLayout.setVisibility(View.GONE);
        headImgTagSwitch = findViewById(R.id.cbHeadImgVisible_tag);
        headUnitLayout = findViewById(R.id.rlHeadUnitVisible);
        headUnitSwitch = findViewById(R.id.cbHeadUnitVisible);
    }

    /**
     * Re-binds every row from group and groupAuth. It runs after onCreate, after each successful
     * reload, and to roll back a switch after a failed or skipped request, because a SwitchButton
     * has already flipped by the time its listener fires. Each init method clears its checked
     * listener before setChecked, so re-binding sends no request.
     */
    private void refreshViews() {
        initNameLayout();

        initPublicSwitch();

        initValidateSwitch();

        initMessageAlertSwitch();

        initMemberVisibleSwitch();

        initLockAddSwitch();

        initHeadImgSwitch();

        initShowActivitySwitch();

        initQuitButton();

        initGroupChatLayout();

        initChatRoomSwitch();

        initAutoClearLayout();

        initTopicCheckSwitch();

        initMemberShowRankSwitch();

        initQrcodeSwitch();

        initTopicPendingLayout();

        initOnlyMgrScoreSwitch();

        initNotifyLayout();

        initSignBanSwitch();

        initShowCompanySwitch();
    }

    /**
     * With modifyName equal to 1, the name text gets a right arrow with 6dp padding and the row
     * opens GroupNameEditActivity. With any other value, the arrow and padding are removed.
     */
    private void initNameLayout() {
        nameText.setText(group.getName());
        if (groupAuth.getModifyName() == 1) {
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_right_arrow), null);
            nameText.setCompoundDrawablePadding(DisplayUtils.dp2px(this, 6.0F));
            nameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGroupNameEditor();
                }
            });
        } else {
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            nameText.setCompoundDrawablePadding(DisplayUtils.dp2px(this, 0.0F));
            nameText.setOnClickListener(null);
        }
        nameLayout.setVisibility(View.GONE);
    }

    /**
     * Sends the inverse of showActivity: 1 becomes 0 and any other value becomes 1. The request
     * identifies the account by uid. SettingCallback's LOADER_ATTENTION branch then refreshes the
     * GroupManager cache.
     */
    private void toggleShowActivity() {
        String uid = AccountManager.getInstance().getAccount().getUid();
        int showActivity = group.getShowActivity() == 1 ? 0 : 1;
        String url = ApiUrls2.getShowActivityUrl(group.getId(), uid, showActivity);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);

        // Destroying first makes initLoader build a fresh DataLoader with this URL. The loading
        // view stays up through the reload on success; on failure the callback hides it.
        loaderManager.destroyLoader(LOADER_ATTENTION);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_ATTENTION, bundle, new SettingCallback(LOADER_ATTENTION));
    }

    /**
     * Sends 0 when topicNeedCheck is 1 and 1 otherwise. With an empty puid no request goes out:
     * refreshViews puts the switch back and a puid_null toast explains why.
     */
    private void toggleTopicNeedCheck() {
        int topicNeedCheck = group.getTopicNeedCheck();
        int needCheck = topicNeedCheck == 1 ? 0 : 1;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils3.isEmpty(puid)) {
            refreshViews();
            ToastUtils2.showRes(this, R.string.puid_null);
            return;
        }
        String url = ApiUrls2.getTopicNeedCheckUrl(puid, group.getId(), group.getBbsid(), needCheck);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);

        loaderManager.destroyLoader(LOADER_TOPIC_CHECK);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_TOPIC_CHECK, bundle, new SettingCallback(LOADER_TOPIC_CHECK));
    }

    /**
     * The row is hidden when modifyExpose is 0. The switch is checked only when isShow is exactly
     * 1, and its listener is attached after setChecked, so only a user flip calls toggleExpose.
     */
    private void initPublicSwitch() {
        publicSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getModifyExpose() == 0) {
            publicLayout.setVisibility(View.GONE);
        } else {
            if (group.getIsShow() == 1) {
                publicSwitch.setChecked(true);
            } else {
                publicSwitch.setChecked(false);
            }

            // This editor-action callback consumes the event, returning true, whenever
            // CommonUtils.isFastClick() returns true. The same block is repeated on each switch
            // below.
            publicSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            publicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                    toggleExpose();
                }
            });
            publicLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 小组是否公开
     */
    private void toggleExpose() {
        // Sends 1 when isShow is 0 and 0 for any other value, so both 1 and 2 send 0. A null or
        // empty bbsid is sent as "".
        int isShow = group.getIsShow() == 0 ? 1 : 0;
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        String apiUrl = ApiUrls2.getExposeUrl(bbsid, group.getId(), isShow);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);

        loaderManager.destroyLoader(LOADER_EXPOSE);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_EXPOSE, bundle, new SettingCallback(LOADER_EXPOSE_RESULT));
    }

    /**
     * 显示单位信息
     */
    private void toggleShowCompany() {
        // A value of 1 sends 0, and any other value sends 1. On success, `SettingCallback` posts
        // `GroupInfoEvent` with the inverse of the old value.
        int isCompany = group.getIsShowCompanyValue() == 1 ? 0 : 1;
        String url = ApiUrls2.getShowCompanyUrl(!TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : "", group.getId(), isCompany);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);

        loaderManager.destroyLoader(LOADER_COMPANY);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_COMPANY, bundle, new SettingCallback(LOADER_COMPANY));
    }

    /**
     * Uses the same modifyExpose permission as the public row, so the two rows show or hide
     * together. The switch is checked when isCheck is nonzero.
     */
    private void initValidateSwitch() {
        validateSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getModifyExpose() == 0) {
            validateLayout.setVisibility(View.GONE);
        } else {
            if (group.getIsCheck() == 0) {
                validateSwitch.setChecked(false);
            } else {
                validateSwitch.setChecked(true);
            }
            validateSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            validateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                    toggleValidate();
                }
            });
            validateLayout.setVisibility(View.VISIBLE);
        }
    }

    private void toggleValidate() {
        // Sends 0 when isCheck is 1 and 1 otherwise. It uses the same loader id as toggleExpose,
        // so it cancels any exposure request that has not finished.
        int isBool = group.getIsCheck() == 1 ? 0 : 1;
        String url = ApiUrls2.getValidateUrl(!TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : "", group.getId(), isBool);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);

        loaderManager.destroyLoader(LOADER_EXPOSE);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_EXPOSE, bundle, new SettingCallback(LOADER_EXPOSE));
    }

    private void initMessageAlertSwitch() {
        messageAlertSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * The switch is checked when memberVisible is nonzero, and a user flip calls
     * toggleMemberVisible.
     */
    private void initMemberVisibleSwitch() {
        qrCodeVisibleSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getModifyVisibleState() == 0) {
            qrCodeVisibleLayout.setVisibility(View.GONE);
        } else {
            if (group.getMemberVisible() == 0) {
                qrCodeVisibleSwitch.setChecked(false);
            } else {
                qrCodeVisibleSwitch.setChecked(true);
            }
            qrCodeVisibleSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            qrCodeVisibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                    toggleMemberVisible();
                }
            });
            qrCodeVisibleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The row is shown when showLockAddSet is nonzero, and the switch is checked when lockAdd is
     * nonzero.
     */
    private void initLockAddSwitch() {
        adminBanSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowLockAddSet() == 0) {
            adminBanLayout.setVisibility(View.GONE);
        } else {
            if (group.getLockAdd() == 0) {
                adminBanSwitch.setChecked(false);
            } else {
                adminBanSwitch.setChecked(true);
            }

            adminBanSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            adminBanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                    toggleLockAdd();
                }
            });
            adminBanLayout.setVisibility(View.VISIBLE);
        }
    }

    private void toggleLockAdd() {
        // Sends 0 when lockAdd is 1 and 1 otherwise, with bbsid falling back to "".
        // SettingCallback is built with LOADER_LOCK_ADD_RESULT, which is the id it destroys once
        // loading finishes.
        int lockAdd = group.getLockAdd() == 1 ? 0 : 1;
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        String apiUrl = ApiUrls2.getLockAddUrl(bbsid, group.getId(), lockAdd);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);

        loaderManager.destroyLoader(LOADER_LOCK_ADD);

        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_LOCK_ADD, bundle, new SettingCallback(LOADER_LOCK_ADD_RESULT));
    }

    /**
     * 仅成员可见
     */
    private void toggleMemberVisible() {
        // The value sent is the inverse of memberVisible, 1 becoming 0 and anything else 1, even
        // though the local variable is named lockAdd.
        int lockAdd = group.getMemberVisible() == 1 ? 0 : 1;
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        String apiUrl = ApiUrls2.getMemberVisibleUrl(bbsid, group.getId(), lockAdd);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);

        loaderManager.destroyLoader(LOADER_LOCK_ADD);

        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_LOCK_ADD, bundle, new SettingCallback(LOADER_LOCK_ADD));
    }

    /**
     * 隐藏头
     */
    private void toggleHeadImgTag() {
        int lockAdd = group.getShowQrcode() == 1 ? 0 : 1;
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        String apiUrl = ApiUrls2.getLockAddUrl(bbsid, group.getId(), lockAdd);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);

        loaderManager.destroyLoader(LOADER_LOCK_ADD);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_LOCK_ADD, bundle, new SettingCallback(LOADER_LOCK_ADD_RESULT));
    }


    /**
     * The row is shown when modifyShowPic is nonzero, and the switch is checked when showPic is
     * nonzero. A flip calls toggleShowPic, whose success makes SettingCallback notify
     * TopicManager.
     */
    private void initHeadImgSwitch() {
        headImgSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getModifyShowPic() == 0) {
            headImgLayout.setVisibility(View.GONE);
        } else {
            if (group.getShowPic() == 0) {
                headImgSwitch.setChecked(false);
            } else {
                headImgSwitch.setChecked(true);
            }
            headImgSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            headImgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                    toggleShowPic();
                }
            });
            headImgLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The switch is checked only when showActivity is exactly 1, which matches the 1-to-0
     * inversion in toggleShowActivity.
     */
    private void initShowActivitySwitch() {
        showActivitySwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowActivitySet() == 0) {
            showActivityLayout.setVisibility(View.GONE);
        } else {
            if (group.getShowActivity() == 1) {
                showActivitySwitch.setChecked(true);
            } else {
                showActivitySwitch.setChecked(false);
            }
            showActivitySwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            showActivitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                    toggleShowActivity();
                }
            });
        }
    }

    private void initQuitButton() {
        // Reads auth from the group itself, not the field. A default auth is stored on the group
        // when it has none, so this read matches the field.
        GroupAuth groupAuth = group.getGroupAuth();
        // Only a joined member, with status_join equal to 1, gets a label and a handler. With
        // dismiss permission the button dismisses the group; otherwise it quits. Neither action
        // asks for confirmation.
        if (group.getStatus_join() == 1) {
            if (groupAuth.getDismiss() == 1) {
                quitButton.setText(getString(R.string.something_xuexitong_disgroups));
                quitButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissGroup();
                    }
                });
            } else {
                quitButton.setText(getString(R.string.something_xuexitong_quitgroups));
                quitButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quitGroup();
                    }
                });
            }
        }
    }

    private void initGroupChatLayout() {

        // The row needs both the groupChat permission at 1 and AppConfig.groupChatEnabled. With an
        // existing chat id a tap goes straight to createGroupChat. Without one, a confirmation
        // dialog comes first, and its OK button also calls createGroupChat.
        if (groupAuth.getGroupChat() == 1 && AppConfig.groupChatEnabled) {
            groupChatLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasGroupChat()) {
                        createGroupChat();
                    } else {
                        showCreateGroupChatDialog();
                    }
                }
            });
            groupChatLayout.setVisibility(View.VISIBLE);
        } else {
            groupChatLayout.setVisibility(View.GONE);
        }
    }

    private boolean hasGroupChat() {
        // Decides by StringUtils3.isBlank on groupChatId, which onActivityResult fills after a
        // chat has been created.
        return !StringUtils3.isBlank(group.getGroupChatId());
    }

    /**
     * The row is shown when showChatRoomSet is nonzero, and the switch is checked when
     * showChatRoom is nonzero.
     */
    private void initChatRoomSwitch() {
        chatRoomSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowChatRoomSet() == 0) {
            chatRoomLayout.setVisibility(View.GONE);
        } else {
            if (group.getShowChatRoom() == 0) {
                chatRoomSwitch.setChecked(false);
            } else {
                chatRoomSwitch.setChecked(true);
            }
            chatRoomSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            chatRoomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                    toggleShowChatRoom();
                }
            });
            chatRoomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void toggleShowChatRoom() {
        // Sends the inverse of showChatRoom after the puid guard. On success, SettingCallback
        // posts CallingStatusEvent with the new value: showChatRoom 0 sends 1, and the event also
        // carries 1, because group still holds the old value when the callback runs.
        int groupChatRoom = group.getShowChatRoom() == 1 ? 0 : 1;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils3.isEmpty(puid)) {
            refreshViews();
            ToastUtils2.showRes(this, R.string.puid_null);
            return;
        }
        String url = ApiUrls2.getShowChatRoomUrl(puid, group.getId(), group.getBbsid(), groupChatRoom);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);

        loaderManager.destroyLoader(LOADER_CHAT_ROOM);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_CHAT_ROOM, bundle, new SettingCallback(LOADER_CHAT_ROOM));
    }

    /**
     * The switch only mirrors autoClearStatus and has no checked listener. The action is a tap on
     * the row, which asks for confirmation and then starts deleteNotCompanyMembers.
     */
    private void initAutoClearLayout() {
        autoClearSwitch.setOnCheckedChangeListener(null);
        autoClearLayout.setOnClickListener(null);
        if (groupAuth.getShowAutoClearStatus() == 0) {
            autoClearLayout.setVisibility(View.GONE);
        } else {
            if (group.getAutoClearStatus() == 0) {
                autoClearSwitch.setChecked(false);
            } else {
                autoClearSwitch.setChecked(true);
            }
            autoClearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteNotCompanyMemberDialog();
                }
            });
            autoClearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The row is shown when onlyMgrScoreSet is nonzero. Its click listener is cleared and not set
     * again; only the switch starts a request.
     */
    private void initOnlyMgrScoreSwitch() {
        onlyMgrScoreLayout.setOnClickListener(null);
        onlyMgrScoreSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getOnlyMgrScoreSet() == 0) {
            onlyMgrScoreLayout.setVisibility(View.GONE);
        } else {
            if (group.getOnlyMgrScore() == 0) {
                onlyMgrScoreSwitch.setChecked(false);
            } else {
                onlyMgrScoreSwitch.setChecked(true);
            }
            onlyMgrScoreSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            onlyMgrScoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                    toggleOnlyMgrScore();
                }
            });
            onlyMgrScoreLayout.setVisibility(View.VISIBLE);
        }
    }

    private void toggleOnlyMgrScore() {
        // Sends the inverse of onlyMgrScore, 1 becoming 0 and anything else 1, after checking that
        // the account has a puid.
        int onlyMgrScore = group.getOnlyMgrScore() == 1 ? 0 : 1;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils3.isEmpty(puid)) {
            refreshViews();
            ToastUtils2.showRes(this, R.string.puid_null);
            return;
        }
        String url = ApiUrls2.getOnlyMgrScoreUrl(puid, group.getId(), group.getBbsid(), onlyMgrScore);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);

        loaderManager.destroyLoader(LOADER_ONLY_MGR_SCORE);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_ONLY_MGR_SCORE, bundle, new SettingCallback(LOADER_ONLY_MGR_SCORE));
    }

    /**
     * The switch is checked only when topicNeedCheck is exactly 1, which matches the inversion in
     * toggleTopicNeedCheck.
     */
    private void initTopicCheckSwitch() {
        topicCheckSwitch.setOnCheckedChangeListener(null);
        topicCheckLayout.setOnClickListener(null);
        if (groupAuth.getShowTopicNeedCheck() == 0) {
            topicCheckLayout.setVisibility(View.GONE);
        } else {
            topicCheckSwitch.setChecked(group.getTopicNeedCheck() == 1);
            topicCheckSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            topicCheckSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                    toggleTopicNeedCheck();
                }
            });
            topicCheckLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initMemberShowRankSwitch() {
        showRankSwitch.setOnCheckedChangeListener(null);
        showRankLayout.setOnClickListener(null);
        if (groupAuth.getMemberShowRankSet() == 0) {
            showRankLayout.setVisibility(View.GONE);
        } else {
            // Unlike the other rows, this switch is checked when memberShowRank is 0.
            // toggleMemberShowRank sends the inverse, so unchecking it from 0 sends 1.
            showRankSwitch.setChecked(group.getMemberShowRank() == 0);
            showRankSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            showRankSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                    toggleMemberShowRank();
                }
            });
            showRankLayout.setVisibility(View.VISIBLE);
        }
    }

    private void toggleMemberShowRank() {
        // Sends 0 when memberShowRank is 1 and 1 otherwise. Because it uses LOADER_TOPIC_CHECK,
        // flipping it while a topic-check change is pending destroys that request.
        int isShow = group.getMemberShowRank() == 1 ? 0 : 1;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils3.isEmpty(puid)) {
            refreshViews();
            ToastUtils2.showRes(this, R.string.puid_null);
            return;
        }
        String url = ApiUrls2.getMemberShowRankUrl(puid, group.getId(), group.getBbsid(), isShow);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);

        loaderManager.destroyLoader(LOADER_TOPIC_CHECK);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_TOPIC_CHECK, bundle, new SettingCallback(LOADER_TOPIC_CHECK));
    }

    /**
     * The row needs showBarcode permission. While showQrcode is nonzero, the invite code is shown
     * beside the switch. A flip goes through confirmQrcodeSwitch, and a tap on the row opens the
     * QR code dialog.
     */
    private void initQrcodeSwitch() {
        qrCodeSwitch.setOnCheckedChangeListener(null);
        qrCodeSwitchLayout.setOnClickListener(null);
        if (groupAuth.getShowBarcode() == 0) {
            qrCodeSwitchLayout.setVisibility(View.GONE);
        } else {
            if (group.getShowQrcode() == 0) {
                qrCodeSwitch.setChecked(false);
                qrCodeSwitchText.setVisibility(View.GONE);
            } else {
                qrCodeSwitchText.setText(group.getInviteCode());
                qrCodeSwitchText.setVisibility(View.VISIBLE);
                qrCodeSwitch.setChecked(true);
            }
            qrCodeSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            qrCodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                    confirmQrcodeSwitch();
                }
            });
            qrCodeSwitchLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showQrcodeDialog();
                }
            });
            qrCodeSwitchLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 扫码开关切换，关闭前先弹框确认
     */
    private void confirmQrcodeSwitch() {
        // The choice uses the stored showQrcode, not the switch's new state: 0 means the user is
        // turning the code on, which is sent at once. The dialog cannot be cancelled, so one of
        // its buttons must be chosen, and Cancel calls refreshViews to check the switch again.
        if (group.getShowQrcode() == 0) {
            toggleShowQrcode();
        } else {
            CustomerDialog dialog = new CustomerDialog(this);
            dialog.setMessage(getString(R.string.topiclist_turnoffcode) + "\n" + getString(R.string.topiclist_code_enable) + "\n" + getString(R.string.topiclist_code_noRepler));
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.comment_closed), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    toggleShowQrcode();
                }
            });
            dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    refreshViews();
                }
            });

            dialog.show();
        }


    }

    /**
     * 显示二维码
     */
    private void showQrcodeDialog() {
        // Nothing opens while the group has no qrcode_img. The dialog is built fresh on each tap
        // and given the whole group.
        if (!StringUtils3.isEmpty(group.getQrcode_img())) {
            GroupQrcodeDialog dialog = new GroupQrcodeDialog(this);
            dialog.setGroup(group);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * 切换扫码开关
     */
    private void toggleShowQrcode() {
        // Sends 0 when showQrcode is 1 and 1 otherwise. The reply goes to ShowQrcodeCallback,
        // which on success also reloads the group so the invite code text updates.
        int showBarCode = group.getShowQrcode() == 1 ? 0 : 1;
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        String apiUrl = ApiUrls2.getShowQrcodeUrl(bbsid, group.getId(), showBarCode);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);

        loaderManager.destroyLoader(LOADER_QRCODE);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_QRCODE, bundle, new ShowQrcodeCallback(LOADER_QRCODE));
    }

    private void showDeleteNotCompanyMemberDialog() {
        // The positive button starts the deletion. The negative button is given a null listener.
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageRes(R.string.pcenter_groupsetting_deletenotcompanymember_dialog_message);
        dialog.setPositiveButton(R.string.clean_btn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteNotCompanyMembers();
            }
        }).setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    private void deleteNotCompanyMembers() {
        // The request goes through ParseStatusCallback, whose DataLoader carries
        // onCompleteListener, so DataParser.parseResultStatus sees the result for this id before
        // onDeleteMemberResult reads its status and message.
        loaderManager.destroyLoader(LOADER_PARSE_STATUS);

        String puid = AccountManager.getInstance().getAccount().getPuid();
        String apiUrl = ApiUrls2.getDeleteNotCompanyMemberUrl(puid, group.getId(), group.getBbsid());
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_PARSE_STATUS, bundle, new ParseStatusCallback());
    }

    private void quitGroup() {
        // Requests built on DepDataLoader pass their address under "url", while DataLoader
        // requests use "apiUrl". This one identifies the account by uid and includes the bbsid.
        loaderManager.destroyLoader(LOADER_QUIT_GROUP);
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls2.getQuitGroupUrl(AccountManager.getInstance().getAccount().getUid(), group.getId(), group.getBbsid()));
        loaderManager.initLoader(LOADER_QUIT_GROUP, args, new QuitGroupCallback());
    }

    /**
     * 解散小组
     */
    private void dismissGroup() {
        // Unlike quitGroup, the dismiss URL carries only the uid and the group id.
        loaderManager.destroyLoader(LOADER_DISMISS_GROUP);
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls2.getDismissGroupUrl(AccountManager.getInstance().getAccount().getUid(), group.getId()));
        loaderManager.initLoader(LOADER_DISMISS_GROUP, args, new DismissGroupCallback());
    }

    private void openGroupNameEditor() {
        // The group travels inside an "args" bundle. The editor's reply is read back in
        // onActivityResult from a "data" bundle holding "group".
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        Intent groupNameEditor = new Intent(this, GroupNameEditActivity.class);
        groupNameEditor.putExtra("args", args);
        startActivityForResult(groupNameEditor, REQUEST_GROUP_NAME);
    }

    private void createGroupChat() {
        // Preselects this group as the only entry of SelPersonInfo.list_group and marks
        // chatCreateFrom as 1. The chat id that comes back is stored under REQUEST_GROUP_CHAT_ID.
        SelPersonInfo selPersonInfo = new SelPersonInfo();

        ArrayList<Group> topGroup = new ArrayList<Group>();
        topGroup.add(group);
        selPersonInfo.list_group.addAll(topGroup);
        Intent intent = new Intent(this, CreateChatOrAddMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("selPersonInfo", selPersonInfo);
        bundle.putInt("chatCreateFrom", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_GROUP_CHAT_ID);

    }

    private void openTopicCheckList() {
        // Opens the pending-topic list for this group, passing it as a "group" parcelable.
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        TopicCheckListActivity.start(GroupProfileEditorActivity.this, args);
    }

    private void initNotifyLayout() {
        // The row is visible only when showActivityManage is 1. The click listener is set either
        // way, but a view that is GONE receives no taps.
        GroupAuth groupAuth = this.groupAuth;
        if (groupAuth != null && groupAuth.getShowActivityManage() == 1) {
            notifyLayout.setVisibility(View.VISIBLE);
        } else {
            notifyLayout.setVisibility(View.GONE);
        }
        notifyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openNoticeEditor();
            }
        });
    }

    /**
     * 创建小组通知
     */
    private void openNoticeEditor() {
        // The receiver is fixed to this group through canChangeReceiver false, and Codes.CODE_39
        // plus the tag "circleId" followed by the group id mark where the notice came from. A
        // RESULT_OK reply also finishes this screen.
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        ArrayList<Group> topGroup = new ArrayList<Group>();
        topGroup.add(group);
        selPersonInfo.list_group.addAll(topGroup);
        Intent createNotice = new Intent(GroupProfileEditorActivity.this, CreateNoticeEditorActivity.class);
        createNotice.putExtra("selPersonInfo", selPersonInfo);
        createNotice.putExtra("canChangeReceiver", false);
        createNotice.putExtra(Codes.EXTRA_FROM, Codes.CODE_39);
        createNotice.putExtra("tag", "circleId" + group.getId());
        startActivityForResult(createNotice, REQUEST_NOTICE_EDITOR);
    }

    /**
     * 返回结果处理
     */

    private void onDeleteMemberResult(Result result) {
        // A status of 1 posts GroupRefreshEvent. The message is toasted whatever the status, and
        // this screen's group is not reloaded here.
        if (result.getStatus() == 1) {
            EventBus.getDefault().post(new GroupRefreshEvent());
        }

        ToastUtils2.showText(this, result.getMessage());
    }

    /**
     * Builds a GroupImage that uses the same URL for the full image and the thumbnail, with sizes
     * read by position from the first two &-separated query pairs. For "logo.png?w=200&h=100" the
     * pairs are "?w=200" and "h=100", giving width 200 and height 100. "logo.png?h=100&w=200"
     * gives width 100 and height 200. A non-numeric value throws NumberFormatException to the
     * caller, and an empty url returns null.
     */
    private GroupImage parseLogoImage(String url) {
        if (StringUtils3.isEmpty(url)) {
            return null;
        }
        GroupImage logoImage = new GroupImage();
        // 1024 is the size kept for any dimension the query does not supply.
        int wh = 1024;
        int height = 1024;

        // Without a '?' the query is empty, so both sizes stay 1024.
        int queryIndex = url.lastIndexOf("?");
        String whStr = queryIndex >= 0 ? url.substring(queryIndex) : "";
        String[] wandh = whStr.split("&");
        if (whStr != null) {
            if (wandh.length > 0) {
                String[] ws = wandh[0].split("=");
                if (ws != null && ws.length > 1) {
                    String wStr = ws[1];
                    if (!StringUtils3.isEmpty(wStr)) {
                        wh = Integer.parseInt(wStr);
                    }
                }
            }
            if (wandh.length > 1) {
                String[] hs = wandh[1].split("=");
                if (hs != null && hs.length > 1) {
                    String wStr = hs[1];
                    if (!StringUtils3.isEmpty(wStr)) {
                        height = Integer.parseInt(wStr);
                    }
                }
            }
        }

        logoImage.setImgUrl(url);
        logoImage.setWidth(wh);
        logoImage.setHeight(height);
        logoImage.setLitimg(url);
        logoImage.setLitWidth(wh);
        logoImage.setLitHeight(height);

        return logoImage;
    }

    /**
     * Receives the full group reload started by loadGroupInfo. It creates a DepDataLoader only for
     * LOADER_GROUP_INFO and returns null for any other id.
     */
    public class GroupInfoCallback implements LoaderManager.LoaderCallbacks<TData<Group>> {
        @Override
        public Loader<TData<Group>> onCreateLoader(int id, Bundle args) {
            Loader<TData<Group>> loader = null;
            switch (id) {
                case LOADER_GROUP_INFO:
                    loader = new DepDataLoader<Group>(GroupProfileEditorActivity.this, args, Group.class);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<Group>> loader, TData<Group> data) {
            loadingView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            // The loader is destroyed at once, so the next loadGroupInfo starts a new request
            // instead of getting this cached result.
            loaderManager.destroyLoader(LOADER_GROUP_INFO);
            if (data.getResult() == 1) {
                // Replaces the whole group object, so later bindings and requests see the server's
                // values. The default-auth rule from onCreate keeps groupAuth non-null.
                group = data.getData();
                groupAuth = group.getGroupAuth();
                if (groupAuth == null) {
                    groupAuth = new GroupAuth();
                    group.setGroupAuth(groupAuth);
                }
                reloadStatus = false;
                refreshViews();
            } else {
                // On failure the retry view stays up until it is tapped, and the toast falls back
                // to a fixed message when the server sends none.
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadGroupInfo();
                    }
                });
                String err = data.getErrorMsg();
                if (StringUtils3.isEmpty(err)) {
                    err = "小组信息获取失败";
                }
                ToastUtils2.showText(GroupProfileEditorActivity.this, err);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<Group>> loader) {
        }
    }

    private void loadGroupInfo() {
        // Runs after each successful change, on retry and on ChatRefreshEvent, using the current
        // group id, bbsid and the account puid, with 256 passed as given. It clears the retry view
        // and shows loading until GroupInfoCallback hides it.
        loaderManager.destroyLoader(LOADER_GROUP_INFO);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls2.getGroupInfoUrl(group.getId(), group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), 256));
        loaderManager.initLoader(LOADER_GROUP_INFO, args, new GroupInfoCallback());
    }

    /**
     * Shared callback for setting toggles whose reply is JSON with result, msg and errorMsg.
     * requestCode is the id destroyed when loading finishes, while loader.getId() decides which
     * follow-up events are sent.
     */
    public class SettingCallback implements LoaderManager.LoaderCallbacks<Result> {

        /**
         * 加载结束后要销毁的 loader id
         */
        public int requestCode;

        public SettingCallback(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Returns a plain DataLoader for the listed ids and null for any other id.
            Loader<Result> loader = null;
            switch (id) {
                case LOADER_EXPOSE:
                case LOADER_EXPOSE_RESULT:
                case LOADER_LOCK_ADD:
                case LOADER_LOCK_ADD_RESULT:
                case LOADER_SHOW_PIC:
                case LOADER_ATTENTION:
                case LOADER_CHAT_ROOM:
                case LOADER_AUTO_CLEAR:
                case LOADER_TOPIC_CHECK:
                case LOADER_ONLY_MGR_SCORE:
                case LOADER_SIGN_BAN:
                case LOADER_COMPANY:
                    loader = new DataLoader(GroupProfileEditorActivity.this, args);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroying this id lets a later toggle under the same id build a new loader instead
            // of reusing this finished one.
            loaderManager.destroyLoader(requestCode);
            if (!StringUtils3.isEmpty(result.getRawData())) {
                try {
                    JSONObject json = new JSONObject(result.getRawData());
                    // On a result of 1, reloadStatus is set, msg is toasted and a reload starts.
                    // The loading view stays visible until GroupInfoCallback hides it.
                    if (json.optInt("result") == 1) {
                        reloadStatus = true;
                        String msg = json.optString("msg");
                        ToastUtils2.showShort(GroupProfileEditorActivity.this, msg);
                        loadGroupInfo();
                        // These run before the reload returns, so group still holds the values
                        // from before the toggle, and the inversion gives the new value. For
                        // example, with showPic at 1 turned off, TopicManager is told 0.
                        switch (loader.getId()) {
                            case LOADER_SHOW_PIC:
                                TopicManager.getInstance().notifyFolderUnreadChanged(group.getId(), group.getShowPic() == 0 ? 1 : 0);
                                break;
                            case LOADER_CHAT_ROOM:
                                EventBus.getDefault().post(new CallingStatusEvent(group.getShowChatRoom() == 0 ? 1 : 0));//发送小组聊天室开关改变的事件
                                break;
                            case LOADER_COMPANY:
                                EventBus.getDefault().post(new GroupInfoEvent(group.getIsShowCompanyValue() == 0 ? 1 : 0));//发送显示单位信息的事件
                                break;
                        }
                        switch (loader.getId()) {
                            // After a showActivity change the GroupManager cache is refreshed:
                            // only this group when attention is 1, otherwise every group.
                            case LOADER_ATTENTION:
                                if (group.getAttention() == 1) {
                                    GroupManager.getInstance(GroupProfileEditorActivity.this).refreshGroup(group.getId());
                                } else {
                                    GroupManager.getInstance(GroupProfileEditorActivity.this).refreshGroups();
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // For any other result, errorMsg is toasted, loading is hidden and
                        // refreshViews puts the flipped switch back to the stored value.
                        String errMsg = json.optString("errorMsg");
                        ToastUtils2.showShort(GroupProfileEditorActivity.this, errMsg);
                        loadingView.setVisibility(View.GONE);
                        refreshViews();
                    }
                } catch (Exception e) {
                    // JSON that cannot be parsed ends up here and gets the same rollback, without
                    // a toast.
                    e.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    refreshViews();
                }
            } else {
                // With no raw data, the Result's own message is toasted and the rows are re-bound.
                String errMsg = result.getMessage();
                ToastUtils2.showShort(GroupProfileEditorActivity.this, errMsg);
                loadingView.setVisibility(View.GONE);
                refreshViews();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Handles only the non-company member deletion, whose DataLoader gets onCompleteListener
     * attached when it is created.
     */
    public class ParseStatusCallback implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            switch (id) {
                case LOADER_PARSE_STATUS:
                    loader = new DataLoader(GroupProfileEditorActivity.this, args);
                    loader.setOnCompleteListener(onCompleteListener);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Hides loading and destroys the loader by its own id. No reload starts here;
            // onDeleteMemberResult decides what follows.
            int id = loader.getId();
            loadingView.setVisibility(View.GONE);
            loaderManager.destroyLoader(id);
            switch (id) {
                case LOADER_PARSE_STATUS:
                    onDeleteMemberResult(data);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * For LOADER_PARSE_STATUS it passes the Result to DataParser.parseResultStatus, with the
     * Context supplied by the loader, and ignores other ids. It is attached only in
     * ParseStatusCallback.
     */
    public DataLoader.OnCompleteListener onCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result data) {
            switch (id) {
                case LOADER_PARSE_STATUS:
                    DataParser.parseResultStatus(context, data);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On success the group is removed from GroupManager, the local copy is marked not joined, the
     * server message is toasted and the screen finishes with isQuit true. On failure the screen
     * stays, and the toast falls back to message_dismiss_group_error.
     */
    public class DismissGroupCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            Loader<TData<String>> loader = null;
            switch (id) {
                case LOADER_DISMISS_GROUP:
                    loader = new DepDataLoader<String>(GroupProfileEditorActivity.this, args, String.class);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            loaderManager.destroyLoader(LOADER_DISMISS_GROUP);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                GroupManager mgr = GroupManager.getInstance(GroupProfileEditorActivity.this);
                mgr.removeGroup(GroupProfileEditorActivity.this, group);

                group.setStatus_join(0);
                group.setMem_count(group.getMem_count() - 1);

                ToastUtils2.showText(GroupProfileEditorActivity.this, data.getMsg());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isQuit", true);
                intent.putExtra("data", bundle);
                GroupProfileEditorActivity.this.setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                String err = data.getErrorMsg();
                if (StringUtils3.isEmpty(err)) {
                    err = getString(R.string.message_dismiss_group_error);
                }
                ToastUtils2.showText(GroupProfileEditorActivity.this, err);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

    }

    /**
     * Handles LOADER_QRCODE. Its success path matches SettingCallback, except that the loading
     * view is hidden right after the reload starts.
     */
    public class ShowQrcodeCallback implements LoaderManager.LoaderCallbacks<Result> {

        /**
         * 加载结束后要销毁的 loader id
         */
        public int requestCode;

        public ShowQrcodeCallback(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            Loader<Result> loader = null;
            switch (id) {
                case LOADER_QRCODE:
                    loader = new DataLoader(GroupProfileEditorActivity.this, args);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(final Loader<Result> loader, final Result result) {
            loaderManager.destroyLoader(requestCode);
            if (!StringUtils3.isEmpty(result.getRawData())) {
                try {
                    JSONObject json = new JSONObject(result.getRawData());
                    if (json.optInt("result") == 1) {
                        reloadStatus = true;
                        String msg = json.optString("msg");
                        ToastUtils2.showShort(GroupProfileEditorActivity.this, msg);
                        loadGroupInfo();
                        loadingView.setVisibility(View.GONE);
                        switch (loader.getId()) {
                            case LOADER_ATTENTION:
                                if (group.getAttention() == 1) {
                                    GroupManager.getInstance(GroupProfileEditorActivity.this).refreshGroup(group.getId());
                                } else {
                                    GroupManager.getInstance(GroupProfileEditorActivity.this).refreshGroups();
                                }
                                break;
                            default:
                                break;
                        }
                        if (requestCode == LOGO_UPLOAD) {
                            String logo = json.optJSONObject("data").getString("logo");
                            GroupImage groupImage = parseLogoImage(logo);
                            if (groupImage != null) {
                                group.setLogo_img(groupImage);
                                GroupManager.getInstance(GroupProfileEditorActivity.this).updateGroup(GroupProfileEditorActivity.this, group, new GroupManager.GroupUpdater() {
                                    @Override
                                    public boolean update(Group g1, Group g2) {
                                        if (g1 != null) {
                                            g1.setLogo_img(g2.getLogo_img());
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                            }
                        }

                    } else {
                        String errMsg = json.optString("errorMsg");
                        ToastUtils2.showShort(GroupProfileEditorActivity.this, errMsg);
                        loadingView.setVisibility(View.GONE);
                        refreshViews();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    refreshViews();
                }
            } else {
                String errMsg = result.getMessage();
                ToastUtils2.showShort(GroupProfileEditorActivity.this, errMsg);
                loadingView.setVisibility(View.GONE);
                refreshViews();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    @Subscribe
    public void onRefreshData(ChatRefreshEvent event) {
        loadGroupInfo();
    }

    /**
     * On success the group is removed from GroupManager, the local copy is marked not joined with
     * its member count lowered by one, and the screen finishes with isQuit true. On failure the
     * toast falls back to message_quit_group_error.
     */
    public class QuitGroupCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            Loader<TData<String>> loader = null;
            switch (id) {
                case LOADER_QUIT_GROUP:
                    loader = new DepDataLoader<String>(GroupProfileEditorActivity.this, args, String.class);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            loaderManager.destroyLoader(LOADER_QUIT_GROUP);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                GroupManager mgr = GroupManager.getInstance(GroupProfileEditorActivity.this);
                mgr.removeGroup(GroupProfileEditorActivity.this, group);
                group.setStatus_join(0);
                group.setMem_count(group.getMem_count() - 1);

                ToastUtils2.showText(GroupProfileEditorActivity.this, data.getMsg());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isQuit", true);
                intent.putExtra("data", bundle);
                GroupProfileEditorActivity.this.setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                String err = data.getErrorMsg();
                if (StringUtils3.isEmpty(err)) {
                    err = getString(R.string.message_quit_group_error);
                }
                ToastUtils2.showText(GroupProfileEditorActivity.this, err);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    /**
     * Shown when the group has no chat id. OK opens chat creation; Cancel passes a null listener.
     */
    private void showCreateGroupChatDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(getString(R.string.pcenter_groupsetting_create_group_setting_message));
        dialog.setPositiveButton(getString(R.string.pcenter_contents_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                createGroupChat();
            }
        });
        dialog.setNegativeButton(getString(R.string.pcenter_contents_cancel), null);
        dialog.show();
    }

    /**
     * 强制沉默发言
     *
     * @param signBan 1.强制沉默，0.不沉默
     */
    private void updateSignBan(long sign_ban_startTime, int signBan) {
        // Used both by the switch flip and by the time picker, with sign_ban_startTime in
        // milliseconds. An empty puid re-binds the rows and toasts instead of sending. On success
        // the reload brings back the stored sign_ban and start time.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils3.isEmpty(puid)) {
            refreshViews();
            ToastUtils2.showRes(this, R.string.puid_null);
            return;
        }
        String url = ApiUrls2.getSignBanUrl(puid, group.getId(), group.getBbsid(), signBan, sign_ban_startTime);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);

        loaderManager.destroyLoader(LOADER_SIGN_BAN);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_SIGN_BAN, bundle, new SettingCallback(LOADER_SIGN_BAN));
    }

    /**
     * 强制沉默
     */
    private void initSignBanSwitch() {
        // The time row is visible only while sign_ban is nonzero. The stored start time is written
        // into the text after the listener is set.
        signBanLayout.setOnClickListener(null);
        signBanSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowSignbanSet() == 0) {
            signBanLayout.setVisibility(View.GONE);
        } else {
            if (group.getSign_ban() == 0) {
                signBanSwitch.setChecked(false);
                signBanTimeLayout.setVisibility(View.GONE);
            } else {
                signBanSwitch.setChecked(true);
                signBanTimeLayout.setVisibility(View.VISIBLE);
            }
            signBanSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            signBanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                    // A flip always uses the current time as the start time and shows it at once,
                    // and the time row follows the new switch state before the server replies. The
                    // value sent is the inverse of the stored sign_ban, not check; the two agree
                    // while sign_ban is 0 or 1.
                    long sign_ban_startTime = System.currentTimeMillis();
                    signBanTimeText.setText(dateFormat.format(sign_ban_startTime));
                    if (check) {
                        signBanTimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        signBanTimeLayout.setVisibility(View.GONE);
                    }
                    int signBan = group.getSign_ban() == 1 ? 0 : 1;
                    updateSignBan(sign_ban_startTime, signBan);
                }
            });
            signBanTimeText.setText(dateFormat.format(group.getSign_ban_startTime()));
            signBanLayout.setVisibility(View.VISIBLE);
        }
    }

    private void toggleShowPic() {
        // Sends 0 when showPic is 1 and 1 otherwise, after the puid guard. On success
        // SettingCallback tells TopicManager the new value.
        int showPic = group.getShowPic() == 1 ? 0 : 1;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils3.isEmpty(puid)) {
            refreshViews();
            ToastUtils2.showRes(this, R.string.puid_null);
            return;
        }
        String url = ApiUrls2.getShowPicUrl(puid, group.getId(), group.getBbsid(), showPic);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);

        loaderManager.destroyLoader(LOADER_SHOW_PIC);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_SHOW_PIC, bundle, new SettingCallback(LOADER_SHOW_PIC));
    }

    /**
     * Holds the most recently built picker; showTimePicker builds a new one on every call.
     */
    public TimePickerView timePicker = null;

    /**
     * 选中时间后更新强制沉默开始时间
     */
    private void onSignBanTimeSelected(Date date, TextView textView) {
        // The current sign_ban value is kept and only the new start time is sent. The text changes
        // before the server answers; if the request fails, refreshViews puts the stored time back.
        textView.setText(dateFormat.format(date));
        // 将修改的日期传出
        long sign_ban_startTime = date.getTime();
        int signBan = group.getSign_ban();
        updateSignBan(sign_ban_startTime, signBan);
    }

    /**
     * 显示时间选择器
     */
    private void showTimePicker(Date date) {
        // The range starts at the current date with no upper bound, and the wheels open at the
        // given date. A pick earlier than System.currentTimeMillis() at confirmation is rejected
        // with a toast and nothing is sent.
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(date);

        Calendar selectedDate2 = Calendar.getInstance();
        selectedDate2.setTime(new Date());

        timePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (date.getTime() < System.currentTimeMillis()) {
                    ToastUtils2.showText(GroupProfileEditorActivity.this, getString(R.string.pcenter_groupsetting_browseModestartTime));
                } else {
                    onSignBanTimeSelected(date, signBanTimeText);
                }
            }
        })
                .setCancelable(true)
                .setRange(selectedDate2, null)//起始终止年月日设定
                .setDate(selectedDate)//初始化日期
                .setCyclic(false)
                .setCenterLabel(false)
                .setGravity(Gravity.CENTER)
                .setTitle(getResources().getString(R.string.pcenter_groupsetting_browseMode_time))
                .setTitleColor(getResources().getColor(R.color.color_333333))
                .setType(TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN)
                .setSubmitColor(getResources().getColor(R.color.elnoren_blue))
                .setCancelColor(getResources().getColor(R.color.elnoren_blue))
                .setWheelListener(new OptionsPicker.OnOptionChangedListener() {
                    // 无需处理滚轮变化
                    @Override
                    public void onFirstChanged(int index) {
                    }

                    @Override
                    public void onSecondChanged(int index) {
                    }

                    @Override
                    public void onThirdChanged(int index) {
                    }
                })
                .build();

        timePicker.show();
    }

    private void initShowCompanySwitch() {
        // The row is shown when isShowCompanyButton is nonzero, and the switch is checked when
        // isShowCompanyValue is nonzero. A flip calls toggleShowCompany.
        headUnitSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getIsShowCompanyButton() == 0) {
            headUnitLayout.setVisibility(View.GONE);
        } else {
            if (group.getIsShowCompanyValue() == 0) {
                headUnitSwitch.setChecked(false);
            } else {
                headUnitSwitch.setChecked(true);
            }
            headUnitSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            headUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                    toggleShowCompany();
                }
            });
            headUnitLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initTopicPendingLayout() {
        // With showTopicCheck at 1, the row shows topicNeedCheckCount as text and opens the
        // pending-topic list. The count changes only when refreshViews runs after a reload.
        if (groupAuth.getShowTopicCheck() == 1) {
            topicPendingLayout.setVisibility(View.VISIBLE);
            topicPendingCountText.setText("" + group.getTopicNeedCheckCount());
            topicPendingLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTopicCheckList();
                }
            });
        } else {
            topicPendingLayout.setVisibility(View.GONE);
        }
    }
}
