/*
 * Runs the launch screen: on each resume it either shows the privacy policy dialog or, once
 * accepted, handles the launch intent a single time. A login-URI launch jumps straight to the
 * login flow. Any other launch loads the promotion through SplashViewModel and, after two seconds,
 * either shows the ad or moves on to the main screen, stacking a push target on top when the
 * intent carries one. Navigation asked for while the activity is paused is queued in
 * pendingActions and replayed on the next resume. The resumed, intentHandled and pendingActions
 * fields tie these steps together.
 */
package com.elnoren.mobile.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.account.ThirdPartyLoginActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.push.PushNotificationActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.EMCallBack;

import app.api.AppStartup;
import app.net.http2.StringUtils3;
import app.policy.PrivacyPolicyListener;
import app.startup.PrivacyPolicyDialog;
import app.lifecycle.AppManager;
import app.lifecycle.BaseActivity;
import app.web.toolbar.StatusBarHelper;
import app.net.http2.StatusBarUtil;
import app.video.upload.ChatManager;
import app.service.config.AppConfigManager;
import app.login.account.CxstudyLoginUri;
import app.base2.NotificationChannelHelper;
import message.push.LoginHelper;
import message.push.PushMessageHandler;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity implements PromotionView.PromotionCallback {


    /**
     * Created in onCreate before the brought-to-front check, so it exists even when the activity
     * finishes at once.
     */
    public SplashViewModel viewModel;
    public PromotionView promotionView;
    /**
     * Set true in onResume and false in onPause; startNextScreen and onSkip check it to decide
     * whether to navigate now or queue.
     */
    public boolean resumed;
    /**
     * Runnables queued while paused; onResume posts a copy of them and clears the list.
     */
    public List<Runnable> pendingActions = new ArrayList<>();
    /**
     * Makes handleLaunchIntent run at most once per instance, whether it is reached from onResume
     * or from the privacy listener.
     */
    public boolean intentHandled;

    /**
     * 开屏停留时间，到时后自动进入下一页
     */
    private final static long DELAY_TIME = 2000;




    @Override
    public int getBaseStatusBarColor() {
        return Color.BLACK;
    }


    /**
     * Uses viewModel.getValidAd, which reads whatever promotion data has arrived by the time the
     * delay ends, so data that is still loading means no ad. With an ad, navigation is left to the
     * PromotionView callbacks (onSkip, onImageClick).
     */
    private void scheduleAutoSkip() {
        getWeakHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Ad ad = viewModel.getValidAd();
                if (ad != null) {
                    showPromotion(ad);
                } else {
                    // 跳过广告
                    startNextScreen();
                }
            }
        }, DELAY_TIME);
    }

    private Intent getAccountIntent() {
        return AccountManager.getInstance().getLoginIntent();
    }

    private Intent getMainIntent() {
        Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Returns null unless the isFromPush extra is true. A custom message goes through
     * getMessageIntent, which also yields null when the pushMessage extra is absent. Otherwise
     * title and message are copied into a PushNotificationActivity intent, and either may be null.
     */
    private Intent getPushIntent() {
        if (getIntent().getBooleanExtra("isFromPush", false)) {
            if (getIntent().getBooleanExtra("isCustomMessage", false)) {
                MessageProfile profile = (MessageProfile) getIntent().getSerializableExtra("pushMessage");
                return getMessageIntent(profile);
            } else {
                String title = getIntent().getStringExtra("title");
                String message = getIntent().getStringExtra("message");
                Intent intent = new Intent(SplashActivity.this, PushNotificationActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("message", message);
                return intent;
            }
        } else return null;
    }

    private void handleLaunchIntent() {
        // The flag is set before any work, so a re-entrant call made during the work below returns
        // at once.
        if (intentHandled) return;
        intentHandled = true;
        // 检查启动类型
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String jcdxxxttoken = extras.getString("jcdxxxttoken");
            // Rewriting the intent data lets the CxstudyLoginUri check below treat a token launch
            // the same as a login-URI launch.
            if (jcdxxxttoken != null) {
                Uri uri = Uri.parse("cxstudy://cxstudy/login?fid=39012&fidType=1&token=" + jcdxxxttoken);
                getIntent().setData(uri);
            }
        }

        // Login-URI launches never load the ad or schedule the auto-skip; every path in this
        // branch finishes the splash.
        if (CxstudyLoginUri.isCxstudyLoginUri(getIntent().getData())) {
            if (AccountManager.getInstance().isLogin()) {
                AppManager.getInstance().finishAll();
                Intent intent = new Intent(SplashActivity.this, ThirdPartyLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(getIntent().getData());
                // Started as one stack, so ThirdPartyLoginActivity (carrying the URI) is on top of
                // the login screen.
                startActivities(new Intent[]{
                        getAccountIntent(),
                        intent
                });
            } else {
                // Skips opening main when it is already running, so a second copy is not created.
                if (!MainTabActivity.isActivityRunning()) {
                    startActivity(getMainIntent());
                    AccountManager.getInstance().setCheckLogin(false);
                }
            }
            finish();
        } else {
            AccountManager.getInstance().clearLoginState();
            AccountManager.getInstance().setCheckLogin(false);

            // 加载开屏广告
            viewModel.loadPromotion();
            AppConfigManager.getInstance(this).loadCachedConfig();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannelHelper.createChannels(getApplicationContext());
            }
            scheduleAutoSkip();
            if (PrivacyPolicyHelper.isAccepted(this) || !AccountManager.getInstance().isLogin()) {
                // Exceptions are printed and swallowed so a chat login failure cannot stop the
                // launch.
                try {
                    ChatManager.getInstance(getApplicationContext()).loginInternal((EMCallBack) null, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }




    private void startNextScreen() {
        // Re-queues itself rather than dropping the request, so an auto-skip that fires while
        // paused takes effect on the next resume.
        if (!resumed) {
            pendingActions.add(SplashActivity.this::startNextScreen);
            return;
        }
        try {
            Intent intent = getPushIntent();
            if (intent != null) {
                // The main screen goes below the push target, so leaving the target returns to
                // main.
                startActivities(new Intent[]{getMainIntent(), intent});
                finish();
            } else {
                goToMain();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            goToMain();
        }
    }

    private void goToMain() {
        startActivity(getMainIntent());
        finish();
    }

    private void showPromotion(Ad ad) {

        // ORs the hide-navigation flag onto the current system UI flags, keeping those set in
        // onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            if (window != null && window.getDecorView() != null) {
                int flag = window.getDecorView().getSystemUiVisibility();
                window.getDecorView().setSystemUiVisibility(flag | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
        promotionView.setData(ad);
        promotionView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and up, lays the content out behind the status and navigation bars with sticky
        // immersive mode. The status bar call used depends on whether AppManager reports
        // protection enabled.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            if (AppManager.getInstance().isProtectionEnabled()) {
                StatusBarUtil.setStatusBar(getWindow(), AppManager.getInstance().getProtectionLevel(), getResources().getColor(android.R.color.transparent), true);
            } else {
                StatusBarUtil.setStatusBar(getWindow(), getResources().getColor(android.R.color.transparent), true);
            }
        }
        setContentView(R.layout.n_activity_splash);

        viewModel = ViewModelProviders.of(this).get(SplashViewModel.class);
        StatusBarHelper.getInstance(this).setEnabled(false);

        // This flag means an existing task was brought forward, for example from the launcher
        // icon; finishing here leaves that task as it was.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // 图标启动 并将此activity 放到了 前台
            finish();
            return;
        }

        promotionView = findViewById(R.id.promotion_view);
        promotionView.setPromotionCallback(this);
        AccountManager.getInstance().loadAccount();
        if (getIntent() != null) {
            // Any message_body extra is handed to PushMessageHandler before the running check
            // below, so it is processed even when the splash then finishes.
            String pushFlag = getIntent().getStringExtra("message_body");
            if (!TextUtils.isEmpty(pushFlag)) {
                PushMessageHandler.getInstance().openMessageFromNotification(this, null, null, pushFlag);
            }
        }
        // Another JumpActivity or a running main screen makes this splash redundant.
        if (JumpActivity.isJumpActive() || MainTabActivity.isActivityRunning()) {
            finish();
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Only the first resume decides between the policy dialog and launch handling; later
        // resumes just replay queued navigation.
        if (!intentHandled) {
            if (PrivacyPolicyHelper.isAccepted(this)) {
                handleLaunchIntent();
            } else {
                showPrivacyPolicy();
            }
        } else {
            if (!pendingActions.isEmpty()) {
                // Works from a copy because the list is cleared at once. Posting instead of
                // running directly means each action runs after onResume returns and checks
                // resumed again then.
                List<Runnable> copy = new ArrayList<>(pendingActions);
                pendingActions.clear();
                for (Runnable runnable : copy) {
                    getWeakHandler().post(runnable);
                }
            }
        }
    }

    /** First start: the privacy policy is accepted before anything else runs; refusing leaves. */
    private void showPrivacyPolicy() {
        // A dialog already present under this tag means a listener is registered too, so repeated
        // resumes add neither again.
        if (getSupportFragmentManager().findFragmentByTag(PrivacyPolicyDialog.class.getName()) != null) {
            return;
        }
        PrivacyPolicyHelper.addListener(this, new PrivacyPolicyListener() {
            @Override
            public void onStart() {
                // dismissAllowingStateLoss avoids an exception if the callback arrives after state
                // was saved.
                Fragment dialog = getSupportFragmentManager().findFragmentByTag(PrivacyPolicyDialog.class.getName());
                if (dialog instanceof DialogFragment) {
                    ((DialogFragment) dialog).dismissAllowingStateLoss();
                }
                // Delayed app initialization runs before launch handling, so the launch work
                // starts with it in place.
                AppStartup.initAllDelayed(getApplication());
                handleLaunchIntent();
            }

            @Override
            public void onStop() {
                // Declining the policy closes the splash without any launch handling.
                finish();
            }
        });
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog();
        // Not cancelable, so back or an outside tap cannot dismiss it without a choice.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), PrivacyPolicyDialog.class.getName());
    }

    @Override
    public void onSkip() {
        // Queues itself while paused; startNextScreen has the same guard.
        if (!resumed) {
            pendingActions.add(SplashActivity.this::onSkip);
        } else {
            startNextScreen();
        }
    }

    private Intent getMessageIntent(MessageProfile messageProfile) {
        if (messageProfile != null) {
            return PushMessageHandler.buildMessageIntent(SplashActivity.this, messageProfile);
        } else {
            return null;
        }
    }

    /**
     * Maps the ad type to a target. Type 0 opens a non-empty link in the web viewer, setting the
     * title only when it is not blank. Type 1 opens a topic and type 2 opens a note, each only
     * when both ids are non-empty and AccountManager reports not logged in. Any other type or
     * missing field returns null. A non-numeric topicId fails in parseLong before the intent is
     * assigned, so it also returns null.
     */
    private Intent getAdIntent(Ad ad) {
        Intent intent = null;
        if (ad.getAdType() == 0) {
            String url = ad.getLink();
            String title = ad.getTitle();
            if (!StringUtils3.isEmpty(url)) {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(url);
                if (!StringUtils3.isBlank(title)) {
                    params.setTitle(title);
                }
                params.setUseClientTool(1);
                intent = new Intent(this, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
            }
        } else if (ad.getAdType() == 1) {
            final String groupId = ad.getGroupId();
            final String topicId = ad.getTopicId();
            try {
                if (!StringUtils3.isEmpty(groupId) && !StringUtils3.isEmpty(topicId) && !AccountManager.getInstance().isLogin()) {
                    Bundle args = new Bundle();
                    args.putString("groupId", groupId);
                    args.putLong("topicId", Long.parseLong(topicId));
                    args.putInt("from", 2);
                    intent = new Intent(this, TopicBodyActivity.class);
                    intent.putExtra("args", args);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ad.getAdType() == 2) {
            String noteUid = ad.getNoteUid();
            String noteCid = ad.getNoteCid();
            if (!StringUtils3.isEmpty(noteUid) && !StringUtils3.isEmpty(noteCid) && !AccountManager.getInstance().isLogin()) {
                intent = new Intent(this, ShowNoteActivity.class);
                intent.putExtra("uId", noteUid);
                intent.putExtra("noteId", noteCid);
                intent.putExtra("edit", 1);
            }
        }
        return intent;
    }

    @Override
    public void onImageClick(ImageView imageView, Ad ad) {
        Intent intent = getAdIntent(ad);
        if (intent != null) {
            // When logged in, the login screen is stacked between main and the ad target.
            if (AccountManager.getInstance().isLogin()) {
                startActivities(new Intent[]{getMainIntent(), getAccountIntent(), intent});
                // Turns off the transition animation for the stacked launch.
                overridePendingTransition(0, 0);
            } else {
                startActivities(new Intent[]{getMainIntent(), intent});
                overridePendingTransition(0, 0);
            }
            finish();
        } else {
            goToMain();
        }
    }

    @Override
    public void onBackPressed() {
    }
}
