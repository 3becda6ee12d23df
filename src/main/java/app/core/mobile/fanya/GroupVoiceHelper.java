package app.core.mobile.fanya;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.mobile.misavio.model.TaskItem;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.course.select.TaskAdapter;

import java.util.List;

/**
 * The course page's bottom tool panel: each tool group's label row followed by its tools in a
 * four-column grid, shown as a popup at the bottom of the anchor's window.
 */
public class GroupVoiceHelper {
    private static final int COLUMNS = 4;

    private PopupWindow popupWindow;
    private ToolListener toolListener;

    public void show(Context context, final List<TaskItem> items, View parent) {
        SwipeRecyclerView listView = new SwipeRecyclerView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        GridLayoutManager layoutManager = new GridLayoutManager(context, COLUMNS);
        // a label row takes the whole width, a tool one cell
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return isTool(items.get(position)) ? 1 : COLUMNS;
            }
        });
        listView.setLayoutManager(layoutManager);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TaskItem item = items.get(position);
                if (isTool(item) && toolListener != null) {
                    dismiss();
                    toolListener.onItemClick(item);
                }
            }
        });
        TaskAdapter adapter = new TaskAdapter(context, items);
        adapter.setListener(new TaskAdapter.TaskClickListener() {
            @Override
            public void onLabelClick() {
                if (toolListener != null) {
                    toolListener.onMenuClick();
                }
            }
        });
        listView.setAdapter(adapter);

        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (toolListener != null) {
                    toolListener.onDismiss();
                }
            }
        });
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private static boolean isTool(TaskItem item) {
        return item.getType() == TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal()
                || item.getType() == TaskItem.ItemType.ITEM_TASK.ordinal();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setToolListener(ToolListener toolListener) {
        this.toolListener = toolListener;
    }

    public interface ToolListener {
        void onDismiss();

        void onMenuClick();

        void onItemClick(TaskItem item);
    }
}
