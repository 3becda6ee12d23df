/*
 * Shows a course menu in a PopupWindow whose rows come from a string-array resource. A tap
 * compares the row's text with known course strings, calls the matching CourseMenuListener method,
 * and then dismisses the window. showLeft and showRight create the window on first use, each with
 * its own layout, and register it with PopupManager. The window is built once and reused, so the
 * first show call fixes the layout for both directions, and setMenuArrayRes only affects a window
 * built after it is called.
 */
package app.chat.course.viewer;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;

import app.base.popup.PopupManager;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;

/**
 * 课程菜单弹出框
 */

public class CoursePopupMenu {

    public Context context;
    public PopupWindow popupWindow;
    /**
     * Default row labels; these are read only when createPopupWindow runs.
     */
    public int menuArrayRes = R.array.course_popupwindow;
    public CourseMenuListener listener;

    public CoursePopupMenu(Context context) {
        this.context = context;
    }

    /**
     * 创建课程菜单弹出框，之后外面可以通过popupWindow属性获取这个弹出框
     *
     * @param groupPopupSrc 自定义弹出框布局文件
     * @return 弹出框
     */
    public PopupWindow createPopupWindow(int groupPopupSrc) {
        // Inflated with no root, so the layout root's own size is ignored; the window is 116dp
        // wide and as tall as its content.
        View view = LayoutInflater.from(context).inflate(groupPopupSrc, null);
        popupWindow = new PopupWindow(view,
                DisplayUtils.dpToPx(context, 116), LinearLayout.LayoutParams.WRAP_CONTENT);
        // The given layout must contain a ListView with id listView, or setAdapter fails on null.
        ListView listView = (ListView) view.findViewById(R.id.listView);
        String[] groupPopupMenu = context.getResources().getStringArray(menuArrayRes);
        final ArrayAdapter adapter =
                new ArrayAdapter<>(context, R.layout.group_popupwindow_item, groupPopupMenu);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are matched by text rather than position, so the array can be reordered or
                // trimmed. For example, an array whose first item equals course_edit calls onEdit
                // when row 0 is tapped. Text that matches no label, or a null listener, leads
                // straight to dismissal.
                if (StringUtils3.isEqual((String) adapter.getItem(position), context.getResources().getString(R.string.course_teach))
                        && listener != null) {
                    listener.onTeach();
                } else if (StringUtils3.isEqual((String) adapter.getItem(position), context.getResources().getString(R.string.course_manage))
                        && listener != null) {
                    listener.onManage();
                } else if (StringUtils3.isEqual((String) adapter.getItem(position), context.getResources().getString(R.string.course_statistics))
                        && listener != null) {
                    listener.onStatistics();
                } else if (StringUtils3.isEqual((String) adapter.getItem(position), context.getResources().getString(R.string.student_manage))
                        && listener != null) {
                    listener.onStudentManage();
                } else if (StringUtils3.isEqual((String) adapter.getItem(position), context.getResources().getString(R.string.course_edit))
                        && listener != null) {
                    listener.onEdit();
                } else if (StringUtils3.isEqual((String) adapter.getItem(position), context.getResources().getString(R.string.course_exam))
                        && listener != null) {
                    listener.onExam();
                } else if (StringUtils3.isEqual((String) adapter.getItem(position), context.getResources().getString(R.string.course_thesis))
                        && listener != null) {
                    listener.onThesis();
                } else if (StringUtils3.isEqual((String) adapter.getItem(position), context.getResources().getString(R.string.course_notice))
                        && listener != null) {
                    listener.onNotice();
                } else if (StringUtils3.isEqual((String) adapter.getItem(position), context.getResources().getString(R.string.course_homework))
                        && listener != null) {
                    listener.onHomework();
                } else if (StringUtils3.isEqual((String) adapter.getItem(position), context.getResources().getString(R.string.course_mission))
                        && listener != null) {
                    listener.onMission();
                } else if (StringUtils3.isEqual((String) adapter.getItem(position), context.getResources().getString(R.string.course_catalog))
                        && listener != null) {
                    listener.onCatalog();
                }
                // Every tap closes the menu, whether or not a callback ran.
                popupWindow.dismiss();
            }
        });
        // A non-null background lets touches outside the window dismiss it on older Android
        // releases; focusable also lets Back close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    /**
     * The anchor view only supplies the window token; the position is 6dp from the left and 64dp
     * from the top of that window.
     */
    public void showLeft(View view) {
        if (popupWindow == null) {
            createPopupWindow(R.layout.home_popwindow_left);
        }
        popupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP,
                DisplayUtils.dpToPx(context, 6),
                DisplayUtils.dpToPx(context, 64));
        PopupManager.getInstance().register(popupWindow);
    }

    /**
     * Must be called before the first show or createPopupWindow call to change the rows.
     */
    public void setMenuArrayRes(int menuArrayRes) {
        this.menuArrayRes = menuArrayRes;
    }

    /**
     * Placed 5dp in from the right edge and 64dp down, using group_popupwindow if no window exists
     * yet.
     */
    public void showRight(View view) {
        if (popupWindow == null) {
            createPopupWindow(R.layout.group_popupwindow);
        }
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT,
                DisplayUtils.dpToPx(context, 5),
                DisplayUtils.dpToPx(context, 64));
        // Registered on every show, not only when the window is created.
        PopupManager.getInstance().register(popupWindow);
    }

    public void setListener(CourseMenuListener listener) {
        this.listener = listener;
    }

    /**
     * One callback per recognised menu label; a label must match its string resource exactly to
     * reach its callback.
     */
    public interface CourseMenuListener {
        void onTeach();

        void onManage();

        void onStatistics();

        void onStudentManage();

        /**
         * 编辑课程
         */
        void onEdit();

        void onExam();

        void onThesis();

        void onNotice();

        void onHomework();

        void onMission();

        void onCatalog();
    }
}
