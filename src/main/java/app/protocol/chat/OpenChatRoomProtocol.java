/*
 * Shows or hides a chat room fragment inside the fl_chat_room frame on the page's request.
 * bindView must run before execute, because it sets chatRoomLayout. The fragment and its room id
 * persist across calls, so the same room is reused and a different room id replaces the fragment.
 * The frame's top margin comes from the requested padding in dp, plus 48 dp when viewerParams
 * reports that the client tool is in use.
 */
package app.protocol.chat;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.chat.mediapick.BaseProtocol;
import app.chat.adapter.ChatRoomFragment;
import app.net.http2.DisplayUtils;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_CHATROOM")
public class OpenChatRoomProtocol extends BaseProtocol {
    public FrameLayout chatRoomLayout;
    public ChatRoomFragment chatRoomFragment;
    /**
     * Holds the room id the current fragment was created for, and each enable call compares
     * against it.
     */
    private String currentChatRoomId;

    public OpenChatRoomProtocol(Activity activity, WebClient mWebView) {
        super(activity, mWebView);
    }

    @Override
    public void execute(String params) {
        updateChatRoom(params);
    }

    private void updateChatRoom(String params) {
        try {
            JSONObject json = new JSONObject(params);
            int topPadding = json.optInt("topPadding", 0);
            String chartroomId = json.optString("chatRoomid");
            // Only enable == 1 shows the room. Any other or missing value takes the hide branch.
            if (json.optInt("enable", 0) == 1) {  //开启聊天室
                // Asking twice for the same room keeps the existing fragment. A new room id, or no
                // fragment yet, builds a fresh one.
                if (chatRoomFragment == null || !chartroomId.equals(currentChatRoomId)) {
                    // The old fragment is removed first so two chat fragments never share the
                    // container. commitAllowingStateLoss lets the transaction run even after the
                    // activity saved its state.
                    if (chatRoomFragment != null && chatRoomFragment.isAdded()) {
                        fragment.getChildFragmentManager().beginTransaction()
                                .remove(chatRoomFragment).commitAllowingStateLoss();
                    }
                    chatRoomFragment = ChatRoomFragment.newInstance(chartroomId, (Clazz) null);
                    currentChatRoomId = chartroomId;
                }
                // Builds new RelativeLayout params from the frame's current ones, and only the top
                // margin is set below.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(chatRoomLayout.getLayoutParams());
                if (viewerParams != null) {
                    if (viewerParams.getUseClientTool() == 0) {
                        // For example, topPadding 10 gives a 10 dp margin, or 58 dp when the
                        // client tool is used. When viewerParams is null, no margin is assigned.
                        lp.topMargin = DisplayUtils.dp2px(activity, topPadding);
                    } else {
                        lp.topMargin = DisplayUtils.dp2px(activity, 48 + topPadding);
                    }
                }
                chatRoomLayout.setLayoutParams(lp);
                // The fragment is added to fl_chat_room only when it is not already attached, and
                // the frame is made visible either way.
                if (chatRoomFragment == null || !chatRoomFragment.isAdded()) {
                    fragment.getChildFragmentManager().beginTransaction()
                            .add(R.id.fl_chat_room, chatRoomFragment).commitAllowingStateLoss();
                    chatRoomLayout.setVisibility(View.VISIBLE);
                } else {
                    chatRoomLayout.setVisibility(View.VISIBLE);
                }
                // Keeps the keyboard hidden at first and resizes the window when the keyboard
                // opens.
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else {
                // Hiding leaves the fragment and room id in place, so re-enabling the same room
                // shows the existing fragment again.
                chatRoomLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any parse error, or a null chatRoomLayout because bindView was not called, is caught
            // and printed.
            e.printStackTrace();
        }

    }

    @Override
    public void bindView(View v) {
        super.bindView(v);
        this.contentView = v;
        // Execute depends on this frame reference.
        chatRoomLayout = (FrameLayout) v.findViewById(R.id.fl_chat_room);
        // A clickable frame consumes touches, so they do not reach views underneath.
        chatRoomLayout.setClickable(true);
    }
}
