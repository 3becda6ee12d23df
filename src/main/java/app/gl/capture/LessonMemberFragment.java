/*
 * Shows the member list of an online lesson and lets hosts act on members: swipe menus set or
 * unset teachers and remove people, a bottom bar mutes or unmutes everyone and opens group talk,
 * and a compare entry collects a contact selection and posts it with the meeting's uids to a web
 * page. Member and role data come from UserStatusManager's LiveData and from LessonOnlineManager
 * callbacks, and the header line shows who is speaking based on audio volume reports. A search
 * mode hides the bottom bar and the live refresh until it is reset. Messages from the hosting
 * activity's MessageBus and EventBus events can end the screen or forward chat messages.
 */
package app.gl.capture;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.MeetingWebViewActivity;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.lifecycle.MessageBus;
import app.lifecycle.MessageReceiver;
import app.lifecycle.WeakHandlerFragment;
import app.log.Logger;
import app.base2.SelectFragment;
import app.capture.task.ChatUtil;
import app.core.util.KeyboardUtils;
import app.gl.capture.event.MeetingEndEvent;
import app.gl.capture.event.MuteStateChangedEvent;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import contact.repository.ContactLoader;
import app.contacts.dao.ContactPersonInfoDao;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonMemberFragment extends WeakHandlerFragment implements View.OnClickListener, LessonOnlineManager.MeetingCallback, TextView.OnEditorActionListener, TextWatcher, LessonMemberAdapter.OnEmptyStateListener {


    /**
     * Shown only when the user's own role is above 0; search mode hides it and resetSearch brings
     * it back through refreshBottomBar.
     */
    private View bottomLayout;//底部按钮
    private TextView speakingText;//发言名单
    private TextView muteAllText;//全体禁言
    private ImageView backButton;//返回按钮
    private SwipeRecyclerView memberList;//参会人员
    private LessonOnlineManager lessonManager;
    private TextView membersTitle;//参会人员
    private TextView compareText;//横向比较
    private SearchBar searchBar;
    private RelativeLayout searchBarLayout;
    private EditText keywordEdit;
    private TextView actionText;
    private ImageView clearButton;
    private TextView noDataText;
    private TextView groupTalkText;

    private LessonMemberAdapter memberAdapter;
    /**
     * Last role seen for the user; refreshRoleAndCount only changes the bottom bar when this
     * differs from the current status, so it starts at 0 to match the bar being hidden in
     * initView.
     */
    private int role = 0;
    /**
     * Reused by createMenuItem to measure menu labels, so it holds no per-item state beyond the
     * text size it sets each time.
     */
    private Paint textPaint = new Paint();
    /**
     * True while the search field is open; it stops the LiveData observer from refreshing and
     * makes the back key close the search first.
     */
    private boolean searching = false;
    /**
     * Resets the speaking line to its bare title when the delayed message scheduled by
     * onAudioVolumeIndication arrives; the isAdded check avoids getString on a fragment that is no
     * longer attached.
     */
    private Handler speakingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == getSpeakingMessage()) {
                if (isAdded()) {
                    getSpeakingText().setText(getString(R.string.course_online_speeking));
                }
            }
        }
    };

    /**
     * Static, so every instance of this fragment posts and removes the same message code on its
     * own speakingHandler.
     */
    private static int speakingMessageWhat = 1000;

    /**
     * Handles MessageBus message 14720 whose "value" extra is a JSON string; the "typeflag" field
     * picks between starting a group talk and forwarding a message, and any other type is ignored.
     */
    private MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void onMessage(Activity activity, int what, Bundle data) {
            if (what == 14720) {
                if (data != null) {
                    try {
                        String text = data.getString("value");
                        Logger.info("--onReceive---" + text);
                        if (StringUtils3.isEmpty(text)) {
                            return;
                        }
                        JSONObject json = new JSONObject(text);
                        String type = json.optString("typeflag");
                        // Starting a group talk hands the meeting ids back to the calling activity
                        // as an OK result and closes it; the two long ids are stored as strings
                        // while "type" is parsed to an int, so a non-numeric type throws and the
                        // catch below leaves the screen open.
                        if (StringUtils3.isEqual("CXWEB_DATA_AGORARTMGROUP_TALK", type)) {
                            //发起小组讨论
                            JSONObject info = new JSONObject(json.optString("info"));
                            String meetUuid = info.optString("meet_uuid");
                            String classId = info.optString("meet_classId");
                            long activityId = info.optLong("activityId");
                            long meetActivityId = info.optLong("meet_activityId");
                            String typeStr = info.optString("type");
                            String title = info.optString("title");
                            Bundle b = new Bundle();
                            b.putString("meet_uuid", meetUuid);
                            b.putString("meet_classId", classId);
                            b.putString("activityId", activityId + "");
                            b.putString("meet_activityId", meetActivityId + "");
                            b.putInt("type", Integer.parseInt(typeStr));
                            b.putString("theme", title);
                            Intent intent = new Intent();
                            intent.putExtras(b);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } else if (StringUtils3.isEqual("CXWEB_DATA_AGORARTMSEND_MESSAGE", type)) {
                            //小组讨论成员发送消息 0 群发 1单发 2-主讲消息
                            JSONObject info = new JSONObject(json.optString("info"));
                            int agoraRtmSendType = info.optInt("agoraRtmSendType", 0);
                            String message = info.optString("agoraRtmMessage");
                            String puid = info.optString("puid");
                            if (agoraRtmSendType == 0) {
                                if (!StringUtils3.isEmpty(message)) {
                                    LessonOnlineManager.getInstance(getActivity()).sendChannelMessage(message);
                                }
                            } else if (agoraRtmSendType == 1) {
                                // puid must parse as an int; a non-numeric puid throws and is
                                // swallowed by the catch, so the peer message is not sent.
                                if (!StringUtils3.isEmpty(message) && !StringUtils3.isEmpty(puid)) {
                                    LessonOnlineManager.getInstance(getActivity()).sendPeerMessage(Integer.parseInt(puid), message);
                                }
                            } else if (agoraRtmSendType == 2) {
                                if (!StringUtils3.isEmpty(message)) {
                                    LessonOnlineManager.getInstance(getActivity()).sendSpeakerMessage(message);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lesson_member, container, false);
        initView(v);
        return v;
    }

    /**
     * Binds views and sets their starting visibility: group talk is offered only when
     * LessonOnlineManager has no current group, and the bottom bar, compare entry, open search
     * layout, clear button and empty text all start hidden.
     */
    private void initView(View v) {
        bottomLayout = v.findViewById(R.id.rl_bottom);
        speakingText = v.findViewById(R.id.tv_speeker);
        muteAllText = v.findViewById(R.id.tvQuite);
        groupTalkText = v.findViewById(R.id.tvGroupTalk);
        if (LessonOnlineManager.getInstance(getContext()).currentGroup != null) {
            groupTalkText.setVisibility(View.GONE);
        } else {
            groupTalkText.setVisibility(View.VISIBLE);
        }
        updateMuteAllText();
        bottomLayout.setVisibility(View.GONE);
        memberList = v.findViewById(R.id.rv_speeker);
        membersTitle = v.findViewById(R.id.rb_members);
        compareText = v.findViewById(R.id.tv_compare);
        compareText.setVisibility(View.GONE);
        searchBar = v.findViewById(com.fanzhou.R.id.searchBar);
        searchBar.setOnClickListener(this);
        searchBar.setVisibility(View.VISIBLE);
        searchBarLayout = v.findViewById(com.elnoren.mobile.R.id.search_bar);
        searchBarLayout.setVisibility(View.GONE);
        keywordEdit = v.findViewById(R.id.et_keyword);
        clearButton = v.findViewById(R.id.iv_clear);
        clearButton.setVisibility(View.GONE);
        actionText = v.findViewById(R.id.tv_action);
        actionText.setOnClickListener(this);
        keywordEdit.setOnEditorActionListener(this);
        keywordEdit.addTextChangedListener(this);
        noDataText = v.findViewById(R.id.tvNoSearchData);
        noDataText.setVisibility(View.GONE);

        // Sets the title from the member count already held by UserStatusManager before any update
        // callback arrives.
        updateMemberTitle(UserStatusManager.getInstance().getUserStatusList().size());
        backButton = v.findViewById(com.fanzhou.R.id.iv_back);
        backButton.setOnClickListener(this);
        muteAllText.setOnClickListener(this);
        groupTalkText.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        compareText.setOnClickListener(this);
    }

    /**
     * Builds the title from the member count and caps the shown number. With 37 members it reads
     * title + "(37)", with 501 it reads title + "(500+)", and with 0 or fewer it is the bare
     * title; the compare entry is only rechecked when the count is positive.
     */
    private void updateMemberTitle(int count) {
        if (count <= 0) {
            membersTitle.setText(getString(R.string.course_online_member));
        } else {
            updateCompareVisibility(count);
            if (count > 500) {
                membersTitle.setText(getString(R.string.course_online_member) + "(500+)");
            } else {
                membersTitle.setText(getString(R.string.course_online_member) + "(" + count + ")");
            }
        }
    }

    /**
     * Shows the compare entry only to a user whose own role is above 0, when the count is between
     * 0 and LessonOnlineManager's compare limit inclusive and the lesson has no current group.
     * With a limit of 16, 12 members show it and 20 hide it.
     */
    private void updateCompareVisibility(int count) {
        int myRole = UserStatusManager.getRoleByPuid(AccountManager.getInstance().getAccount().getPuid());
        if (myRole <= 0) {
            compareText.setVisibility(View.GONE);
            return;
        }
        if (count <= LessonOnlineManager.getInstance(getActivity()).getCompareLimit()
                && count >= 0
                && LessonOnlineManager.getInstance(getActivity()).currentGroup == null) {
            compareText.setVisibility(View.VISIBLE);
        } else {
            compareText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds each row's right-swipe menu from the viewer's role and the row's role. Role 2 viewing
     * role 0 gets set-teacher then remove; any other nonzero viewer role on role 0 gets remove
     * only; role 2 viewing role 1 gets unset-teacher then remove; every other pair gets no menu.
     * viewType is passed to getItem to find the row.
     */
    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int myRole = UserStatusManager.getRoleByPuid(AccountManager.getInstance().getAccount().getPuid());
            if (myRole == 0) {
                return;
            }
            UserStatusData data = getMemberAdapter().getItem(viewType);
            if (data == null) {
                return;
            }
            int role = UserStatusManager.getRoleByUid(data.mUid);
            if (role == 0) {
                if (myRole == 2) {
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.course_online_set_teacher), getResources().getColor(R.color.common_stick)));
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.course_online_remove_class), getResources().getColor(com.fanzhou.R.color.common_delete)));
                } else {
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.course_online_remove_class), getResources().getColor(com.fanzhou.R.color.common_delete)));
                }
            } else if (role == 1 && myRole == 2) {
                rightMenu.addMenuItem(createMenuItem(getString(R.string.course_online_unset_teacher), getResources().getColor(R.color.common_stick)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.course_online_remove_class), getResources().getColor(com.fanzhou.R.color.common_delete)));
            }
        }
    };

    /**
     * Sizes the item to fit its label: width is the label's measured width at 16sp plus 24dp. If
     * the label measures 64px and 24dp is 48px, the item is 112px wide; height fills the row.
     */
    private SwipeMenuItem createMenuItem(String name, int color) {
        textPaint.setTextSize(DisplayUtils.sp2px(getContext(), 16));
        float size = textPaint.measureText(name);
        int width = (int) size + DisplayUtils.dp2px(getContext(), 24);
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(name)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Maps the tapped menu position back to an action with the same role matrix as
     * swipeMenuCreator, so the two must change together or positions would trigger the wrong
     * action. For role 2 viewing role 0, position 0 sets teacher and 1 removes; for other viewers
     * position 0 removes.
     */
    OnItemMenuClickListener swipeItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int viewType) {
            // Drops a tap that CommonUtils treats as too fast after the previous one, so one
            // action is not sent twice.
            if (CommonUtils.isFastClick()) {
                return;
            }
            int myRole = UserStatusManager.getRoleByPuid(AccountManager.getInstance().getAccount().getPuid());
            if (myRole == 0) {
                return;
            }

            UserStatusData data = getMemberAdapter().getItem(viewType);
            if (data == null) {
                return;
            }
            int role = UserStatusManager.getRoleByUid(data.mUid);
            // setTeacher takes the uid as a string while removeMember takes it as a number.
            String name = data.mUid + "";
            int direction = menuBridge.getPosition();
            if (role == 0) {
                if (myRole == 2) {
                    if (direction == 0) {
                        getLessonManager().setTeacher(name, true);
                    } else if (direction == 1) {
                        getLessonManager().removeMember(data.mUid);
                    }
                } else {
                    if (direction == 0) {
                        getLessonManager().removeMember(data.mUid);
                    }
                }
            } else if (role == 1 && myRole == 2) {
                if (direction == 0) {
                    getLessonManager().setTeacher(name, false);
                } else if (direction == 1) {
                    getLessonManager().removeMember(data.mUid);
                }
            }
            // Runs for every branch, including ones that performed no action, so the menu always
            // closes after a tap.
            menuBridge.closeMenu();
        }
    };

    /**
     * Wiring happens here rather than in onCreateView because it needs the activity: the
     * MessageBus receiver and the LessonOnlineManager callback are both removed in onDestroy.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof MessageBus) {
            MessageBus bus = (MessageBus) getActivity();
            bus.addMessageReceiver(messageReceiver);
        }
        SwipeRecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        memberAdapter = new LessonMemberAdapter(getContext());
        memberAdapter.setEmptyListener(this);
        memberList.setLayoutManager(layoutManager);
        memberList.setSwipeMenuCreator(swipeMenuCreator);
        memberList.setOnItemMenuClickListener(swipeItemClickListener);
        memberList.setAdapter(memberAdapter);
        memberList.setHasFixedSize(true);
        lessonManager = LessonOnlineManager.getInstance(getContext());
        lessonManager.addCallback(this);
        // Applies the current role and count once before loading members, so the bottom bar and
        // compare entry are right before the first LiveData change.
        refreshRoleAndCount();
        lessonManager.loadMembers();

        // Tied to this fragment's lifecycle, so updates stop when it is destroyed; while
        // searching, changes are skipped and the bottom bar stays hidden.
        UserStatusManager.getInstance().getStatusLiveData().observe(this, new Observer<List<UserStatusData>>() {
            @Override
            public void onChanged(@Nullable List<UserStatusData> userStatusData) {
                if (isSearching()) {
                    //如果正在搜索
                    return;
                }
                refreshRoleAndCount();
            }
        });
    }

    /**
     * Updates the compare entry on every call, but touches the bottom bar only when the user's
     * role has changed since the last call. If no self status exists the bar is hidden and role is
     * left unchanged.
     */
    private void refreshRoleAndCount() {
        UserStatusData myStatus = UserStatusManager.getInstance().getSelfUserStatus();
        if (myStatus == null) {
            bottomLayout.setVisibility(View.GONE);
            return;
        }
        int myCount = UserStatusManager.getInstance().getUserStatusList().size();
        updateCompareVisibility(myCount);
        if (role != myStatus.getRole()) {
            role = myStatus.getRole();
            if (role > 0) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Unlike refreshRoleAndCount this always reapplies the bar's visibility, which is needed after
     * search hid the bar without the role changing.
     */
    private void refreshBottomBar() {
        UserStatusData myStatus = UserStatusManager.getInstance().getSelfUserStatus();
        if (myStatus == null) {
            bottomLayout.setVisibility(View.GONE);
            return;
        }
        role = myStatus.getRole();
        if (role > 0) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 重置搜索状态
     */
    private void resetSearch() {
        // searching is cleared before the text is emptied, and setText("") triggers
        // afterTextChanged, which passes an empty keyword to the adapter and hides the clear
        // button.
        searching = false;
        searchBar.setVisibility(View.VISIBLE);
        searchBarLayout.setVisibility(View.GONE);
        keywordEdit.setText("");
        memberAdapter.setSearchMode(searching);
        KeyboardUtils.hideKeyboard(keywordEdit);
        keywordEdit.clearFocus();
        refreshBottomBar();
    }

    @Override
    public void onClick(View v) {
        // The mute action and the label in updateMuteAllText test the same VideoTransform.offsetY
        // condition, so the button does what its text says: zero mutes everyone, anything else
        // unmutes.
        if (v == muteAllText) {
            //全体静音或取消
            if (VideoTransform.offsetY == 0) {
                lessonManager.muteAll(getActivity());
            } else {
                lessonManager.unmuteAll();
            }
        } else if (v == backButton) {
            getActivity().finish();
        } else if (v == searchBar) {
            //搜索
            searching = true;
            searchBar.setVisibility(View.GONE);
            searchBarLayout.setVisibility(View.VISIBLE);
            memberAdapter.setSearchMode(searching);
            keywordEdit.requestFocus();
            KeyboardUtils.showKeyboard(keywordEdit);
            bottomLayout.setVisibility(View.GONE);
        } else if (v == actionText) {
            //cancel
            resetSearch();
        } else if (v == clearButton) {
            // Emptying the text also runs afterTextChanged, which resets the adapter keyword;
            // focus is requested first so the keyboard stays on the field.
            keywordEdit.requestFocus();
            keywordEdit.setText("");
            keywordEdit.setSelection(0);
            clearButton.setVisibility(View.GONE);
        } else if (v == compareText) {
            // Sends the compare request through SelectFragment; the chosen contacts are handled in
            // onActivityResult.
            JSONObject jsonObject = buildCompareJson();
            SelectFragment.launch(getActivity(), jsonObject);
        } else if (v == groupTalkText) {
            String uuid = LessonOnlineManager.getInstance(getContext()).getUuid();
            String classId = LessonOnlineManager.getInstance(getContext()).classId;
            // groupTalkUrl has two placeholders filled in order with the meeting uuid and the
            // class id.
            String url = String.format(groupTalkUrl, uuid, classId);
            ChatUtil.openWebApp(getActivity(), url);
        }
    }

    /**
     * Packs the compare request: the "from" marker, the manager's max person count, the title and
     * the channel. A JSONException leaves the keys added so far and still returns the object.
     */
    private JSONObject buildCompareJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("from", "contrast");
            int count = lessonManager.getMaxPerson();
            json.put("maxPerson", count);
            json.put("title", getString(R.string.course_online_compare_title));
            json.put("channel", lessonManager.getChannel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Joins the current member uids with commas over a copy of the list, so later list changes do
     * not affect the loop. Uids 101, 202 and 303 give "101,202,303"; an empty list gives "".
     */
    private String joinMemberUids() {
        StringBuilder builder = new StringBuilder();
        List<UserStatusData> userStatusDataList = new ArrayList<>(UserStatusManager.getInstance().getUserStatusList());
        int size = userStatusDataList.size();
        for (int i = 0; i < size; i++) {
            builder.append(userStatusDataList.get(i).mUid);
            if (i != size - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Opens the compare result page for this meeting's uuid and hands data to it as the
     * compareData post field.
     */
    private void openCompareResult(String data) {
        WebViewerParams params = new WebViewerParams();
        String url = String.format(LessonOnlineManager.compareUrl, LessonOnlineManager.getInstance(getActivity()).getUuid());
        params.setUrl(url);
        params.setUseClientTool(1);
        HashMap<String, String> map = buildPostFields(data);
        params.setPostFields(map);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        this.startActivity(intent);
    }

    /**
     * Returns a LinkedHashMap typed as HashMap, keeping key order for the post fields.
     */
    public HashMap<String, String> buildPostFields(String data) {
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("compareData", data);
        return map;
    }

    private void openWebPage(String url, String title) {
        // 打开网页
        if (!StringUtils3.isHttpUrl(url) && !StringUtils3.isHttpsUrl(url)) {
            url = "http://" + url;
        }
        Intent intent = new Intent(getActivity(), MeetingWebViewActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles request code 65299: reads the selection stored in DataHolder under the returned id
     * and converts each non-empty list of people, departments, classes, groups and chat groups
     * into its own JSON array.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择通讯录对横向比较
        if (requestCode == 65299) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    //选中的所有的人员
                    String listKey = data.getStringExtra("_data_holder_id_sel_person");
                    if (!TextUtils.isEmpty(listKey)) {
                        SelPersonInfo selPersonInfo = getAll(listKey);
                        if (selPersonInfo != null) {
                            ArrayList<ContactPersonInfo> lstPerson = selPersonInfo.list_person;//人员列表
                            ArrayList<ContactsDepartmentInfo> departmentList = selPersonInfo.list_dept;//部门列表
                            ArrayList<Clazz> classList = selPersonInfo.list_clazz;//班级列表
                            ArrayList<Group> groups = selPersonInfo.list_group;//小组列表
                            ArrayList<AttChatGroup> chatGroupList = selPersonInfo.list_chat_group;//讨论组列表
                            try {
                                JSONObject all = new JSONObject();
                                if (lstPerson != null && !lstPerson.isEmpty()) {
                                    JSONArray array = new JSONArray();
                                    for (ContactPersonInfo person : lstPerson) {
                                        JSONObject personJson = new JSONObject();
                                        personJson.put("name", person.getName());
                                        personJson.put("pic", person.getPic());
                                        personJson.put("puid", person.getPuid());
                                        array.put(personJson);
                                    }
                                    all.put("personList", array);
                                }
                                if (departmentList != null && !departmentList.isEmpty()) {
                                    JSONArray array = new JSONArray();
                                    for (ContactsDepartmentInfo info : departmentList) {
                                        JSONObject deptJson = new JSONObject();
                                        deptJson.put("id", info.getId());
                                        deptJson.put("name", info.getName());
                                        deptJson.put("custom", info.getCustom());
                                        array.put(deptJson);
                                    }
                                    all.put("deptList", array);
                                }
                                if (classList != null && !classList.isEmpty()) {
                                    JSONArray array = new JSONArray();
                                    for (Clazz clazz : classList) {
                                        JSONObject classJson = new JSONObject();
                                        classJson.put("id", clazz.id);
                                        classJson.put("name", clazz.name);
                                        array.put(classJson);
                                    }
                                    all.put("clazzList", array);
                                }
                                if (groups != null && !groups.isEmpty()) {
                                    JSONArray array = new JSONArray();
                                    for (Group group : groups) {
                                        JSONObject groupJson = new JSONObject();
                                        groupJson.put("id", group.getId());
                                        groupJson.put("name", group.getName());
                                        groupJson.put("bbsid", group.getBbsid());
                                        if (group.getLogo_img() != null) {
                                            groupJson.put("pic", group.getLogo_img().getImgUrl());
                                        }
                                        array.put(groupJson);
                                    }
                                    all.put("groupList", array);
                                }
                                if (chatGroupList != null && !chatGroupList.isEmpty()) {
                                    JSONArray array = new JSONArray();
                                    for (AttChatGroup chatGroup : chatGroupList) {
                                        JSONObject groupJson = new JSONObject();
                                        groupJson.put("id", chatGroup.getGroupId());
                                        groupJson.put("name", chatGroup.getGroupName());
                                        if (chatGroup.getListPic() != null && !chatGroup.getListPic().isEmpty()) {
                                            JSONArray groupArray = new JSONArray();
                                            for (int i = 0; i < chatGroup.getListPic().size(); i++) {
                                                String pic = chatGroup.getListPic().get(i);
                                                groupArray.put(pic);
                                            }
                                            groupJson.put("avatar", groupArray);
                                        }
                                        array.put(groupJson);
                                    }
                                    all.put("chatGroupList", array);
                                }
                                // When nothing was selected no page opens. Otherwise the posted
                                // data is {"meetMembers": "101,202", "contactSelection": {...}},
                                // pairing the joined member uids with the selection. Any exception
                                // while building it is printed and nothing opens.
                                if (all.length() > 0) {
                                    JSONObject json = new JSONObject();
                                    String uuids = joinMemberUids();
                                    json.put("meetMembers", uuids);
                                    json.put("contactSelection", all);
                                    openCompareResult(json.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the selection by its DataHolder id.
     */
    private SelPersonInfo getAll(String holderId) {
        return DataHolder.fromId(holderId, SelPersonInfo.class).get();
    }

    /**
     * 设置全体禁言按钮
     */
    private void updateMuteAllText() {
        if (VideoTransform.offsetY == 0) {
            muteAllText.setText(getString(R.string.course_online_mute_all_voice));
        } else {
            muteAllText.setText(getString(R.string.course_online_unmute_all_voice));
        }
    }

    /**
     * EventBus registration here is paired with unregister in onDetach, so events reach this
     * fragment only while it is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    /**
     * lessonManager is assigned in onActivityCreated, so this relies on that having run before the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        lessonManager.removeCallback(this);
        if (getActivity() instanceof MessageBus) {
            ((MessageBus) getActivity()).removeMessageReceiver(messageReceiver);
        }
    }

    @Override
    public void onDetach() {
        // Hides the keyboard before detaching so it does not stay open over the next screen.
        super.onDetach();
        KeyboardUtils.hideKeyboard(keywordEdit);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Format string with uuid then classId, filled in onClick for the group talk button.
     */
    public static String groupTalkUrl = "https://k.meeting.example/res/app/meet/group/createActivity.html?uuid=%s&classId=%s";

    /**
     * May be called off the main thread, so the title update is posted to the UI thread, and
     * skipped when the activity is already destroyed.
     */
    @Override
    public void onMemberCountUpdated(final int count) {
        if (ImageLoader2.isActivityDestroyed(getActivity())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateMemberTitle(count);
            }
        });
    }

    /**
     * The fragment takes no action here; closing the screen when the meeting ends is done by
     * onMeetingEnd through EventBus.
     */
    @Override
    public void onMeetingClosed() {

    }

    @Override
    public void onLeaveChannel() {

    }

    @Override
    public void onHandsUpResult(int uid, boolean handsUpResult) {

    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onConnectionRestored() {

    }

    @Override
    public void onChannelMessage(String message) {

    }

    @Override
    public void onRoleChanged(int oldRole) {

    }

    @Override
    public void onJoinSuccess() {

    }

    /**
     * Builds the speaking line on the UI thread from the volume report. A speaker counts only if
     * UserStatusManager does not flag the uid as offset, the uid has more than one digit and the
     * volume is above 20. With uid 12345 at 50 and uid 678 at 10, only 12345 is listed.
     */
    @Override
    public void onAudioVolumeIndication(final IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ImageLoader2.isActivityDestroyed(getActivity())) {
                    return;
                }
                if (speakers != null && speakers.length > 0) {
                    String speakerList = "";
                    for (int i = 0; i < speakers.length; i++) {
                        IRtcEngineEventHandler.AudioVolumeInfo info = speakers[i];
                        if (UserStatusManager.isOffsetUid(info.uid)) {
                            continue;
                        }
                        String uid = info.uid + "";
                        // The inner empty check cannot fail here because uid has at least two
                        // characters.
                        if (uid.length() > 1 && info.volume > 20) { //音量大于20
                            if (!TextUtils.isEmpty(uid)) {
                                ContactPersonInfo personInfo = getContactInfo(uid);
                                // For an unknown uid a placeholder with just the uid is listed now
                                // and requestContactName fills in the real name when the lookup
                                // returns.
                                if (personInfo == null) {
                                    requestContactName(uid);
                                    personInfo = new ContactPersonInfo();
                                    personInfo.setUid(uid);
                                }
                                String name = personInfo.getShowName();
                                speakerList = speakerList.concat(name).concat(",");
                            }
                        }
                    }
                    // Drops the trailing comma left by the loop, so names N1 and N2 give "N1,N2".
                    if (!TextUtils.isEmpty(speakerList)) {
                        speakerList = speakerList.substring(0, speakerList.length() - 1);
                    }
                    // A non-empty list cancels any pending reset so it stays shown; an empty
                    // report schedules the reset two seconds later, so the last speakers linger
                    // briefly after silence.
                    if (!TextUtils.isEmpty(speakerList)) {
                        getSpeakingHandler().removeMessages(getSpeakingMessage());
                        getSpeakingText().setText(getString(R.string.course_online_speeking) + speakerList);
                    } else {
                        getSpeakingHandler().sendEmptyMessageDelayed(getSpeakingMessage(), 2000);
                    }
                } else {
                    getSpeakingHandler().sendEmptyMessageDelayed(getSpeakingMessage(), 2000);
                }

            }
        });

    }

    /**
     * Message code shared by the handler and every place that posts or removes the reset message.
     */
    public static int getSpeakingMessage() {
        return speakingMessageWhat;
    }

    /**
     * Looks up a contact by puid and, when found, swaps the puid entry in the speaking line for
     * the person's shown name, leaving the line alone if it has changed since.
     */
    private void requestContactName(final String puid) {
        ContactLoader.getInstance(getActivity()).queryPersonInfo(puid, new ContactLoader.PersonCallback() {
            @Override
            public void onNotFound() {

            }

            @Override
            public void onFound(ContactPersonInfo contactPersonInfo) {
                if (ImageLoader2.isActivityDestroyed(getActivity())) {
                    return;
                }
                if (contactPersonInfo != null) {
                    String title = getString(R.string.course_online_speeking);
                    String oldSpeaker = getSpeakingText().getText().toString();
                    // Strips the title so only the comma-separated list is matched.
                    if (oldSpeaker.startsWith(title)) {
                        oldSpeaker = oldSpeaker.substring(title.length());
                    }
                    if (!TextUtils.isEmpty(oldSpeaker)) {
                        // Handles a puid in the middle, at the end or at the start of the list.
                        // With "N1,12345,N2" and puid 12345, the middle case gives "N1,X,N2" where
                        // X is the shown name. A single entry is replaced only when it equals the
                        // puid exactly.
                        if (oldSpeaker.contains(",")) {
                            if (oldSpeaker.contains("," + contactPersonInfo.getPuid() + ",")) {
                                oldSpeaker = oldSpeaker.replace("," + contactPersonInfo.getPuid() + ",", "," + contactPersonInfo.getShowName() + ",");
                            } else if (oldSpeaker.endsWith("," + contactPersonInfo.getPuid())) {
                                oldSpeaker = oldSpeaker.substring(0, oldSpeaker.length() - ("," + contactPersonInfo.getPuid()).length()).concat("," + contactPersonInfo.getShowName());
                            } else if (oldSpeaker.startsWith(contactPersonInfo.getPuid() + ",")) {
                                oldSpeaker = oldSpeaker.replaceFirst(contactPersonInfo.getPuid() + ",", contactPersonInfo.getShowName() + ",");
                            }
                            getSpeakingText().setText(title + oldSpeaker);
                        } else {
                            if (TextUtils.equals(contactPersonInfo.getPuid(), oldSpeaker)) {
                                String name = contactPersonInfo.getShowName();
                                getSpeakingText().setText(title + name);
                            }
                        }
                    }

                }
            }
        });
    }

    private TextView getSpeakingText() {
        return speakingText;
    }

    private Handler getSpeakingHandler() {
        return speakingHandler;
    }

    /**
     * Returns null when the local contact table has no match or the lookup throws; any Throwable
     * is printed and swallowed, and onAudioVolumeIndication treats null as unknown and requests
     * the name.
     */
    public ContactPersonInfo getContactInfo(String puid) {
        ContactPersonInfo personInfo = null;
        try {
            personInfo = ContactPersonInfoDao.getInstance(getContext()).findByPuid(puid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return personInfo;
    }

    /**
     * Runs on the main thread so the button label can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetQuiteButton(MuteStateChangedEvent event) {
        updateMuteAllText();
    }

    /**
     * Uses EventBus's default thread mode, so it runs on whichever thread posted the event; it
     * closes the screen unless the activity is already destroyed.
     */
    @Subscribe
    public void onMeetingEnd(MeetingEndEvent event) {
        if (ImageLoader2.isActivityDestroyed(getActivity())) {
            return;
        }
        getActivity().finish();
    }

    /**
     * Returns false after closing the search, and true when no search was open.
     */
    public boolean handleBackPressed() {
        if (isSearching()) {
            resetSearch();
            return false;
        }
        return true;
    }

    /**
     * Shows the empty text when the adapter reports no rows and hides it otherwise.
     */
    @Override
    public void onEmptyStateChanged(boolean isEmpty) {
        if (isEmpty) {
            noDataText.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.GONE);
        }
    }

    /**
     * Only acts while this fragment is resumed; the format fills the choose-group page with uuid,
     * activityId and classId in that order and opens it titled as group talk.
     */
    @Override
    public void onChooseGroup() {
        if (isResumed()) {
            String group_talk = "https://k.meeting.example/res/app/meet/group/chooseGroup.html?uuid=%s&activityId=%s&classId=%s";
            String uuid = lessonManager.getUuid();
            String activityId = lessonManager.activityId;
            String classId = lessonManager.classId;
            String url = String.format(group_talk, uuid, activityId, classId);
            openWebPage(url, getString(R.string.course_online_group_talk));
        }
    }

    /**
     * Each listed IME action filters the list with the current keyword and hides the keyboard.
     * Returning false lets the editor continue its default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_NULL
                || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_NEXT) {
            //filter
            String keyword = keywordEdit.getText().toString();
            if (memberAdapter != null) {
                memberAdapter.filterMembers(keyword);
            }
            KeyboardUtils.hideKeyboard(keywordEdit);
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Every edit passes the keyword to the adapter, while filterMembers runs only on an editor
     * action; the clear button shows only while the field has text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString();
        if (memberAdapter != null) {
            memberAdapter.updateKeyword(keyword);
        }
        if (TextUtils.isEmpty(keyword)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }


    public boolean isSearching() {
        return searching;
    }

    public LessonOnlineManager getLessonManager() {
        return lessonManager;
    }

    public LessonMemberAdapter getMemberAdapter() {
        return memberAdapter;
    }
}
