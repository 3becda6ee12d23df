/*
 * ListView adapter that shows one row per leave type, with its count and its name. The count is
 * colored by ColorAssigner from the type name, the same lookup the daily list uses for its leave
 * labels. Rows are recycled by storing a holder in the view tag.
 */
package app.punch.daily;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.LeaveTypeBean;

import java.util.List;

/**
 * Adapter for the leave type counts
 *
 */
public class LeaveTypeAdapter extends BaseAdapter {
	
	public Context context;
	public List<LeaveTypeBean> items;
	
	public LeaveTypeAdapter(Context context, List<LeaveTypeBean> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is null; in that case getCount also reports zero rows.
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeaveTypeViewHolder holder;
		// On first use a row is inflated and its two TextViews are cached in a holder stored as
		// the view tag. Recycled views read the holder back and skip findViewById.
		if (convertView == null) {
			holder = new LeaveTypeViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_leave_type_info, null);
			holder.setNumberView((TextView) convertView.findViewById(R.id.numberTv));
			holder.setTypeView((TextView) convertView.findViewById(R.id.typeTv));
			convertView.setTag(holder);
		} else {
			holder = (LeaveTypeViewHolder) convertView.getTag();
		}
		
		LeaveTypeBean item = (LeaveTypeBean) getItem(position);
		// The concatenation turns the number into a String, so setText shows the value itself as
		// text.
		holder.getNumberView().setText(item.getNumber() + "");
		holder.getNumberView().setTextColor(ColorAssigner.getColor(item.getTname()));
		holder.getTypeView().setText(item.getTname());
		
		return convertView;
	}
	
	public static class LeaveTypeViewHolder {
		public TextView numberView;
		public TextView typeView;
		
		public TextView getNumberView() {
			return numberView;
		}
		
		public TextView getTypeView() {
			return typeView;
		}
		
		/**
		 * Each setter returns the view it has just stored, so a caller can chain or keep the
		 * reference.
		 */
		public TextView setNumberView(TextView numberView) {
			this.numberView = numberView;
			return this.numberView;
		}
		
		public TextView setTypeView(TextView typeView) {
			this.typeView = typeView;
			return this.typeView;
		}
	}
}
