package app.group;

import android.widget.PopupWindow;

import com.elnoren.mobile.group.TopicReply;

/** What a reply row asks of the screen that shows the replies (topic, note or notice). */
public interface TopicReplyListener {

    void onReplyClick(TopicReply reply);

    void onReplyPosition(TopicReply reply, int position);

    void onReplyInsert(TopicReply reply, TopicReply replyAt, int position);

    void onReplyLiked(int position, TopicReply reply, boolean liked);

    void onReplyPraise(TopicReply reply);

    void onReplyCollect(TopicReply reply);

    void onReplyShare(TopicReply reply);

    void onReplyCopy(TopicReply reply);

    void onReplyReport(TopicReply reply);

    void onReplyReplace(TopicReply reply, TopicReply parent);

    void onReplyDelete(TopicReply reply);

    void onReplyDeleteAt(TopicReply reply, int position);

    /** An "@" name or an author was tapped: opens that person. */
    void onTextSubmit(String uid, String puid);

    void showPopup(PopupWindow window);
}
