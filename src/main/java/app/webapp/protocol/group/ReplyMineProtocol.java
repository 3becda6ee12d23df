/*
 * Handles CLIENT_REPLY_MINE by ignoring any params and opening ReplyMeAndMyReplyActivity from the
 * stored context with the isShowTopBar flag set. No parsing takes place, so the content of params
 * has no effect.
 */
package app.webapp.protocol.group;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.group.ui.ReplyMeAndMyReplyActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

@Protocol(name ="CLIENT_REPLY_MINE")
public class ReplyMineProtocol extends BaseProtocol {
    public ReplyMineProtocol(Activity context, WebClient webViewDelegate) {
        super(context, webViewDelegate);
    }

    private void openReplyMine(){
        Intent intent = new Intent(context,ReplyMeAndMyReplyActivity.class);
        intent.putExtra("isShowTopBar", true);
        context.startActivity(intent);
    }

    @Override
    public void handleCall(String params) {
        openReplyMine();
    }

}
