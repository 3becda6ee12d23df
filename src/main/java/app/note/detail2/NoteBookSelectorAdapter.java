/*
 * Lists notebooks to pick from. The row whose cid matches selectedCid gets the selected icon, and
 * the main icon is hidden for notebooks with an empty cid. setSelectedCid only stores the value,
 * and rows show it the next time getView binds them.
 */
package app.note.detail2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.widget.NoteBookItem;
import com.fanzhou.R;

import app.webview.BaseListAdapter;

import java.util.List;

public class NoteBookSelectorAdapter extends BaseListAdapter<NoteBook> {

	public String selectedCid;
	public Context context;

	public NoteBookSelectorAdapter(Context context, List<NoteBook> list) {
		super(context, list);
		this.context = context;
	}

	/**
	 * Null and the empty string count as the same cid, so a null selectedCid selects a notebook
	 * whose cid is "". Any other pair must be exactly equal.
	 */
	private boolean isSameCid(String cid1, String cid2) {
		if (TextUtils.isEmpty(cid1) && TextUtils.isEmpty(cid2)) {
			return true;
		} else if (TextUtils.equals(cid1, cid2)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoteBookItem noteBookItem;
		// Each row is a NoteBookItem used directly as the row view, so a recycled convertView is
		// cast back instead of being built again.
		if (convertView == null) {
			noteBookItem = new NoteBookItem(context);
		} else {
			noteBookItem = (NoteBookItem) convertView;
		}

		NoteBook noteBook = getItem(position);
		noteBookItem.setNoteBook(noteBook);
		// 不显示笔记数量
		noteBookItem.numCountView.setVisibility(View.GONE);

		if (isSameCid(selectedCid, noteBook.getCid())) {
			noteBookItem.nextIcon.setVisibility(View.VISIBLE);
			noteBookItem.nextIcon.setImageResource(R.drawable.iv_selected);
		} else {
			noteBookItem.nextIcon.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(noteBook.getCid()))
			noteBookItem.icon.setVisibility(View.GONE);
		else
			noteBookItem.icon.setVisibility(View.VISIBLE);

		return noteBookItem;
	}

	public void setSelectedCid(String selectedCid) {
		this.selectedCid = selectedCid;
	}
}
