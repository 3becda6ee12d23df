/*
 * Routes a tapped notice attachment to the screen that shows it, choosing by the mission's atype.
 * open checks its inputs and hands off to one of four private handlers. Web shares and chat-group
 * follows open a web viewer, and notices open NoticeBodyActivity with the notice id. Live
 * attachments go through openLive, which weighs the client tool's state, the stored live status
 * and the signed-in account before it plays, replays or shows a dialog. Besides the singleton, the
 * handlers read global state from ClientToolUtil, LivePlayerManager and AccountManager.
 */
package app.group.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;

import app.api.ApiUrls2;
import app.base2.Codes;
import e.g.u.chat.model2.CourseRequest;
import app.live.player.ClientToolUtil;
import app.live.player.LiveLauncher;
import app.live.player.LivePlayerManager;
import app.log.Logger;
import app.net.http2.QueryStrings;
import app.widget.ToastUtils2;
import json.JsonParser;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 通知附件路由器
 */
public class AttachmentRouter {

    /**
     * Attachment type codes matched against AttMission.getAtype(); types 4, 14 and 23 also go to
     * the web share handler but have no named constant.
     */
    public static final int TYPE_WEB_SHARE = 2;
    public static final int TYPE_NOTICE = 34;
    public static final int TYPE_LIVE = 17;
    public static final int TYPE_CHAT_GROUP = 37;

    /**
     * Shared instance, created on the first getInstance call.
     */
    public static AttachmentRouter instance;

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the locked check keeps two racing first callers from each creating one.
     */
    public static AttachmentRouter getInstance() {
        if (instance == null) {
            synchronized (AttachmentRouter.class) {
                if (instance == null) {
                    instance = new AttachmentRouter();
                }
            }
        }
        return instance;
    }

    /**
     * Returns without action when the context, the attachment or its mission is missing, and
     * ignores any atype not matched below.
     */
    public void open(Context context, Attachment attachment) {
        if (attachment == null
                || attachment.getAtt_mission() == null
                || context == null) {
            return;
        }

        AttMission mission = attachment.getAtt_mission();
        int type = mission.getAtype();
        if (type == 4
                || type == TYPE_WEB_SHARE
                || type == 14
                || type == 23) {
            openWebShare(mission, context);
        } else if (type == TYPE_NOTICE) {
            openNotice(mission, context);
        } else if (type == TYPE_LIVE) {
            openLive(attachment, context);
        } else if (type == TYPE_CHAT_GROUP) {
            openChatGroup(attachment, context);
        }
    }

