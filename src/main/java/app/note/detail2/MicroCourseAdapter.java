/*
 * Shows each MicroCourse as a MyClassListItem row and, in choice mode, ticks the row's checkbox
 * when its URL matches a course in one of two lists. The two lists are checkedCourses and
 * selectedCourses, which callers supply through the setters. getView consults checkedCourses first
 * and falls back to selectedCourses, so a course found in either list is shown ticked.
 */
package app.note.detail2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.note.widget.MyClassListItem;

import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class MicroCourseAdapter extends BaseAdapter {

    private List<MicroCourse> courses;
    private Context context;
    private boolean choiceMode;
    private ArrayList<MicroCourse> checkedCourses;
    /**
     * Starts as an empty list, while checkedCourses starts null; isCourseChecked treats a null
     * list as having no match.
     */
    private ArrayList<MicroCourse> selectedCourses = new ArrayList<>();

    public MicroCourseAdapter(Context context, List<MicroCourse> courses) {
        this.context = context;
        this.courses = courses;
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setSelectedCourses(ArrayList<MicroCourse> selectedCourses) {
        this.selectedCourses = selectedCourses;
    }

    @Override
    public int getCount() {
        // A null course list counts as zero rows.
        return courses == null ? 0 : courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses == null ? null : courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view is reused only when it is already a MyClassListItem; any other view is
        // replaced.
        if (convertView == null || !(convertView instanceof MyClassListItem)) {
            convertView = new MyClassListItem(context);
        }
        MicroCourse myClass = courses.get(position);
        MyClassListItem item = (MyClassListItem) convertView;
        item.setChoiceModel(choiceMode);
        item.setData(myClass);
        // The choice-mode branch below decides the final visibility: the checkbox stays visible in
        // choice mode and is set to GONE otherwise.
        item.checkBox.setVisibility(View.VISIBLE);
        if (choiceMode) {
            item.checkBox.setVisibility(View.VISIBLE);
            // Tries checkedCourses (type 0) and then selectedCourses (type 1). The checkbox is set
            // to false explicitly because a recycled row may still be ticked from an earlier
            // course.
            boolean checked = isCourseChecked(myClass.getUrl(), 0);
            if (checked) {
                item.checkBox.setChecked(true);
            } else {
                checked = isCourseChecked(myClass.getUrl(), 1);
                if (checked) {
                    item.checkBox.setChecked(true);
                } else {
                    item.checkBox.setChecked(false);
                }
            }
        } else {
            item.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setCheckedCourses(ArrayList<MicroCourse> checkedCourses) {
        this.checkedCourses = checkedCourses;
    }

    /**
     * Type 0 searches checkedCourses and any other type searches selectedCourses. An empty url or
     * a null list gives false, and the first URL match ends the loop. Example: if url "a" is only
     * in selectedCourses, type 0 returns false and type 1 returns true.
     */
    public boolean isCourseChecked(String url, int type) {
        boolean checked = false;
        if (type == 0) {
            if (TextUtils.isEmpty(url) || checkedCourses == null) {
                return false;
            }
            for (MicroCourse course : checkedCourses) {
                if (StringUtils3.isSameText(course.getUrl(), url)) {
                    checked = true;
                    break;
                }
            }
        } else {
            if (TextUtils.isEmpty(url) || selectedCourses == null) {
                return false;
            }
            for (MicroCourse course : selectedCourses) {
                if (StringUtils3.isSameText(course.getUrl(), url)) {
                    checked = true;
                    break;
                }
            }
        }
        return checked;
    }
}
