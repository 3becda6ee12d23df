/*
 * Shows shared notes as ShareCommomLogItemView rows, with every item cast to NoteInfo while
 * binding. setItems swaps the backing list by reference, so the caller must call
 * notifyDataSetChanged afterwards. The item listener is applied to every row on each bind, so a
 * listener change reaches a row the next time it is rebound.
 */
package app.note.detail2;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.ShareCommomLogItemView;

import app.attachment.popup.NoteEventListener;

import java.util.List;

/**
 * 分享动态适配器
 */
public class ShareLogAdapter extends BaseAdapter {

	public List<Parcelable> items;
	public NoteEventListener contentItemListener;

	/**
	 * The context is ignored; rows are built with the parent's context in getView.
	 */
	public ShareLogAdapter(Context context) {
	}

	public void setItems(List<Parcelable> v) {
		this.items = v;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Parcelable getItem(int position) {
		// There is no null guard here, but getCount returns 0 for a null list, so the list view
		// does not call this method then.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final NoteInfo d = (NoteInfo) getItem(position);
		ShareCommomLogItemView commomItemView;
		// A recycled view is reused only when it is already a ShareCommomLogItemView; anything
		// else is replaced with a new row.
		if (convertView == null || !(convertView instanceof ShareCommomLogItemView)) {
			commomItemView = new ShareCommomLogItemView(parent.getContext());
		} else {
			commomItemView = (ShareCommomLogItemView) convertView;
		}
		commomItemView.setNoteInfo(d);
		// The listener is set again on every bind so a recycled row picks up the listener
		// currently held by the adapter.
		commomItemView.setContentItemListener(contentItemListener);
		commomItemView.applyTheme();
		return commomItemView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public void setContentItemListener(NoteEventListener contentItemListener) {
		this.contentItemListener = contentItemListener;
	}
}
