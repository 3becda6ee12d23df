/*
 * Shows the members of a course's chat group in a swipe list, with a header and footer that offer
 * quitting or disbanding, reporting, exams, class activity history and member search. onAttach
 * stores the activity. onCreateView finds the views. onActivityCreated reads the course from the
 * arguments, looks up the group, builds the adapter and calls setupTitle, which adds the header
 * and footer and starts loadMembers. loadMembers resolves member uids into contacts on a
 * single-thread executor, posts partial snapshots to the main handler and fills allMembers.
 * refreshMemberList then copies the first visibleCount entries into displayedMembers, the list the
 * adapter draws. Uids with no local contact go to ContactLoader, whose reply reloads the list and
 * sets listReady.
 */
package app.chat.adapter;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.SearchImGroupMemberActivity;
import com.elnoren.mobile.chat.widget.CourseDetailFooter;
import com.elnoren.mobile.chat.widget.CourseDetailHeader;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.misavio.ui.TeacherClassManagerActivity;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.widget.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import app.async.DefaultTaskCallback;
import json.JsonParser;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.contacts.dao.ContactPersonInfoDao;
import contact.repository.AttentionManager;
import contact.repository.ContactLoader;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.course.data.WebLauncher;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.net.http2.ToastUtil;
import app.api.ApiUrls2;
import app.base.BaseFragment;
import e.g.u.chat.api.ChatApi;
import app.video.upload.ChatManager;
import app.base2.Codes;
import app.flower.petal.FlowerManager;
import app.flower.petal.UserFlowerUtils;
import course.api.CourseApi;
import app.verify.VerifyBodyParser;
import app.verify.VerifyCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import retrofit2.Response;

