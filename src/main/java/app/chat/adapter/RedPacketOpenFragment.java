/*
 * Fetches the state of one red packet from the server, then shows the packet's card or forwards
 * straight to a web page. onAttach reads the packet id and host activity, and onCreateView builds
 * the view holder. onActivityCreated then starts loadRedPacket, which downloads and parses the
 * JSON on this fragment's own single-thread executor. The callback ignores results once the
 * fragment or activity is gone, and on failure it shows a toast and closes the screen. Otherwise
 * it passes the packet to bindPacket, whose status and type fields decide which parts of the card
 * appear. Leaving through the web page, the close button or a tap outside the card finishes the
 * host activity.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.RedPacketForOpen;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.to.TMsg;

import app.api.ApiUrls2;
import app.video.upload.UnreadCountManager;
import chat.redpacket.ui.RedPacketReceiveViews;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import json.gson.GsonProvider;
import app.net.util.HttpHelper;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.base.BaseFragment;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RedPacketOpenFragment extends BaseFragment {

    /**
     * Used only by this fragment and shut down in onDestroy, which asks a fetch still running to
     * stop.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public RedPacketReceiveViews views;
    public String redPacketId;
    public Activity hostActivity;

    private void loadRedPacket(String rid) {
        views.loadingLayout.setVisibility(View.VISIBLE);
        String url = ApiUrls2.packetStatus(rid);
        TaskExecutor.getInstance().execute(new BackgroundTask<TMsg<RedPacketForOpen>>() {
            @Override
            public TMsg<RedPacketForOpen> doInBackground() {
                TMsg<RedPacketForOpen> result = null;
                // The TypeToken keeps the generic TMsg type for Gson. Any network or parse
                // exception leaves result null, which the callback treats as failure.
                try {
                    result = (TMsg<RedPacketForOpen>) GsonProvider.fromJson(HttpHelper.fetchString(url),
                            new TypeToken<TMsg<RedPacketForOpen>>(){}.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, executor).setCallback(new TaskCallback<TMsg<RedPacketForOpen>>() {
            @Override
            public void onComplete(TMsg<RedPacketForOpen> result) {
                //异常处理
                if (isFinishing() || !isAdded()) {
                    // The fetch can finish after the user has left, so nothing is touched once the
                    // fragment is finishing or detached.
                    return;
                }
                // Activity.isDestroyed exists only from API 17 onward, hence the version check.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (hostActivity.isDestroyed()) {
                        return;
                    }
                }
                views.loadingLayout.setVisibility(View.GONE);
                if (result == null) {
                    ToastUtils2.showToast(hostActivity, "");
                    hostActivity.finish();
                    return;
                }
                // A result code of 1 carries the packet. Any other code shows the server's error
                // message as a toast, then closes the screen.
                if (result.getResult() == 1) {
                    RedPacketForOpen packet = result.getMsg();
                    bindPacket(packet);
                } else {
                    String tip = result.getErrorMsg();
                    if (TextUtils.isEmpty(tip)) {
                        tip = "";
                    }
                    ToastUtils2.showToast(hostActivity, tip);
                    hostActivity.finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(hostActivity, "");
                hostActivity.finish();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadRedPacket(redPacketId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both values are captured before onActivityCreated starts the load. The callbacks use
        // this activity reference for toasts and finishing.
        hostActivity = getActivity();
        redPacketId = getArguments().getString("redPacketId");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_open_red_packet, null);
        views = new RedPacketReceiveViews(rootView);
        // A tap on the root closes the screen. The empty listener makes the card itself clickable,
        // so taps on the card are consumed instead of reaching the root.
        rootView.setOnClickListener(v -> hostActivity.finish());
        views.mainLayout.setOnClickListener(v -> {});
        return rootView;
    }

    @Override
    public void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    private void openWebViewer(String callback, boolean isDisplay) {
        WebViewerParams params = new WebViewerParams();
        // The display flag becomes 1 or 0 in the URL. The screen closes as soon as the web page is
        // launched.
        String url = ApiUrls2.redPacketSplitUrl(callback, isDisplay ? 1 : 0);
        params.setUrl(url);
        params.setUseClientTool(3);
        params.setCanPull(true);
        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        hostActivity.startActivity(intent);
        hostActivity.finish();
    }

    private void bindPacket(RedPacketForOpen packet) {
        // Stores the packet's status tag in UnreadCountManager under the packet id. This happens
        // before any branching, including the redirect case.
        UnreadCountManager.getInstance(getContext()).setUnreadCount(redPacketId, packet.getStatustag());
        // Status -1 skips the card and goes straight to the web page with display off. Status 1
        // shows the title and an open button. Any other status hides the button, description and
        // title and shows the packet's content text instead.
        if (packet.getStatus() == -1) {
            openWebViewer(packet.getId(), false);
        } else {
            views.mainLayout.setVisibility(View.VISIBLE);
            views.closeButton.setVisibility(View.VISIBLE);
            bindSender(packet);
            views.userNameText.setText(String.format(getString( R.string.message_someone_red_packet),
                    packet.getName()));
            if (packet.getStatus() == 1) {
                views.packetTitleText.setText(packet.getTitle());
                views.openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rapid repeat taps, as judged by isFastClick with a 300 argument, are
                        // ignored so the page does not open twice.
                        if (CommonUtils.isFastClick(300)) {
                            return;
                        }
                        openWebViewer(packet.getId(), true);
                    }
                });
            } else {
                views.openButton.setVisibility(View.GONE);
                views.sendDescText.setVisibility(View.GONE);
                views.packetTitleText.setVisibility(View.GONE);
                views.packetTipText.setVisibility(View.VISIBLE);
                views.packetTipText.setText(packet.getContent());
            }
            // Type 3 hides the more-info link but keeps its space. Other types link it to the web
            // page with display off, and type 1 also replaces the sender description text.
            if (packet.getPacketType() == 3) {
                views.moreInfoText.setVisibility(View.INVISIBLE);
            } else {
                views.moreInfoText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CommonUtils.isFastClick(300)) {
                            return;
                        }
                        openWebViewer(packet.getId(), false);
                    }
                });
                if (packet.getPacketType() == 1) {
                    views.sendDescText.setText("\u53d1\u4e86\u4e00\u4e2a\u62fc\u624b\u6c14\u7ea2\u5305");
                }
            }
            views.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hostActivity.finish();
                }
            });
        }
    }

    private void bindSender(RedPacketForOpen packet) {
        // Loads the sender's avatar, with the default head portrait as placeholder. Tapping the
        // avatar opens that sender's profile.
        ImageLoader2.loadImage(hostActivity,
                packet.getPicture(),
                views.avatarImage,
                com.fanzhou.R.drawable.icon_user_head_portrait);
        views.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.startUserInfo(hostActivity, packet.getUid());
            }
        });
    }

}
