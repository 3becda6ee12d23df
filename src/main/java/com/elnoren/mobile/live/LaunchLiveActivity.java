/*
 * Routes a request to start, watch or replay a live stream to the right screen, then closes
 * itself. onCreate reads the "method" extra and the stream extras into fields. "live" without a
 * params string starts the user's own broadcast, "live" with one joins an existing stream after a
 * status check, and "replay" plays the recorded m3u8. On mobile data a non-cancelable dialog asks
 * before continuing, unless the launch came from the float view. The user's own broadcasts need
 * the live protocol accepted; if it is not, LiveProtocolActivity is opened for a result and
 * onActivityResult either resumes startLiveActivity or finishes.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;

import app.lifecycle.BaseActivity;
import app.web.toolbar.StatusBarHelper;
import app.live.player.LiveStatusFetcher;
import app.live.player.PuidFlagStore;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.user.profile.RealNameHelper;
import app.util2.CommonUtils2;

public class LaunchLiveActivity extends BaseActivity {
    /**
     * Used only to tell a fresh broadcast (empty) from an existing stream (non-empty); its content
     * is not parsed here.
     */
    public String liveParamsStr;
    public LiveParams liveParams;
    public String subTitle;
    /**
     * When true, the mobile-data dialog is skipped, and for the user's own stream so is the
     * real-name check; the value is also passed on to the next screen.
     */
    public boolean isStartFromFloatView;
    public static final int REQUEST_CODE_SECONDARY = 52354;
    public String showInvite;
    public String source;
    public String sourceKey;
    public static final int REQUEST_LIVE_PROTOCOL = 65377;

    /**
     * Runs startLiveActivity only once RealNameHelper reports the account verified; no other
     * outcome is handled here.
     */
    private void startLiveAfterCheck() {
        RealNameHelper.checkRealNameVerified(this, new RealNameHelper.RealNameCallback() {
            @Override
            public void onVerified() {
                startLiveActivity();
            }
        });
    }

    /**
     * When PuidFlagStore's flag is set, the vl_is_voice_living toast is shown and the activity
     * stays open without starting anything.
     */
    private void startLiveOrWarnVoice() {
        if (PuidFlagStore.getEnabledFlag()) {
            ToastUtils2.show(this, R.string.vl_is_voice_living);
            return;
        }
        startLiveAfterCheck();
    }

    private void openLiveProtocol() {
        startActivityForResult(new Intent(LaunchLiveActivity.this, LiveProtocolActivity.class),
                REQUEST_LIVE_PROTOCOL);
    }

    /**
     * Acceptance is stored per account in the "liveProtocol" preferences under "status_" plus the
     * uid. A missing entry defaults to RESULT_NOT_AGREED, so an account with nothing stored is
     * sent to the protocol screen.
     */
    private boolean isProtocolAccepted() {
        SharedPreferences sp = getSharedPreferences("liveProtocol", Context.MODE_PRIVATE);
        int t = sp.getInt("status_" + AccountManager.getInstance().getAccount().getUid(), LiveProtocolActivity.RESULT_NOT_AGREED);
        return t == LiveProtocolActivity.RESULT_AGREED;
    }

    /**
     * Called both after the checks and again from onActivityResult, so it reads only fields set
     * earlier. An empty liveParamsStr means a new broadcast and forwards the invite and source
     * extras. Otherwise the user's own stream goes through the protocol check, while another
     * user's stream opens in the cast page with the original pull URL, or in LiveActivity. Every
     * branch that starts LiveActivity finishes this one; the protocol branch keeps it open to
     * receive the result.
     */
    private void startLiveActivity() {
        if (StringUtils3.isEmpty(liveParamsStr)) {
            if (isProtocolAccepted()) {
                Intent intent = new Intent(LaunchLiveActivity.this, LiveActivity.class);
                intent.putExtra("showInvite", showInvite);
                intent.putExtra("source", source);
                intent.putExtra("sourceKey", sourceKey);
                startActivity(intent);
                finish();
            } else {
                openLiveProtocol();
            }
            return;
        }

        if (isOwnLive(liveParams)) {
            if (isProtocolAccepted()) {
                Intent intent = new Intent(LaunchLiveActivity.this, LiveActivity.class);
                intent.putExtra("liveParams", liveParams);
                intent.putExtra("subTitle", subTitle);
                intent.putExtra("isStartFromFloatView", isStartFromFloatView);
                startActivity(intent);
                finish();
            } else {
                openLiveProtocol();
            }
        } else {
            ClassCastScreenManager screenManager = ClassCastScreenManager.getInstance();
            if (screenManager.getStatus() == 1) {
                screenManager.openCastWebPage(this, liveParams.getPullUrl().getOriginalPullUrl(), "", "", "", subTitle);
            } else {
                Intent intent = new Intent(LaunchLiveActivity.this, LiveActivity.class);
                intent.putExtra("liveParams", liveParams);
                intent.putExtra("subTitle", subTitle);
                intent.putExtra("isStartFromFloatView", isStartFromFloatView);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LIVE_PROTOCOL) {
            if (resultCode == RESULT_OK) {
                startLiveActivity();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_live);
        StatusBarHelper.with(this).setEnabled(false);
        String method;
        Intent intent = getIntent();
        method = intent.getStringExtra("method");
        // Without a method there is nothing to route, so the activity ends before reading the
        // other extras.
        if (StringUtils3.isBlank(method)) {
            finish();
            return;
        }
        // Extras are kept in fields because the dialog callbacks, the real-name callback and
        // onActivityResult run later and read them.
        liveParamsStr = intent.getStringExtra("liveParamsStr");
        liveParams = intent.getParcelableExtra("liveParams");
        subTitle = intent.getStringExtra("subTitle");
        isStartFromFloatView = intent.getBooleanExtra("isStartFromFloatView", false);
        showInvite = intent.getStringExtra("showInvite");
        source = intent.getStringExtra("source");
        sourceKey = intent.getStringExtra("sourceKey");
        if (StringUtils3.isEqual(method, "live")) {
            if (StringUtils3.isEmpty(liveParamsStr)) {
                startLiveWithWifiCheck(this, showInvite, source, sourceKey);
            } else {
                startLiveIfAllowed(this, liveParamsStr, liveParams, subTitle);
            }
        } else if (StringUtils3.isEqual(method, "replay")) {
            startReplayIfAllowed(this, liveParams, subTitle);
        } else {
            finish();
        }

        // Tapping the backdrop finishes the activity, which abandons any flow that has not yet
        // launched a screen.
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Float-view launches skip the mobile-data prompt and go straight to the status check.
     * Otherwise, on mobile data the user must confirm, and cancelling finishes the activity.
     */
    public void startLiveIfAllowed(final Context context, final String liveParamsStr, final LiveParams params,
                                   final String subTitle) {
        if (isStartFromFloatView) {
            checkLiveStatus(context, liveParamsStr, params, subTitle);
        } else {
            CommonUtils2 commonUtils2 = null;
            if (commonUtils2.isMobileConnected(context)) {
                CustomerDialog customerDialog = new CustomerDialog(context);
                customerDialog.setTitleRes(R.string.live_tip);
                customerDialog.setMessageRes(R.string.not_wifi_tip);
                customerDialog.setCancelable(false);
                customerDialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                customerDialog.setConfirmButton(R.string.live_go_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        checkLiveStatus(context, liveParamsStr, params, subTitle);
                    }
                });
                customerDialog.show();
            } else {
                checkLiveStatus(context, liveParamsStr, params, subTitle);
            }
        }
    }

    /**
     * Uses the same mobile-data prompt as startLiveIfAllowed, but for a new broadcast and with no
     * float-view bypass. The arguments are copied into fields because startLiveActivity reads them
     * later.
     */
    private void startLiveWithWifiCheck(Context context, String showInviteValue, String sourceValue, String sourceKeyValue) {
        this.showInvite = showInviteValue;
        this.source = sourceValue;
        this.sourceKey = sourceKeyValue;
        if (CommonUtils2.isMobileConnected(context)) {
            CustomerDialog dialog = new CustomerDialog(context);
            dialog.setTitleRes(R.string.live_tip);
            dialog.setMessageRes(R.string.not_wifi_tip);
            dialog.setCancelable(false);
            dialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    finish();
                }
            });
            dialog.setConfirmButton(R.string.live_go_on, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    startLiveOrWarnVoice();
                }
            });
            dialog.show();
            return;
        }
        startLiveOrWarnVoice();
    }

    /**
     * Mirrors startLiveIfAllowed for replays, ending in startReplay instead of the status check.
     */
    private void startReplayIfAllowed(final Context context, final LiveParams params,
                                      final String subTitle) {
        if (isStartFromFloatView) {
            startReplay(context, params, subTitle);
        } else {
            CommonUtils2 commonUtils2 = null;
            if (commonUtils2.isMobileConnected(context)) {
                CustomerDialog customerDialog = new CustomerDialog(context);
                customerDialog.setTitleRes(R.string.live_tip);
                customerDialog.setMessageRes(R.string.not_wifi_tip);
                customerDialog.setCancelable(false);
                customerDialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                customerDialog.setConfirmButton(R.string.live_go_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startReplay(context, params, subTitle);
                    }
                });
                customerDialog.show();
            } else {
                startReplay(context, params, subTitle);
            }
        }

    }

    /**
     * A replay needs params with a down URL whose m3u8 URL is non-empty; if any piece is missing,
     * the no-address toast is shown and the activity closes. That same m3u8 URL feeds the cast
     * page when casting is on, and that branch does not finish this activity.
     */
    private void startReplay(Context context, LiveParams params, String subTitle) {
        if (params == null || params.getDownUrl() == null || StringUtils3.isEmpty(params.getDownUrl().getM3u8Url())) {
            ToastUtils2.showText(context, context.getResources().getString(R.string.live_no_address));
            finish();
        } else {
            ClassCastScreenManager screenManager = ClassCastScreenManager.getInstance();
            if (screenManager.getStatus() == 1) {
                screenManager.openCastWebPage(context, params.getDownUrl().getM3u8Url(), "", "", "", subTitle);
            } else {
                Intent intent = new Intent(context, ReplayActivity.class);
                intent.putExtra("liveParams", params);
                intent.putExtra("subTitle", subTitle);
                intent.putExtra("isStartFromFloatView", isStartFromFloatView);
                context.startActivity(intent);
                finish();
            }
        }

    }

    private void checkLiveStatus(final Context context, final String liveParamsStr, final LiveParams params,
                                 final String subTitle) {
        // The status is taken as a direct return value, so it is known before the branch below. A
        // null status is handled like a stream that has not ended.
        LiveStatusFetcher fetcher = new LiveStatusFetcher(context, null);
        LiveStatus status = fetcher.fetchStatus(params.getStreamName(), params.getVdoid());
        // status 4: the live has ended, show its replay instead
        if (status != null && status.getLivestatus() == 4) {
            startReplayIfAllowed(context, params, subTitle);
        } else {
            // For the user's own stream, a float-view launch goes straight to startLiveActivity
            // without the real-name check. Otherwise the launch proceeds only when PuidFlagStore's
            // flag is clear; if the flag is set, the vl_is_living toast shows and the activity
            // stays open.
            if (isOwnLive(liveParams)) {
                if (isStartFromFloatView || !PuidFlagStore.getEnabledFlag()) {
                    if (isStartFromFloatView) {
                        startLiveActivity();
                    } else {
                        startLiveAfterCheck();
                    }
                } else {
                    ToastUtils2.show(LaunchLiveActivity.this, R.string.vl_is_living);
                }
            } else {
                // Another user's stream is cast with the RTMP pull URL, whereas startLiveActivity
                // casts with the original pull URL.
                ClassCastScreenManager screenManager = ClassCastScreenManager.getInstance();
                if (screenManager.getStatus() == 1) {
                    screenManager.openCastWebPage(LaunchLiveActivity.this, liveParams.getPullUrl().getRtmpPullUrl(), "", "", "", this.subTitle);
                } else {
                    Intent intent = new Intent(context, LiveActivity.class);
                    intent.putExtra("liveParams", params);
                    intent.putExtra("subTitle", subTitle);
                    intent.putExtra("isStartFromFloatView", isStartFromFloatView);
                    context.startActivity(intent);
                    finish();
                }
            }
        }

    }

    /**
     * Turns the stream's puid into a string and compares it with the signed-in account's puid; a
     * null liveInfo is never treated as the user's own.
     */
    private boolean isOwnLive(LiveParams liveInfo) {
        if (liveInfo != null) {
            String puid = "" + liveInfo.getPuid();
            if (StringUtils3.isEqual(puid, AccountManager.getInstance().getAccount().getPuid())) {
                return true;
            }
        }
        return false;
    }
}
