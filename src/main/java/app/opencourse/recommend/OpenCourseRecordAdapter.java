/*
 * Backs a list of video play records, where each row shows the record name, episode, played time
 * and cover, plus a checkbox in selection mode. Selection is held as a sorted set of row
 * positions: toggleSelection and setSelectionMode change it and redraw, and bindView reports its
 * size to the SelectionListener. confirmDelete asks in a dialog, then either clearRecords removes
 * every record from the list and PlayRecordDao, or deleteSelected removes just the chosen ones.
 */
package app.opencourse.recommend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.video.document.VideoPlayRecordInfo;

import app.common.storage.PathUtils;
import app.lib.image.loader.ImageLoadListener;
import app.util2.ImageLoader2;
import app.net.http2.BitmapUtils;
import app.base.popup.PopupManager;
import app.mobile.data.dao.PlayRecordDao;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * 播放历史记录Adapter
 */
public class OpenCourseRecordAdapter extends BaseAdapter {
	public static final String TAG = null;

	public Context context;

	/**
	 * Filled by addRecord, which does not notify, so rows appear only after a later
	 * notifyDataSetChanged.
	 */
	public List<VideoPlayRecordInfo> records = new ArrayList<VideoPlayRecordInfo>();

	public ImageLoader2 imageLoader = ImageLoader2.getInstance();

	/**
	 * Holds row indices rather than records; the TreeSet keeps them ordered so deleteSelected can
	 * walk from the top.
	 */
	public TreeSet<Integer> selectedPositions;

	public boolean selectionMode;

	// 多选时候回调
	public SelectionListener selectionListener;

	public OpenCourseRecordAdapter(Context context) {
		this.context = context;
		if (selectedPositions == null) {
			selectedPositions = new TreeSet<>();
		}
	}

	public void addRecord(VideoPlayRecordInfo record) {
		records.add(record);
	}

	public void clearRecords() {
		// An empty list skips both the DAO call and the redraw.
		if (records.size() > 0) {
			PlayRecordDao.getInstance(context).deleteAll();
			records.clear();
			notifyDataSetChanged();
		}
	}

	public List<VideoPlayRecordInfo> getRecords() {
		return records;
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when a record is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		RecordViewHolder holder = null;
		if (convertView == null) {
			holder = new RecordViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_opencourse_record, null);
			holder.coverView = (ImageView) convertView
					.findViewById(R.id.ivCover);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tvTitle);
			holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
			holder.timeView = (TextView) convertView.findViewById(com.fanzhou.R.id.tvTime);
			holder.checkBox = (CheckBox) convertView
					.findViewById(com.fanzhou.R.id.cbSelector);
			convertView.setTag(holder);
		} else {
			holder = (RecordViewHolder) convertView.getTag();
		}
		// Recycled rows go through the same bind, so every field, checkbox state included, is set
		// again each time.
		bindView(holder, position);
		return convertView;
	}

	private void bindView(RecordViewHolder holder, final int position) {
		if (records.size() <= 0) {
			return;
		}
		final VideoPlayRecordInfo record = records.get(position);
		holder.titleView.setText(record.getName());
		// Episodes count from zero, so episode 0 shows as lecture 1.
		holder.nameView.setText("第" + (record.getVideoEpisode() + 1) + "讲"
				+ "   " + record.getVideoName());
		// Play length is in milliseconds; for example, 125500 gives 125 seconds, shown as 2
		// minutes 5 seconds.
		int time = record.getPlayLength() / 1000;
		int minutes = time / 60;
		int seconds = time % 60;
		String timeStr = context.getResources().getString(
				R.string.video_played_time);
		holder.timeView
				.setText(String.format(timeStr, minutes, seconds));
		// The cover URL is stored as the view's tag, so a late download lands only on a row still
		// showing that record.
		holder.coverView.setTag(record.getVideoCover());
		Bitmap bitmap = null;
		// The cached file is tried first and a download starts only when no bitmap comes back; a
		// downloaded bitmap is saved to the same cache path for later binds.
		String cachePath = PathUtils.getCachePath(record.getVideoCover());
		bitmap = imageLoader.getBitmap(cachePath);
		if (bitmap != null) {
			holder.coverView.setImageBitmap(bitmap);
		} else {
			imageLoader.loadImage(record.getVideoCover(), new ImageLoadListener() {
				
				@Override
				public void onComplete(String imageUrl, View view, Bitmap bitmap) {
					if (bitmap != null) {
						if (record.getVideoCover().equals(holder.coverView.getTag())) {
							holder.coverView.setImageBitmap(bitmap);
						}
						BitmapUtils.saveBitmap(bitmap, cachePath);
					}
				}
			});
		}
		if (selectionMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		if (selectedPositions.contains(position)) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		// The selection count is reported on every row bind, so the listener hears it again each
		// time a row is drawn.
		if (selectionListener != null) {
			selectionListener.onSelectionCountChanged(selectedPositions.size());
		}
	}

	/**
	 * With deleteAll it asks to clear all records, otherwise to delete the selected ones; with
	 * nothing to delete, no dialog is shown.
	 */
	public void confirmDelete(final boolean deleteAll) {
		String message = null;
		if (deleteAll) {
			if (records.size() <= 0) {
				return;
			}
			message = context.getString(R.string.sure_to_delete_all_records);
		} else {
			if (selectedPositions.size() <= 0) {
				return;
			}
			message = context.getString(R.string.sure_to_delete_record,
					selectedPositions.size());
		}
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(context.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (deleteAll) {
									clearRecords();
								} else {
									deleteSelected();
								}
							}
						})
				.setNegativeButton(context.getString(R.string.no), null)
				.create();
		// The dialog is shown as an overlay window: below API 26 as a system alert, and from 26 as
		// an application overlay, the type Android requires there.
		int windowType = Build.VERSION.SDK_INT < 26 ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		dialog.getWindow().setType(windowType);
		dialog.show();
		// The shown dialog is also registered with PopupManager.
		PopupManager.getInstance().add(dialog);
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		// Leaving selection mode drops every choice; entering it reports -1 rather than a count.
		if (!selectionMode) {
			selectedPositions.clear();
		} else {
			if (selectionListener != null) {
				selectionListener.onSelectionCountChanged(-1);
			}
		}
		notifyDataSetChanged();
	}

	public void toggleSelection(int position) {
		// A second toggle on the same row removes it again.
		if (!selectedPositions.contains(Integer.valueOf(position))) {
			selectedPositions.add(position);
		} else {
			selectedPositions.remove(position);
		}
		notifyDataSetChanged();
	}

	public void setSelectionListener(SelectionListener listener) {
		this.selectionListener = listener;
	}

	public interface SelectionListener {
		void onSelectionCountChanged(int count);
	}

	public void deleteSelected() {
		if (selectedPositions != null && selectedPositions.size() > 0) {
			// Removes from the highest position down, so each removal leaves the lower selected
			// indices pointing at the same records; for example, with {1, 3}, row 3 goes first and
			// row 1 is still row 1.
			while (!selectedPositions.isEmpty()) {
				int position = selectedPositions.last();
				// The stored entry is removed by series id before the row leaves the list.
				PlayRecordDao.getInstance(context).delete(
						records.get(position).getSeriesId());
				records.remove(position);
				// The int is boxed to Integer here, so this removes the value from the set;
				// without that the loop would never end.
				selectedPositions.remove(position);
				notifyDataSetChanged();
			}
		}
	}

	public class RecordViewHolder {
		public ImageView coverView;

		public TextView titleView;

		public TextView nameView;

		public TextView timeView;

		public CheckBox checkBox;
	}

}
