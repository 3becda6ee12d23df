/*
 * Sends a friend-verification request for a user, or first confirms and then removes that user as
 * a friend, and finishes with RESULT_OK when the server reports success. The static launchers put
 * the friend ids and the removeFriend flag into the intent; onCreate builds the views, reads those
 * extras and then either sends the add request with no group ids at once or shows a removal
 * confirmation dialog. Both requests go through ContactManager with a TaskCallback that shows the
 * progress bar, sets RESULT_OK when the result code is 1 or toasts the error, and then finishes
 * the activity. requestStatus is shared by the dialogs' confirm and dismiss listeners, so closing
 * a dialog does not finish the activity while its request is still running. A group-picker dialog,
 * backed by the inner adapter, tracks one checked group through checkedPosition and
 * selectedGroupIds and sends the chosen ids through the same add request.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.MaxHeightListView;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;

import app.contacts.ContactManager;
import app.lifecycle.BaseActivity;
import app.net.http2.StatusBarUtil;
import com.elnoren.core.widget.CustomerDialog;
import app.base2.ThreadPools;
import app.async.DefaultTaskCallback;
import app.async.TaskCallback;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 发送好友认证
 */
public class ValidateFriendActivity extends BaseActivity implements View.OnClickListener {
    public static Executor sExecutor = ThreadPools.getExecutor();
    public EditText messageEdit;
    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public View progressBar;
    /**
     * Chooses the path in onCreate: true shows the removal dialog, false sends the add request
     * straight away; it is read from the "removeFriend" extra, defaulting to false.
     */
    public boolean removeFriend = false;
    public String friendId;
    public String friendPid;
    /**
     * 1 while a request started from a dialog's confirm button is running, 0 otherwise; the
     * dismiss listeners finish the activity only when it is 0.
     */
    public int requestStatus = 0;
    public View vgValidate;

    public LayoutInflater inflater;
    public List<PersonGroup> groups;  //群组集合
    public PersonGroupAdapter groupAdapter;

    /**
     * Group ids as decimal strings, added and removed by the checkbox listener and joined with
     * commas when the group dialog is confirmed.
     */
    public List<String> selectedGroupIds = new ArrayList<String>();//选择群组ids
    public int selectedGroupId = 0;
    /**
     * Adapter position of the checked row, or -1 when no row is checked; it doubles as the view id
     * of that row's checkbox.
     */
    public int checkedPosition = -1;

