/*
 * Runs a screen for forming a group face to face. The user types a code on a custom keypad while
 * the device looks up its location. Once the code is complete and a location fix exists, the code
 * and coordinates go to a server. The returned group is shown as a five-column member grid, which
 * is reloaded every three seconds through the handler. Tapping join asks the server for the group,
 * saves a local init message and opens the chat. Network calls run on a shared executor. Each
 * callback returns early if the activity has already been destroyed.
 */
package com.elnoren.mobile.chat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.FaceToFaceInputView;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.notify.widget.KeyboardView;
import com.elnoren.mobile.sign.util.LocationUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.hyphenate.chat.EMMessage;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.google.gson.reflect.TypeToken;
import json.gson.GsonProvider;
import app.net.util.HttpHelper;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.lifecycle.BaseActivity;
import app.api.ApiUrls2;
import app.main.feature.chat.ui.ContactAdapter;
import app.video.upload.ChatManager;
import app.chat.message.MessageFactory;
import e.g.u.f2.location.LocationUtils2;
import app.base2.ThreadPools;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 面对面建群
 */

public class FaceToFaceCreateGroupActivity extends BaseActivity {
    /**
     * What the handler uses to trigger a member reload. It is scheduled by showGroupInfo and
     * fetchMembers, and cleared by loadGroupCode and onDestroy.
     */
    private final static int MSG_REFRESH = 1;

    private TitleBarView titleBar;
    private FaceToFaceInputView inputView;
    private TextView descText, labelText;
    private SwipeRecyclerView recyclerView;
    private TextView joinLabelText;
    private TextView joinGroupText;
    private KeyboardView keyboardView;
    private View loadingView;
    private View notFoundLocationView;

    private ContactAdapter adapter;
    /**
     * The same list object is handed to the adapter in showGroupInfo, so it is updated in place
     * with clear and addAll and never reassigned.
     */
    private List<ContactPersonInfo> personList = new ArrayList<>();

    /**
     * Stays null until the first location update arrives. loadNearbyGroup and onRestart both check
     * it.
     */
    private BDLocation location;
    /**
     * Becomes true once the keypad input is complete. Together with a non-null location, it lets
     * loadNearbyGroup send its request.
     */
    private boolean locationRequested = false;

    /**
     * The group returned by the nearby-group request. Member reloads and the join request read its
     * id and data key, so it must be set before either runs.
     */
    private ContactCode contactCode;

    /**
     * Built with no looper argument, so it handles messages on the thread that creates the
     * activity. That is the UI thread, which is why fetchMembers can be started here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    fetchMembers();
                    break;
            }
        }
    };

    /**
     * A single static pool shared by every instance of this activity. It runs all three background
     * requests.
     */
    private static Executor executor = ThreadPools.getExecutor();

    /**
     * Started for a result because startChat sets RESULT_OK before finishing, which tells the
     * caller that a chat was opened.
     */
    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FaceToFaceCreateGroupActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 请求GPS定位权限结果
        if (requestCode == 10500) {
            // Runs on return from the location settings screen opened with code 10500. GPS and
            // permission are checked again because the user may have changed neither. Locating
            // starts only if both are on; otherwise the screen closes with a toast.
            if (LocationUtils2.isGpsEnabled(this)) {
                if (LocationUtils2.hasLocationPermission(this)) {
                    LocationUtils.getInstance(getApplicationContext()).startLocation();
                } else {
                    new RxPermissions(this)
                            .requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(permissionResult -> {
                                if (permissionResult.granted) {
                                    LocationUtils.getInstance(getApplicationContext()).startLocation();
                                } else {
                                    if (permissionResult.shouldShowRequestPermissionRationale) {
                                        ToastUtils2.show(this, R.string.public_permission_get_location_failed);
                                        finish();
                                    } else {
                                        ToastUtils2.show(this, R.string.public_permission_get_location_failed);
                                        finish();
                                    }
                                }
                            });
                }
            } else {
                ToastUtils2.show(this, R.string.public_permission_get_location_failed);
                finish();
            }
        }
        // 请求定位权限结果
        else if (requestCode == 10501) {
            // Without permission there is no way to get a location, so the screen just closes.
            if (LocationUtils2.hasLocationPermission(this)) {
                LocationUtils.getInstance(getApplicationContext()).startLocation();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_to_face_create_group);

        initViews();
        titleBar.leftView.setVisibility(View.VISIBLE);
        titleBar.titleView.setText(getString(R.string.face_to_face_create_group));
        // The keypad sends each key to the input view. When checkInput returns true, the code is
        // complete and the search starts.
        keyboardView.setOnInputChanged(new KeyboardView.InputChangedListener() {
            @Override
            public void onInput(String key) {
                if (inputView.checkInput(key)) {
                    startSearch();
                }
            }

            @Override
            public void onDelete() {
                // Delete clears the whole input rather than one character, so the code has to be
                // typed again from the start.
                inputView.reset();
            }
        });
        // Runs after the views are bound, because the location callback touches
        // notFoundLocationView.
        requestLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending three-second reload so fetchMembers does not run after the activity is
        // gone.
        handler.removeMessages(MSG_REFRESH);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Locating stops whenever the screen is hidden. onRestart resumes it only if no fix has
        // been received.
        LocationUtils.getInstance(getApplicationContext()).stopLocation();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Locating resumes on return if no fix has arrived yet.
        if (location == null && LocationUtils2.hasLocationPermission(this)) {
            LocationUtils.getInstance(getApplicationContext()).startLocation();
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.viewTitleBar);
        inputView = findViewById(R.id.vInput);
        descText = findViewById(R.id.tvDesc);
        labelText = findViewById(R.id.tvLable);
        recyclerView = findViewById(R.id.rv_main);
        joinLabelText = findViewById(R.id.tvJoinLable);
        joinGroupText = findViewById(R.id.tvJoinGroup);
        keyboardView = findViewById(R.id.vKeyboard);
        loadingView = findViewById(R.id.vLoadding);
        notFoundLocationView = findViewById(R.id.vNotFoundLocation);
    }

