/*
 * Shows expression icons in an `ArrayAdapter`. Each row's image is the item-specific resource when
 * it is positive, otherwise the base resource id.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ExpressionInfo;

import java.util.List;

public class ExpressionAdapter extends ArrayAdapter<ExpressionInfo> {

    public ExpressionAdapter(Context context, int textViewResourceId, List<ExpressionInfo> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_elnoren_expression, null);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
        ExpressionInfo info = getItem(position);

        // A positive item resource takes priority over the base one.
        if (info.getItemResId() > 0) {
            imageView.setImageResource(info.getItemResId());
        } else {
            imageView.setImageResource(info.getResId());
        }
        return convertView;
    }
}