public class CourseMemberFragment extends BaseFragment
        implements CourseDetailHeader.HeaderListener, CourseDetailFooter.CourseDetailListener {
    /**
     * Request codes that onActivityResult matches to decide whether to redraw the adapter after
     * the friend-validation or member-search screen returns.
     */
    public static final int REQUEST_VALIDATE_FRIEND = 65287;
    public static final int REQUEST_SEARCH_MEMBER = 43777;

    /**
     * Members added per tap on the footer's "more" view: visibleCount goes 5, 25, 45 and so on.
     */
    public static final int PAGE_SIZE = 20;

    public TitleBarView titleBar;
    public View loadingView;
    public SwipeListView memberListView;

    public ContactPersonInfoDao contactManager;
    /**
     * Runs each background member resolution in turn on one thread, and is also handed to the
     * header view; onDestroy shuts it down.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Replaced with an empty list in onActivityCreated and shared with the adapter; joinPuids also
     * uses it as a lock.
     */
    public List<UserFlower> flowers = null;
    public FlowerManager friendManager;

    public EMGroup group;
    public CourseDetailHeader headerView;
    public CourseDetailFooter footerView;
    /**
     * How many members are listed before the footer offers "more"; it only grows, through
     * loadMoreMembers.
     */
    public int visibleCount = 5;
    public ChatCourseInfo courseInfo;
    /**
     * The exact list instance given to the adapter, so clearing and refilling it and then
     * notifying the adapter changes what is drawn.
     */
    public ArrayList<ContactPersonInfo> displayedMembers;
    /**
     * Every resolved member, owner first; displayedMembers is built as a prefix of this list.
     */
    public ArrayList<ContactPersonInfo> allMembers;
    public GroupMemberAdapter adapter;
    public AttentionManager chatHelper;
    public LoaderManager loaderManager;
    public FragmentActivity activity;
    /**
     * Stays false until ContactLoader returns a non-null result; while it is false, each
     * loadMembers call starts a new background resolution instead of slicing allMembers.
     */
    public boolean listReady = false;
    /**
     * Bound to the looper of the thread that constructs the fragment; background work posts
     * snapshot updates through it.
     */
    public Handler handler = new Handler();


    /**
     * Builds a JSON string with the group id, course name and, when the owner uid resolves to a
     * local contact, the owner's display name and puid. Any exception is swallowed, so the string
     * holds whatever fields were added before the failure. Used by the report screen and the user
     * info screen.
     */
    private String buildGroupInfoJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("chatId", group.getGroupId());
            // A missing course gives an empty chat name rather than no key.
            object.put("chatName", courseInfo == null ? "" : courseInfo.getCoursename());
            ContactPersonInfo owner = contactManager.resolveByUid(group.getOwner());
            if (owner != null) {
                object.put("groupOwner", owner.getShowName());
                object.put("groupOwnerPuid", owner.getPuid());
            }
        } catch (Exception ignored) {
        }
        return object.toString();
    }

    /**
     * Asks for confirmation and, on OK, calls quitCourse with the course's class id as its
     * argument.
     */
    private void showQuitConfirm() {
        new CustomerDialog(activity)
                .setMessageText("您确定要退课吗？")
                .setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quitCourse(courseInfo.getClassid());
                    }
                }).setCancelButton(R.string.cancel, null)
                .show();
    }

    /**
     * Asks for confirmation and, on OK, calls disbandClass; cancel just closes the dialog.
     */
    private void showDisbandConfirm() {
        new CustomerDialog(activity)
                .setMessageText("您确定要解散班级吗？")
                .setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        disbandClass();
                    }
                }).setCancelButton(R.string.cancel, null)
                .show();
    }

    /**
     * Sets the title text, then binds the header, footer and member list for the current group.
     */
    private void setupTitle() {
        titleBar.titleView.setText(R.string.pcenter_wechat_GroupChatInfo);
        String currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
        bindGroupViews(group, currentUid);
    }


    @Override
    public void onQuitCourseClick() {
        quitCourseRequest();
    }

    @Override
    public void onReportClick() {
        // Packs the reporter's uid and puid, the type "groupChat", the group id and the group JSON
        // into one bundle passed under the "args" extra.
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getCurrentAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        bundle.putString("type", "groupChat");
        bundle.putString("sourceIdstr", group.getGroupId());
        bundle.putString("sourceContent", buildGroupInfoJson());
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    @Override
    public void onManageClassClick() {
        // Opens the class management screen with the class and course ids, the course name and the
        // mirror flag from courseInfo.
        TeacherClassManagerActivity.launch(activity, courseInfo.getClassid(),
                courseInfo.getCourseid(), courseInfo.getCoursename(), courseInfo.getIsMirror());
    }

    @Override
    public void onActivityHistoryClick() {
        // Opens the in-app web viewer on a page built from the course and class ids, with the
        // client tool enabled.
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls2.getPhoneTimeList(courseInfo.getCourseid(), courseInfo.getClassid(), 3));
        params.setUseClientTool(1);
        params.setTitle("课堂活动历史");
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    /**
     * Shows the loading view, calls updateClassFiled on a background task and reads the boolean
     * "status" and the text "msg" from the JSON body. On success it removes the group's
     * conversation from the folder, sets result code 2 and finishes the activity. On failure it
     * shows the server message, or a default text when the message is empty.
     */
    private void disbandClass() {
        loadingView.setVisibility(View.VISIBLE);
        // A one-slot array lets the background task hand the server message to the callback,
        // because anonymous classes can only capture final locals.
        final String[] msg = new String[1];
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    Response<String> response = ApiClients.createRequest(ServerUrls.mooc1ApiUrl)
                            .create(ChatApi.class).updateClassFiled(courseInfo.getCourseid(),
                                    courseInfo.getClassid(), "1").execute();
                    // A null response or an empty body falls through to return false, so the
                    // callback shows the default failure text.
                    if (response != null && !TextUtils.isEmpty(response.body())) {
                        JSONObject jsonObject = new JSONObject(response.body());
                        boolean success = jsonObject.optBoolean("status");
                        msg[0] = jsonObject.optString("msg");
                        return success;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }).addCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                // Returns early once the fragment is detached, so the callback does not touch
                // views or the activity after detaching.
                if (!CourseMemberFragment.this.isAdded()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (result) {
                    ConversationFolderManager.getInstance(activity).removeFromFolder(group.getGroupId(), 2, null);
                    activity.setResult(2);
                    activity.finish();
                } else {
                    if (!TextUtils.isEmpty(msg[0])) {
                        ToastUtils2.showToast(activity, msg[0]);
                    } else {
                        ToastUtils2.showToast(activity, "解散班级失败...");
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showToast(activity, "解散班级失败...");
            }
        });
    }

    private void loadMoreMembers() {
        // For example 5 becomes 25. loadMembers(false) then slices allMembers directly once
        // listReady is set, or starts another resolution before that.
        visibleCount += PAGE_SIZE;
        loadMembers(false);
    }


    /**
     * Builds a CourseApi whose parser parses the body into a DataModel and returns null if the
     * JSON fails to parse. When the verification callback fires, the whole request is rebuilt and
     * sent again. The LiveData result is observed against this fragment's lifecycle. Loading
     * states are ignored. On success a result of 1 shows msg, any other value shows errorMsg, and
     * an error shows the quit-failure toast.
     */
    private void quitCourseRequest() {
        CourseApi courseApi = new RequestBuilder()
                .withParser(new VerifyBodyParser<DataModel>(this, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        quitCourseRequest();
                    }
                }) {
                    @Override
                    public DataModel parseText(String raw) throws IOException {
                        DataModel apiRes = null;
                        try {
                            apiRes = JsonParser.getInstance().fromJson(raw, DataModel.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return apiRes;
                    }
                }).withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl).create(CourseApi.class);
        // Observing with the fragment as lifecycle owner stops delivery once the fragment is
        // destroyed.
        courseApi.checkClazzChat(courseInfo.courseid, courseInfo.getClassid()).observe(this,
                new Observer<Resource2<DataModel>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DataModel> resource) {
                        if (resource.isLoading()) {
                            return;
                        }
                        if (resource.isSuccess()) {
                            if (resource.data != null) {
                                if (resource.data.getResult() == 1) {
                                    ToastUtil.show(getContext(), resource.data.getMsg());
                                } else {
                                    ToastUtil.show(getContext(), resource.data.getErrorMsg());
                                }
                            }
                        } else if (resource.isError()) {
                            ToastUtil.show(getContext(), "退课失败...");
                        }
                    }
                });
    }

    /**
     * Compares visibleCount with the group size taken from the SDK: admins plus members plus one
     * for the owner. For example, 3 admins and 40 members give 44; with visibleCount 25 the first
     * 25 entries are shown and "more" stays visible; after two taps, 45 ≥ 44 shows everything and
     * swaps in the load footer.
     */
    private void refreshMemberList() {
        displayedMembers.clear();
        int groupSize = group.getAdminList().size() + group.getMembers().size() + 1;
        if (visibleCount >= groupSize) {
            displayedMembers.addAll(allMembers);
            footerView.memberMoreView.setVisibility(View.GONE);
            footerView.loadFooterView.setVisibility(View.VISIBLE);
        } else {
            footerView.memberMoreView.setVisibility(View.VISIBLE);
            footerView.loadFooterView.setVisibility(View.GONE);
            // While only a partial snapshot has arrived, allMembers can be shorter than
            // visibleCount, so the whole list is copied instead of calling subList past its end.
            if (visibleCount < allMembers.size()) {
                displayedMembers.addAll(allMembers.subList(0, visibleCount));
            } else {
                displayedMembers.addAll(allMembers);
            }
        }
        onMembersChanged(displayedMembers);
        // For small groups (fewer than 5 admins plus members), after a 50 ms delay that lets the
        // list lay out, the scroll state is reset if the list is at the very top. The load footer
        // is then hidden when every row fits on screen or no rows are laid out.
        if (group.getAdminList().size() + group.getMembers().size() < 5) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (memberListView.getFirstVisiblePosition() > 0) {
                        return;
                    }
                    if (memberListView.getChildAt(0) != null && memberListView.getChildAt(0).getTop() > 0) {
                        return;
                    }
                    memberListView.resetScrollState();
                    if (memberListView.getChildCount() >= memberListView.getCount() ||
                            memberListView.getChildCount() == 0) {
                        footerView.loadFooterView.setVisibility(View.GONE);
                    }
                }
            }, 50);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the title bar, loading view and member list in the inflated layout and makes the title
     * bar's right button visible.
     */
    private void initView(View view) {
        titleBar = (TitleBarView) view.findViewById(R.id.viewTitleBar);
        loadingView = view.findViewById(R.id.viewLoading);
        titleBar.rightButton.setVisibility(View.VISIBLE);
        memberListView = (SwipeListView) view.findViewById(R.id.lvGroupCourseUser);
    }

    /**
     * Collects admins then members, then moves the owner uid to the front. For example, members
     * [a, b, c] with owner b give [b, a, c]; an owner z not in the list gives [z, a, b, c]. When a
     * reload is forced or the list is not yet ready, it resolves contacts in the background;
     * otherwise it slices the cached allMembers on the spot.
     */
    private void loadMembers(boolean forceReload) {
        if (group != null) {
            final List<String> members = new ArrayList<>(group.getAdminList());
            members.addAll(group.getMembers());
            final List<String> uids = new ArrayList<>(members);

            EMGroup owner = group;
            if (owner != null) {
                String ownerUid = owner.getOwner();
                uids.remove(ownerUid);
                uids.add(0, ownerUid);
            }

            headerView.memberCountText.setText(getString(com.fanzhou.R.string.pcenter_contents_member));

            if (forceReload || !listReady) {
                // Filled on the executor thread and read in onComplete after the task has
                // returned, so the two do not overlap.
                final List<String> pendingUids = new ArrayList<>();
                TaskExecutor.getInstance().execute(
                        new BackgroundTask<ArrayList<ContactPersonInfo>>() {
                            @Override
                            public ArrayList<ContactPersonInfo> doInBackground() {
                                // No uids gives a null result, which onComplete treats as an empty
                                // member list.
                                if (uids == null || uids.isEmpty()) {
                                    return null;
                                }
                                ArrayList<ContactPersonInfo> resolved = new ArrayList<>();
                                int index = 0;

                                for (String uid : uids) {
                                    ContactPersonInfo contact = null;
                                    try {
                                        // A lookup that throws is logged and handled like a uid
                                        // with no local contact.
                                        contact = contactManager.resolveByUid(uid);
                                    } catch (Throwable error) {
                                        error.printStackTrace();
                                    }
                                    if (contact != null) {
                                        // The owner's contact is marked with manager level 5 and
                                        // placed at index 0; an owner placeholder also goes to the
                                        // front but is not marked.
                                        if (uid.equals(group.getOwner())) {
                                            contact.setManager(5);
                                            resolved.add(0, contact);
                                        } else {
                                            resolved.add(contact);
                                        }
                                        // On a forced reload, contacts that already resolve
                                        // locally are also queued for ContactLoader to fetch
                                        // again.
                                        if (forceReload) {
                                            pendingUids.add(uid);
                                        }
                                    } else {
                                        // Unknown uids get a stub holding only the uid and are
                                        // always queued for ContactLoader. For an empty uid
                                        // createPersonInfo returns null, and that null is added to
                                        // the list.
                                        contact = createPersonInfo(uid);
                                        if (uid.equals(group.getOwner())) {
                                            resolved.add(0, contact);
                                        } else {
                                            resolved.add(contact);
                                        }
                                        pendingUids.add(uid);
                                    }
                                    // index counts every uid processed, so snapshots are posted
                                    // after the 5th, 10th, 15th and later uids.
                                    ++index;
                                    // show partial results every 5 members
                                    if ((index % 5) == 0) {
                                        final ArrayList<ContactPersonInfo> snapshot = new ArrayList<>(resolved);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Skips the update once the host activity is
                                                // destroyed.
                                                if (ImageLoader2.isActivityDestroyed(getActivity())) {
                                                    return;
                                                }
                                                // The snapshot copies resolved on the background
                                                // thread, before the post. allMembers is replaced
                                                // only when the snapshot is larger, so a late post
                                                // can't shrink a list that is already longer. The
                                                // view is redrawn only while every member still fits
                                                // within visibleCount.
                                                if (!snapshot.isEmpty() && allMembers.size() < snapshot.size()) {
                                                    allMembers.clear();
                                                    allMembers.addAll(snapshot);
                                                    if (allMembers.size() <= visibleCount) {
                                                        refreshMemberList();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                                // The full list goes to onComplete and replaces whatever the
                                // partial snapshots put into allMembers.
                                return resolved;
                            }
                        }, executor
                ).addCallback(new TaskCallback<ArrayList<ContactPersonInfo>>() {
                    @Override
                    public void onComplete(ArrayList<ContactPersonInfo> result) {
                        if (ImageLoader2.isActivityDestroyed(getActivity())) {
                            return;
                        }
                        // Replaces allMembers completely, so a null result leaves the list empty.
                        allMembers.clear();
                        if (result != null) {
                            allMembers.addAll(result);
                        }
                        // Sends unresolved uids, and on a forced reload the resolved ones too, to
                        // ContactLoader; its reply triggers another loadMembers.
                        if (!pendingUids.isEmpty()) {
                            displayMembers(pendingUids);
                        }
                        // refreshMemberList also notifies the adapter, so the list is drawn from
                        // the final member set.
                        refreshMemberList();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });

                return;
            }

            // Fast path once listReady is set: unlike refreshMemberList it compares visibleCount
            // with allMembers.size(). For example, 30 members with visibleCount 25 show 25 plus
            // "more"; with 45 all 30 are shown.
            displayedMembers.clear();
            if (visibleCount >= allMembers.size()) {
                displayedMembers.addAll(allMembers);
                footerView.memberMoreView.setVisibility(View.GONE);
                footerView.loadFooterView.setVisibility(View.VISIBLE);
            } else {
                displayedMembers.addAll(allMembers.subList(0, visibleCount));
                footerView.memberMoreView.setVisibility(View.VISIBLE);
                footerView.loadFooterView.setVisibility(View.GONE);
            }
            onMembersChanged(displayedMembers);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a contact holding only the uid, used until the real profile is fetched; an empty uid
     * gives null.
     */
    private ContactPersonInfo createPersonInfo(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        ContactPersonInfo info = new ContactPersonInfo();
        info.setUid(uid);
        return info;
    }

    /**
     * Calls archiveStudentRecords with the given id in the background and reads "succ" and "msg".
     * On success it also leaves the chat group through the SDK's blocking call and removes the
     * conversation from the folder, all before returning. If either step throws, the catch logs it
     * and the result is false. On success the callback sets result code 2 and finishes the
     * activity.
     */
    private void quitCourse(final String chatId) {
        loadingView.setVisibility(View.VISIBLE);
        final String[] msg = new String[1];
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    Response<String> response = ApiClients.createRequest(ServerUrls.mooc1ApiUrl)
                            .create(ChatApi.class).archiveStudentRecords(chatId).execute();
                    if (response != null && !TextUtils.isEmpty(response.body())) {
                        JSONObject jsonObject = new JSONObject(response.body());
                        boolean success = jsonObject.optBoolean("succ");
                        msg[0] = jsonObject.optString("msg");
                        if (success) {
                            EMClient.getInstance().groupManager().leaveGroup(group.getGroupId());
                            ConversationFolderManager.getInstance(activity).removeFromFolder(group.getGroupId(), 2, null);
                        }
                        return success;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }).addCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                // Returns early once the fragment is detached, before touching the loading view or
                // the activity.
                if (!CourseMemberFragment.this.isAdded()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (result) {
                    activity.setResult(2);
                    activity.finish();
                } else {
                    if (!TextUtils.isEmpty(msg[0])) {
                        ToastUtils2.showToast(activity, msg[0]);
                    } else {
                        ToastUtils2.showToast(activity, "退课失败...");
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showToast(activity, "退课失败...");
            }
        });
    }

    /**
     * Opens the profile for uid, passing the group JSON, the source code and the course so that
     * screen knows the context.
     */
    public void openUserInfo(String uid) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("extroInfo", buildGroupInfoJson());
        intent.putExtra(Codes.EXTRA_FROM2, Codes.CODE_54);
        intent.putExtra("clazzData", courseInfo);
        startActivity(intent);
    }

    /**
     * Fetches the given uids through ContactLoader. A non-null reply calls loadMembers(false)
     * before listReady is set, so that call still runs one more background resolution; after it,
     * listReady makes later calls slice the cache. A null reply leaves listReady false.
     */
    private void displayMembers(List<String> sPuids) {
        ContactLoader.getInstance(activity).loadPersons(sPuids, new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object o) {
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }
                if (o != null) {
                    loadMembers(false);
                    listReady = true;
                }
            }
        });
    }

    /**
     * Passes the inverted flag on: onAddFriend passes true, so the screen gets false;
     * onCancelFriend passes false, so it gets true. The result comes back under
     * REQUEST_VALIDATE_FRIEND.
     */
    private void openValidateFriend(String uid, boolean isRemoveFriend) {
        ValidateFriendActivity.startByFriendId(activity, REQUEST_VALIDATE_FRIEND, uid, !isRemoveFriend);
    }

    /**
     * Creates the header and footer the first time and attaches them to the list. Each call
     * re-binds their listeners and group data, then loads the members without forcing a reload. A
     * null group does nothing.
     */
    private void bindGroupViews(EMGroup v2Group, String currentUid) {
        if (v2Group == null) {
            return;
        }

        if (headerView == null) {
            headerView = new CourseDetailHeader(activity, executor);
            memberListView.addHeaderView(headerView);
        }

        if (footerView == null) {
            footerView = new CourseDetailFooter(activity);
            memberListView.addFooterView(footerView);
            // The footer's "more" view is the only trigger for showing another page of members.
            footerView.memberMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMoreMembers();
                }
            });
        }
        headerView.setCourseDetailHeaderListener(this);
        headerView.setCourseData(v2Group, courseInfo);
        footerView.setCourseDetailFooterListener(this);
        footerView.setCourseData(v2Group, courseInfo);
        loadMembers(false);
    }

    /**
     * Returns "" for a null or empty list. Otherwise it collects each contact's puid once, in
     * first-seen order, while holding the flowers lock; for example [p1, p2, p1] joins [p1, p2].
     */
    private String joinPuids(List<ContactPersonInfo> contacts) {
        if (!(contacts != null && !contacts.isEmpty())) {
            return "";
        }
        List<String> puids = new ArrayList<>();
        synchronized (flowers) {
            for (ContactPersonInfo contact : contacts) {
                for (UserFlower item : flowers) {
                    if (TextUtils.equals(item.getPuid(), contact.getPuid())) {
                        break;
                    }
                }
                if (!puids.contains(contact.getPuid())) {
                    puids.add(contact.getPuid());
                }
            }

            return UserFlowerUtils.joinStrings(puids);
        }
    }

    private void onMembersChanged(ArrayList<ContactPersonInfo> members) {
    }

    private void onUidChanged(String uid) {
    }

    @Override
    public void onGroupAction(EMGroup v2Group, boolean isOwner) {
        if (isOwner) {
            showDisbandConfirm();
        } else {
            showQuitConfirm();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments must carry a "courseInfo" parcelable. If it is missing or has no chat id,
        // group stays null and the activity is finished with a toast.
        courseInfo = getArguments().getParcelable("courseInfo");
        contactManager = ContactPersonInfoDao.getInstance(activity);
        chatHelper = new AttentionManager(getContext());
        friendManager = FlowerManager.getInstance();
        loaderManager = activity.getSupportLoaderManager();

        flowers = new ArrayList<>();
        displayedMembers = new ArrayList<>();
        allMembers = new ArrayList<>();

        if (courseInfo != null && !TextUtils.isEmpty(courseInfo.getChatid())) {
            group = ChatManager.getGroup(courseInfo.getChatid());
        }

        if (group == null) {
            ToastUtils2.showToast(getActivity(), "获取详情失败！");
            getActivity().finish();
            return;
        }

        GroupAuth groupAuthEntity = new GroupAuth();
        // The adapter shares displayedMembers and, on the next line, flowers, so later changes to
        // either list reach it through notifyDataSetChanged.
        adapter = new GroupMemberAdapter(activity, displayedMembers, groupAuthEntity, null, courseInfo);
        adapter.setFlowers(flowers);
        adapter.setMemberListener(new GroupMemberAdapter.MemberActionListener() {
            @Override
            public void onAddFriend(ContactPersonInfo contact) {
                openValidateFriend(contact.getUid(), true);
            }

            @Override
            public void onDeleteMember(ContactPersonInfo contact) {
                // Closes any swiped-open row before deciding whether to show the delete dialog.
                memberListView.closeOpenedItems();
                if (contact == null) {
                    return;
                }
                showDeleteMemberDialog(contact);
            }

            @Override
            public void onMute(ContactPersonInfo contact) {

            }

            @Override
            public void onAppointManager(ContactPersonInfo contact) {

            }

            @Override
            public void onDismissManager(ContactPersonInfo contact) {

            }

            @Override
            public void onCancelFriend(ContactPersonInfo contact) {
                openValidateFriend(contact.getUid(), false);
            }

            @Override
            public void onUnmute(ContactPersonInfo contact) {

            }
        });
        // setupTitle runs before setAdapter, so the header and footer views are added first, as
        // older ListView versions require.
        setupTitle();
        memberListView.setAdapter(adapter);
        memberListView.setSwipeEnabled(false);
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition counts the header and footer; views added without data return
                // null here, so taps on them are ignored.
                ContactPersonInfo member = (ContactPersonInfo) parent.getItemAtPosition(position);
                if (member == null) {
                    return;
                }
                // Only rows whose member type is 0 open a profile.
                if (member.getMemberType() != 0) {
                    return;
                }
                openUserInfo(member.getUid());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_SEARCH_MEMBER) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host activity; every later dialog, intent and manager lookup in this fragment
        // uses this field.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root layout parameters are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_course_detail, null);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts a running member resolution and drops any that are still queued.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Teachers get the issued-exams page formatted with the course id; students get the exam list
     * formatted with the course and class ids.
     */
    @Override
    public void onExamClick() {
        WebLauncher webLauncher = WebLauncher.getInstance();
        if (courseInfo.isTeacher()) {
            String url = String.format(ApiUrls.examTchUrl(), courseInfo.getCourseid());
            webLauncher.launch(activity, "已发放", 2, url);
        } else {
            final String title = getString(R.string.course_exam);
            String url = String.format(ApiUrls.examListUrl(), courseInfo.getCourseid(), courseInfo.getClassid());
            webLauncher.launch(activity, title, 2, url);
        }
    }

    @Override
    public void onSearchMemberClick() {
        Intent intent = new Intent(activity, SearchImGroupMemberActivity.class);
        // Writes the group id into this fragment's own arguments bundle, then copies all arguments
        // into the search intent.
        getArguments().putString("imGroupId", group.getGroupId());
        intent.putExtras(getArguments());
        intent.putExtra(Codes.EXTRA_FROM2, Codes.CODE_54);
        intent.putExtra("clazzData", courseInfo);
        startActivityForResult(intent, REQUEST_SEARCH_MEMBER);
    }

    /**
     * Shows the member's name, or the nickname when the name is empty, between two string
     * resources. Cancel dismisses the dialog.
     */
    private void showDeleteMemberDialog(ContactPersonInfo contact) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        String username = contact.getName();
        if (StringUtils3.isEmpty(username)) {
            username = contact.getNick();
        }
        dialog.setMessageText(getString(R.string.message_chat_delete_member_tag1) + username +
                getString(R.string.message_chat_delete_member_tag2));
        dialog.setCancelButton(getString(R.string.comment_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                });

        dialog.setConfirmButton(getString(R.string.comment_done),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        dialog.show();
    }
}
