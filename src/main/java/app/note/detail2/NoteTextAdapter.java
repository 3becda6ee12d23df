/*
 * Shows one plain-text passage of a note body: rows of view type TYPE_TEXT inflate
 * item_note_detail_text, and binding copies the NoteText's text into the row's TextView.
 */
package app.note.detail2;

import android.os.Parcelable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteText;

import app.adapter.BaseRecyclerAdapter;
import app.attachment.popup.DynamicEventListener;

/**
 * A text passage of a note's body in the note's detail list.
 */
public class NoteTextAdapter extends BaseRecyclerAdapter<Parcelable, BaseViewHolder> {
    public DynamicEventListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.item_note_detail_text;
    }

    @Override
    public int getViewType() {
        return NoteDetailAdapter.TYPE_TEXT;
    }

    @Override
    public void bindView(BaseViewHolder holder, Parcelable data, int position) {
        TextView textView = holder.getView(R.id.tv_item);
        // Any item that is not a NoteText sets the text to null, so a recycled row never keeps an
        // earlier passage.
        textView.setText(data instanceof NoteText ? ((NoteText) data).getText() : null);
    }

    public void setListener(DynamicEventListener listener) {
        this.listener = listener;
    }
}