    /**
     * Hides the keypad and shows the loading view. If no location has arrived yet, loadNearbyGroup
     * returns without a request, and the later onLocationUpdated call sends it instead.
     */
    private void startSearch() {
        keyboardView.setVisibility(View.GONE);
        descText.setVisibility(View.GONE);
        // Must be set before loadNearbyGroup, whose guard reads this flag.
        locationRequested = true;
        loadingView.setVisibility(View.VISIBLE);
        loadNearbyGroup();
    }

    private void requestLocation() {
        // The callback is registered before permission is checked, so the first fix after
        // startLocation reaches this activity. The activity is passed in as the lifecycle owner
        // for that binding.
        LocationUtils.getInstance(getApplicationContext()).bindLifecycle(this, new LocationUtils.LocationCallback() {
            @Override
            public boolean shouldStop() {
                return true;
            }

            @Override
            public void onLocation(BDLocation loc) {
                notFoundLocationView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLocationUpdated(BDLocation loc) {
                // A fix can arrive after the activity is destroyed. Returning here keeps it from
                // starting a request for a dead screen.
                if (ImageLoader2.isActivityDestroyed(FaceToFaceCreateGroupActivity.this)) {
                    return;
                }
                // Storing the fix before calling loadNearbyGroup satisfies its location check. For
                // example, if the code was typed before any fix, this call is the one that sends
                // the request.
                location = loc;
                loadNearbyGroup();
            }
        });
        // Three outcomes: locating starts right away, a permission prompt is shown, or a dialog
        // offers the GPS settings. Denial or cancel closes the screen.
        checkLocationPermission();
    }

    private void checkLocationPermission() {
        if (LocationUtils2.isGpsEnabled(this)) {
            if (LocationUtils2.hasLocationPermission(this)) {
                // 定位
                LocationUtils.getInstance(getApplicationContext()).startLocation();
            } else {
                // 获取定位权限
                new RxPermissions(this)
                        .requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(permissionResult -> {
                            if (permissionResult.granted) {
                                LocationUtils.getInstance(getApplicationContext()).startLocation();
                            } else {
                                if (permissionResult.shouldShowRequestPermissionRationale) {
                                    ToastUtils2.show(this, R.string.public_permission_get_location_failed);
                                    finish();
                                } else {
                                    ToastUtils2.show(this, R.string.public_permission_get_location_failed);
                                    finish();
                                }
                            }
                        });
            }
        } else {
            // 手机GPS未打开
            new AlertDialog.Builder(this)
                    .setMessage(R.string.public_open_gps_tip)
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.positive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The result comes back to onActivityResult under request code 10500,
                            // where GPS and permission are checked again.
                            LocationUtils2.openLocationSettings(FaceToFaceCreateGroupActivity.this, 10500);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    private void loadNearbyGroup() {
        // Both conditions are needed. Whichever of startSearch or onLocationUpdated comes second
        // sends the request.
        if (locationRequested && location != null) {
            // The request sends the typed code with the latitude and longitude of the stored fix.
            String url = ApiUrls2.createContactCodeUrl(this,
                                                        inputView.getInputText(),
                                                        location.getLatitude(),
                                                        location.getLongitude());
            // The background step returns null when fetching or parsing throws, so onComplete
            // treats a network error the same as an empty response.
            TaskExecutor.getInstance()
                        .run(new BackgroundTask<TData<ContactCode>>() {
                            @Override
                            public TData<ContactCode> doInBackground() {
                                try {
                                    return GsonProvider.fromJson(HttpHelper.fetchString(url),
                                                                 new TypeToken<TData<ContactCode>>() {
                                                                 }.getType());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return null;
                                }
                            }
                        }, executor)
                        .then(new TaskCallback<TData<ContactCode>>() {
                            @Override
                            public void onComplete(TData<ContactCode> data) {
                                if (ImageLoader2.isActivityDestroyed(FaceToFaceCreateGroupActivity.this)) {
                                    return;
                                }
                                // The loading view is hidden on every completed request, whether
                                // or not it succeeded.
                                loadingView.setVisibility(View.GONE);
                                // A result of 1 means success. Any other result, or null data,
                                // shows the server's error message if one is present, and nothing
                                // if it is not.
                                if (data != null && data.getResult() == 1) {
                                    showGroupInfo(data.getData());
                                } else {
                                    if (data != null && !StringUtils3.isEmpty(data.getErrorMsg())) {
                                        ToastUtils2.showToast(FaceToFaceCreateGroupActivity.this, data.getErrorMsg());
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // Also hides the loading view here, so a failed task does not
                                // leave the spinner showing.
                                loadingView.setVisibility(View.GONE);
                            }
                        });
        }
    }

    private void showGroupInfo(final ContactCode contactCode) {
        // Stored first, because applyGroupCode, loadGroupCode and fetchMembers all read this
        // field. On this first call, applyGroupCode receives the same object, so only its member
        // list has a visible effect.
        this.contactCode = contactCode;

        labelText.setVisibility(View.VISIBLE);
        joinLabelText.setVisibility(View.VISIBLE);
        joinGroupText.setVisibility(View.VISIBLE);

        // Five columns per row. The adapter wraps personList directly, so later reloads only need
        // to notify it.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ContactAdapter(this, personList);
        recyclerView.setAdapter(adapter);
        // Must run after the adapter is set, because applyGroupCode calls
        // adapter.notifyDataSetChanged.
        applyGroupCode(contactCode);

        joinGroupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGroupCode();
            }
        });
        // Starts the polling loop. Each successful fetchMembers schedules the next run three
        // seconds later. A failed or error response schedules nothing, so polling stops.
        handler.sendEmptyMessageDelayed(MSG_REFRESH, 3000);
    }

    private void loadGroupCode() {
        // Polling stops once the user joins. If the join request fails, it is not restarted.
        handler.removeMessages(MSG_REFRESH);
        // The datatype int is turned into a string by concatenating it with an empty string.
        String url = ApiUrls2.createContactUrl(contactCode.getId(),
                                                "" + contactCode.getDatatype(),
                                                contactCode.getDataKey());
        TaskExecutor.getInstance()
                    .run(new BackgroundTask<TData<ContactCode>>() {
                        @Override
                        public TData<ContactCode> doInBackground() {
                            try {
                                return GsonProvider.fromJson(HttpHelper.fetchString(url),
                                                             new TypeToken<TData<ContactCode>>() {
                                                             }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }
                    }, executor)
                    .then(new TaskCallback<TData<ContactCode>>() {
                        @Override
                        public void onComplete(TData<ContactCode> data) {
                            if (ImageLoader2.isActivityDestroyed(FaceToFaceCreateGroupActivity.this)) {
                                return;
                            }
                            if (data != null && data.getResult() == 1) {
                                // Passes the data key from the response as the group id. startChat
                                // falls back to the stored data key if this one is empty.
                                startChat(data.getData().getDataKey());
                            } else {
                                if (data != null && !StringUtils3.isEmpty(data.getErrorMsg())) {
                                    ToastUtils2.showToast(FaceToFaceCreateGroupActivity.this, data.getErrorMsg());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                        }
                    });
    }

    private void startChat(String groupID) {
        // Picks the group id in this order: the argument, then the stored contactCode's data key.
        // If both are empty, nothing happens and the screen stays open.
        String groupName = groupID;
        if (StringUtils3.isEmpty(groupName)) {
            groupName = contactCode.getDataKey();
        }
        if (StringUtils3.isEmpty(groupName)) {
            return;
        }
        // A group init message from the current account to the group is stored locally only. This
        // gives the chat screen a conversation entry to open.
        EMMessage msg = MessageFactory.createGroupInitMessage();
        msg.setFrom(AccountManager.getInstance().getAccount().getUid());
        msg.setTo(groupName);
        ChatManager.saveMessageLocally(msg);

        Intent intent = new Intent(this, ChattingActivity.class);
        intent.putExtra("imGroupName", groupName);
        startActivity(intent);
        // Result and finish come after startActivity, so the chat opens on top while this screen
        // closes and reports success to its caller.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Code类
     */
    public static class ContactCode implements Parcelable {
        /**
         * Filled by Gson from the server response and also written to a Parcel. Adding a field
         * means updating writeToParcel and the Parcel constructor in the same position.
         */
        public String id;
        public String code;
        public String dataKey;
        public int datatype;
        public String imCreatorName;
        public int userCount;
        public ArrayList<ContactPersonInfo> userList;

        public ContactCode() {
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getDataKey() {
            return dataKey;
        }

        public void setDataKey(String dataKey) {
            this.dataKey = dataKey;
        }

        public int getDatatype() {
            return datatype;
        }

        public void setDatatype(int datatype) {
            this.datatype = datatype;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImCreatorName() {
            return imCreatorName;
        }

        public void setImCreatorName(String imCreatorName) {
            this.imCreatorName = imCreatorName;
        }

        public int getUserCount() {
            return userCount;
        }

        public void setUserCount(int userCount) {
            this.userCount = userCount;
        }

        public ArrayList<ContactPersonInfo> getUserList() {
            return userList;
        }

        public void setUserList(ArrayList<ContactPersonInfo> userList) {
            this.userList = userList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Write order is id, code, dataKey, datatype, imCreatorName, userCount, userList. The
            // Parcel constructor must read in exactly this order, or the fields shift into the
            // wrong members.
            parcel.writeString(id);
            parcel.writeString(code);
            parcel.writeString(dataKey);
            parcel.writeInt(datatype);
            parcel.writeString(imCreatorName);
            parcel.writeInt(userCount);
            parcel.writeTypedList(userList);
        }

        public ContactCode(Parcel in) {
            id = in.readString();
            code = in.readString();
            dataKey = in.readString();
            datatype = in.readInt();
            imCreatorName = in.readString();
            userCount = in.readInt();
            // Reads the list written by writeTypedList using ContactPersonInfo's CREATOR, so that
            // class must itself be Parcelable.
            userList = in.createTypedArrayList(ContactPersonInfo.CREATOR);
        }

        /**
         * Required by Android to rebuild ContactCode from a Parcel. It delegates to the Parcel
         * constructor.
         */
        public static final Creator<ContactCode> CREATOR = new Creator<ContactCode>() {
            @Override
            public ContactCode createFromParcel(Parcel in) {
                return new ContactCode(in);
            }

            @Override
            public ContactCode[] newArray(int size) {
                return new ContactCode[size];
            }
        };
    }

    private void applyGroupCode(ContactCode code) {
        // A response with null data leaves the stored code and the member grid unchanged.
        if (code == null) {
            return;
        }

        // 记录更新Code信息
        contactCode.setDataKey(code.getDataKey());
        contactCode.setDatatype(code.getDatatype());
        contactCode.setImCreatorName(code.getImCreatorName());

        // Only dataKey, datatype and imCreatorName are copied into the stored code. Its id is
        // kept, so later reloads and the join request still use the first id.
        ArrayList<ContactPersonInfo> userList = code.getUserList();
        if (userList == null) {
            return;
        }
        // A response with no user list keeps the current grid. A non-null empty list clears it.
        personList.clear();
        personList.addAll(userList);
        adapter.notifyDataSetChanged();
    }

    private void fetchMembers() {
        // Reloads members for the stored code's id, passing 1 and 9999 as the other two arguments.
        String url = ApiUrls2.getContactMembersUrl(contactCode.getId(), 1, 9999);
        TaskExecutor.getInstance()
                    .run(new BackgroundTask<TData<ContactCode>>() {
                        @Override
                        public TData<ContactCode> doInBackground() {
                            try {
                                return GsonProvider.fromJson(HttpHelper.fetchString(url),
                                                             new TypeToken<TData<ContactCode>>() {
                                                             }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }
                    }, executor)
                    .then(new TaskCallback<TData<ContactCode>>() {
                        @Override
                        public void onComplete(TData<ContactCode> data) {
                            if (ImageLoader2.isActivityDestroyed(FaceToFaceCreateGroupActivity.this)) {
                                return;
                            }
                            // On success, members are applied and the next reload is scheduled
                            // three seconds out. This is the only path that keeps the polling loop
                            // running.
                            if (data != null && data.getResult() == 1) {
                                applyGroupCode(data.getData());
                                handler.sendEmptyMessageDelayed(MSG_REFRESH, 3000);
                            } else {
                                if (data != null && !StringUtils3.isEmpty(data.getErrorMsg())) {
                                    ToastUtils2.showToast(FaceToFaceCreateGroupActivity.this, data.getErrorMsg());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                        }
                    });
    }

    private void refreshPersonList() {
        // Redraws the grid from personList as it stands, without fetching anything.
        adapter.notifyDataSetChanged();
    }
}
