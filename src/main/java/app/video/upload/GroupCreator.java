/*
 * Creates or joins group chats from a contact selection of departments, circles and people, then
 * opens the resulting chat, shows the group QR/detail screen, or forwards pending messages into
 * the group. Each public entry point picks a server request and runs it as a BackgroundTask on
 * TaskExecutor. The task polls the chat SDK until the new group can be fetched, and the observer
 * then shows a toast or navigates. All paths share three pieces of state: the selection, the
 * host's intent extras (which decide forwarding and carry the group id onward), and the optional
 * TaskCallback. That callback gets onPreExecute before network work and onPostExecute afterwards.
 * The password and invite dialogs re-enter the same request methods with different arguments.
 */
package app.video.upload;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.async.DefaultTaskCallback;
import app.async.TaskCallback;
import app.base2.Codes;
import app.contacts.dao.ContactPersonInfoDao;
import app.core.task.BackgroundTask;
import e.g.i.e.e.c.TaskExecutor;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import app.network.ApiClients;
import e.g.u.chat.api.ChatApi;
import app.chat.message.MessageFactory;
import chat.redpacket.ui.CreateChatDialog;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ConversationGroupDetailActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.widget.VerifyPwdInputView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.to.TData;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import retrofit2.Response;
import json.JsonParser;
import topic.body.ForwardHistoryManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupCreator {
    /**
     * Values for chartGroupMode. Mode 1 joins a circle's group chat through joinGroupByPcode.
     * Modes 2 and 3 build a group from the first selected department, each through its own
     * endpoint. Any other value, including the 0 that start passes, creates an ordinary group on
     * the server from the whole selection.
     */
    public static final int MODE_PASSWORD = 1;
    public static final int MODE_INVITE = 2;
    public static final int MODE_DIRECT = 3;
    /**
     * Cast to Activity whenever the keyboard is shown or hidden, and used to build the dialogs, so
     * the dialog flows need an Activity here.
     */
    public Context context;
    /**
     * Receives onPreExecute just before each background request and onPostExecute afterwards. Most
     * paths pass 1 for success and 0 for failure or cancel; joinGroupById passes a TData instead.
     * May be null, so every call is guarded.
     */
    public TaskCallback callback;
    public SelPersonInfo selection;
    /**
     * The host Activity's intent extras, or an empty Bundle; never null after construction. Its
     * EXTRA_FROM and EXTRA_FROM2 values switch navigation to forwarding, and openChattingActivity
     * writes the group id into it before starting the next screen.
     */
    public Bundle extras;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this object; the delayed keyboard request and the delayed notice toast run on
     * that thread.
     */
    public Handler handler = new Handler();

    /**
     * One-to-one shortcut: returns true after opening a person's chat (or forwarding to them) only
     * when no departments or circles are selected and one person is left. Example: [me, Alice]
     * becomes [Alice] and opens Alice's chat, while [Alice, Bob] or any three people return false
     * so that a group is created. Edits selection.list_person in place.
     */
    private boolean addSingleContactDirectly() {
        if (!selection.list_dept.isEmpty()) {
            return false;
        }
        if (!selection.list_group.isEmpty()) {
            return false;
        }

        if (!selection.list_person.isEmpty()) {
            if (selection.list_person.size() > 2) {
                return false;
            } else {
                // 处理自己在列表中的情况，移除掉
                String uid = AccountManager.getInstance().getAccount().getUid();
                // Entries matching the signed-in uid are removed only when two people are
                // selected; a single selected person is opened as is, even when that person is the
                // signed-in user.
                if (selection.list_person.size() > 1) {
                    for (int k = 0; k < selection.list_person.size(); k++) {
                        if (uid.equals(selection.list_person.get(k).getUid())) {
                            selection.list_person.remove(k);
                        }
                    }
                }
                if (selection.list_person.size() > 1) {
                    return false;
                } else {
                    openPersonChat(selection.list_person.get(0));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pass-code dialog. The visible VerifyPwdInputView only mirrors an EditText that really holds
     * focus and keyboard input. OK in password mode re-sends joinGroupByPcode with the typed code,
     * OK in invite mode goes to createGroupFromDepartment, and cancel reports 0.
     */
    private void showPasswordGroupDialog(final String groupName, final int chartGroupMode) {
        final CreateChatDialog dialog = new CreateChatDialog(context);
        dialog.setTitleText("密码建群聊");
        dialog.setNotice("密码领取请联系示例平台管理员");
        dialog.setPasswordMode(true);
        dialog.setCanceledOnTouchOutside(false);
        final VerifyPwdInputView passwwordInput = dialog.getPasswordInput();
        final EditText editText = dialog.getInputEdit();

        dialog.setOkButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (chartGroupMode == MODE_PASSWORD) {
                    String password = passwwordInput.getInputText();
                    // Fewer than six characters, e.g. "12345", marks the dialog not to dismiss and
                    // sends nothing. Six or more marks it to dismiss and sends the code with
                    // invite "0".
                    if (password.length() < 6) {
                        dialog.setDismissOnAction(false);
                        return;
                    } else {
                        dialog.setDismissOnAction(true);
                        joinGroupByPcode(password, groupName, chartGroupMode, "0");
                    }
                } else if (chartGroupMode == MODE_INVITE) {
                    // Invite mode applies the same six-character minimum before building from the
                    // department.
                    int length = passwwordInput.getInputText().length();
                    if (length < 6) {
                        dialog.setDismissOnAction(false);
                        return;
                    } else {
                        dialog.setDismissOnAction(true);
                    }
                    createGroupFromDepartment(groupName, chartGroupMode, "");
                }
            }
        }).setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Cancel hides the keyboard raised for the EditText and ends the flow by reporting
                // 0.
                hideKeyboard((Activity) context, editText);
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });


        dialog.show();
        // Attached after show(). count == 1 means one character was inserted at start, and that
        // character is appended to the display: typing "7" at position 3 appends s.subSequence(3,
        // 4), which is "7". Otherwise before == 1 means one character was removed, so the display
        // drops its last character. Pasting several characters matches neither branch and leaves
        // the display unchanged.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1) {
                    passwwordInput.append(s.subSequence(start, start + 1).toString());
                } else if (before == 1) {
                    passwwordInput.deleteLast();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Requests the keyboard for the hidden EditText 200 ms after show(), on the handler's
        // thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard((Activity) context, editText);
            }
        }, 200);
    }

    /**
     * Department ids in selection order, sent as "deptids"; the array is empty when no department
     * is selected.
     */
    private JSONArray collectDeptIds() {
        JSONArray jsonArray = new JSONArray();
        for (ContactsDepartmentInfo deptInfo : selection.list_dept) {
            jsonArray.put(deptInfo.getId());
        }
        return jsonArray;
    }

    /**
     * Ids of the selected circles, sent as "circleIds".
     */
    private JSONArray collectGroupIds() {
        JSONArray jsonArray = new JSONArray();
        for (Group item : selection.list_group) {
            jsonArray.put(item.getId());
        }
        return jsonArray;
    }

    /**
     * Builds a JSONArray of uid strings, sent as "members"; it is empty when no person qualifies.
     */
    private JSONArray collectPersonUids() {
        JSONArray jsonArray = new JSONArray();
        for (ContactPersonInfo personInfo : selection.list_person) {
            // People of type 4, without a uid, or with the uid "-1" are left out here;
            // collectPersonInfos sends those as contact details instead.
            if (personInfo.getType() != 4 && !TextUtils.isEmpty(personInfo.getUid()) && !"-1".equals(personInfo.getUid())) {
                jsonArray.put(personInfo.getUid());
            }
        }
        return jsonArray;
    }

    /**
     * Builds one JSON object for each person that collectPersonUids skips, using the same
     * three-part test negated, so every selected person lands in exactly one of the two arrays.
     * Example: an entry with uid "-1", a phone and name n yields {"email":…, "phone":…, "name":n,
     * "nick":n}. A JSONException drops only that person.
     */
    private JSONArray collectPersonInfos() {
        JSONArray jsonArray = new JSONArray();
        for (ContactPersonInfo personInfo : selection.list_person) {
            if (personInfo.getType() != 4 && !TextUtils.isEmpty(personInfo.getUid()) && !"-1".equals(personInfo.getUid())) {
                continue;
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("email", personInfo.getEmail());
                jsonObject.put("phone", personInfo.getPhone());
                jsonObject.put("name", personInfo.getName());
                jsonObject.put("nick", personInfo.getName());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Reached when nothing is selected. It asks for a name and calls createGroupOnServer with
     * qrCode true and mode 0, so success leads to the QR-code flow rather than a chat screen. An
     * empty name is accepted, and the request then omits "groupname". Cancel does nothing and does
     * not notify callback.
     */
    public void showGroupNameDialog() {
        final CustomerDialog dialog = new CustomerDialog(context);
        dialog.setTitleText("输入群聊名称");
        dialog.setInputHint((String) null);
        dialog.setConfirmButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String groupName = dialog.getInputText();
                hideKeyboard((Activity) context, dialog.getInputView());
                createGroupOnServer(groupName, true, 0);
            }
        }).setCancelButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * Default entry point: no preset name and mode 0, which means ordinary server-side creation
     * unless the empty-selection dialog or the one-person shortcut applies.
     */
    public void start() {
        createGroup(null, 0);
    }

    /**
     * The order of checks matters. An empty selection goes to the naming dialog first. Next the
     * one-person shortcut is tried, and it may edit list_person. Only after both does the
     * mode-specific creation run.
     */
    public void createGroup(String groupName, int chartGroupMode) {
        if (selection.getSize() == 0) {
            showGroupNameDialog();
            return;
        }

        if (addSingleContactDirectly()) return;

        handleCreateMode(groupName, chartGroupMode);
    }

    /**
     * Mode 1 first calls joinGroupByPcode with an empty code, and the server's answer decides
     * whether a code or an invite confirmation is needed. Modes 2 and 3 build from the department.
     * Every other mode, including 0, uses createGroupOnServer without the QR step.
     */
    private void handleCreateMode(String groupName, int chartGroupMode) {
        if (selection.getSize() == 0) {
            if (callback != null) {
                callback.onPostExecute(0);
            }
            return;
        }
        if (chartGroupMode == MODE_PASSWORD) {
            joinGroupByPcode("", groupName, chartGroupMode, "0");
        } else if (chartGroupMode == MODE_INVITE) {
            createGroupFromDepartment(groupName, chartGroupMode, "");
        } else if (chartGroupMode == MODE_DIRECT) {
            createGroupFromDepartment(groupName, chartGroupMode, "");
        } else {
            createGroupOnServer(groupName, false, chartGroupMode);
        }
    }

    /**
     * A null view is ignored. HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly
     * opened it.
     */
    public void hideKeyboard(Activity activity, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Starts parsing at retry 0; parseCreateResultWithRetry holds the recursion limit.
     */
    private TData<EMGroup> parseCreateResult(String json) {
        return parseCreateResultWithRetry(json, 0);
    }

    private String getLastDeptId() {
        String deptId = "";
        for (ContactsDepartmentInfo deptInfo : selection.list_dept) {
            deptId = deptInfo.getId();
        }
        return deptId;
    }

    /**
     * Asks the circle service to create or join the group chat of the first selected circle. pcode
     * is the typed pass code, or "" on the first try. invite is "1" once the user has confirmed
     * sending invitations, otherwise "0". With no circle selected it reports 0 and sends nothing.
     */
    private void joinGroupByPcode(final String pcode, final String groupName, final int chartGroupMode, final String invite) {
        if (selection.list_group.isEmpty()) {
            if (callback != null) {
                callback.onPostExecute(0);
            }
            return;
        }

        if (callback != null) {
            callback.onPreExecute();
        }

        TaskExecutor.getInstance().submit(new BackgroundTask<TData<EMGroup>>() {
            @Override
            public TData<EMGroup> doInBackground() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    // A non-empty puid is sent instead of uid; likewise a non-empty bbsid replaces
                    // circleId. Only the first selected circle is used, even when several are
                    // chosen.
                    String uid = AccountManager.getInstance().getAccount().getUid();
                    String puid = AccountManager.getInstance().getAccount().getPuid();
                    if (!TextUtils.isEmpty(puid)) {
                        params.put("puid", "" + puid);
                    } else {
                        params.put("uid", "" + uid);
                    }
                    String circleId = selection.list_group.get(0).getId();
                    String bbsid = selection.list_group.get(0).getBbsid();
                    if (!TextUtils.isEmpty(bbsid)) {
                        params.put("bbsid", "" + bbsid);
                    } else {
                        params.put("circleId", "" + circleId);
                    }
                    params.put("pcode", "" + pcode);
                    params.put("invite", "" + invite);
                    // Synchronous execute(). An IOException, a null response or an empty body make
                    // the task return null, and onComplete turns that into the generic failure
                    // toast.
                    Response<String> response = ApiClients.createInterceptedRequest("https://circle.service.example/")
                            .create(ChatApi.class).createCircleGroupChat(params).execute();


                    if (response != null && !TextUtils.isEmpty(response.body())) {
                        return parseCreateResult(response.body());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;

            }
        }).observe(new app.core.task.TaskCallback<TData<EMGroup>>() {
            @Override
            public void onComplete(TData<EMGroup> result) {
                // If the host is finishing, the result is dropped with no toast and no callback
                // notification.
                if (ImageLoader2.isFinishing(context)) {
                    return;
                }

                // Result 1 with a fetched group opens it. -1 shows the invite confirmation, using
                // the server's errorMsg as its text. -2 asks for a pass code. Any other value, or
                // a null result, ends in a toast with the server message or the default text and
                // reports 0.
                EMGroup group = null;
                if (result != null) {
                    if (result.getResult() == 1) {
                        group = result.getData();
                    } else if (result.getResult() == -1) {
                        showInviteConfirmDialog(groupName, chartGroupMode, result.getErrorMsg());
                        return;
                    } else if (result.getResult() == -2) {
                        showPasswordGroupDialog(groupName, chartGroupMode);
                        return;
                    }
                }

                if (group != null) {
                    openChattingActivity(group);
                } else {
                    String msg = "操作失败";
                    if (result != null && !TextUtils.isEmpty(result.getErrorMsg())) {
                        msg = result.getErrorMsg();
                    }
                    ToastUtils2.showToast(context, msg);
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(context, "操作失败");
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
    }

    /**
     * Turns the create response into a TData whose result mirrors the server's "result". On 1 with
     * a non-empty "groupChatId", it calls ChatManager.fetchGroup up to five times, sleeping 2 s
     * after each miss, so it can block for 10 s. A found group is cached and set as data;
     * otherwise the result drops to 0. Any other result carries the server's errorMsg. Called from
     * doInBackground, so the sleeps block only that task.
     */
    private TData<EMGroup> parseCreateResultWithRetry(String json, int retry) {
        TData<EMGroup> chatGroup = new TData<>();


        // Recursion guard. Parses run with retry 0, 1 and 2; a third 602 error recurses with 3 and
        // ends here with result 0 and no group.
        if (retry > 2) {
            chatGroup.setResult(0);
            return chatGroup;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int result = jsonObject.optInt("result", 0);
            chatGroup.setResult(result);
            if (result == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                String groupId = data.optString("groupChatId");
                // A result of 1 without groupChatId skips polling and returns result 1 with no
                // data. joinGroupByPcode then finds a null group and shows the failure toast.
                if (!TextUtils.isEmpty(groupId)) {
                    // Poll until the new group becomes available
                    EMGroup emGroup = null;
                    for (int i = 0; i < 5; i++) {
                        emGroup = ChatManager.fetchGroup(groupId);
                        if (emGroup != null) {
                            break;
                        }
                        SystemClock.sleep(2000);
                    }
                    if (emGroup != null) {
                        ChatManager.saveGroupInfo(emGroup);
                        chatGroup.setData(emGroup);
                    } else {
                        chatGroup.setResult(0);
                    }
                    return chatGroup;
                }
            } else {
                String errorMsg = jsonObject.optString("errorMsg");
                chatGroup.setErrorMsg(errorMsg);
            }
        } catch (JSONException e) {
            chatGroup.setResult(0);
            e.printStackTrace();
        } catch (HyphenateException e) {
            chatGroup.setResult(0);
            e.printStackTrace();
            if (e.getErrorCode() == 201) {
                ChatManager.getInstance(context.getApplicationContext()).login();
            } else if (e.getErrorCode() == 602) {
                // Refresh the joined groups and parse again
                try {
                    EMClient.getInstance().groupManager()
                            .getJoinedGroupsFromServer();
                    return parseCreateResultWithRetry(json, ++retry);
                } catch (HyphenateException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return chatGroup;
    }

    /**
     * Shown for server result -1, with the server's errorMsg as its text or a fixed default. OK in
     * password mode retries joinGroupByPcode with an empty code and invite "1"; OK in invite mode
     * builds from the department. The right-hand button switches to the pass-code dialog, and
     * cancel reports 0.
     */
    private void showInviteConfirmDialog(final String groupName, final int chartGroupMode, String errorMsg) {
        final CreateChatDialog dialog = new CreateChatDialog(context);
        dialog.setTitleText("温馨提示");
        dialog.setContent(TextUtils.isEmpty(errorMsg) ? "一键群聊超过限制，需要被邀请人同意才能加入，确定发送邀请？" : errorMsg);
        dialog.setPasswordMode(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showPasswordGroupDialog(groupName, chartGroupMode);
            }
        });
        dialog.setOkButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (chartGroupMode == MODE_PASSWORD) {
                    joinGroupByPcode("", groupName, chartGroupMode, "1");
                } else if (chartGroupMode == MODE_INVITE) {
                    createGroupFromDepartment(groupName, chartGroupMode, "");
                }
            }
        }).setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
        dialog.show();
    }

    /**
     * Creates a group for the first selected department, owned by that department's creator. Mode
     * 2 calls createUnitDeptGroups; the other branch calls createCustomDeptGroups with a desc
     * setting groupType 103. With no department selected it reports 0 without sending a request.
     */
    private void createGroupFromDepartment(final String groupName, final int chartGroupMode, final String invite) {
        if (selection.list_dept.isEmpty()) {
            if (callback != null) {
                callback.onPostExecute(0);
            }
            return;
        }

        if (callback != null) {
            callback.onPreExecute();
        }

        // These one-element arrays let the background task hand the server's error text and
        // success notice to the observer, because captured locals must be effectively final.
        final String[] errorMsg = new String[1];
        final String[] notice = new String[1];
        TaskExecutor.getInstance().submit(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() {
                try {
                    ContactsDepartmentInfo deptInfo = selection.list_dept.get(0);
                    int creatorid = deptInfo.getCreatorid();
                    // The creator's picture from the local contact store becomes the chat logo as
                    // a one-element JSON array string, ["<pic>"]. If the creator is not found
                    // locally, no chatLogo is sent.
                    ContactPersonInfo creatorInfo = ContactPersonInfoDao.getInstance(context).resolveByUid("" + creatorid);
                    String chatLogoStr = null;
                    if (creatorInfo != null) {
                        String pic = creatorInfo.getPic();
                        chatLogoStr = "[\"" + pic + "\"]";
                    }

                    EMGroup chatGroup = null;
                    Response<String> response = null;

                    HashMap<String, Object> params = new HashMap<>();
                    // Fixed settings for every department group: public, up to 2000 members, no
                    // join approval. Every caller in this class passes "" for invite.
                    params.put("owner", "" + creatorid);
                    params.put("groupname", "" + groupName);
                    params.put("public", "true");
                    params.put("maxusers", "" + 2000);
                    params.put("approval", "false");
                    params.put("deptid", "" + deptInfo.getId());
                    params.put("invite", "" + invite);
                    if (!TextUtils.isEmpty(chatLogoStr)) {
                        params.put("chatLogo", chatLogoStr);
                    }

                    if (chartGroupMode == MODE_INVITE) {
                        response = ApiClients
                                .createInterceptedRequest("https://api.service.example/")
                                .create(ChatApi.class).createUnitDeptGroups(params).execute();
                    } else {
                        params.put("desc", "{\"groupType\":103}");
                        response = ApiClients
                                .createInterceptedRequest("https://api.service.example/")
                                .create(ChatApi.class).createCustomDeptGroups(params).execute();
                    }

                    // On result 1 the "msg" object carries "groupid" and an optional "text"
                    // notice. A missing msg returns null, and so does a group that never appears
                    // in five polls 2 s apart; both end in the failure toast. Any other result
                    // stores errorMsg for the toast.
                    if (response != null && !TextUtils.isEmpty(response.body())) {
                        JSONObject jsonObject = new JSONObject(response.body());
                        int result = jsonObject.optInt("result", 0);
                        if (result == 1) {
                            JSONObject msg = jsonObject.optJSONObject("msg");
                            if (msg == null) {
                                return null;
                            }
                            String groupId = msg.optString("groupid", null);
                            notice[0] = msg.optString("text");

                            if (!TextUtils.isEmpty(groupId)) {
                                for (int i = 0; i < 5; i++) {
                                    chatGroup = ChatManager.fetchGroup(groupId);
                                    if (chatGroup != null) {
                                        break;
                                    }
                                    SystemClock.sleep(2000);
                                }
                                if (chatGroup != null) {
                                    ChatManager.saveGroupInfo(chatGroup);
                                }
                            }

                            return chatGroup;
                        } else {
                            errorMsg[0] = jsonObject.optString("errorMsg");
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    // Error code 201 triggers a login attempt; the task still returns null, so the
                    // user sees the failure toast.
                    if (e.getErrorCode() == 201) {
                        ChatManager.getInstance(context.getApplicationContext()).login();
                    }
                }
                return null;
            }
        }).observe(new app.core.task.TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup result) {
                if (ImageLoader2.isFinishing(context)) {
                    return;
                }
                if (result != null) {
                    EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(result.getGroupId());
                    // A locally saved group-init message is added only when the conversation is
                    // absent or empty, so opening a group that already has messages adds none.
                    if (emConversation == null || emConversation.getAllMsgCount() == 0) {
                        EMMessage msg = MessageFactory.createGroupInitMessage();
                        msg.setTo(result.getGroupId());
                        ChatManager.saveMessageLocally(msg);
                    }

                    // The server's notice is toasted 100 ms later through handler, after
                    // openChattingActivity has already been called.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(notice[0])) {
                                ToastUtils2.showToast(context, notice[0]);
                            }
                        }
                    }, 100);
                    openChattingActivity(result);
                } else {
                    String msg = "操作失败";
                    if (!TextUtils.isEmpty(errorMsg[0])) {
                        msg = errorMsg[0];
                    }
                    ToastUtils2.showToast(context, msg);
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(context, "操作失败");
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });

    }

    /**
     * Requests the keyboard with SHOW_IMPLICIT. Unlike hideKeyboard, it has no null check on view.
     */
    public void showKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Calls selection.updateData(true) before any list is read. It then takes the host Activity's
     * extras, falling back to an empty Bundle, so later extras.getInt calls need no null check and
     * return 0 for absent keys.
     */
    public GroupCreator(Context context, SelPersonInfo selection, TaskCallback callback) {
        this.context = context;
        this.callback = callback;
        this.selection = selection;
        this.selection.updateData(true);
        if (context instanceof Activity) {
            extras = ((Activity) context).getIntent().getExtras();
        }
        if (extras == null) {
            extras = new Bundle();
        }
    }

    /**
     * Creates an ordinary group owned by the signed-in user from the whole selection, with that
     * user's picture as the logo. It sends departments, circles, registered members and contact
     * details for unregistered people. Once the group is fetched, it seeds an init message. It
     * then either opens the chat or, when qrCode is true, enables the group QR code and opens the
     * group detail. Its observer has no isFinishing check.
     */
    public void createGroupOnServer(final String groupName, final boolean qrCode, final int chartGroupMode) {
        final String uid = AccountManager.getInstance().getAccount().getUid();
        if (callback != null) {
            callback.onPreExecute();
        }
        final String[] errorMsg = new String[1];
        TaskExecutor.getInstance().submit(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() {
                try {
                    EMGroup chatGroup = null;
                    Response<String> createResponse = null;

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("owner", "" + uid);
                    params.put("public", "true");
                    params.put("maxusers", "2000");
                    params.put("approval", "false");
                    // "vs" is "0" only for MODE_INVITE. The callers in this class reach here with
                    // mode 0 or a mode outside 1–3, so they always send "1".
                    if (chartGroupMode == MODE_INVITE) {
                        params.put("vs", "0");
                    } else {
                        params.put("vs", "1");
                    }
                    if (!TextUtils.isEmpty(groupName)) {
                        params.put("groupname", groupName);
                    }
                    params.put("deptids", collectDeptIds());
                    params.put("circleIds", collectGroupIds());
                    params.put("members", collectPersonUids());
                    params.put("users", collectPersonInfos());

                    List<String> pics = new ArrayList<>();
                    pics.add(AccountManager.getInstance().getAccount().getPic());
                    // JsonParser serializes the logo as a one-element array holding the user's
                    // picture.
                    String chatLogoStr = JsonParser.getInstance().toJson(pics);
                    params.put("chatLogo", chatLogoStr);
                    createResponse = ApiClients
                            .createInterceptedRequest("https://api.service.example/")
                            .create(ChatApi.class).createGroup(params).execute();

                    if (createResponse != null && !TextUtils.isEmpty(createResponse.body())) {
                        JSONObject jsonObject = new JSONObject(createResponse.body());
                        int result = jsonObject.optInt("result", 0);
                        // Polls the same way as the other paths: up to five fetches 2 s apart. The
                        // group is cached only when found, and a null return becomes the failure
                        // toast.
                        if (result == 1) {
                            JSONObject msg = jsonObject.optJSONObject("msg");
                            String groupId = msg.optString("groupid");
                            if (!TextUtils.isEmpty(groupId)) {
                                for (int i = 0; i < 5; i++) {
                                    chatGroup = ChatManager.fetchGroup(groupId);
                                    if (chatGroup != null) {
                                        break;
                                    }
                                    SystemClock.sleep(2000);
                                }
                                if (chatGroup != null) {
                                    ChatManager.saveGroupInfo(chatGroup);
                                }
                            }

                            return chatGroup;
                        } else {
                            errorMsg[0] = jsonObject.optString("errorMsg");
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    if (e.getErrorCode() == 201) {
                        ChatManager.getInstance(context.getApplicationContext()).login();
                    }
                }
                return null;
            }
        }).observe(new app.core.task.TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup chatGroup) {
                if (chatGroup != null) {
                    // This lookup passes the GroupChat type and true. The init message is stamped
                    // with the user's uid as sender before it is saved.
                    EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(chatGroup.getGroupId(), EMConversation.EMConversationType.GroupChat, true);
                    if (emConversation == null || emConversation.getAllMsgCount() == 0) {
                        EMMessage msg = MessageFactory.createGroupInitMessage();
                        msg.setFrom(uid);
                        msg.setTo(chatGroup.getGroupId());
                        ChatManager.saveMessageLocally(msg);
                    }
                    // qrCode is true only on the empty-selection naming-dialog path, which leads
                    // to showGroupQrCode instead of the chat screen.
                    if (qrCode) {
                        ConversationManager subjectTableCallback = ConversationManager.getInstance(context);
                        showGroupQrCode(subjectTableCallback, chatGroup);
                    } else {
                        openChattingActivity(chatGroup);
                    }

                } else {
                    String msg = "操作失败";
                    if (!TextUtils.isEmpty(errorMsg[0])) {
                        msg = errorMsg[0];
                    }
                    ToastUtils2.showToast(context, msg);
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(context, "操作失败");
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
    }

    /**
     * Takes the locally cached group and asks ConversationManager for its member avatars, to be
     * used as a new logo. Returns null when the group is not cached.
     */
    private List<String> listGroupMemberPics(String groupId) {
        EMGroup emGroup = ChatManager.getGroup(groupId);
        if (emGroup == null) {
            return null;
        }
        ConversationManager subjectTableCallback = ConversationManager.getInstance(context);
        List memberList = new ArrayList();
        return subjectTableCallback.getGroupAvatars(emGroup, memberList);
    }

    /**
     * Joins an existing group by id, and returns silently with no callback at all when the account
     * is logged out. Server result 1 or 2 counts as joined; 2 also carries a message that is shown
     * on success. The callback gets a TData with result 1, or with 0 and an error text.
     */
    public void joinGroupById(final String groupId) {
        if (AccountManager.getInstance().isLoggedOut()) return;

        if (callback != null) {
            callback.onPreExecute();
        }
        final String[] errorMsg = new String[1];
        TaskExecutor.getInstance().submit(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() {
                try {
                    EMGroup chatGroup = null;
                    Response<TData<String>> createResponse = null;
                    createResponse = ApiClients
                            .createInterceptedRequest("https://api.service.example/")
                            .create(ChatApi.class).joinGroup(groupId).execute();

                    if (createResponse != null && createResponse.body() != null) {
                        TData<String> tData = createResponse.body();
                        int result = tData.getResult();
                        if (result == 1 || result == 2) {
                            // The group must become fetchable within five tries 2 s apart;
                            // otherwise the join is reported as failed, even when the server
                            // returned 1 or 2.
                            for (int i = 0; i < 5; i++) {
                                chatGroup = ChatManager.fetchGroup(groupId);
                                if (chatGroup != null) {
                                    break;
                                }
                                SystemClock.sleep(2000);
                            }
                            if (chatGroup != null) {
                                ChatManager.saveGroupInfo(chatGroup);
                            }
                            if (result == 2) {
                                errorMsg[0] = tData.getMsg();
                            }
                            return chatGroup;
                        } else {
                            errorMsg[0] = tData.getErrorMsg();
                        }
                    }
                } catch (HyphenateException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).observe(new app.core.task.TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup result) {
                // This tData goes to onPostExecute in place of the bare 1 or 0 that the other
                // methods send.
                TData<String> tData = new TData<>();
                if (result != null) {
                    if (!TextUtils.isEmpty(errorMsg[0])) {
                        ToastUtils2.showMessage(context, errorMsg[0]);
                    }
                    tData.setResult(1);
                    if (callback != null) {
                        callback.onPostExecute(tData);
                    }
                } else {
                    String msg = "操作失败";
                    if (!TextUtils.isEmpty(errorMsg[0])) {
                        msg = errorMsg[0];
                    }
                    tData.setResult(0);
                    tData.setErrorMsg(msg);
                    if (callback != null) {
                        callback.onPostExecute(tData);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                TData<String> tData = new TData<>();
                tData.setResult(0);
                tData.setErrorMsg("操作失败");
                if (callback != null) {
                    callback.onPostExecute(tData);
                }
            }
        });
    }

    /**
     * In forward mode (EXTRA_FROM2 equals FROM_FORWARD), the new group receives the pending
     * messages instead of being opened. Otherwise the group id is stored in extras as
     * "imGroupName", all host extras travel to ChattingActivity, and listener and callback are
     * notified before startActivity.
     */
    private void openChattingActivity(EMGroup chatGroup) {
        if (extras.getInt(Codes.EXTRA_FROM2) == Codes.FROM_FORWARD) {
            forwardMessagesToGroup(chatGroup);
        } else {
            Intent intent = new Intent(context, ChattingActivity.class);
            extras.putString("imGroupName", chatGroup.getGroupId());
            intent.putExtras(extras);
            if (listener != null) {
                listener.onGroupCreated(chatGroup);
            }
            if (callback != null) {
                callback.onPostExecute(1);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Adds the current selection to the existing group groupId, using the same collectors as
     * creation. The members' avatars become the new logo when any are found. authRequired picks
     * addGroupMembersFor104 over addGroupMembers. Result 1 or 2 counts as success once the group
     * is fetched again, and 2's message is shown. It does not navigate; it only shows toasts and
     * reports 1 or 0.
     */
    public void createGroupWithSelection(final String groupId, final boolean authRequired) {
        if (callback != null) {
            callback.onPreExecute();
        }
        final String[] errorMsg = new String[1];
        TaskExecutor.getInstance().submit(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("deptids", collectDeptIds());
                    params.put("circleIds", collectGroupIds());
                    params.put("members", collectPersonUids());
                    params.put("users", collectPersonInfos());
                    List<String> pics = listGroupMemberPics(groupId);
                    if (pics != null && !pics.isEmpty()) {
                        String chatLogoStr = JsonParser.getInstance().toJson(pics);
                        params.put("chatLogo", chatLogoStr);
                    }

                    Response<TData<String>> createResponse = null;

                    if (authRequired) {
                        createResponse = ApiClients.createInterceptedRequest("https://api.service.example/")
                                .create(ChatApi.class).addGroupMembersFor104(groupId, "1", params).execute();
                    } else {
                        createResponse = ApiClients.createInterceptedRequest("https://api.service.example/")
                                .create(ChatApi.class).addGroupMembers(groupId, "1", params).execute();
                    }

                    if (createResponse != null && createResponse.body() != null) {
                        TData<String> tData = createResponse.body();
                        int result = tData.getResult();

                        EMGroup chatGroup = null;
                        if (result == 1 || result == 2) {
                            // Here the sleep comes before each fetch, so even an immediate success
                            // waits 1 s, and five misses take about 5 s.
                            for (int i = 0; i < 5; i++) {
                                SystemClock.sleep(1000);
                                chatGroup = ChatManager.fetchGroup(groupId);
                                if (chatGroup != null) {
                                    break;
                                }
                            }
                            if (chatGroup != null) {
                                ChatManager.saveGroupInfo(chatGroup);
                            }
                            if (result == 2) {
                                errorMsg[0] = tData.getMsg();
                            }
                            return chatGroup;
                        } else {
                            errorMsg[0] = tData.getErrorMsg();
                        }
                    }
                } catch (HyphenateException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).observe(new app.core.task.TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup chatGroup) {
                if (chatGroup != null) {
                    if (!TextUtils.isEmpty(errorMsg[0])) {
                        ToastUtils2.showMessage(context, errorMsg[0]);
                    }
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                } else {
                    String msg = "操作失败";
                    if (!TextUtils.isEmpty(errorMsg[0])) {
                        msg = errorMsg[0];
                    }
                    ToastUtils2.showToast(context, msg);
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(context, "操作失败");
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
    }

    /**
     * Uses the same forward check as openChattingActivity. Otherwise it opens the group's detail
     * screen with only the group id, not the host extras.
     */
    private void openGroupDetail(EMGroup chatGroup) {
        if (extras.getInt(Codes.EXTRA_FROM2) == Codes.FROM_FORWARD) {
            forwardMessagesToGroup(chatGroup);
        } else {
            Intent intent = new Intent(context, ConversationGroupDetailActivity.class);
            intent.putExtra("imGroupName", chatGroup.getGroupId());
            context.startActivity(intent);
        }
    }

    /**
     * Forwarding is detected from either EXTRA_FROM2 or EXTRA_FROM, while the group paths check
     * only EXTRA_FROM2. When forwarding with attachments, attachments and message bodies go out
     * together; otherwise only the bodies are sent.
     */
    private void openPersonChat(ContactPersonInfo personInfo) {
        if (extras.getInt(Codes.EXTRA_FROM2) == Codes.FROM_FORWARD || extras.getInt(Codes.EXTRA_FROM) == Codes.FROM_FORWARD) {
            List messageBodyList = extras.getParcelableArrayList("chatMessageBodyList");
            List attachmentList = extras.getParcelableArrayList("attachmentList");
            if (attachmentList != null && !attachmentList.isEmpty()) {
                ConversationSender conversationSender = new ConversationSender(context);
                conversationSender.setPersonConversation(personInfo);
                TaskCallback taskCallback = createForwardCallback(conversationSender);
                conversationSender.sendAttachmentsAndMessages(attachmentList, messageBodyList, taskCallback);
            } else {
                ConversationSender conversationSender = new ConversationSender(context);
                conversationSender.setPersonConversation(personInfo);
                TaskCallback taskCallback = createForwardCallback(conversationSender);
                conversationSender.sendMessages(messageBodyList, taskCallback);
            }
        } else {
            // personInfo is attached only for a real uid, so an entry with uid "-1" or none opens
            // ChattingActivity without it. Here callback gets 1 after startActivity, whereas
            // openChattingActivity reports before it.
            Intent intent = new Intent(context, ChattingActivity.class);
            if (!TextUtils.isEmpty(personInfo.getUid()) && !TextUtils.equals(personInfo.getUid(), "-1")) {
                extras.putParcelable("personInfo", personInfo);
            }
            intent.putExtras(extras);
            context.startActivity(intent);
            if (callback != null) {
                callback.onPostExecute(1);
            }
        }
    }

    /**
     * Maps the sender's result to a toast. 1 records the conversation in forward history and
     * confirms success; 2 reports failure; 6 and 7 show fixed texts. The outer callback always
     * receives 1, whatever the send result was.
     */
    private TaskCallback createForwardCallback(ConversationSender conversationSender) {
        return new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                Integer success = 1;
                if (result == success) {
                    new ForwardHistoryManager().addConversationForward(context, conversationSender.getConversation());
                    ToastUtils2.showToast(context, context.getString(R.string.forward_successful));
                } else if (result.equals(2)) {
                    ToastUtils2.showToast(context, context.getString(R.string.forward_failed));
                } else if (result.equals(6)) {
                    ToastUtils2.showToast(context, "该群聊已禁言");
                } else if (result.equals(7)) {
                    ToastUtils2.showToast(context, "不能跟自己聊天");
                }
                if (callback != null) {
                    callback.onPostExecute(success);
                }
            }
        };
    }

    /**
     * Sets showQRCode to 1 on the group through syncGroupInfo. When that call returns, it opens
     * the detail page and reports 1, whatever result came back. If EXTRA_FROM is FROM_CREATE_ONLY,
     * it stops after syncing, without navigating or notifying callback. A JSONException while
     * building the request reports 0.
     */
    private void showGroupQrCode(ConversationManager subjectTableCallback, final EMGroup chatGroup) {
        JSONObject json = new JSONObject();
        try {
            json.put("showQRCode", 1);
            subjectTableCallback.syncGroupInfo(chatGroup.getGroupId(), json, new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    int extraFrom = extras.getInt(Codes.EXTRA_FROM);
                    if (extraFrom == Codes.FROM_CREATE_ONLY) {
                        return;
                    }
                    openGroupDetail(chatGroup);
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onPostExecute(0);
            }
        }
    }

    /**
     * Forwards the host's pending message bodies and attachments to the group as two independent
     * sends, each with its own ConversationSender and callback. Each send that runs reports 1 to
     * callback on its own. If both lists are present, callback therefore hears twice; if both are
     * empty or absent, it never hears.
     */
    private void forwardMessagesToGroup(EMGroup chatGroup) {
        List messageBodyList = extras.getParcelableArrayList("chatMessageBodyList");
        if (messageBodyList != null && !messageBodyList.isEmpty()) {
            ConversationSender conversationSender = new ConversationSender(context);
            conversationSender.setGroupConversation(chatGroup);
            TaskCallback taskCallback = new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        new ForwardHistoryManager().addConversationForward(context, conversationSender.getConversation());
                        ToastUtils2.showToast(context, context.getString(R.string.forward_successful));
                    } else if (result.equals(2)) {
                        ToastUtils2.showToast(context, context.getString(R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.showToast(context, "转发失败,该群聊已禁言");
                    }
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                }
            };
            conversationSender.sendMessages(messageBodyList, taskCallback);
        }

        List attachmentList = extras.getParcelableArrayList("attachmentList");
        if (attachmentList != null && !attachmentList.isEmpty()) {
            ConversationSender conversationSender = new ConversationSender(context);
            conversationSender.setGroupConversation(chatGroup);
            final TaskCallback taskCallback = new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        new ForwardHistoryManager().addConversationForward(context, conversationSender.getConversation());
                        ToastUtils2.showToast(context, context.getString(R.string.forward_successful));
                    } else if (result.equals(2)) {
                        ToastUtils2.showToast(context, context.getString(R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.showToast(context, "转发失败,该群聊已禁言");
                    }
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                }
            };
            conversationSender.sendAttachments(attachmentList, taskCallback);
        }
    }

    /**
     * Optional observer. onGroupCreated fires only from openChattingActivity when not forwarding,
     * just before the chat screen starts.
     */
    public GroupCreateListener listener;

    public void setListener(GroupCreateListener listener) {
        this.listener = listener;
    }

    public interface GroupCreateListener {
        void onGroupCreated(EMGroup chatGroup);
    }

}
