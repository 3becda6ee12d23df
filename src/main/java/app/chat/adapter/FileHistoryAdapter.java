/*
 * Binds a list of chat file records to list rows, inflating a row only when no recycled one is
 * given and keeping its views in a holder stored as the row's tag. For each position, getView
 * hands the record to FileViewHolder.bind. That method fills the title, icon, size, send time,
 * pinned tag and sender name. It then sets the pin button's width, label and the container margin,
 * and wires the delete, pin-toggle and sender clicks to the adapter's one listener. The listener
 * is read when a click happens, so setting it after rows are bound still takes effect.
 */
package app.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.chat.bean.MessageFileInfo;
import com.elnoren.mobile.group.ImageSrc;
import com.fanzhou.widget.CircleImageView;

import app.attachment.AttachmentHelper;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.core.mobile.chat.time.ChatTimeFormatter;

import java.util.List;

public class FileHistoryAdapter extends BaseAdapter {
	public List<MessageFileInfo> files;

	@Override
	public int getCount() {
		// A null list yields zero rows; getItem and getView index the list with no null check of
		// their own.
		return files == null ? 0 : files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its holder in its tag, so the view lookups in the holder
		// constructor run once per inflated row, not once per bind.
		FileViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.item_chat_history_file, null);
			viewHolder = new FileViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FileViewHolder) convertView.getTag();
		}
		// bind runs for new and recycled rows alike, so each bind step sets both the shown and
		// hidden states; leaving one branch out would leak the previous record's values into a
		// reused row.
		viewHolder.bind(files.get(position));
		return convertView;
	}

	public FileHistoryAdapter(List<MessageFileInfo> files) {
		super();
		this.files = files;
	}

	/**
	 * Null means the row buttons do nothing when tapped.
	 */
	public FileActionListener listener;

	public void setListener(FileActionListener listener) {
		this.listener = listener;
	}

	public class FileViewHolder {
		public View itemContainer;
		public CircleImageView logoView;
		public TextView titleView;
		public TextView fileSizeView;
		public TextView timeView;
		public TextView topTagView; // 是否置顶标记
		public TextView fromUserView;
		public View itemView;
		public TextView deleteView;
		public TextView topView;

		public FileViewHolder(View view) {
			itemView = view;
			itemContainer = view.findViewById(R.id.itemContainer);
			logoView = view.findViewById(R.id.ivLogo);
			titleView = view.findViewById(R.id.tvTitle);
			fileSizeView = view.findViewById(com.fanzhou.R.id.tvFileSize);
			fromUserView = view.findViewById(R.id.tvFromUser);
			timeView = view.findViewById(com.fanzhou.R.id.tvTime);
			topTagView = view.findViewById(R.id.tvTopTag);
			deleteView = view.findViewById(R.id.tvDelete);
			topView = view.findViewById(R.id.tvTop);
		}

		private void bindFileSize(MessageFileInfo info) {
			// getAttachment() is dereferenced directly; only a missing inner file object is
			// handled, by hiding the size text.
			AttDalneTiaFile file = info.getAttachment().getAtt_dalnetia();
			if (file == null) {
				fileSizeView.setVisibility(View.GONE);
				return;
			}
			String fileSize = file.getFileSize();
			fileSizeView.setVisibility(View.VISIBLE);
			fileSizeView.setText(fileSize);
		}

		/**
		 * Picks the icon in a fixed order: remote URL, then resource id, then bitmap, then the
		 * default drawable, which is also used when there is no image source at all.
		 */
		private void bindLogo(MessageFileInfo info) {
			Context context = itemView.getContext();
			ImageSrc src = AttachmentHelper.getImageSrc(context, info.getAttachment());
			if (src == null) {
				logoView.setImageResource(com.fanzhou.R.drawable.ic_resource_default);
			} else if (!TextUtils.isEmpty(src.getUrl())) {
				ImageLoader2.display(itemView.getContext(), src.getUrl(), logoView, com.fanzhou.R.drawable.ic_resource_default);
			} else if (src.getResouceId() != 0) {
				logoView.setImageResource(src.getResouceId());
			} else if (src.getImage() != null) {
				logoView.setImageBitmap(src.getImage());
			} else {
				logoView.setImageResource(com.fanzhou.R.drawable.ic_resource_default);
			}
		}

		/**
		 * New click listeners are made on every bind so each one captures this row's current
		 * record; a recycled row keeping old listeners would act on the record it showed before.
		 */
		private void bindActions(MessageFileInfo info) {
			deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onDelete(info);
					}
				}
			});

			topView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onTopToggle(info);
					}
				}
			});

			fromUserView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onUserClick(info.getTuid());
					}
				}
			});
		}

		/**
		 * A top time of zero means unpinned, giving a 56dp "stick" button; any other value,
		 * negative included, gives the 86dp "cancel stick" button. bind shows the pinned tag only
		 * for values above zero, so a top time of -1 hides the tag yet still gets the cancel
		 * label.
		 */
		private void bindTopState(MessageFileInfo info) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
			Context context = itemContainer.getContext();
			if (info.getTopTime() == 0) {
				topView.getLayoutParams().width = DisplayUtils.dpToPx(context, 56);
				topView.setText(R.string.common_stick);
				// Back to the layout's margin, which a recycled pinned row had changed.
				lp.rightMargin = 0;
				itemContainer.setLayoutParams(lp);
			} else {
				topView.getLayoutParams().width = DisplayUtils.dpToPx(context, 86);
				topView.setText(R.string.common_cancel_stick);
				// Margin of -(142dp) - 1 pushes the container past the right edge so the swipe
				// actions sit off-screen; unpinned rows set it back to 0.
				lp.rightMargin = -DisplayUtils.dpToPx(itemContainer.getContext(), 142) - 1;
				itemContainer.setLayoutParams(lp);
			}

		}

		private void bindTime(MessageFileInfo info) {
			Context context = itemView.getContext();
			// An empty formatted string hides the time view instead of leaving a blank gap.
			String time = ChatTimeFormatter.formatTime(info.getSend_time(), context);
			if (!TextUtils.isEmpty(time)) {
				timeView.setVisibility(View.VISIBLE);
				timeView.setText(time);
			} else {
				timeView.setVisibility(View.GONE);
			}
		}

		public void bind(final MessageFileInfo info) {
			titleView.setText(info.getTitle());
			bindLogo(info);
			bindFileSize(info);
			bindTime(info);
			if (info.getTopTime() > 0) {
				topTagView.setVisibility(View.VISIBLE);
			} else {
				topTagView.setVisibility(View.GONE);
			}
			fromUserView.setText(info.getName());
			bindTopState(info);
			bindActions(info);
		}

	}

	/**
	 * Row actions reported to the owner; the sender tap passes only the record's tuid string, the
	 * other two pass the whole record.
	 */
	public interface FileActionListener {
		void onDelete(MessageFileInfo info);

		void onTopToggle(MessageFileInfo info);

		void onUserClick(String tuid);
	}
}
