/*
 * Renders ForwardOption rows, each with a label and an icon, and reuses inflated rows through a
 * holder stored in the view's tag. One flag, isAvailable, controls three things: whether isEnabled
 * makes the row clickable, the label colour, and whether the normal or the disabled icon is drawn.
 */
package app.forward;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardOption;

import app.base.ResourceUtils;

import java.util.List;

public class ForwardOptionAdapter extends ArrayAdapter<ForwardOption> {

    public Context context;
    public LayoutInflater inflater;

    /**
     * The same list is handed to the ArrayAdapter base. isEnabled reads this field directly, while
     * getView reads items through getItem on the base list.
     */
    public List<ForwardOption> options;

    public ForwardOptionAdapter(Context context, List<ForwardOption> options) {
        super(context, R.layout.forward_list_item, options);
        this.context = context;
        this.options = options;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ForwardOption option = getItem(position);
        ForwardOptionHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.forward_list_item, null);
            holder = new ForwardOptionHolder();
            holder.container = (RelativeLayout) convertView.findViewById(com.elnoren.scan.R.id.container);
            holder.label = (TextView) convertView.findViewById(R.id.tvLabel);
            holder.icon = (ImageView) convertView.findViewById(R.id.btnIcon);
            holder.rightButton = (TextView) convertView.findViewById(R.id.btnRight);
            convertView.setTag(holder);
        } else {
            holder = (ForwardOptionHolder) convertView.getTag();
        }

        // The right-hand button is hidden on every bind, so recycled rows never show it.
        holder.rightButton.setVisibility(View.GONE);
        holder.label.setText(option.getOption());
        // Enabled rows get dark grey text (#333333) and disabled rows a lighter grey (#999999).
        if (isEnabled(position)) {
            holder.label.setTextColor(Color.parseColor("#333333"));
        } else {
            holder.label.setTextColor(Color.parseColor("#999999"));
        }

        if (option.isAvailable()) {
            // Icon names are turned into drawable ids at bind time by ResourceUtils.getDrawableId.
            holder.icon.setImageResource(ResourceUtils.getDrawableId(context, option.getIcon()));
        } else {
            holder.icon.setImageResource(ResourceUtils.getDrawableId(context, option.getDisabledIcon()));
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Unavailable options return false here, so the list view does not treat them as
        // clickable.
        return options.get(position).isAvailable();
    }

    /**
     * Inner holder that caches the row's child views, so findViewById runs only when a row is
     * first inflated.
     */
    public class ForwardOptionHolder {
        public RelativeLayout container;
        public ImageView icon;
        public TextView label;
        public TextView rightButton;
    }
}
