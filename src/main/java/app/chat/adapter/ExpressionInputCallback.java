/*
 * Callbacks from the expression input panel: an expression or smile is picked, a reply is
 * submitted, the emoji page changes, or the keyboard is hidden.
 */
package app.chat.adapter;

import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;

public interface ExpressionInputCallback {
    void onExpressionSelected(ExpressionInfo info);
    /**
     * Returns a boolean result to the input panel.
     */
    boolean onReplySubmitted(CharSequence reply, ChatMsgReply info);
    void onEmojiPageChanged(int pos);
    void onSmileSelected(SmileUtils.SmileData data);
    void onKeyboardHidden();
}
