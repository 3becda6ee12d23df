/*
 * Builds a list popup 112dp wide whose rows come from one of three fixed string arrays chosen by a
 * type code. A row tap becomes a NoteMenuListener callback picked by type and row position, and
 * then the window closes. createMenu stores the chosen array in currentItems, which
 * NoteMenuAdapter reads on every count and row request. setListener may be called before or after
 * createMenu, because the listener is read only at tap time.
 */
package chat.redpacket.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fanzhou.R;

import app.net.http2.DisplayUtils;

public class NotePopupMenu {
    private NoteMenuListener listener;
    private String[] managerMenu = {"课程目录", "作业", "考试", "讨论", "成员", "管理"};
    private String[] resourceMenu = {"课程目录", "作业", "讨论", "资料", "通知", "课程信息"};
    private String[] examMenu = {"课程目录", "作业", "考试", "讨论", "答疑", "成员", "课程信息"};
    /**
     * Shared by every popup this instance creates, so a later createMenu call changes what an
     * earlier popup's adapter shows when it redraws.
     */
    private String[] currentItems;

    public PopupWindow createMenu(Context context, final int type) {
        // Types 3 and 2 pick their own arrays; every other value, including 1, falls back to
        // managerMenu.
        if (type == 3) {
            currentItems = examMenu;
        } else {
            if (type == 2) {
                currentItems = resourceMenu;
            } else {
                currentItems = managerMenu;
            }
        }
        View showView = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
        final PopupWindow popupWindow = new PopupWindow(showView, DisplayUtils.dpToPx(context, 112.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) showView.findViewById(com.elnoren.mobile.R.id.listView);
        listView.setAdapter(new NoteMenuAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Positions index the array picked above, so each branch follows the order of
                    // its own array: under type 2, position 3 is the fourth resourceMenu entry and
                    // calls onResourceClick. A type outside 1 to 3 shows managerMenu but reaches
                    // no callback here and only closes the popup.
                    if (type == 1) {
                        if (position == 0) {
                            listener.onCatalogClick();
                        } else if (position == 1) {
                            listener.onHomeworkClick();
                        } else if (position == 2) {
                            listener.onExamClick();
                        } else if (position == 3) {
                            listener.onDiscussClick();
                        } else if (position == 4) {
                            listener.onMembersClick();
                        } else if (position == 5) {
                            listener.onManageClick();
                        }
                    } else if (type == 2) {
                        if (position == 0) {
                            listener.onCatalogClick();
                        } else if (position == 1) {
                            listener.onHomeworkClick();
                        } else if (position == 2) {
                            listener.onDiscussClick();
                        } else if (position == 3) {
                            listener.onResourceClick();
                        } else if (position == 4) {
                            listener.onNoticeClick();
                        } else if (position == 5) {
                            listener.onManageClick();
                        }
                    } else if (type == 3) {
                        if (position == 0) {
                            listener.onCatalogClick();
                        } else if (position == 1) {
                            listener.onHomeworkClick();
                        } else if (position == 2) {
                            listener.onExamClick();
                        } else if (position == 3) {
                            listener.onDiscussClick();
                        } else if (position == 4) {
                            listener.onQaClick();
                        } else if (position == 5) {
                            listener.onMembersClick();
                        } else if (position == 6) {
                            listener.onCourseInfoClick();
                        }
                    }
                }
                // The popup closes after every tap, whether or not a listener is set.
                popupWindow.dismiss();
            }
        });
        // With a background drawable set together with the two flags below, a tap outside the
        // window or the back key closes it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 设置此参数获得焦点
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    /**
     * Builds rows from currentItems at call time, so createMenu must have set that field first;
     * getItem returns null, and callers go by position.
     */
    private class NoteMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return currentItems.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and only its text is replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_popupwindow_item, null);
            }
            TextView tvItem = convertView.findViewById(R.id.tv_item);
            tvItem.setText(currentItems[position]);
            return convertView;
        }

    }

    /**
     * Some callbacks fire from only one menu type: type 3 alone reaches onQaClick and
     * onCourseInfoClick, and type 2 alone reaches onResourceClick and onNoticeClick.
     */
    public interface NoteMenuListener {
        void onCatalogClick();

        void onQaClick();

        void onHomeworkClick();

        void onCourseInfoClick();

        void onResourceClick();

        void onManageClick();

        void onNoticeClick();

        void onDiscussClick();

        void onExamClick();

        void onMembersClick();
    }

    public void setListener(NoteMenuListener listener) {
        this.listener = listener;
    }
}
