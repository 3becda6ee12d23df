/*
 * Shows a screen where the user edits an invitation message, then sends it with the contacts
 * already picked into SelectedAttentionCache to add them to a course. start() packs the class id,
 * course id, verification flag and member type into the intent, and parseIntentExtras() reads them
 * back in onCreate. Send builds a memberInfo JSON list and hands the form fields to a DataLoader
 * through AddMemberLoaderCallbacks. The request goes to one of two URLs, chosen by
 * needVerification. A server result of 1 returns RESULT_OK to the caller and closes the screen;
 * any other result shows a toast and keeps the screen open for another try.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import app.api.ApiUrls2;
import app.cache.attention.SelectedAttentionCache;
import app.lifecycle.BaseActivity;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddCourseStudentDialogActivity extends BaseActivity {
    /**
     * Single loader id for the send request. It is destroyed before each initLoader so that every
     * send builds a new loader with the current args instead of reusing a finished one.
     */
    public static final int LOADER_ADD_MEMBER = 0xff00;

    public Button rightButton;
    public View leftView;
    public View waitView;
    public TextView titleView;
    public EditText msgEdit;

    public String classId;
    public String courseId;
    public boolean needVerification;
    public int memberType;


    /**
     * Returns false only when the intent has no extras bundle. Keys missing from the bundle fall
     * back to Bundle defaults: null strings, false and 0.
     */
    private boolean parseIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return false;
        } else {
            classId = bundle.getString("classId");
            courseId = bundle.getString("courseId");
            needVerification = bundle.getBoolean("needVerification");
            memberType = bundle.getInt("memberType");
            return true;
        }
    }

    /**
     * The send button starts out marked unclickable, but setOnClickListener in initListener marks
     * it clickable again. Send therefore works with the prefilled text until an edit first empties
     * the field.
     */
    private void initViews() {
        leftView = this.findViewById(R.id.btnLeft);
        leftView.setVisibility(View.VISIBLE);

        rightButton = (Button) this.findViewById(R.id.btnRight);
        rightButton.setText(R.string.button_send);
        rightButton.setTextColor(Color.parseColor("#0099FF"));
        rightButton.setClickable(false);
        rightButton.setVisibility(View.VISIBLE);

        titleView = (TextView) this.findViewById(R.id.tvTitle);
        titleView.setText("邀请语");

        waitView = this.findViewById(R.id.vgWait);

        msgEdit = (EditText) findViewById(R.id.etMsg);
        AccountManager accountManager = AccountManager.getInstance();
        // The text is set before the TextWatcher is attached, so afterTextChanged does not fire
        // for this prefill. The selection call puts the cursor after the last character.
        String contents = "我是" + accountManager.getCurrentUser().getName() + "，邀请你加入我创建的课程";
        msgEdit.setText(contents);
        msgEdit.setSelection(contents.length());
        ImageLoader2.showKeyboard(this, msgEdit);
    }

    /**
     * Returns silently, with no toast, when no contacts are cached or when courseId or the message
     * is empty; classId is not checked.
     */
    private void submitInvite() {
        String message = msgEdit.getText().toString();

        ArrayList<ContactPersonInfo> selectedFriends = SelectedAttentionCache.loadCache(true);
        if (selectedFriends == null || selectedFriends.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(courseId) ||
                TextUtils.isEmpty(message)) {
            return;
        }


        LoaderManager manager = getSupportLoaderManager();
        manager.destroyLoader(LOADER_ADD_MEMBER);


        try {
            JSONArray data = new JSONArray();
            JSONObject friendJson;
            // Contacts with no puid come back null from buildMemberJson and are skipped. For
            // example, three selected contacts where one has an empty puid give an array of two.
            // If every contact lacks a puid, an empty array is still sent.
            for (ContactPersonInfo friend : selectedFriends) {
                friendJson = buildMemberJson(friend);
                if (friendJson != null) {
                    data.put(friendJson);
                }
            }
            // Gives a payload such as {"memberInfo":[{"uid":...},...]}, whose string form is
            // itself sent under the form field memberInfo.
            JSONObject result = new JSONObject();
            result.put("memberInfo", data);
            String memberInfo = result.toString();

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("classId", classId);
            params.put("courseId", courseId);
            // Numbers and booleans are sent as text, for example memberType 2 becomes "2" and the
            // flag becomes "true" or "false".
            params.put("memberType", memberType + "");
            params.put("needVerification", needVerification + "");
            // The typed message goes to the server only when verification is required; otherwise
            // it is checked for emptiness but not sent.
            if (needVerification) {
                params.put("msgContent", message);
            }
            params.put("memberInfo", memberInfo);

            String apiUrl = needVerification ? ApiUrls2.addClsMultiMemberUrl()
                    : ApiUrls2.addClsMultiMember();

            Bundle args = new Bundle();
            args.putString("apiUrl", apiUrl);
            // The wait view is shown only once the params are built; if an exception is thrown
            // earlier it stays hidden and the error is only printed.
            waitView.setVisibility(View.VISIBLE);
            // The form fields travel inside the callbacks object, which adds them to args in
            // onCreateLoader.
            manager.initLoader(LOADER_ADD_MEMBER, args, new AddMemberLoaderCallbacks(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListener() {


        leftView.setOnClickListener(new ButtonClickListener());
        rightButton.setOnClickListener(new ButtonClickListener());

        msgEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // An empty message greys out the send button and makes it unclickable; any text
                // restores the blue, clickable state.
                if (TextUtils.isEmpty(arg0.toString())) {
                    rightButton.setTextColor(Color.parseColor("#b3b3b3"));
                    rightButton.setClickable(false);
                } else {
                    rightButton.setTextColor(Color.parseColor("#0099FF"));
                    rightButton.setClickable(true);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_invite);
        // Finishing before initViews means no view is set up from a missing bundle.
        if (!parseIntentExtras()) {
            finish();
            return;
        }
        initViews();
        initListener();
    }


    /**
     * Starts the screen for a result; the caller receives RESULT_OK only after the server answers
     * with result 1.
     */
    public static void start(Activity context,  String classId, String courseId, boolean needVerification, int memberType,int requestcode) {
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        bundle.putString("courseId", courseId);
        bundle.putBoolean("needVerification", needVerification);
        bundle.putInt("memberType", memberType);
        Intent intent = new Intent(context, AddCourseStudentDialogActivity.class);
        intent.putExtras(bundle);
        context.startActivityForResult(intent,requestcode);
    }

    /**
     * Carries the form fields from submitInvite into the loader and handles the server's JSON
     * reply.
     */
    public final class AddMemberLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<Result> {

        public HashMap<String, String> fields;

        public AddMemberLoaderCallbacks(HashMap<String, String> fields) {
            this.fields = fields;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {

            // Destroying the loader after delivery means this result is not handed back again, and
            // the next send starts a fresh request.
            LoaderManager manager = getSupportLoaderManager();
            manager.destroyLoader(LOADER_ADD_MEMBER);

            waitView.setVisibility(View.GONE);

            try {
                // A null result or a body that is not JSON throws here and is turned into an error
                // toast by the catch block.
                String jsonStr = data.getRawData();
                JSONObject json = new JSONObject(jsonStr);
                // optInt yields 0 when result is missing, so a reply without it is handled as a
                // failure.
                int result = json.optInt("result");
                if (result == 1) {
                    String msg = json.optString("msg");
                    if (!StringUtils3.isEmpty(msg)) {
                        ToastUtils2.showToast(
                                AddCourseStudentDialogActivity.this,
                                msg);
                    }
                    AddCourseStudentDialogActivity.this.setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    String errorMsg = json.optString("errorMsg");
                    if (!StringUtils3.isEmpty(errorMsg)) {
                        ToastUtils2.showToast(
                                AddCourseStudentDialogActivity.this,
                                errorMsg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils2.showToast(AddCourseStudentDialogActivity.this,
                        ImageLoader2.getErrorMessage(
                                AddCourseStudentDialogActivity.this, e));
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Only the known id gets a loader; args then carries both the apiUrl and the fields
            // under the key fieldsMap.
            if (id == LOADER_ADD_MEMBER) {
                args.putSerializable("fieldsMap", fields);
                return new DataLoader(AddCourseStudentDialogActivity.this,
                        args);
            }
            return null;
        }
    }

    /**
     * Returns null for a null contact or an empty puid, and also if building the JSON throws. The
     * puid is sent under the key uid. With org.json, putting a null value removes the key, so
     * absent name, email or phone fields are omitted rather than sent as null.
     */
    private JSONObject buildMemberJson(ContactPersonInfo friend) {
        if (friend == null || StringUtils3.isEmpty(friend.getPuid())) {
            return null;
        }
        try {
            JSONObject friendJson = new JSONObject();
            friendJson.put("uid", friend.getPuid());
            friendJson.put("uname", friend.getUname());
            friendJson.put("name", friend.getName());
            friendJson.put("email", friend.getEmail());
            friendJson.put("phone", friend.getPhone());
            return friendJson;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Dispatches by view id: the left button acts as back, and the right button sends the invite.
     */
    public class ButtonClickListener implements View.OnClickListener {

        public ButtonClickListener() {
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                submitInvite();
            }
        }
    }
}