    /**
     * The follow URL is built from the group's id, name and list picture and opened in
     * WebAppViewerActivity with client-tool use set to 1; nothing opens when the attachment
     * carries no chat group.
     */
    private void openChatGroup(Attachment att, Context mContext) {
        AttChatGroup chatGroup = att.getAtt_chat_group();
        if (chatGroup == null) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        String params2 = ApiUrls2.addUserFollowUrl(chatGroup.getGroupId(),
                chatGroup.getGroupName(), chatGroup.getListPic());
        params.setUrl(params2);
        Intent intent = new Intent(mContext,
                (Class<?>) WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        mContext.startActivity(intent);
    }

    private void openNotice(final AttMission mission
            , final Context context) {
        // A notice id of 0 counts as absent, so no screen opens.
        final int noticeId = mission.getNoticeId();
        if (noticeId == 0) {
            return;
        }

        Intent intent = new Intent(context, NoticeBodyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("noticeId", noticeId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Has two main branches. With the client tool active, it either shows the tool's tip or plays
     * in the floating player. Otherwise status 4 leads to replay handling, and every other status
     * leads to a same-account check that may show a dialog or else opens the live.
     */
    private void openLive(final Attachment att
            , final Context mContext) {
        AttChatCourse chatCourse = att.getAtt_chat_course();
        if (chatCourse == null) {
            return;
        }
        // 当前状态
        LiveStatus liveStatus = chatCourse.getLiveStatus(LiveStatus.class);
        // A missing status becomes a placeholder with livestatus -1, which matches neither the 4
        // nor the 1 checks below, so such an attachment follows the normal open path.
        if (liveStatus == null) {
            liveStatus = new LiveStatus();
            liveStatus.setLivestatus(-1);
        }

        HashMap description = chatCourse.getDescription();
        if (description == null) {
            return;
        }

        // The description map is turned back into JSON; this string is what LiveLauncher and
        // CourseRequest receive and what the replay and open paths parse into LiveParams.
        final String liveJson = JsonParser.getInstance().toJson(description);
        if (liveJson == null) {
            return;
        }
        // Client tool active: status 4, or any tool state other than 1, only shows the tool's tip;
        // tool state 1 sends the attachment to the floating player.
        if (ClientToolUtil.isActive()) {
            if (liveStatus.getLivestatus() == 4) {
                ClientToolUtil.showTip(mContext);
            } else {
                int liveState = ClientToolUtil.getState();
                if (liveState == 1) {
                    final LiveParams liveParams = chatCourse.getLiveParams(LiveParams.class);
                    if (liveParams == null) {
                        return;
                    } else {
                        // If the floating view already holds equal params, a dialog says so
                        // instead of restarting playback; otherwise the new stream is played
                        // there, and a LiveException is only logged.
                        if (liveParams.equals(
                                LivePlayerManager.getInstance().getFloatView().getLiveParams())) {
                            CustomerDialog dialog = new CustomerDialog(mContext);
                            dialog.setTitleText("此直播正在观看")
                                    .setConfirmButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                            dialog.show();
                        } else {
                            try {
                                LivePlayerManager.getInstance().getFloatView().play(liveParams, chatCourse.getSubTitle());
                            } catch (LiveException e) {
                                Logger.error("live_tag", Log.getStackTraceString(e));
                            }
                        }
                    }
                } else {
                    ClientToolUtil.showTip(mContext);
                }
            }
        } else {
            // This status 4 branch ends with the return below, so none of the later live checks
            // run for it.
            if (liveStatus.getLivestatus() == 4) {
                // ifreview 1 shows the no-replay dialog; otherwise reviewCount 1 takes the
                // single-replay path and any other count opens a web page of replays.
                if (liveStatus.getIfreview() == 1) {
                    CustomerDialog dialog = new CustomerDialog(mContext);
                    dialog.setTitleText("此直播不支持回看").setConfirmButton(mContext.getString(R.string.comment_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            });
                    dialog.show();
                } else {
                    if (liveStatus.getReviewCount() == 1) {//单个回看
                        LiveParams liveParams = chatCourse.getLiveParams(LiveParams.class);
                        String m3u8Url = null;
                        if (liveParams != null && liveParams.getDownUrl() != null) {
                            m3u8Url = liveParams.getDownUrl().getM3u8Url();
                        }
                        // A single replay needs an m3u8 URL in the attachment's own LiveParams;
                        // without one the same no-replay dialog appears.
                        if (QueryStrings.isEmpty(m3u8Url)) {
                            CustomerDialog dialog = new CustomerDialog(mContext);
                            dialog.setTitleText("此直播不支持回看")
                                    .setConfirmButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                            dialog.show();
                        } else {
                            try {
                                // The params used for launching are parsed from the description
                                // JSON, not taken from getLiveParams. isYunShi 1 opens the replay
                                // through the valsazo launcher, and any other value passes the raw
                                // JSON to LiveLauncher. Parse failures are only printed.
                                JSONObject json = new JSONObject(liveJson);
                                LiveParams params = JsonParser.getInstance().fromJson(json.toString(),
                                        LiveParams.class);
                                if (params == null) {
                                    return;
                                }

                                if (params.getIsYunShi() == 1) {
                                    app.valsazo.ui.LiveLauncher.openLiveReplay(mContext,
                                            params, chatCourse.getSubTitle());
                                } else {
                                    LiveLauncher.launchLive(mContext,
                                            liveJson, chatCourse.getSubTitle());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {//多个回看
                        LiveParams liveParams = chatCourse.getLiveParams(LiveParams.class);
                        if (liveParams != null) {
                            // The review page for the stream name opens in WebAppCommonViewer,
                            // with CODE_15 as its origin; nothing happens when the attachment has
                            // no LiveParams.
                            String url = ApiUrls2.liveReview(liveParams.getStreamName());
                            WebViewerParams params = new WebViewerParams();
                            params.setUrl(url);
                            params.setToolbarType(chatCourse.getToolbarType());
                            Intent intent = new Intent(mContext, WebAppCommonViewer.class);
                            intent.putExtra("webViewerParams", params);
                            intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_15);
                            mContext.startActivity(intent);
                        }
                    }
                }

                return;
            }

            LiveParams liveParams = chatCourse.getLiveParams(LiveParams.class);
            // Both dialogs need the live's puid, compared as a string, to equal the signed-in
            // account's. The first also needs a non-zero params status with mode type 1, and the
            // second an attachment status of 1.
            if (liveParams != null
                    && liveParams.getLivestatus() != 0
                    && liveParams.getModeType() == 1
                    && QueryStrings.isEqual(
                    liveParams.getPuid() + "", AccountManager.getInstance().getAccount().getPuid())) {
                CustomerDialog dialog = new CustomerDialog(mContext);
                dialog.setTitleText("你正在其他设备开启直播");
                dialog.setConfirmButton(mContext.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else if (liveStatus.getLivestatus() == 1
                    && liveParams != null
                    && QueryStrings.isEqual(
                    liveParams.getPuid() + "", AccountManager.getInstance().getAccount().getPuid())) {
                CustomerDialog dialog = new CustomerDialog(mContext);
                dialog.setTitleText("正在直播");
                dialog.setConfirmButton(mContext.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                // Inside ChattingActivity the open is posted on the default EventBus as a
                // CourseRequest. Elsewhere the player is launched directly, picking the launcher
                // by isYunShi as in the replay path.
                if (mContext instanceof ChattingActivity) {
                    EventBus.getDefault().post(new CourseRequest(mContext, liveJson, chatCourse, liveStatus.getLivestatus()));
                } else {
                    try {
                        JSONObject json = new JSONObject(liveJson);
                        LiveParams params = JsonParser.getInstance().fromJson(json.toString(),
                                LiveParams.class);
                        if (params == null) {
                            return;
                        }

                        if (params.getIsYunShi() == 1) {
                            app.valsazo.ui.LiveLauncher.openLivePlayer(mContext,
                                    params, chatCourse.getSubTitle());
                        } else {
                            LiveLauncher.launchLive(mContext,
                                    liveJson, chatCourse.getSubTitle());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * A blank share URL shows a toast instead of opening anything; otherwise the URL and mission
     * title go to WebAppCommonViewer with client-tool use set to 1.
     */
    private void openWebShare(AttMission mission, Context context) {
        String url = mission.getShareUrl();
        if (QueryStrings.isBlank(url)) {
            ToastUtils2.showText(context, "活动链接不存在！");
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setTitle(mission.getTitle());
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(context,
                WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

}
