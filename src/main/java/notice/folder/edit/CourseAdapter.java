/*
 * Supplies list rows for courses: each row shows the course name, its teacher text, a square image
 * URL built with size 120, the student count summed over its classes and a tag when any class has
 * state 1. Rows are inflated once and then reused through a holder stored in the view's tag. The
 * click listener is stored through setListener, but getView never calls it.
 */
package notice.folder.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupAvatar;

import app.util2.ImageUrls;

import java.util.List;

public class CourseAdapter extends BaseAdapter {

    /**
     * Backing list, held by reference from the constructor; a null list makes getCount report zero
     * rows.
     */
    public List<Course> courses;
    public OnCourseClickListener listener;

    public interface OnCourseClickListener {
        void onCourseClick(Course course);
    }

    public CourseAdapter(List<Course> courses) {
        this.courses = courses;
    }

    public void setListener(OnCourseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return courses == null ? 0 : courses.size();
    }

    @Override
    public Course getItem(int i) {
        // Unlike getCount, this assumes a non-null list and an index in range; otherwise the list
        // access throws.
        return courses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so an id follows the position rather than the course
        // when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        CourseHolder holder;
        // A recycled row already carries its holder in the tag, so the view lookups run only when
        // a row is first inflated.
        if (convertView == null) {
            // Inflating with a null parent means the layout params on the row's root element are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_course, null);
            holder = new CourseHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CourseHolder) convertView.getTag();
        }

        Course course = getItem(i);
        // The count is the total over all classes in clazzList, and the self tag shows if any class
        // has state 1. An empty list shows zero and no tag, and a null clazzList throws.
        int studentTotal = 0;
        boolean selfClass = false;
        for (Clazz clazz : course.clazzList) {
            studentTotal += clazz.studentcount;
            if (clazz.state == 1) {
                selfClass = true;
            }
        }
        holder.countText.setText(studentTotal + "");
        holder.selfTagText.setVisibility(selfClass ? View.VISIBLE : View.GONE);

        holder.nameText.setText(course.name);
        holder.introText.setText(course.teacherfactor);
        String squareUrl = ImageUrls.toSquareUrl(course.imageurl, 120);
        holder.avatar.setImage(squareUrl);
        return convertView;
    }


    /**
     * Caches the row's child views; the checkbox, next icon and check area are looked up here but
     * not set by getView.
     */
    public static class CourseHolder {
        public View itemView;
        public ImageView nextIcon;
        public TextView countText;
        public CheckBox checkBox;
        public GroupAvatar avatar;
        public TextView nameText;
        public TextView introText;
        public TextView checkArea;
        public TextView selfTagText;

        public CourseHolder(View view) {
            this.itemView = view;
            nextIcon = view.findViewById(R.id.icon_next);
            countText = view.findViewById(R.id.tv_num_count);
            checkBox = view.findViewById(R.id.cb_selected);
            // The avatar id comes from a separate resource class, so the row layout must contain a
            // view with that id.
            avatar = view.findViewById(com.fanzhou.R.id.ivIcon);
            nameText = view.findViewById(R.id.tvName);
            introText = view.findViewById(R.id.tvIntroduction);
            checkArea = view.findViewById(R.id.vCheckArea);
            selfTagText = view.findViewById(R.id.tvTagSelf);
        }

    }
}
