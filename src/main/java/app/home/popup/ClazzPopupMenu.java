/*
 * Shows a full-width popup that lists Clazz entries and reports the tapped entry to a
 * ClazzSelectListener. setupPopup must run before showAt, because it builds the PopupWindow, the
 * footer and the ClazzAdapter, and showAt uses popupWindow without a null check. The adapter is
 * built over clazzList, so setupPopup and setClazzList refill that same list in place, and
 * setClazzList refreshes the adapter once one exists. Taps on the footer, the viewClick area or
 * anywhere outside the popup all dismiss it.
 */
package app.home.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.fanzhou.R;

import app.base.popup.PopupManager;

import java.util.ArrayList;
import java.util.List;

public class ClazzPopupMenu {

    public PopupWindow popupWindow;
    public ListView listView;
    /**
     * Keep this one instance for the life of the menu: ArrayAdapter shows the list it was given,
     * so assigning a new list here would leave the rows stale.
     */
    public List<Clazz> clazzList = new ArrayList<>();
    public ClazzAdapter adapter;
    public ClazzSelectListener listener;

    public void showAt(View view, int gravity) {
        popupWindow.showAtLocation(view, gravity, 0, 0);
        PopupManager.getInstance().addPopup(popupWindow);
    }

    public void hidePopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setupPopup(Context context, List<Clazz> list) {
        // A null list keeps the entries the menu already holds instead of clearing them.
        if (list != null) {
            clazzList.clear();
            clazzList.addAll(list);
        }
        View popupWindowView = LayoutInflater.from(context).inflate(R.layout.clazzs_pop, null);
        // The final true makes the popup focusable, so it takes touch and key focus. Width spans
        // the parent and height wraps the list.
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);

        listView = (ListView) popupWindowView.findViewById(com.elnoren.mobile.R.id.lvMenu);
        View view = LayoutInflater.from(context).inflate(R.layout.clazzs_pop_footer, null);
        // The footer is added before setAdapter, because older ListView versions accept footers
        // only before an adapter is set.
        listView.addFooterView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //点击其余区域关闭
        popupWindowView.findViewById(R.id.viewClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        adapter = new ClazzAdapter(context, clazzList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Reading through the parent rather than clazzList keeps the lookup correct
                    // after ListView wraps the adapter to hold the footer.
                    Clazz clazz = (Clazz) parent.getItemAtPosition(position);
                    listener.onClazzSelected(clazz);
                }
            }
        });
    }

    public void setClazzList(List<Clazz> list) {
        if (list != null) {
            this.clazzList.clear();
            this.clazzList.addAll(list);
            // Before setupPopup there is no adapter yet. The entries are still stored and appear
            // once the adapter is created over clazzList.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setListener(ClazzSelectListener listener) {
        this.listener = listener;
    }

    public interface ClazzSelectListener {
        void onClazzSelected(Clazz clazz);
    }

    public final class ClazzAdapter extends ArrayAdapter<Clazz> {
        public LayoutInflater inflater;

        public ClazzAdapter(Context context, List<Clazz> objects) {
            super(context, com.elnoren.mobile.R.layout.item_pw_menu, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so no recycled row
            // carries old text.
            convertView = inflater.inflate(com.elnoren.mobile.R.layout.item_pw_menu, null);
            TextView textView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvMenu);
            Clazz clazz = getItem(position);
            textView.setText(clazz.name);
            textView.setTextColor(convertView.getResources().getColor(com.elnoren.mobile.R.color.color_333333));
            return convertView;
        }
    }
}
