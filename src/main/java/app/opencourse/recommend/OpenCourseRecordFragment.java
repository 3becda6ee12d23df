/*
 * Shows the play history in a ListView backed by OpenCourseRecordAdapter, and reloads it from
 * PlayRecordLoadTask every time the fragment resumes. A tap plays the record's series in
 * SsvideoPlayerActivity, or toggles the row's selection while in selection mode. A long press
 * enters selection mode and selects the pressed row. The public selection and delete methods pass
 * straight to the adapter. The adapter exists only after onActivityCreated, so callers must not
 * use these methods before then.
 */
package app.opencourse.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.video.document.VideoPlayRecordInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;

import app.async.DefaultTaskCallback;
import app.widget.ToastUtils2;
import app.api.ApiUrls3;
import opencourse.recommend.PlayRecordLoadTask;

/**
 * 教学视频播放历史页面
 *
 */
public class OpenCourseRecordFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	public ListView listView;
	
	public OpenCourseRecordAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_nomal_list_opencourse, null);
		listView = (ListView) contentView.findViewById(R.id.lvRecord);
		return contentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new OpenCourseRecordAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}
	
	@Override
	public void onResume() {
		// Loading on every resume refreshes the list each time the fragment comes back into view,
		// for example after returning from the player.
		loadRecords();
		super.onResume();
	}
	
	private void loadRecords() {
		final PlayRecordLoadTask playRecordLoadTask = new PlayRecordLoadTask(getActivity().getApplicationContext());
		playRecordLoadTask.setLimit(1);
		playRecordLoadTask.setCallback(new DefaultTaskCallback() {
			@Override
			public void onPreExecute() {
				// Clears the list directly without notifying; the view catches up in
				// onPostExecute.
				adapter.getRecords().clear();
			}
			
			@Override
			public void onUpdateProgress(final Object curItem) {
				// Rows are only appended here, and the list is redrawn once the task finishes.
				adapter.addRecord((VideoPlayRecordInfo) curItem);
				if (adapter.getCount() == 0) {
					ToastUtils2.show(getActivity(), R.string.no_play_record);
				}
			}
			
			@Override
			public void onPostExecute(Object result) {
				adapter.notifyDataSetChanged();
			}
		});
		playRecordLoadTask.execute(new String[0]);
	}
	
	public void setSelectionMode(boolean selectionMode) {
		adapter.setSelectionMode(selectionMode);
	}
	
	public void confirmDeleteSelected() {
		adapter.confirmDelete(false);
	}
	
	public void confirmDeleteAll() {
		adapter.confirmDelete(true);
	}
	
	/**
	 * 设置多选模式的监听器
	 */
	public void setSelectionListener(OpenCourseRecordAdapter.SelectionListener listener) {
		adapter.setSelectionListener(listener);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (adapter.isSelectionMode()) {// 多选模式
			adapter.toggleSelection(position);
		} else {// 单选模式，将直接播放
			// The record's series id fills both the series info and the video-list URL.
			VideoPlayRecordInfo record = adapter.getRecords().get(position);
			VideoSeriesInfo info = new VideoSeriesInfo();
			info.setSerid(record.getSeriesId());
			info.setTitle(record.getVideoName());
			Intent i = new Intent(getActivity(), SsvideoPlayerActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("SeriesInfo", info);
			b.putInt("videoType", 1);
			b.putBoolean("canTraceAfter", true);
			b.putString("from", "opencource");
			b.putInt("moduleId", 1);
			String videoListUrl = String.format(
					ApiUrls3.OPENCOURSE_VIDEO_LIST_URL,
					record.getSeriesId());
			b.putString("videoListUrl", videoListUrl);
			i.putExtras(b);
			startActivity(i);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		adapter.setSelectionMode(true);
		adapter.toggleSelection(position);
		// Returning true consumes the long press, so onItemClick does not also toggle the same
		// row.
		return true;
	}
	
	public boolean isSelectionMode() {
		return adapter.isSelectionMode();
	}
	
}
