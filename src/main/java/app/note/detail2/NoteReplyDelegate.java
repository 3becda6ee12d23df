/*
 * Binds the footer row that closes a note's replies: rows of view type TYPE_DETAIL_FOOTER inflate
 * the footer layout, and binding only sets the no-more-replies text.
 */
package app.note.detail2;

import android.os.Parcelable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.R;

import app.adapter.BaseRecyclerAdapter;

/**
 * The end of a note's replies in the note's detail list.
 */
public class NoteReplyDelegate extends BaseRecyclerAdapter<Parcelable, BaseViewHolder> {

    @Override
    public int getLayoutId() {
        return R.layout.item_note_detail_footer;
    }

    @Override
    public int getViewType() {
        return NoteDetailAdapter.TYPE_DETAIL_FOOTER;
    }

    @Override
    public void bindView(BaseViewHolder holder, Parcelable data, int position) {
        // The data and position are never read, so every footer, whatever its item, shows the same
        // text.
        holder.setText(R.id.tv_footer, context.getString(R.string.note_detail_no_more_reply));
    }
}
