/*
 * Lists Resource items as course rows: each item is converted through
 * ResourceClassBridge.toResourceInfo, and either a Course or a Clazz is bound into a recycled
 * holder. Title, content and tag are hidden at the start of every bind, and each binder shows only
 * what it fills. As a result a recycled row never keeps text from an earlier item, except where a
 * binder shows a view it did not set.
 */
package app.forward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.fanzhou.R;
import com.fanzhou.widget.CircleImageView;

import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.util2.ImageUrls;

import java.util.List;

public class ResourceCourseAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;

    public List<Resource> resources;

    public ResourceCourseAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.resources = resources;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Object getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(com.elnoren.mobile.R.layout.item_forward_course, null);
            holder = new CourseViewHolder();
            holder.icon = (CircleImageView) convertView.findViewById(com.elnoren.mobile.R.id.ga_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tag = (TextView) convertView.findViewById(R.id.tv_tag);
            holder.content = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (CourseViewHolder) convertView.getTag();
        }
        holder.title.setVisibility(View.GONE);
        holder.content.setVisibility(View.GONE);
        holder.tag.setVisibility(View.GONE);

        Resource resource = (Resource) getItem(position);
        // Any result that is not a Course is cast to Clazz, so the bridge must return one of the
        // two for every resource in the list.
        Object o = ResourceClassBridge.toResourceInfo(resource);
        if (o instanceof Course) {
            Course course = (Course) o;
            bindCourse(holder, course);
        } else {
            Clazz clazz = (Clazz) o;
            bindClazz(holder, clazz);
        }

        return convertView;
    }

    private void bindCourse(CourseViewHolder holder, Course course) {
        ImageLoader2.loadImage(context, course.imageurl, holder.icon, R.drawable.ic_elnoren_default);
        holder.title.setText(course.name);
        holder.title.setVisibility(View.VISIBLE);
        // Course rows always show the content line, even when teacherfactor is blank, and always
        // show the tag.
        String teacherFactor = course.teacherfactor;
        holder.content.setText(teacherFactor);
        holder.content.setVisibility(View.VISIBLE);
        holder.tag.setVisibility(View.VISIBLE);
    }

    private void bindClazz(CourseViewHolder holder, Clazz clazz) {
        // Class rows read every value from the nested course, so clazz.course must not be null.
        ImageLoader2.loadImage(context, clazz.course.imageurl, holder.icon, R.drawable.ic_elnoren_default);

        String title = clazz.course.name;
        holder.title.setText(title);
        holder.title.setVisibility(View.VISIBLE);
        String teacherfactor = clazz.course.teacherfactor;
        // Unlike course rows, the content line stays hidden when teacherfactor is blank.
        if (!StringUtils3.isBlank(teacherfactor)) {
            holder.content.setText(teacherfactor);
            holder.content.setVisibility(View.VISIBLE);
        }
        holder.tag.setVisibility(View.GONE);
    }

    /**
     * An empty path shows the default resource; any other path is turned into a square URL of size
     * 120 and loaded with the default as fallback. Avatar style 1 is set both before and after
     * loading.
     */
    private void loadAvatar(GroupAvatar ga, String path, int defaultId){
        ga.setVisibility(View.VISIBLE);
        ga.setAvatarStyle(1);
        if (StringUtils3.isEmpty(path)) {
            ga.setImageResource(defaultId);
        } else {
            String hd = ImageUrls.toSquareUrl(path, 120);
            ga.loadImageOrResource(hd, defaultId);
        }
        ga.setAvatarStyle(1);
    }

    /**
     * Static holder that caches the row's four child views.
     */
    public static class CourseViewHolder{
        public CircleImageView icon;
        public TextView title;
        public TextView tag;
        public TextView content;
    }
}
