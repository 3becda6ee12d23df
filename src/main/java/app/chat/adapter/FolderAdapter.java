/*
 * Lists conversation folders as targets for moving a conversation. The currently selected folder
 * is greyed out and muted folders are marked with an icon. getView recycles rows through
 * FolderViewHolder and reads folders from the base class's dataList. The next button is hidden
 * when the row is created, but it still carries a listener that passes the row's folder to
 * FolderClickListener.
 */
package app.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ConversationFolder;

import app.net.http2.DisplayUtils;
import app.webview.BaseListAdapter;

import java.util.List;

/**
 * 会话转移界面的文件夹列表Adapter
 */
public class FolderAdapter extends BaseListAdapter<ConversationFolder> {
	public Context context;
	/**
	 * Null and empty are treated as equal. With no selection set, a folder whose id is null or
	 * empty is shown as selected.
	 */
	public String selectedFolderId = null;
	public FolderClickListener listener;

	public void setSelectedFolderId(String selectedFolderId) {
		this.selectedFolderId = selectedFolderId;
	}

	public void setListener(FolderClickListener listener) {
		this.listener = listener;
	}

	public FolderAdapter(Context context, List<ConversationFolder> folders) {
		super(context, folders);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.move_conversation_folder_item_layout, null);
			viewHolder = new FolderViewHolder();
			viewHolder.iconView = convertView.findViewById(com.fanzhou.R.id.iv_icon);
			viewHolder.nameView = convertView.findViewById(R.id.tvName);
			viewHolder.nextButton = (Button) convertView.findViewById(com.fanzhou.R.id.btnNext);
			viewHolder.silenceView = convertView.findViewById(R.id.ivSilence);
			viewHolder.nextButton.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FolderViewHolder) convertView.getTag();
		}

		// The first row never shows the folder icon; all later rows do.
		if (position == 0) {
			viewHolder.iconView.setVisibility(View.GONE);
		} else {
			viewHolder.iconView.setVisibility(View.VISIBLE);
		}
		final ConversationFolder folder = dataList.get(position);
		viewHolder.nameView.setText(folder.getName());
		// Matching is by id, not by position. The selected folder's name is grey (999999) and the
		// others are dark (333333).
		if (isSameFolder(selectedFolderId, folder.getId())) {
			viewHolder.nameView.setTextColor(context.getResources().getColor(com.fanzhou.R.color.gray_999999));
		} else {
			viewHolder.nameView.setTextColor(context.getResources().getColor(com.fanzhou.R.color.color_333333));
		}

		// Only an ignored value of exactly 1 shows the mute icon. updatePadding must run after
		// this because it reads that visibility.
		if (folder.getIgnored() == 1) {
			viewHolder.silenceView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.silenceView.setVisibility(View.GONE);
		}
		updatePadding(viewHolder);
		viewHolder.nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onFolderClick(folder);
				}
			}
		});
		return convertView;
	}

	private boolean isSameFolder(String folderId1, String folderId2) {
		// This check makes null and an empty string count as the same id before the plain
		// comparison.
		if (TextUtils.isEmpty(folderId1) && TextUtils.isEmpty(folderId2)) {
			return true;
		}
		return TextUtils.equals(folderId1, folderId2);
	}

	private void updatePadding(FolderViewHolder holder) {
		// Without the mute icon, the name gets 3dp of right padding and the icon a margin of 0.
		// With it, the padding is 20dp and the icon's left margin is -17dp, so the icon sits
		// inside the name's padding and takes no extra width.
		int sp = 3;
		if (holder.silenceView.getVisibility() == View.VISIBLE) {
			sp += 17;
		}
		holder.nameView.setPadding(0, 0, DisplayUtils.dpToPx(context, sp), 0);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.silenceView.getLayoutParams();
		lp.leftMargin = -DisplayUtils.dpToPx(context, sp - 3);
	}

	public class FolderViewHolder {
		public ImageView iconView;
		public TextView nameView;
		public Button nextButton;
		public ImageView silenceView; // 免打扰图片
	}

	public interface FolderClickListener {
		void onFolderClick(ConversationFolder folder);
	}

	/**
	 * This value is only stored and returned; getView does not read it.
	 */
	public int currentIndex;

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}
}
