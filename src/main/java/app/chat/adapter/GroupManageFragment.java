/*
 * Lets the user change a chat group's settings: whether joining needs verification, silent mode,
 * showing read status, handing ownership to another member and removing members outside the user's
 * unit. onActivityCreated reads the group id from the arguments, looks the group up and passes it
 * to showGroupInfo, which sets which rows are visible and the starting switch states. After that,
 * switch and click listeners route into the update methods. Each update parses the group
 * description as JSON, writes one key and hands the whole object to syncGroupInfo; successful
 * silent and read-status changes are then announced to the group with a command message.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ui.SelectNewOwnerActivity;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.SimpleData;
import com.fanzhou.loader.support.DataLoader;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.kyleduo.switchbutton.SwitchButton;

import e.g.u.chat.model.GroupInfo;
import e.g.u.chat.model.GroupWrapper;
import app.video.upload.ChatManager;
import app.video.upload.ConversationManager;
import e.g.u.chat.model2.NameFlagHolder;
import app.api.ApiUrls2;
import app.base.BaseFragment;
import app.base.popup.PopupManager;
import app.async.DefaultTaskCallback;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import json.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupManageFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Loader id for the clear request; clearNotInMyUnit destroys and re-creates the loader under
     * this id so each confirmation starts a new request.
     */
    public static final int LOADER_ID = 0XFFB3;

    private TitleBarView titleBar;

    private SwitchButton readSwitch;
    private View readLayout;
    private View readDivider;
    private SwitchButton silentSwitch;
    private ViewGroup transferGroupLayout;
    private SwitchButton needVerifySwitch;
    private TextView transferGroupText;

    private ViewGroup clearNotInMyUnitLayout;
    private TextView clearNotInMyUnitText;
    private View loadingView;

    private ViewGroup needVerifyLayout;

    private String groupId;
    /**
     * Set in onActivityCreated and again in showGroupInfo; every update method reads its
     * description and id.
     */
    private EMGroup group;

    private LoaderManager loaderManager;
    /**
     * Handler bound to the looper of the thread that created the fragment; used only to resend the
     * silent command after 100 ms.
     */
    private Handler handler = new Handler();
    /**
     * Set true only by the silent dialog's confirm button; the dismiss listener reads it to decide
     * whether to switch silent back on.
     */
    private boolean pendingSilent = false;
    /**
     * Request code for SelectNewOwnerActivity, matched in onActivityResult.
     */
    public static final int REQUEST_SELECT_OWNER = 25;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation_group_manage, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = (TitleBarView) view.findViewById(R.id.viewTitleBar);
        readSwitch = (SwitchButton) view.findViewById(R.id.cbRead);
        readLayout = view.findViewById(R.id.rlRead);
        readDivider = view.findViewById(R.id.viewRead);
        silentSwitch = (SwitchButton) view.findViewById(R.id.cbSilent);
        transferGroupLayout = (ViewGroup) view.findViewById(R.id.vgTransferGroup);
        needVerifySwitch = (SwitchButton) view.findViewById(R.id.cbNeedVerify);
        transferGroupText = (TextView) view.findViewById(R.id.tvTransferGroup);
        clearNotInMyUnitLayout = (ViewGroup) view.findViewById(R.id.vgClearNotInMyUnit);
        clearNotInMyUnitText = (TextView) view.findViewById(R.id.tvClearNotInMyUnit);
        loadingView = view.findViewById(R.id.viewLoading);
        needVerifyLayout = (ViewGroup) view.findViewById(R.id.rlNeedVerify);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept for clearNotInMyUnit, which restarts its loader through it.
        loaderManager = getLoaderManager();
        titleBar.leftLn.setVisibility(View.VISIBLE);
        titleBar.leftTv.setText(R.string.group_chat_manage);
        // These listeners are attached before showGroupInfo runs, so its setChecked(true) on the
        // verify switch reaches updateNeedVerify, which returns at once because the switch already
        // matches the group. readSwitch gets no listener here: only setReadChecked attaches one,
        // so read toggles are handled only when the read row was set up.
        needVerifySwitch.setOnCheckedChangeListener(this);
        silentSwitch.setOnCheckedChangeListener(this);
        transferGroupText.setOnClickListener(this);
        clearNotInMyUnitText.setOnClickListener(this);
        Bundle bundle = getArguments();
        // The arguments must carry the group id under "imGroupId"; it is also used later for the
        // transfer and clear requests.
        groupId = bundle.getString("imGroupId");
        group = ChatManager.getGroup(groupId);
        // With no cached group the host activity closes and showGroupInfo never runs, so group
        // stays null.
        if (group == null) {
            ToastUtils2.showToast(getContext(), getString(R.string.fail_to_get_group_chat_info));
            getActivity().finish();
        } else {
            showGroupInfo(group);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == needVerifySwitch) {
            updateNeedVerify();
        } else if (buttonView == readSwitch) {
            // A read setting of -1 blocks the feature; the switch is put back off through
            // setReadChecked, so no update is started.
            if (ChatManager.getShowReadSetting(group) == -1) {
                ToastUtils2.showToast(getActivity(), "群成员超过200人，无法使用该功能");
                setReadChecked(false);
            } else {
                updateShowRead(isChecked);
            }
        } else if (buttonView == silentSwitch) {
            updateSilent();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == transferGroupText) {
            transferGroup();
        } else if (v == clearNotInMyUnitText) {
            showClearNotInMyUnitDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed owner selection is handled; the host activity returns RESULT_OK to its
        // caller and closes.
        if (requestCode == REQUEST_SELECT_OWNER && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Stores the group and derives row visibility and switch states from it, using the restricted
     * and special flags and whether the current uid counts as admin.
     */
    public void showGroupInfo(EMGroup group) {
        this.group = group;
        boolean isRestricted = ConversationManager.isRestrictedGroup(group);
        boolean isSpecial = ConversationManager.isSpecialGroup(group);
        // The verify row is hidden for special groups, and for restricted groups where isAdmin is
        // true for the current uid.
        if (isSpecial || (isRestricted && ChatManager.isAdmin(this.group, AccountManager.getInstance().getAccount().getUid()))) {
            needVerifyLayout.setVisibility(View.GONE);
        }
        // This only ever turns the switch on; when verification is not required the switch keeps
        // whatever state it already had.
        if (ChatManager.isVerifyRequired(group)) {
            needVerifySwitch.setChecked(true);
        }
        // Checked in order: hidden for one member or fewer, or for restricted or special groups;
        // otherwise hidden when isAdmin is true for the current uid; else shown. Example: five
        // members, a normal group, isAdmin false gives a visible row.
        if (group.getMemberCount() <= 1 || isRestricted || isSpecial) {
            transferGroupLayout.setVisibility(View.GONE);
        } else if (ChatManager.isAdmin(this.group, AccountManager.getInstance().getAccount().getUid())) {
            transferGroupLayout.setVisibility(View.GONE);
        } else {
            transferGroupLayout.setVisibility(View.VISIBLE);
        }
        // The read row is shown only when isInConversationList is false; a read setting of 1 turns
        // the switch on, while 0 or -1 leave it off.
        if (!isInConversationList()) {
            readLayout.setVisibility(View.VISIBLE);
            readDivider.setVisibility(View.VISIBLE);
            setReadChecked(ChatManager.getShowReadSetting(this.group) == 1);
        }
        if (ChatManager.isSilentGroup(group)) {
            // The listener is removed while setting the state so that showing the current value
            // does not call updateSilent.
            silentSwitch.setOnCheckedChangeListener(null);
            silentSwitch.setChecked(true);
            silentSwitch.setOnCheckedChangeListener(this);
        }

        // The clear row is shown only when the account's fid equals "1385" and the group is
        // neither restricted nor special.
        if (TextUtils.equals(AccountManager.getInstance().getAccount().getFid(), "1385") && !isRestricted && !isSpecial) {
            clearNotInMyUnitLayout.setVisibility(View.VISIBLE);
        } else {
            clearNotInMyUnitLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when GroupWrapper has no group info, otherwise the info's isCourseGroupStrict
     * value.
     */
    private boolean isInConversationList() {
        GroupInfo groupInfo = new GroupWrapper(group).getGroupInfo();
        if (groupInfo == null) {
            return false;
        } else {
            return groupInfo.isCourseGroupStrict();
        }
    }

    // Changes the read switch without triggering the listener
    private void setReadChecked(boolean checked) {
        readSwitch.setOnCheckedChangeListener(null);
        readSwitch.setChecked(checked);
        readSwitch.setOnCheckedChangeListener(this);
    }

    private void updateNeedVerify() {
        // Returns early when the switch already matches the group. This covers the programmatic
        // setChecked in showGroupInfo and the revert after a failed sync, because the group is
        // unchanged in both cases.
        if (ChatManager.isVerifyRequired(group) == needVerifySwitch.isChecked()) return;
        String description = group.getDescription();
        JSONObject jsonObject = null;
        // Keys in a description that parses as JSON are kept. An empty description, or one that
        // fails to parse, becomes an object holding only the new key.
        if (!TextUtils.isEmpty(description)) {
            try {
                jsonObject = new JSONObject(description);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject == null) jsonObject = new JSONObject();
        try {
            if (needVerifySwitch.isChecked()) {
                jsonObject.put("needVerify", 1);
            } else {
                jsonObject.put("needVerify", 0);
            }
            // The switch stays unclickable until the sync callback, so a second sync cannot start
            // while one is running.
            needVerifySwitch.setClickable(false);
            ConversationManager.getInstance(getContext()).syncGroupInfo(group.getGroupId(), jsonObject, new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object o) {
                    // Returns before touching views once the context reports destroyed; the switch
                    // is then not made clickable again.
                    if (ImageLoader2.isDestroyed(getContext())) return;
                    needVerifySwitch.setClickable(true);
                    // Revert the switch when the update failed
                    if (!(Boolean) o) {
                        needVerifySwitch.setChecked(!needVerifySwitch.isChecked());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turning silent on saves at once; turning it off needs confirmation through a dialog first.
     */
    private void updateSilent() {
        String description = group.getDescription();
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(description)) {
            try {
                jsonObject = new JSONObject(description);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject == null) jsonObject = new JSONObject();
        try {
            if (silentSwitch.isChecked()) {
                jsonObject.put("silent", 1);
                saveGroupSetting(group.getGroupId(), jsonObject);
                // The event is posted as soon as the sync starts, without waiting for its result.
                EventBus.getDefault().post(new NameFlagHolder(group.getGroupId(), silentSwitch.isChecked()) );
            } else {
                showSilentConfirmDialog(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showSilentConfirmDialog(final JSONObject jsonObject) {
        // Reset on each showing so that an earlier confirmation does not stop the switch from
        // being restored.
        pendingSilent = false;
        CustomerDialog dialog = new CustomerDialog(getContext());
        // Switch back on when the dialog closes without confirmation
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!pendingSilent) {
                    silentSwitch.setOnCheckedChangeListener(null);
                    silentSwitch.setChecked(true);
                    silentSwitch.setOnCheckedChangeListener(GroupManageFragment.this);
                }
            }
        });
        dialog.setMessageRes(R.string.message_chat_talk)
                .setConfirmButton(R.string.comment_done, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        try {
                            // Writes into the same object that updateSilent parsed from the
                            // description.
                            jsonObject.put("silent", 0);
                            saveGroupSetting(group.getGroupId(), jsonObject);
                            EventBus.getDefault().post(new NameFlagHolder(group.getGroupId(), silentSwitch.isChecked()) );
                            // Set only after the save has started; if put throws, the flag stays
                            // false and the dismiss listener switches silent back on.
                            pendingSilent = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    // Cancel does nothing itself; closing the dialog goes through the dismiss
                    // listener, which restores the switch.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Syncs the description, and only on success sends the silent command using the switch state
     * at callback time: 1 when on, 0 when off.
     */
    private void saveGroupSetting(final String groupId, final JSONObject jsonObject) {
        ConversationManager.getInstance(getContext()).syncGroupInfo(groupId, jsonObject, new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object o) {
                if ((Boolean) o) {
                    sendSilentMessage(groupId, silentSwitch.isChecked() ? 1 : 0);
                }
            }
        });
    }

    // Sends the silent command, then sends it once more after a short delay
    private void sendSilentMessage(String groupId, int silent) {
        // Group command message with action "silentTalk" and a "silent" attribute holding 1 or 0.
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.GroupChat);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("silentTalk");
        message.addBody(cmdBody);
        message.setTo(groupId);
        message.setAttribute("silent", silent);
        EMClient.getInstance().chatManager().sendMessage(message);
        // The same message object is sent a second time 100 ms later on the handler's thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().chatManager().sendMessage(message);
            }
        }, 100);
    }

    /**
     * Writes showRead as 1 or 0 into the description. After a successful sync it notifies the
     * group and adds a local tip message.
     */
    private void updateShowRead(final boolean show) {
        String description = group.getDescription();
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(description)) {
            try {
                jsonObject = new JSONObject(description);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject == null) jsonObject = new JSONObject();
        try {
            jsonObject.put("showRead", show ? 1 : 0);
            ConversationManager.getInstance(getContext()).syncGroupInfo(group.getGroupId(), jsonObject, new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object o) {
                    if ((Boolean) o) {
                        // The command tells group members the new showRead value.
                        final EMMessage cmdMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
                        cmdMessage.setChatType(EMMessage.ChatType.GroupChat);
                        EMCmdMessageBody cmdBody = new EMCmdMessageBody("CMD_GROUP_CHAT_SHOW_READ");
                        cmdMessage.addBody(cmdBody);
                        cmdMessage.setTo(group.getGroupId());
                        cmdMessage.setAttribute("showRead", show ? 1 : 0);
                        EMClient.getInstance().chatManager().sendMessage(cmdMessage);

                        // The tip is a text message with a one-space body; its text is carried as
                        // JSON in the "chatMessageTip" attribute. It copies sender, receiver, chat
                        // type and time from the command and is only saved locally, never sent.
                        final EMMessage showReadTip = EMMessage.createSendMessage(EMMessage.Type.TXT);
                        EMTextMessageBody tipBody = new EMTextMessageBody(" ");
                        ChatMessageTip chatMessageTip = new ChatMessageTip();
                        chatMessageTip.setMsg(show ? "本群已开启显示消息已读状态功能" : "本群已关闭显示消息已读状态功能");
                        showReadTip.setAttribute("chatMessageTip", JsonParser.getInstance().toJson(chatMessageTip));
                        showReadTip.addBody(tipBody);
                        showReadTip.setFrom(cmdMessage.getFrom());
                        showReadTip.setTo(cmdMessage.getTo());
                        showReadTip.setChatType(cmdMessage.getChatType());
                        showReadTip.setMsgTime(cmdMessage.getMsgTime());
                        ChatManager.saveMessageLocally(showReadTip);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the group id under the key "imGroupName"; a successful result is handled in
     * onActivityResult.
     */
    public void transferGroup() {
        Intent intent = new Intent(getContext(), SelectNewOwnerActivity.class);
        intent.putExtra("imGroupName", groupId);
        startActivityForResult(intent, REQUEST_SELECT_OWNER);
    }

    private void showClearNotInMyUnitDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessageRes(R.string.really_clear_not_in_my_unit)
                .setConfirmButton(R.string.ok_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Nothing is requested until the user confirms.
                        clearNotInMyUnit();
                    }
                })
                .setCancelButton(R.string.cancel, null)
                .show();
        // The dialog is registered with PopupManager after it is shown.
        PopupManager.getInstance().register(dialog);
    }

    public void clearNotInMyUnit() {
        // initLoader reuses a loader already registered under the same id and delivers its old
        // result, so the old one is destroyed first to force a new request with the new arguments.
        loaderManager.destroyLoader(LOADER_ID);
        loadingView.setVisibility(View.VISIBLE);
        // The URL is built from the group id and reaches DataLoader through the "apiUrl" bundle
        // key.
        String apiUrl = ApiUrls2.delUnFidUsersUrl(groupId);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        loaderManager.initLoader(LOADER_ID, bundle, new LoaderManager.LoaderCallbacks<Result>() {

            @Override
            public Loader<Result> onCreateLoader(int id, Bundle args) {
                return new DataLoader(getContext(), args);
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, final Result result) {
                // Ignores the result once the context reports destroyed.
                if (ImageLoader2.isDestroyed(getContext())) return;
                loadingView.setVisibility(View.GONE);
                // There are four outcomes. Empty raw data shows result.getMessage(); a parsed
                // result of 1 refetches the group; any other result shows getErrorMsg(); if
                // parsing yields null, nothing is shown.
                if (!TextUtils.isEmpty(result.getRawData())) {
                    SimpleData data = JsonParser.getInstance().fromJson(result.getRawData(), SimpleData.class);
                    if (data != null) {
                        if (data.getResult() == 1) {
                            // The loading view stays up while the group is fetched again with the
                            // refresh flag set.
                            loadingView.setVisibility(View.VISIBLE);
                            // Reload the group after members were removed
                            ChatManager.fetchGroupAsync(groupId, true, new DefaultTaskCallback() {
                                @Override
                                public void onPostExecute(Object o) {
                                    if (ImageLoader2.isDestroyed(getContext())) return;
                                    loadingView.setVisibility(View.GONE);
                                    // Marks the host result OK but leaves the screen open.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    if (!TextUtils.isEmpty(data.getMsg())) {
                                        ToastUtils2.showToast(getContext(), data.getMsg());
                                    }
                                }
                            });
                        } else {
                            if (!TextUtils.isEmpty(data.getErrorMsg())) {
                                ToastUtils2.showToast(getContext(), data.getErrorMsg());
                            }
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(result.getMessage())) {
                        ToastUtils2.showToast(getContext(), result.getMessage());
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {

            }
        });
    }

}
