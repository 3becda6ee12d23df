package com.elnoren.mobile.note.widget;

/**
 * The body of a note's detail page: its header (title, author, praise) and the bar over its
 * replies. The listener hears what is tapped there.
 */
public class ViewNoteBody {

    /** What is tapped on a note's body. */
    public interface NoteBodyListener {
        /** An action of the body's menu (copy, share ...). */
        void onBodyAction(int action);

        void onPraise();

        void onTitleClick();

        void onDelete();

        void onAuthorClick();

        /** Replies in the other order. */
        void onReplyOrderClick();

        void onLoadAllClick();

        void onRewardClick();

        void onRewardUserClick(int rewardCount);
    }
}
