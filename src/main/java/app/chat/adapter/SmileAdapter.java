/*
 * Binds smiley entries to the cells of an adapter view, each cell showing only the entry's icon.
 * getView reuses a recycled cell when one is given and inflates the row layout only when
 * convertView is null. It then sets the item's icon resource on the cell's image view.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;

import java.util.List;

public class SmileAdapter extends ArrayAdapter<SmileUtils.SmileData> {

	public SmileAdapter(Context context, int textViewResourceId, List<SmileUtils.SmileData> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_expression, null);
		}
		((ImageView) convertView.findViewById(R.id.iv_expression)).setImageResource(getItem(position).iconRes);
		return convertView;
	}

}
