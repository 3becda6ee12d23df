/*
 * Wraps a PopupWindow containing a ListView of text entries and passes the tapped entry's text to
 * a listener. setItems, initMenu or initMenuWithOrder must run before any show method, because
 * they build the popup and adapter through createPopup and store the context the adapter reads.
 * Each show call registers the popup with PopupManager. When a reply order is set, the row whose
 * text equals the sort-menu string also shows a description of the current order.
 */
package e.g.u.v0.topicutil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicReplyOrder;

import app.base.popup.PopupManager;
import app.net.http2.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 弹出菜单
 */
public class TopicReplyMenu {

    /**
     * 菜单选项点击监听器
     */
    public interface OnMenuItemClickListener {
        /**
         * Receives the row's text, not its position.
         */
        void onItemClick3(String item);
    }

    /**
     * Stored after createPopup; MenuAdapter.getView reads it to load strings, so rows must not
     * render before an init method has run.
     */
    public Context context;
    public ListView listView;
    public PopupWindow popupWindow;
    public OnMenuItemClickListener listener;
    /**
     * Shared with the adapter, and cleared and refilled in place so the adapter keeps seeing the
     * same list.
     */
    public List<String> items = new ArrayList<>();
    public MenuAdapter adapter;
    /**
     * Optional; when null, no row gets a description.
     */
    public TopicReplyOrder replyOrder;

    public void setReplyOrder(TopicReplyOrder replyOrder) {
        this.replyOrder = replyOrder;
    }

    private TopicReplyOrder getReplyOrder() {
        return replyOrder;
    }

    public void showAsDropDownDefault(View anchor,int gravity) {
        // Despite its name, this places the popup with showAtLocation, using offsets of 5dp and
        // 64dp relative to gravity.
        showAtLocation(anchor,gravity,DisplayUtils.dp2px(anchor.getContext(), 5), DisplayUtils.dp2px(anchor.getContext(), 64));
    }

    public void showAsDropDown(View anchor, int gravity,int xoffect,int yoffect) {
        // The gravity overload of showAsDropDown needs API 19.
        popupWindow.showAsDropDown(anchor, xoffect, yoffect, gravity);
        PopupManager.getInstance().add(popupWindow);
    }

    public void showAtLocation(View anchor, int gravity, int x, int y) {
        popupWindow.showAtLocation(anchor, gravity, x, y);
        PopupManager.getInstance().add(popupWindow);
    }

    public void dismiss() {
        // Does nothing if the popup was never built or is already hidden.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Copies the varargs into a new list and rebuilds the popup, replacing any earlier one.
     */
    public void setItems(Context context,String... items) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, items);
        initMenu(context,list);
        this.context = context;
    }

    public void initMenu(Context context,List<String> itemList) {
        int width = DisplayUtils.dp2px(context, 100);
        createPopup(context,itemList,width);
        this.context = context;
    }

    public void initMenuWithOrder(Context context,List<String> itemList,TopicReplyOrder replyOrder) {
        int width = DisplayUtils.dp2px(context, 100);
        createPopup(context,itemList,width);
        this.context = context;
        this.replyOrder = replyOrder;
    }

    /**
     * A null itemList keeps the previous entries. Each call inflates a new layout and creates a
     * new PopupWindow and adapter, so a background set earlier with setPopupBackground does not
     * carry over.
     */
    public void createPopup(Context context, List<String> itemList, int width) {
        if (itemList != null) {
            items.clear();
            items.addAll(itemList);
        }
        View layout = View.inflate(context, R.layout.pw_menu, null);
        // A focusable popup takes touch and key events. Together with setOutsideTouchable and a
        // background drawable, a tap outside it dismisses it.
        popupWindow = new PopupWindow(layout, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_pw_menu4));
        popupWindow.setOutsideTouchable(true);

        listView = (ListView) layout.findViewById(R.id.lvMenu);
        adapter = new MenuAdapter(context,items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at click time, so setListener may be called before or after
                // the popup is built.
                if(listener!=null){
                    String item = (String) parent.getItemAtPosition(position);
                    listener.onItemClick3(item);
                }
            }
        });
    }



    /**
     * Has no effect until a popup exists, and is overridden by the next createPopup.
     */
    public void setPopupBackground(Context context,int background){
        if(popupWindow!=null){
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(background));
        }
    }

    /**
     * Refreshes rows without rebuilding the popup and ignores null. It copies the entries, so
     * later changes to the passed list are not seen.
     */
    public void updateItems(List<String> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 菜单适配器
     */
    public final class MenuAdapter extends ArrayAdapter<String> {
        public LayoutInflater inflater;

        public MenuAdapter(Context context, List<String> list) {
            super(context, R.layout.item_pw_menu, list);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses item_pw_new2_menu, not the item_pw_menu given to the super constructor, because
            // this getView replaces the base row creation.
            View view = inflater.inflate(R.layout.item_pw_new2_menu, null);
            TextView textView = (TextView) view.findViewById(R.id.tvMenu);
            TextView descView = (TextView) view.findViewById(R.id.tvMenu_des);
            String item = getItem(position);
            textView.setText(item);
            // Only the sort row gets a description. Orders 1, 2 and 3 show
            // topic_list_order_posting_time, topic_list_order_parise and
            // topic_list_order_reply_count; any other value hides it. Other rows leave descView as
            // the layout inflates it.
            if(getReplyOrder() != null && item.equals(context.getResources().getString(R.string.menu_group_topic_sort))){
                if (getReplyOrder().getOrders() == 1){
                    descView.setVisibility(View.VISIBLE);
                    descView.setText(context.getResources().getString(R.string.topic_list_order_posting_time));
                }
                else
                if (getReplyOrder().getOrders() == 2){
                    descView.setVisibility(View.VISIBLE);
                    descView.setText(context.getResources().getString(R.string.topic_list_order_parise));
                }
                else
                if (getReplyOrder().getOrders() == 3){
                    descView.setVisibility(View.VISIBLE);
                    descView.setText(context.getResources().getString(R.string.topic_list_order_reply_count));
                }
                else {
                    descView.setVisibility(View.GONE);
                }
            }
            return view;
        }
    }
}
