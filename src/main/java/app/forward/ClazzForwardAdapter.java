/*
 * Shows a list of Clazz items through a BaseAdapter, one row per element of clazzList, each with
 * an avatar, a title, an optional content line and a checkbox. The checked state is not stored
 * here: each bind asks the ClazzCheckListener for it and reports user taps back through
 * onCheckChanged, so the caller owns the selection. Rows are recycled through a ViewHolder kept in
 * the view tag, and bindView sets every view it touches, so a reused row keeps nothing of its
 * previous item. setListener must be called before the first getView, because bindView calls the
 * listener without a null check.
 */
package app.forward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupAvatar;

import app.net.http2.StringUtils3;
import app.util2.ImageUrls;

import java.util.List;

public class ClazzForwardAdapter extends BaseAdapter {
    public List<Clazz> clazzList;
    public LayoutInflater inflater;
    public Context context;
    public ClazzCheckListener listener;
    /**
     * Lets the host own the selection: isClazzChecked is asked on each bind, and onCheckChanged
     * fires only for changes made after the bind has finished.
     */
    public interface ClazzCheckListener {
        public boolean isClazzChecked(Clazz clazz);
        public void onCheckChanged(boolean checked, Clazz clazz);
    }
    public ClazzForwardAdapter(Context context, List<Clazz> clazzList) {
        this.clazzList = clazzList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return clazzList.size();
    }

    @Override
    public Object getItem(int position) {
        return clazzList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever clazzList changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_forward_clazz, null);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_selector);
            holder.avatar = (GroupAvatar) convertView.findViewById(R.id.ga_icon);
            holder.titleView = (TextView) convertView.findViewById(com.fanzhou.R.id.tv_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, (Clazz)getItem(position));
        return convertView;
    }

    private void bindView(ViewHolder holder, final Clazz clazz) {
        // Detach the old listener first: on a recycled row it still captures the previous Clazz,
        // and the setChecked call below would otherwise report a change for that other item.
        holder.checkBox.setOnCheckedChangeListener(null);

        // clazz.course must be non-null, since its image url and teacherfactor are read directly.
        loadAvatar(holder.avatar, clazz.course.imageurl, com.fanzhou.R.drawable.ic_elnoren_default);

        String title = clazz.name;
        holder.titleView.setText(title);
        holder.titleView.setVisibility(View.VISIBLE);

        String content = clazz.course.teacherfactor;
        // Blank content hides the line with GONE and also clears its text, so the row collapses
        // and a recycled row shows no stale text.
        if(!StringUtils3.isBlank(content)) {
            holder.contentView.setText(content);
            holder.contentView.setVisibility(View.VISIBLE);
        } else {
            holder.contentView.setText("");
            holder.contentView.setVisibility(View.GONE);
        }


        holder.checkBox.setVisibility(View.VISIBLE);
        boolean isClazzChecked = listener.isClazzChecked(clazz);
        holder.checkBox.setChecked(isClazzChecked);
        holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.checkbox_group_member);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckChanged(isChecked, clazz);
            }
        });
    }

    private void loadAvatar(GroupAvatar avatar, String url, int defaultImageRes) {
        avatar.setVisibility(View.VISIBLE);
        avatar.setAvatarStyle(1);
        // An empty url shows the default drawable directly; otherwise the url is passed through
        // ImageUrls.toSquareUrl with 120 and loaded, with the same drawable as fallback.
        if(StringUtils3.isEmpty(url)) {
            avatar.setImageResource(defaultImageRes);
        } else {
            String iconUrl = ImageUrls.toSquareUrl(url, 120);
            avatar.loadImageOrResource(iconUrl, defaultImageRes);
        }
        avatar.setAvatarStyle(1);
    }

    public static class ViewHolder {
        public CheckBox checkBox;
        public GroupAvatar avatar;
        public TextView titleView;
        public TextView contentView;
    }

    public void setListener(ClazzCheckListener listener) {
        this.listener = listener;
    }
}
