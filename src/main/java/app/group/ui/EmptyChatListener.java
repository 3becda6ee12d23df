/*
 * No-op ExpressionInputCallback: every callback ignores its arguments, and onReplySubmitted always
 * returns false, for callers that must supply a callback but react to no expression, emoji, reply
 * or keyboard event.
 */
package app.group.ui;

import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;

import app.chat.adapter.ExpressionInputCallback;

public class EmptyChatListener implements ExpressionInputCallback {


    @Override
    public void onExpressionSelected(ExpressionInfo expressionInfo) {

    }

    @Override
    public boolean onReplySubmitted(CharSequence inputText,ChatMsgReply replay) {
        return false;
    }

    @Override
    public void onSmileSelected(SmileUtils.SmileData smileData) {

    }

    @Override
    public void onEmojiPageChanged(int page) {

    }

    @Override
    public void onKeyboardHidden() {

    }

}
