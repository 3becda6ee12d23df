package app.note.detail2;

/**
 * A reply to a reply in the note's detail list: bound like a reply, under its own view type, with
 * the reply being answered highlighted.
 */
public class TopicReplyAdapter2 extends TopicReplyAdapter {

    @Override
    public int getViewType() {
        return NoteDetailAdapter.TYPE_REPLY;
    }

    public void setHighlightedReplyId(int replyId) {
        setIndex(replyId);
    }
}
