/*
 * Binds a list of StudentMission objects to the rows of an AdapterView. Each row shows the first
 * name, the second name as content, a picture loaded from the mission's URL and the formatted
 * start time. A row is inflated once and then reused. Its MissionViewHolder is stored as the
 * view's tag, so later binds skip the view lookups.
 */
package app.attachment.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.misavio.common.model.StudentMission;
import com.elnoren.mobile.R;

import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.List;

public class MissionAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied. Callers that change this list must call notifyDataSetChanged
	 * so getCount and getView see the new size.
	 */
	public List<StudentMission> missions;
	public Context context;
	
	public MissionAdapter(List<StudentMission> missions, Context context){
		this.missions = missions;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return missions.size();
	}

	@Override
	public Object getItem(int position) {
		return missions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MissionViewHolder holder;
		// A null convertView means there is no row to recycle, so a new row is inflated and a new
		// holder is attached as its tag. Otherwise the holder already attached to the recycled row
		// is reused.
		if(convertView == null){ 
			convertView = LayoutInflater.from(context).inflate(R.layout.student_mission_item, null);
			holder = new MissionViewHolder(convertView);
			convertView.setTag(holder); 
		}else{ 
			holder = (MissionViewHolder)convertView.getTag();
		}
		StudentMission msion = missions.get(position);
		String nameOne = msion.getNameOne();
		String nameTwo = msion.getNameTwo();
		holder.nameView.setText(nameOne);
		holder.contentView.setText(nameTwo);
		// Hides the content view for an empty nameTwo and shows it otherwise, since rows are
		// recycled.
		if(StringUtils3.isEmpty(nameTwo)){
			holder.contentView.setVisibility(View.GONE);
		}else{
			holder.contentView.setVisibility(View.VISIBLE);
		}
		// Called on every bind, including recycled rows, so the picture is requested again for
		// this mission's URL.
		ImageLoader2.loadImage(context, msion.getPicUrl(), holder.pictureView);
		String time = DateUtils.getDateTime(msion.getStartTime());
		holder.timeView.setText(time);
		return convertView;
	}
	
	/**
	 * Caches the four child views of one row, so getView looks them up only when the row is first
	 * inflated.
	 */
	public static class MissionViewHolder {
		public TextView nameView;
		public TextView contentView;
		public TextView timeView;
		public ImageView pictureView;
		public MissionViewHolder(View view){
			contentView = (TextView) view.findViewById(R.id.tv_mission_content);
			nameView = (TextView) view.findViewById(R.id.tv_mission_name);
			pictureView = (ImageView) view.findViewById(R.id.iv_mission);
			timeView = (TextView) view.findViewById(R.id.mission_time);
		}
	}

}