    /**
     * The launchers all start the screen for a result under requestCode; the extra keys must match
     * those read in readIntentExtras exactly, including the lowercase "friendid".
     */
    public static void startByPid(Activity activity, int requestCode, String pid, boolean removeFriend) {
        Intent intent = new Intent(activity, ValidateFriendActivity.class);
        intent.putExtra("friendPid", pid);
        intent.putExtra("removeFriend", removeFriend);
        intent.putExtra("animType", -1);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startByFriendId(
            Activity activity, int requestCode, String friendId, boolean removeFriend) {
        Intent intent = new Intent(activity, ValidateFriendActivity.class);
        intent.putExtra("friendid", friendId);
        intent.putExtra("removeFriend", removeFriend);
        intent.putExtra("animType", -1);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startByFriendIdAndPid(
            Activity activity, int requestCode, String friendId, String pid, boolean removeFriend) {
        Intent intent = new Intent(activity, ValidateFriendActivity.class);
        intent.putExtra("friendid", friendId);
        intent.putExtra("friendPid", pid);
        intent.putExtra("removeFriend", removeFriend);
        intent.putExtra("animType", -1);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startByAccount(
            Activity activity, int requestCode, String account, String name, boolean removeFriend) {
        Intent intent = new Intent(activity, ValidateFriendActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("name", name);
        intent.putExtra("removeFriend", removeFriend);
        intent.putExtra("animType", -1);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this);
        setContentView(R.layout.activity_validate_friend);
        // initViews has to run first because readIntentExtras sets text and click listeners on the
        // views it finds.
        initViews();
        readIntentExtras();
        if (!removeFriend) {
            // An empty ids string sends the request without assigning the friend to any group.
            sendVerifyRequest("");
        } else {
            showRemoveFriendDialog();
        }

    }

    /**
     * Both title-bar buttons are made visible here; readIntentExtras later gives the right one its
     * label.
     */
    private void initViews() {
        vgValidate = findViewById(R.id.vg_validate);
        progressBar = findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);

        messageEdit = (EditText) findViewById(R.id.et_msg);
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        titleView = (TextView) findViewById(R.id.tvTitle);

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);


    }

    /**
     * Copies the friend ids and the removeFriend flag into fields that the remove and add requests
     * read later, then labels the title bar and wires both buttons to onClick.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        friendId = intent.getStringExtra("friendid");
        friendPid = intent.getStringExtra("friendPid");
        removeFriend = intent.getBooleanExtra("removeFriend", false);

        titleView.setText(getString(R.string.pcenter_message_addfirend_FriendVerification));
        rightButton.setText(getString(R.string.button_send));
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Asks before removing; on confirm it calls removeFriendRemote with friendId and friendPid and
     * finishes once the callback reports back.
     */
    private void showRemoveFriendDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageText(getString(R.string.comment_remove_follow));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelButton(getString(R.string.cancel),
                null);
        dialog.setConfirmButton(getString(R.string.pcenter_contents_sure),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks the request as running so the dismiss listener below does not
                        // close the activity before onPostExecute runs.
                        requestStatus = 1;
                        ContactManager.getInstance(ValidateFriendActivity.this)
                                .removeFriendRemote(friendId, friendPid, new TaskCallback() {

                                    @Override
                                    public void onPreExecute() {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onUpdateProgress(Object progress) {

                                    }

                                    @Override
                                    public void onPostExecute(Object result) {
                                        requestStatus = 0;
                                        progressBar.setVisibility(View.GONE);
                                        // With no result the progress bar is hidden, but no result
                                        // is set and the activity stays open.
                                        if (result == null) {
                                            return;
                                        }

                                        // The removal callback delivers a TData; a result code of
                                        // 1 means success and anything else falls through to the
                                        // error toast.
                                        TData data = (TData) result;
                                        if (data.getResult() == 1) {
                                            ValidateFriendActivity.this.setResult(RESULT_OK);
                                        } else {
                                            String errorMsg = data.getErrorMsg();
                                            // TextUtils.isEmpty treats null and "" alike, so a
                                            // missing server message falls back to the generic
                                            // unknown-error string.
                                            String msg = TextUtils
                                                    .isEmpty(errorMsg) ? getResources()
                                                    .getString(
                                                            R.string.message_unknown_error)
                                                    : errorMsg;
                                            ToastUtils2.show(ValidateFriendActivity.this, msg);
                                        }

                                        // Runs on success and on failure alike; after a failure
                                        // the caller receives the default RESULT_CANCELED.
                                        ValidateFriendActivity.this.finish();
                                    }
                                });
                    }
                });
        // Closing the dialog while requestStatus is 0 finishes the activity, so backing out of the
        // confirmation leaves the screen as well.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (requestStatus == 0) {
                    ValidateFriendActivity.this.finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * ids is either empty or a comma-terminated list of group ids such as "3,"; friendId and
     * friendPid come from the intent extras.
     */
    private void sendVerifyRequest(String ids) {
        ContactManager.getInstance(this).addFriendRemote(friendId, friendPid, ids,
                new TaskCallback() {

                    @Override
                    public void onPreExecute() {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onUpdateProgress(Object progress) {

                    }

                    @Override
                    public void onPostExecute(Object result) {
                        // The path from onCreate never sets requestStatus to 1, so this reset only
                        // matters after the group dialog's confirm.
                        requestStatus = 0;
                        progressBar.setVisibility(View.GONE);
                        if (result == null) {
                            return;
                        }

                        // The add callback delivers a TDataList, unlike the TData of the removal
                        // call; the success and error handling are otherwise the same.
                        TDataList data = (TDataList) result;
                        if (data.getResult() == 1) {
                            ValidateFriendActivity.this.setResult(RESULT_OK);
                        } else {
                            String errorMsg = data.getErrorMsg();
                            String msg = TextUtils
                                    .isEmpty(errorMsg) ? getResources()
                                    .getString(
                                            R.string.message_unknown_error)
                                    : errorMsg;
                            ToastUtils2.show(ValidateFriendActivity.this, msg);
                        }

                        ValidateFriendActivity.this.finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the left button has an action here; it goes through onBackPressed, leaving the
        // result at its default.
        if (v == leftButton) {
            onBackPressed();
        }
    }


    /**
     * Reads the activity's groups list directly, so groups must be assigned before the adapter is
     * attached; showGroupDialog does this before creating it.
     */
    public class PersonGroupAdapter extends BaseAdapter {

        public LayoutInflater inflater;

        public PersonGroupAdapter(Context context) {
            super();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {

            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids shift when a group is inserted at the front.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupItemHolder holder = null;
            // The usual view-holder reuse: a row is inflated and tagged once, and recycled rows
            // get their holder back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_grouping_items, null);
                holder = new GroupItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupItemHolder) convertView.getTag();
            }
            final PersonGroup group = (PersonGroup) getItem(position);

            holder.nameView.setText(group.getName() + "");
            // The checkbox id is set to its position so the listener can later look up the
            // previously checked box by checkedPosition.
            holder.checkBox.setId(position);
            // A recycled row still carries the listener bound to its previous group; clearing it
            // keeps setChecked below from changing the selection for that other group.
            holder.checkBox.setOnCheckedChangeListener(null);
            if (position == checkedPosition) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }


            // The listener is attached after setChecked above, so restoring a recycled view's
            // state doesn't fire it.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking the old box fires its own listener, which sets checkedPosition to
                    // -1 and removes that group's id; e.g. with row 0 checked, checking row 2
                    // leaves checkedPosition at 2 and only row 2's id in selectedGroupIds.
                    if (isChecked) {
                        if (checkedPosition != -1) {
                            // If no view with that id is found, the old box is not unchecked and
                            // its id stays in selectedGroupIds next to the new one.
                            CheckBox tempChk = (CheckBox) findViewById(checkedPosition);
                            if (tempChk != null) {
                                tempChk.setChecked(false);
                            }
                        }

                        selectedGroupId = group.getId();
                        checkedPosition = buttonView.getId();
                        selectedGroupIds.add(selectedGroupId + "");

                    } else {

                        checkedPosition = -1;
                        selectedGroupId = group.getId();
                        // List.remove(Object) drops only the first matching string, so a duplicate
                        // id added twice would leave one copy behind.
                        selectedGroupIds.remove(selectedGroupId + "");

                    }
                }
            });

            final GroupItemHolder finalHolder = holder;
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row toggles the checkbox, which runs the same check
                    // listener as tapping the box itself.
                    finalHolder.checkBox.toggle();
                }
            });

            return convertView;
        }

        /**
         * Keeps the row, name label and checkbox looked up once per inflated row so getView does
         * not search the view tree again for recycled rows.
         */
        public class GroupItemHolder {
            public RelativeLayout contentLayout;
            public TextView nameView;
            public CheckBox checkBox;

            public GroupItemHolder(View view) {
                contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content_layout);
                nameView = (TextView) view.findViewById(R.id.tv_left_name);
                checkBox = (CheckBox) view.findViewById(R.id.cb_check_select);
            }
        }
    }

    /**
     * 分组弹出选择对话框
     */
    private void showGroupDialog() {
        // Works on a copy of the cached groups; when the cache is empty it fetches them and the
        // callback reloads the copy and refreshes groupAdapter, which is assigned further down.
        groups = ContactManager.copyOfGroups();
        if (groups.isEmpty()) {
            ContactManager.getInstance(this).fetchGroups(new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    groups = ContactManager.copyOfGroups();
                    groupAdapter.notifyDataSetChanged();
                }
            });
        }
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_selsect_checkfz, null);

        TextView newGroup = (TextView) contentView.findViewById(R.id.tv_new_fz);
        MaxHeightListView listView = (MaxHeightListView) contentView.findViewById(R.id.lv_select_lview);
        // Caps the list at 160dp, converted to pixels for this screen, so a long group list
        // scrolls inside the dialog.
        listView.setMaxHeight(DisplayUtils.dip2px(this, 160.0F));
        newGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactManager.getInstance(ValidateFriendActivity.this).showNewGroupDialog(new TaskCallback() {

                    @Override
                    public void onPreExecute() {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onUpdateProgress(Object progress) {
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        progressBar.setVisibility(View.GONE);
                        if (result == null) {
                            return;
                        }
                        TData data = (TData) result;

                        // On success the created PersonGroup comes back as the TData payload; a
                        // null payload leaves the list unchanged.
                        if (data.getResult() == 1) {
                            PersonGroup group = (PersonGroup) data.getData();
                            if (group != null) {
                                // The new group is inserted first, keeping the order of the groups
                                // already there; the checked position moves down with them.
                                groups.add(0, group);
                                if (checkedPosition != -1) {
                                    checkedPosition++;
                                }
                                groupAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A blank server message is replaced by a fixed message saying the
                            // group could not be created.
                            String errMsg = data.getErrorMsg();
                            if (StringUtils3.isBlank(errMsg))
                                errMsg = "抱歉，创建分组失败~~(>_<)~~，请稍后再试";
                            ToastUtils2.show(ValidateFriendActivity.this, errMsg);
                        }
                    }
                });
            }
        });


        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.addContentItem(contentView);
        // Clears the ids left over from an earlier opening so that only choices made in this
        // dialog are sent.
        if (selectedGroupIds != null && selectedGroupIds.size() > 0) {
            selectedGroupIds.clear();
        }
        groupAdapter = new PersonGroupAdapter(this);
        listView.setAdapter(groupAdapter);
        dialog.setConfirmButton(getResources().getString(R.string.pcenter_contents_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before sending so that the dialog's dismissal does not finish the
                        // activity; the add callback resets it and then finishes.
                        requestStatus = 1;
                        String selectedIds = "";
                        if (selectedGroupIds != null && !selectedGroupIds.isEmpty()) {
                            StringBuilder sb = new StringBuilder();
                            // Each id gets a trailing comma, so the ids "3" and "7" become "3,7,";
                            // with nothing selected the request goes out with an empty string.
                            for (int i = 0; i < selectedGroupIds.size(); i++) {
                                sb.append(selectedGroupIds.get(i)).append(",");
                            }
                            selectedIds = sb.toString();
                        }
                        sendVerifyRequest(selectedIds);
                    }
                }).setCancelButton(getResources().getString(R.string.btn_no)
                , null);
        // As with the removal dialog, closing it without confirming finishes the activity because
        // requestStatus is still 0.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (requestStatus == 0) {
                    ValidateFriendActivity.this.finish();
                }
            }
        });
        dialog.show();

    }
}
