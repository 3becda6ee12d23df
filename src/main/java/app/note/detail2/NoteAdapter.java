/*
 * Backs a list view of notes with one row per note. getView inflates a row only when no recycled
 * view is offered, and keeps its two text views in a NoteViewHolder stored as the view's tag.
 * bindView then fills the title and description from the note's editor data on every call.
 */
package app.note.detail2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;

import java.util.List;

public class NoteAdapter extends BaseAdapter {
    public List<Note> notes;

    public NoteAdapter(List<Note> notes) {
        this.notes = notes;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows and never reaches getItem.
        return notes == null ? 0 : notes.size();
    }

    @Override
    public Note getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id follows the slot and not the note when notes are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoteViewHolder viewHolder = null;
        // Only a fresh row pays for inflation and the findViewById lookups; a recycled row reuses
        // the holder saved in its tag.
        if (convertView == null) {
            Context context = parent.getContext();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_note_html, null);
            viewHolder = new NoteViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NoteViewHolder) convertView.getTag();
        }

        Note note = getItem(position);
        bindView(note, viewHolder);
        return convertView;
    }

    private void bindView(Note note, NoteViewHolder viewHolder) {
        EditorData editorData = note.getEditorData();
        String title = editorData.getTitle();
        // A null or empty title falls back to a fixed placeholder text, so no row shows a blank
        // title.
        if (TextUtils.isEmpty(title)) {
            title = "无标题";
        }
        viewHolder.getTitle(viewHolder).setText(title);
        viewHolder.getContent(viewHolder).setText(editorData.getDescribe());
    }

    public static class NoteViewHolder {
        public TextView titleView;
        public TextView contentView;

        public NoteViewHolder(View convertView) {
            this.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            this.contentView = (TextView) convertView.findViewById(com.fanzhou.R.id.tvContent);
        }

        public static TextView getTitle(NoteViewHolder holder) {
            return holder.titleView;
        }

        public static TextView getContent(NoteViewHolder holder) {
            return holder.contentView;
        }
    }
}
