/*
 * Lets a logged-in user sign in to a class by scanning a QR code, then shows the server's verdict.
 * onCreate reads the account's puid and opens ScanActivity; the scanned JSON must hold time and
 * signId. signIn builds a GET URL with an enc digest of signId, user id, time and device id, and
 * sendSignRequest queues it with Volley. The URL stays in pendingSignUrl until a response or error
 * arrives, so a request cancelled by onStop is sent again in onStart. A response goes through
 * handler: statusCode 300 with a true status fills the success views. Any other outcome shows the
 * failure layout, whose retry button scans again.
 */
package com.elnoren.mobile.sign.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.scan.ScanActivity;
import com.elnoren.study.account.AccountManager;

import app.base.BaseActivity;
import app.util2.CommonUtils2;
import app.main.study.sign.ResourceManager;
import app.main.study.sign.util.FileCleaner;
import app.device.UniqueIdStore;
import app.capture.task.BookUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示签到结果的信息
 */
public class SignInfoActivity extends BaseActivity {
    /**
     * Request code that onActivityResult matches to recognise the scanner's reply.
     */
    public static final int REQUEST_SCAN_CODE = 51721;

    //请求队列
    public RequestQueue requestQueue;

    public Context context;

    public TextView courseView, timeView, userView,teacherView,failMessageView;

    public Button retryButton,backButton;

    public LinearLayout successLayout, failLayout,loadingLayout;

    //用户Id
    public String userId;

    /**
     * Filled from the scanned JSON in signIn.
     */
    public String signId; //签到Id
    public String time;   //时间

    /**
     * Read from UniqueIdStore in signIn and used in both the digest and the URL.
     */
    public String phoneId; //手机Id

    public String courseName;
    public String className;
    public String signDate;
    public String userName;

    public TextView messageView;

    /**
     * Last statusCode parsed by handler; it picks the success path (300) or the failure message.
     */
    public int statusCode;

    public LinearLayout courseLayout,teacherLayout;

    /**
     * Despite its name, it holds the response's stuName, which is shown in userView.
     */
    public String statusMessage = "";

    //未完成的签到请求地址
    private String pendingSignUrl;

    /**
     * 初始化数据
     */
    private void initViews() {
        // The queue lives for the whole activity: onStop cancels this activity's requests and
        // onDestroy stops the queue.
        requestQueue = Volley.newRequestQueue(context);

        courseView = (TextView) findViewById(R.id.sign_course);
        timeView = (TextView) findViewById(R.id.sign_time);
        userView = (TextView) findViewById(R.id.sign_user);
        teacherView = (TextView) findViewById(R.id.sign_tea);
        failMessageView = (TextView) findViewById(R.id.sign_fail_msg);

        retryButton = (Button) findViewById(R.id.bt_again);
        backButton =  (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        successLayout = (LinearLayout) findViewById(R.id.sign_success);
        failLayout = (LinearLayout) findViewById(R.id.sign_false);
        loadingLayout = (LinearLayout) findViewById(R.id.sign_loading);

        // Only the two result layouts are hidden, so the loading layout stays visible until
        // showResult runs.
        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);

        courseLayout = (LinearLayout) findViewById(R.id.ll_course);
        teacherLayout = (LinearLayout) findViewById(R.id.ll_teacher);
        messageView = (TextView) findViewById(R.id.tv_message);
    }

    /**
     * 开始扫描
     * */
    private void startScan() {
        // The scanner's reply comes back through onActivityResult with REQUEST_SCAN_CODE.
        startActivityForResult(new Intent(SignInfoActivity.this, ScanActivity.class), REQUEST_SCAN_CODE);
    }


