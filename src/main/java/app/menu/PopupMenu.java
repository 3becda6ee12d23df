/*
 * Shows a list of strings as a dropdown PopupWindow under an anchor view. Chained setters store
 * options in public fields that `show` reads only when it runs. Each `show` builds a new window
 * and keeps it in `popupWindow`, so `dismiss` closes the most recent one. A click passes the row's
 * text to the listener and then, if `dismissOnClick` is set, closes the window.
 */
package app.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.library.R;

import app.util2.CommonUtils2;
import app.speech.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PopupMenu {

    /**
     * The adapter receives this list itself, not a copy. The setters refill it in place instead of
     * replacing it.
     */
    public List<String> items = new ArrayList<>();//菜单选项列表
    /**
     * 0 or WRAP_CONTENT (-2) makes `show` measure the items and store the result back here. Later
     * shows then reuse that measured width, even after the items change.
     */
    public int width;//菜单宽度
    public Drawable background;//菜单窗口背景
    public OnItemSelectListener listener;//item选中的委托
    public PopupWindow popupWindow;
    public PopupWindow.OnDismissListener dismissListener;
    public boolean dismissOnClick = true;

    public PopupMenu setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
        return this;
    }

    public PopupMenu setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    //设置数据
    public PopupMenu setItems(List<String> items) {
        // Copies the elements, so later changes to the caller's list do not reach the menu; null
        // just empties it.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        return this;
    }

    //设置数据
    public PopupMenu setItemsFromResource(Context context, int arrayResId) {
        // The list is cleared before the resource is read. If the array id is unknown and
        // `getStringArray` throws, the menu is left empty.
        items.clear();
        List<String> tempList = new ArrayList<>();
        tempList.addAll(Arrays.asList(context.getResources().getStringArray(arrayResId)));
        items.addAll(tempList);
        return this;
    }

    //设置宽度
    public PopupMenu setWidth(int width) {
        this.width = width;
        return this;
    }

    //设置背景
    public PopupMenu setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    //设置item选中的委托
    public PopupMenu setListener(OnItemSelectListener existListener) {
        this.listener = existListener;
        return this;
    }

    //展示浮动菜单
    public PopupMenu show(View anchor) {
        return show(anchor, 0, 0);
    }

    public PopupMenu show(View anchor, int offX, int offY) {
        // Default placement is Gravity.TOP | Gravity.START.
        return show(anchor, offX, offY, Gravity.TOP | Gravity.START);
    }

    public PopupMenu show(View anchor, int offX, int offY, int gravity) {

        //判断上下文及数据
        if (anchor == null || CommonUtils2.isAnyCollectionEmpty(items)) {
            // No window is created, and `popupWindow` keeps whatever an earlier show stored.
            return this;
        }

        Context context = anchor.getContext();

        //处理菜单宽度
        if (width == LinearLayout.LayoutParams.WRAP_CONTENT || width == 0) {
            // One inflated item TextView is reused. Each item is set into it and measured with no
            // size limit, and the widest measured width is kept.
            int realWidth = 0;
            TextView tvMenu = (TextView) LayoutInflater.from(context).inflate(R.layout.cl_toolbar_menu_item, null).findViewById(R.id.tv_menu);
            for (String item : items) {
                tvMenu.setText(item);
                tvMenu.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int itemWidth = tvMenu.getMeasuredWidth();
                if (itemWidth > realWidth) realWidth = itemWidth;
            }
            // The widest item plus 8dp (converted by ScreenUtils.dpToPx) becomes the stored width.
            width = realWidth + ScreenUtils.dpToPx(context, 8.0F);
        }

        View popupView = LayoutInflater.from(context).inflate(R.layout.cl_toolbar_menu, null);
        // The height wraps the list. The `true` argument makes the window focusable. This replaces
        // the reference to any earlier window, so `dismiss` reaches only this one.
        popupWindow = new PopupWindow(popupView, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        //设置默认背景
        if (background == null) {
            // Without a background set, the window gets an opaque white ColorDrawable.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        } else {
            popupWindow.setBackgroundDrawable(background);
        }
        //点击其它地方消失
        popupWindow.setOutsideTouchable(true);
        // Passes the stored listener, which may be null.
        popupWindow.setOnDismissListener(dismissListener);
        ListView lvMenu = (ListView) popupView.findViewById(R.id.lv_menu);
        lvMenu.setAdapter(new MenuAdapter(anchor.getContext(), items));
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The listener is read at click time, so `setListener` called after `show`
                    // still takes effect.
                    if (getListener(PopupMenu.this) != null) {
                        String item = (String) parent.getItemAtPosition(position);
                        getListener(PopupMenu.this).onItemSelected(item);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // `dismissOnClick` is also read at click time, not when `show` runs.
                    if (isDismissOnClick(PopupMenu.this)) {
                        dismiss();
                    }
                }
            }
        });

        popupWindow.showAsDropDown(anchor, offX, offY, gravity);
        return this;
    }

    public void dismiss() {
        //消失
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public final class MenuAdapter extends ArrayAdapter<String> {

        public LayoutInflater inflater;

        public MenuAdapter(Context context, List<String> items) {
            super(context, R.layout.cl_toolbar_menu_item, items);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.cl_toolbar_menu_item, null);
            TextView tvMenu = (TextView) view.findViewById(R.id.tv_menu);
            tvMenu.setText(getItem(position));
            return view;
        }
    }

    /**
     * 菜单中item选中的监听接口
     */
    public interface OnItemSelectListener {
        /**
         * Receives the text of the clicked row.
         */
        void onItemSelected(String selectedString);
    }

    /**
     * Static accessors that the click handler uses to read this menu's current fields.
     */
    public static OnItemSelectListener getListener(PopupMenu menu) {
        return menu.listener;
    }

    public static boolean isDismissOnClick(PopupMenu menu) {
        return menu.dismissOnClick;
    }
}
