/*
 * Shows each Clazz name as a plain TextView built in code, with no layout file.
 */
package app.attachment.select;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;

import java.util.List;

/**
 * The classes of a course in a small pick list (e.g. the class filter of a chapter page).
 */
public class ClassAdapter extends BaseAdapter {

    private final Context context;
    private final List<Clazz> clazzes;

    public ClassAdapter(Context context, List<Clazz> clazzes) {
        this.context = context;
        this.clazzes = clazzes;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty.
        return clazzes == null ? 0 : clazzes.size();
    }

    @Override
    public Clazz getItem(int position) {
        return clazzes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only if it is a TextView, and reapplies padding, colour and
        // size each time.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12dp converted to pixels for the screen, e.g. 36px at density 3.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setTextColor(Color.parseColor("#333333"));
        // Sized in sp, so the text follows the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setText(getItem(position).name);
        return view;
    }
}