    /**
     * 扫描结果返回
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SCAN_CODE:
                // If the scan is cancelled or returns no data, the activity finishes with
                // RESULT_CANCELED and no request is sent.
                if (resultCode == RESULT_OK && data != null) {
                    String scanResultContent = data.getStringExtra("SCAN_RESULT");
                    onScanResult(scanResultContent);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 处理扫码
     *
     * @param scanResultContent 扫码内容
     */
    private void onScanResult(String scanResultContent) {
        String csScanResultContent = scanResultContent;
        FileCleaner.log("userId==" + userId);
        // Without a user id no signature can be built, so the user gets a toast and the activity
        // closes.
        if (userId == null || TextUtils.isEmpty(userId)) {
            Toast.makeText(SignInfoActivity.this, R.string.user_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        signIn(csScanResultContent, userId);
    }

    /**
     * 发送请求到Web接口
     * @param signUrl 请求地址
     */
    private void sendSignRequest(String signUrl) {
        // Set before the request is queued and cleared in both callbacks. If onStop cancels the
        // request, neither callback runs, the URL stays set and onStart resends it.
        pendingSignUrl = signUrl;

        StringRequest stringRequest = new StringRequest(signUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pendingSignUrl = null;

                // The raw response text is handed to handler, which parses it and updates the
                // views.
                Message msg = handler.obtainMessage();
                msg.obj = response;
                handler.sendMessage(msg);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pendingSignUrl = null;
                Toast.makeText(context, R.string.request_unusual, Toast.LENGTH_LONG).show();
                // An empty message leaves messageView with whatever text it already had.
                showResult(false,"");
            }

        });

        // The tag lets onStop cancel exactly this activity's requests with cancelAll(this).
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);

    }



    /**
     * 进行签到操作
     *
     * @param resinfo 扫码内容
     * @param userid  用户Id
     */
    private void signIn(String resinfo, String userid) {


        String enc;
        try {
            // getString throws JSONException if time or signId is missing, and the catch below
            // shows the failure screen.
            JSONObject json = new JSONObject(resinfo);
            time = json.getString("time");
            signId = json.getString("signId");
            phoneId = UniqueIdStore.peekInstance().getUniqueId();
            //拼接字符串
            StringBuilder sb = new StringBuilder("");
            sb.append(signId);
            sb.append("-");
            sb.append(userid);
            sb.append("-");
            sb.append(time);
            sb.append("-");
            sb.append(phoneId);

            enc = BookUtils.digest(sb.toString());


            // Example result: SIGN_URL followed by
            // "signId=a&userId=u&time=t&phoneId=p&enc=<digest>&ctype=stusign".
            String signUrl = new StringBuilder(
                    ResourceManager.SIGN_URL).append("signId=")
                    .append(signId)
                    .append("&userId=")
                    .append(userid)
                    .append("&time=")
                    .append(time)
                    .append("&phoneId=")
                    .append(phoneId)
                    .append("&enc=")
                    .append(enc)
                    .append("&ctype=stusign").toString();
            FileCleaner.log(signUrl);
            sendSignRequest(signUrl);

        } catch (JSONException e) {
            showResult(false,"");
            Toast.makeText(context, R.string.json_unusual, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }



    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signinfo);
        context = this;
        // Read once at creation. onScanResult refuses to sign in when it is null or empty.
        userId = AccountManager.getInstance()
                               .getAccount()
                               .getPuid();
        initViews();
        // Scanning starts at once, so the activity's own layout is seen mainly while the request
        // runs and after it ends.
        startScan();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resends a request that onStop cancelled before any answer came. The field is null when
        // nothing is pending.
        if (pendingSignUrl != null) {
            sendSignRequest(pendingSignUrl);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (requestQueue != null) {
            // Cancelled requests get no callback, which is why pendingSignUrl is not cleared here.
            requestQueue.cancelAll(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * 根据不同的结果显示对应的界面
     *
     * @param isSuccess 是否成功
     * @param message   提示信息
     */
    private void showResult(boolean isSuccess, String message) {

        // The loading layout is hidden for every outcome, success or failure.
        loadingLayout.setVisibility(View.GONE);

        if (!isSuccess) {
            successLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            // A blank or null message keeps the current text of messageView.
            if (CommonUtils2.isNotBlank(message)) {
                messageView.setText(message);
            }
            // Retry reopens the scanner. Cancelling it then finishes the activity through
            // onActivityResult.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startScan();

                }
            });
        } else if (isSuccess) {
            successLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            // After a successful sign-in, WebViewerUtil is told to refresh its fragments.
            WebViewerUtil.getInstance().refreshFragments();
        }
    }

    /**
     * Created with no explicit Looper while the activity is built, so it runs its messages on that
     * thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String responseText = (String) msg.obj;
            FileCleaner.log(responseText);
            boolean status;

            try {
                JSONObject json = new JSONObject(responseText);
                // A missing or non-integer statusCode throws JSONException and leads to the
                // generic failure screen.
                statusCode = json.getInt("statusCode");

                if (statusCode == 300) {
                    // With code 300, status, msg and stuName must all be present, or the catch
                    // block runs.
                    status = json.getBoolean("status");
                    String message = json.getString("msg");
                    statusMessage = json.getString("stuName");

                    if (!status) {
                        showResult(status,message);
                    } else {
                        JSONObject data = json.getJSONObject("data");
                        userName = data.getString("userName");
                        courseName = data.getString("courseName");
                        className = data.getString("className");
                        JSONObject JSONDate = data.getJSONObject("addTime");
                        // The number is read as milliseconds since the epoch and formatted in the
                        // device's default time zone.
                        Long time = JSONDate.getLong("time");
                        Date date = new Date(time);
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        signDate = format.format(date);
                        // Example: courseName "Math" and className "A" show as "Math A".
                        courseView.setText(courseName + " " + className);
                        timeView.setText(signDate);
                        userView.setText(statusMessage);
                        teacherView.setText(userName);

                        showResult(status,message);
                    }

                } else {
                    // Codes other than 300 are turned into text by getErrorMessage. Unknown codes
                    // give null, which showResult treats as no message.
                    String errorMessage = getErrorMessage(statusCode);
                    showResult(false, errorMessage);
                }

            } catch (JSONException e) {
                showResult(false,"");
                Toast.makeText(context, R.string.json_unusual, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }
    };

    /**
     * 根据不同的返回码信息提示
     * @param statusCode 返回码
     * @return 提示信息，未知返回码时为null
     */
    public String getErrorMessage(int statusCode) {
        // Stays null for any code not in the switch, so callers must accept a null result.
        String errorMessage = null;
        switch (statusCode) {
            case 306:
                errorMessage = "enc验证错误";
                break;

            case 307:
                errorMessage = "二维码时间过期";
                break;

            case 308:
                errorMessage = "签到id不存在";
                break;

            case 309:
                errorMessage = "用户不存在";
                break;

            case 310:
                errorMessage = "用户单位信息错误";
                break;

            case 311:
                errorMessage = "用户角色错误 ";
                break;

            case 312:
                errorMessage = "系统错误";
                break;

            case 301:
                errorMessage = "签到失败（数据库插入失败）";
                break;
        }
        return errorMessage;
    }

}
