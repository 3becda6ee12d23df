/*
 * Runs the app's "about" and version screen: it shows the download address and QR image, the
 * installed version and a fetched version name, and opens fixed web pages in WebAppViewerActivity.
 * onCreate reads the isBeta and isbetaAppShowRealVersion flags from the "args" bundle before
 * initViews uses them to set row visibility, labels and listeners. initViews then creates the
 * UpdateChecker before refreshVersionInfo reads its local version. Version names arrive through
 * SettingViewModel LiveData observers that write into the version text views. The real-version row
 * relaunches this same activity in a reduced mode and passes it a version string. Pause, resume
 * and back presses switch the checker's checking flag through setChecking.
 */
package com.elnoren.mobile.settings;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.document.Global;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.viewmodel.SettingViewModel;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.lifecycle.BaseActivity;
import app.api.ApiUrls2;
import app.forward.AttachmentFactory;
import app.home.popup.UpdateChecker;
import app.core.AppConfig;
import app.net.http2.ActivitySwipeHelper;
import app.net.http2.GestureCallback;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

public class VersionUpgradActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fixed pages opened by the matching rows in onClick through openUrl, each with client tool
     * flag 1.
     */
    public static final String FEEDBACK_URL = "https://apps.example/app/feedback/feedbackFill"; //意见反馈
    public static final String PRIVACY_POLICY_URL = "https://home.example/agree/privacyPolicy?appId=YOUR_APP_ID"; //隐私政策
    public static final String USER_AGREEMENT_URL = "https://home.example/agree/userAgreement?appId=YOUR_APP_ID"; //用户协议
    public static final String LOGOUT_URL = "https://passport.example/logoutAccount/applyLogout"; //注销账号

    /**
     * Passed as the appCode to fetchResult for the real-version lookup, and for the current
     * version when real-version mode gets no version in its bundle.
     */
    public String appPackageName = "com.elnoren.mobile";

    public CToolbar topBar;
    public View upgradeLayout;
    public View waitingView;
    public ImageView qrCodeImage;
    public TextView downloadUrlText;
    public TextView curVersionText;
    public TextView latestVersionText;
    public TextView downloadTipText;
    public Button helpButton;
    public View pcLayout;
    public TextView pcText;
    public View realVersionLayout;
    public View curVersionLayout;
    public TextView realVersionText;
    public TextView curVersionLabel;
    public View privacyPolicyLayout;
    public View suggestLayout;
    public View userProtocolLayout;
    public View logoutLayout;

    /**
     * Receives every touch from dispatchTouchEvent once created; until initGestureDetector runs it
     * is null, which dispatchTouchEvent checks for.
     */
    public GestureDetector gestureDetector;
    /**
     * Taken from the "args" bundle, or from StudyBuildConfig.IS_BETA when the bundle or key is
     * absent; selects the tab or home URL, the QR image and the beta-only rows.
     */
    public boolean isBeta;
    /**
     * True only when the launch bundle sets isbetaAppShowRealVersion, as the real-version row
     * click does; in that mode the upgrade, share and web-page rows are hidden.
     */
    public boolean showRealVersion;
    public UpdateChecker upgradeChecker;
    public SettingViewModel settingViewModel;

    /**
     * The left action goes through onBackPressed, so it may only dismiss the waiting overlay; the
     * right action shares the app link.
     */
    public CToolbar.ToolbarActionListener toolbarActionListener = new CToolbar.ToolbarActionListener() {

        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == toolbar.getRightAction()) {
                shareAppLink();
            }
        }
    };

    public Context activityContext;
    /**
     * Selects the loading text in onRequest and the branch taken in onResult; onResult and the
     * rlUpgrade click both set it back to false.
     */
    public boolean isChecking = false;

    /**
     * Uses the same beta/release URL choice as refreshVersionInfo, so the shared link matches the
     * address on screen; appType 0 or 1 tells the receiver which icon to use.
     */
    private void shareAppLink() {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(24);
        AppDownLoadObj appDownloadObj = new AppDownLoadObj();
        appDownloadObj.setAppTitle(getString(R.string.share_app_title));

        String appDownloadUrl = "";
        if (isBeta) {
            appDownloadUrl = ApiUrls2.getAppTabUrl();
            appDownloadObj.setAppType(0);  //0  区分用不同的图标(内测版)
        } else {
            appDownloadUrl = ApiUrls2.getAppHomeUrl();
            appDownloadObj.setAppType(1);  //1 默认图标(正式版)
        }
        appDownloadObj.setDownloadUrl(appDownloadUrl);
        appDownloadObj.setDescription(getString(R.string.share_app_content));
        sourceData.setAppDownLoadObj(appDownloadObj);
        // activityContext is set in onCreate, so this must not run before onCreate.
        AttachmentFactory.forward(activityContext, sourceData);
    }

    /**
     * Copies the URL currently shown, not a freshly computed one; without a clipboard service
     * nothing is copied and no toast appears.
     */
    private void copyToClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        String url = downloadUrlText.getText().toString();
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, url));
            ToastUtils2.showToast(this, R.string.copy_tip);
        }
    }

    /**
     * The current version is first set from the checker's local version, then may be replaced when
     * a fetch completes, so the shown value can change after the screen appears.
     */
    private void refreshVersionInfo() {
        String url;
        if (isBeta) {
            url = ApiUrls2.getAppTabUrl();
            qrCodeImage.setImageResource(R.drawable.qrcode_app_elnoren_com_t);
        } else {
            url = ApiUrls2.getAppHomeUrl();
            qrCodeImage.setImageResource(R.drawable.qrcode_app_elnoren_com);
        }
        downloadUrlText.setText(url);

        // 当前版本
        curVersionText.setText(upgradeChecker.getLocalVersion());
        if (showRealVersion) {
            // With no bundle realvserion stays empty, and the empty case falls through to a fetch.
            Bundle bundle = getIntent().getBundleExtra("args");
            String realvserion = "";
            if (bundle != null) {
                realvserion = bundle.getString("realVersion");
            }
            // A realVersion passed by the real-version row click is shown at once with no request;
            // an empty one is fetched for appPackageName and written to the current-version field.
            if (StringUtils3.isEmpty(realvserion)) {
                loadVersionInfo(appPackageName, true);
            } else {
                curVersionText.setText(realvserion);
            }
        } else {
            // False sends the fetched name for this build's application id to latestVersionText,
            // not curVersionText.
            loadVersionInfo(StudyBuildConfig.APPLICATION_ID, false);
        }
    }

    /**
     * Must run before refreshVersionInfo, which reads upgradeChecker.getLocalVersion().
     */
    private void initUpgradeChecker() {
        upgradeChecker = new UpdateChecker(this);
        // The listener shows waitingView while a request runs and hides it on each result.
        upgradeChecker.setListener(new UpdateChecker.UpdateListener() {

            @Override
            public void onRequest() {
                if (isChecking) {
                    ((TextView) waitingView.findViewById(R.id.tvLoading)).setText("正在检测新版本，请稍候…");
                } else {
                    ((TextView) waitingView.findViewById(R.id.tvLoading)).setText(R.string.checking_version);
                }
                waitingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(boolean hasNewVerion, String curVersion) {
                waitingView.setVisibility(View.GONE);
                // After a check with isChecking set, the latest field takes Global.verName and the
                // flag is cleared, so the next result takes the other branch.
                if (isChecking) {
                    latestVersionText.setText(Global.verName);
                    isChecking = false;
                } else {
                    // Otherwise it starts a check and fills the latest field only when it is
                    // empty, so a name already set by showVersionResult is kept.
                    upgradeChecker.startCheck();
                    if (StringUtils3.isEmpty(latestVersionText.getText().toString())) {
                        latestVersionText.setText(Global.verName);
                    }
                }

            }
        });
    }

    /**
     * isBeta and showRealVersion must already be set, as onCreate does. Visibility is set in three
     * passes, and later ones override earlier ones: the beta/release block, then the real-version
     * block, then AppConfig.hideUpgrade. For example, a release launch with hideUpgrade set first
     * shows the upgrade layout and share action, then hides both.
     */
    private void initViews() {
        topBar = findViewById(R.id.topBar);
        topBar.setTitle(R.string.about_us);
        topBar.setOnActionClickListener(toolbarActionListener);
        upgradeLayout = findViewById(R.id.rlUpgrade);
        waitingView = findViewById(R.id.vWaiting);
        qrCodeImage = findViewById(R.id.ivQrCode);
        downloadUrlText = findViewById(R.id.tvDownloadUrl);
        curVersionText = findViewById(R.id.tvCurVersion);
        latestVersionText = findViewById(R.id.tvLatestVersion);
        downloadTipText = findViewById(R.id.tvDownloadTip);
        // Clearing the text and adding a drawable turns the right action into an icon-only share
        // button.
        topBar.getRightAction().setText("");
        topBar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_shared, 0, 0, 0);
        topBar.getRightAction().setVisibility(View.VISIBLE);

        helpButton = findViewById(R.id.btnHelp);
        realVersionLayout = findViewById(R.id.rlRealVersion);
        curVersionLayout = findViewById(R.id.rlCurVersion);
        realVersionText = findViewById(R.id.tvRealVersion);
        curVersionLabel = findViewById(R.id.tvLabelCurVersion);
        pcLayout = findViewById(R.id.rlPc);
        pcText = findViewById(R.id.tvPc);
        pcLayout.setVisibility(View.GONE);
        privacyPolicyLayout = findViewById(R.id.rlPrivacyPolicy);
        suggestLayout = findViewById(R.id.rlSuggest);
        logoutLayout = findViewById(R.id.rlLogout);
        userProtocolLayout = findViewById(R.id.rlUserProtocol);

        if (isBeta) {
            realVersionLayout.setVisibility(View.VISIBLE);
            realVersionLayout.setOnClickListener(this);
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setText("开发辅助");
            helpButton.setOnClickListener(this);
            curVersionLabel.setText(R.string.version_cur_beta_label);
            downloadTipText.setText(R.string.version_beta_address);
            // On beta builds the real release version is fetched for appPackageName into
            // realVersionText, which the rlRealVersion click later reads.
            loadRealVersion(appPackageName);
        } else {
            realVersionLayout.setVisibility(View.GONE);
            helpButton.setVisibility(View.GONE);
            helpButton.setOnClickListener(null);
            curVersionLabel.setText(R.string.version_cur_label);
            if (showRealVersion) {
                downloadTipText.setText(R.string.version_real_address);
            } else {
                downloadTipText.setText(R.string.version_address);
            }
        }

        // Runs after the beta block, so the label and title set here replace those set above.
        if (showRealVersion) {
            topBar.setTitle(R.string.version_real_label);  // 真实版本号
            curVersionLabel.setText(R.string.version_rel_label);
            curVersionLayout.setVisibility(View.VISIBLE);
            upgradeLayout.setVisibility(View.GONE);
            topBar.getRightAction().setVisibility(View.GONE);
            privacyPolicyLayout.setVisibility(View.GONE);
            userProtocolLayout.setVisibility(View.GONE);
            suggestLayout.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.GONE);
        } else {
            curVersionLayout.setVisibility(View.VISIBLE);
            upgradeLayout.setVisibility(View.VISIBLE);
            topBar.getRightAction().setVisibility(View.VISIBLE);
        }

        // Checked last so that it wins over both earlier visibility settings.
        if (AppConfig.hideUpgrade) {
            upgradeLayout.setVisibility(View.GONE);
            topBar.getRightAction().setVisibility(View.GONE);
        }

        downloadUrlText.setOnClickListener(this);
        downloadTipText.setOnClickListener(this);
        // Returning true consumes the long press, so the click listener does not also open the
        // URL.
        downloadUrlText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                copyToClipboard();
                return true;
            }
        });

        privacyPolicyLayout.setOnClickListener(this);
        suggestLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        userProtocolLayout.setOnClickListener(this);

        // Must come before refreshVersionInfo, which reads upgradeChecker.
        initUpgradeChecker();
        refreshVersionInfo();
    }

    private void openDownloadUrl() {
        String url = downloadUrlText.getText().toString();
        openUrl(url);
    }

    private void openPcAddress() {
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl("http://" + pcText.getText().toString());
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openHelpPage() {
        Intent intent = new Intent(this, PingActivity.class);
        startActivity(intent);
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureCallback(this) {

            @Override
            public void onSwipe() {
                ActivitySwipeHelper.handleSwipe(VersionUpgradActivity.this);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's return value is ignored, so every event still reaches the normal dispatch
        // below.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // While the waiting overlay is shown, back sets the checker's checking flag and hides the
        // overlay instead of leaving the screen.
        if (waitingView.getVisibility() == View.VISIBLE) {
            upgradeChecker.setChecking(true);
            waitingView.setVisibility(View.GONE);
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlUpgrade) {
            isChecking = false;
            upgradeChecker.onRequest();
        } else if (id == R.id.tvDownloadUrl ||
                id == R.id.tvDownloadTip) {
            openDownloadUrl();
        } else if (id == R.id.btnHelp) {
            openHelpPage();
        } else if (id == R.id.rlRealVersion) {
            // Read at click time: if loadRealVersion has not finished the string is empty, and the
            // new screen then fetches the version itself in refreshVersionInfo.
            String realversion = realVersionText.getText().toString();
            Intent toVersion = new Intent(this, VersionUpgradActivity.class);
            Bundle bundle = new Bundle();
            // isBeta false makes the new screen use release labels and the home URL, and
            // real-version mode hides its upgrade and web rows.
            bundle.putBoolean("isBeta", false);
            bundle.putBoolean("isbetaAppShowRealVersion", true);
            bundle.putString("realVersion", realversion);
            toVersion.putExtra("args", bundle);
            startActivity(toVersion);
        } else if (id == R.id.tvPc) {
            openPcAddress();
        } else if (id == R.id.rlPrivacyPolicy) {
            openUrl(PRIVACY_POLICY_URL);
        } else if (id == R.id.rlSuggest) {
            openUrl(FEEDBACK_URL);
        } else if (id == R.id.rlLogout) {
            openUrl(LOGOUT_URL);
        } else if (id == R.id.rlUserProtocol) {
            openUrl(USER_AGREEMENT_URL);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.version_upgrad);
        // Without an "args" bundle the screen uses the build's beta flag and normal mode.
        Bundle bunlde = getIntent().getBundleExtra("args");
        if (bunlde != null) {
            isBeta = bunlde.getBoolean("isBeta", StudyBuildConfig.IS_BETA);
            showRealVersion = bunlde.getBoolean("isbetaAppShowRealVersion", false);
        } else {
            isBeta = StudyBuildConfig.IS_BETA;
            showRealVersion = false;
        }
        // The view model must exist before initViews, because initViews can start fetches through
        // it.
        settingViewModel = ViewModelProviders.of(this).get(SettingViewModel.class);
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause sets the checker's checking flag, and onResume clears it again.
        upgradeChecker.setChecking(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        upgradeChecker.setChecking(false);
    }

    /**
     * Each call observes a new LiveData from fetchResult, tied to this activity's lifecycle;
     * iscurversion selects the target field in showVersionResult.
     */
    private void loadVersionInfo(String appCode, final boolean iscurversion) {
        LiveData<ResponseResult> resultLiveData = settingViewModel.fetchResult(appCode);
        resultLiveData.observe(this, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable ResponseResult result) {
                showVersionResult(result, iscurversion);
            }
        });
    }

    private void showVersionResult(ResponseResult result, boolean iscurversion) {
        if (result == null) {
            return;
        }
        // A result code of 1 means success, and the message then carries the version name; any
        // other code shows the error message as a toast, and a null result changes nothing.
        if (result.getResult() == 1) {
            String versionName = result.getMsg();
            if (iscurversion) {
                curVersionText.setText(versionName);
            } else {
                latestVersionText.setText(versionName);
            }
        } else {
            String errorMsg = result.getErrorMsg();
            ToastUtils2.showToast(activityContext, errorMsg);
        }
    }

    private void loadRealVersion(String appCode) {
        LiveData<ResponseResult>
                resultLiveData = settingViewModel.fetchResult(appCode);
        resultLiveData.observe(this, new Observer<ResponseResult>() {

            @Override
            public void onChanged(@Nullable ResponseResult result) {
                // Unlike showVersionResult, a failure here is silent and realVersionText keeps its
                // previous text.
                if (result != null && result.getResult() == 1) {
                    String versionName = result.getMsg();
                    realVersionText.setText(versionName);
                }
            }
        });
    }

    public void openUrl(String url) {
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(url);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 启动下载界面
     *
     * @param c
     */
    public static void openDownloadPage(Context c) {
        Context context = c;
        // Static, so it relies on the build's IS_BETA rather than an instance flag; it also passes
        // client tool flag 0, unlike the other pages here.
        String url = StudyBuildConfig.IS_BETA ? ApiUrls2.getAppTabUrl()
                : ApiUrls2.getAppHomeUrl();
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(0);
        params.setUrl(url);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }
}
