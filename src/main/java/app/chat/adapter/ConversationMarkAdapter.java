/*
 * Reuses ConversationAdapter's rows and changes only one thing: each row's sort icon is forced
 * visible. getView relies on the base adapter having stored a ConversationViewHolder as the row's
 * tag.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ConversationAdapter;

import java.util.List;

public class ConversationMarkAdapter extends ConversationAdapter {

	public ConversationMarkAdapter(Context context, List<ConversationInfo> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ConversationViewHolder viewHolder = (ConversationViewHolder) view.getTag();
		viewHolder.sortIcon.setVisibility(View.VISIBLE);
		return view;
	}

}
