/*
 * Checks for an unfinished quick-lesson voice live and lets the user resume or end it. When no
 * live is in the floating window and the page supplies synClassroomId, a dialog asks the user.
 * Confirm queries the server and, if it reports an unfinished live, shows it in VoiceFloatWindow
 * and possibly restores class-log state. Cancel clears the pending class log and asks the server
 * to end the live. If the floating window already holds a different live, only a toast is shown.
 * Network observers are bound to getFragment()'s lifecycle.
 */
package app.webapp.protocol.voicelive;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.chat.mediapick.BaseProtocol;
import app.iclass.sync.ClassLogSync;
import app.live.player2.VoiceFloatWindow;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.network.ApiClients;
import app.network.Resource2;
import app.util2.CommonUtils2;
import course.api.CourseApi;
import json.JsonParser;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.voicelive.VoiceParams;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

/**
 * 检查直播
 *
 */
@Protocol(name = "CLIENT_VOICE_LIVE_CHECK")
public class VoiceLiveCheck extends BaseProtocol {

    public VoiceLiveCheck(Activity context, WebClient webClient) {
        super(context, webClient);
    }

    private void parseCheckResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);

            // The server reply is acted on only when result equals 1 and the data reports
            // hasUnfinishedClassroomLive equal to 1.
            int errCode = jsonObject.optInt("result");

            if (errCode == 1) {
                // A reply without a data object throws inside the try and is only logged, so no
                // window appears.
                VoiceParams voiceParams = JsonParser.getGson().fromJson(jsonObject.optJSONObject("data").toString(), VoiceParams.class);
                if (voiceParams != null && voiceParams.getHasUnfinishedClassroomLive() == 1) {
                    applyLiveParams(voiceParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String params) {
        if (activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String liveId = jsonObject.optString("liveId");
            final String synClassroomId = jsonObject.optString("synClassroomId");
            // With no live in the floating window, the dialog needs synClassroomId and stays
            // hidden without it. If a live is already showing, the same liveId does nothing and a
            // different one gives a toast.
            if (TextUtils.isEmpty(VoiceFloatWindow.getInstance(activity).getLiveIdValue())) {
                if (CommonUtils2.isEmpty(synClassroomId)) {
                    return;
                }
                showResumeDialog(liveId, synClassroomId);
            } else if (!TextUtils.equals(liveId, VoiceFloatWindow.getInstance(activity).getLiveIdValue())) {
                ToastUtils2.showToast(activity, R.string.live_other_living);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the class-log unique id and saves a log only when funTag equals 1, then always
     * shows the floating window with these parameters.
     */
    private void applyLiveParams(VoiceParams params) {
        if (params.getFunConfigs() != null && params.getFunConfigs().getFunTag() == 1) {
            ClassLogSync.getInstance().setUniqueId(params.getFunConfigs().getIclassuid());
            ClassLogSync.getInstance().saveLog(activity,
                    ClassLogSync.buildDataLog(
                            params.getFunConfig()));
        }
        VoiceFloatWindow.getInstance(activity).show(params);
    }

    /**
     * Asks the server to end the classroom live for the given id. The response is observed but not
     * acted on.
     */
    private void requestLive(String synClassroomId) {
        if (StringUtils3.isEmpty(synClassroomId)) {
            return;
        }
        try {
            ApiClients.createRequest("https://x.elnoren.com/")
                    .create(CourseApi.class).endClassroomLive(synClassroomId)
                    .observe(getFragment(), new Observer<Resource2<String>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<String> result) {
                            if (result.isLoading()) {
                            } else if (result.isSuccess()) {
                            } else if (result.isError()) {
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showResumeDialog(final String liveId, final String synClassroomId) {
        CustomerDialog customerDialog = new CustomerDialog(activity);
        customerDialog.setMessageText("你有未结束的速课直播，是否继续？");
        // Confirm dismisses the dialog first, then asks the server for the unfinished live.
        customerDialog.setConfirmButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                queryUnfinishedLive();
            }
        });
        customerDialog.setCancelButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancel clears that classroom's pending log and resets the unique id before
                // asking the server to end the live.
                if (!CommonUtils2.isEmpty(synClassroomId)) {
                    ClassLogSync.getInstance().clearPendingLog(activity,
                            synClassroomId);
                    ClassLogSync.getInstance().setUniqueId("");
                    requestLive(synClassroomId);
                }
            }
        });
        // The dialog cannot be cancelled, so one of the two buttons decides the outcome.
        customerDialog.setCancelable(false);
        customerDialog.show();
    }

    private void queryUnfinishedLive() {
        try {
            ApiClients.createRequest("https://x.elnoren.com/")
                    .create(CourseApi.class).checkUnfinishedLive()
                    .observe(getFragment(), new Observer<Resource2<String>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<String> result) {
                            if (result.isLoading()) {
                            } else if (result.isSuccess()) {
                                // Success hands the raw response text to parseCheckResult. An
                                // error is reported to ClassLogSync instead.
                                parseCheckResult(result.data);
                            } else if (result.isError()) {
                                ClassLogSync.getInstance().onLiveCheckFailed(activity);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
