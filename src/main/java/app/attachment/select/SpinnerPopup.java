/*
 * Runs a dropdown menu of strings in a PopupWindow. showWithLayout builds the window, its list and
 * handlers without showing it, and showAtLocation then places it just under an anchor view, so the
 * build must happen first. Item taps and dismissals are sent to a MenuSelectListener. The item
 * list is one instance shared with MenuAdapter, and the selected string changes how rows are
 * drawn.
 */
package app.attachment.select;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base.popup.PopupManager;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class SpinnerPopup {

    private MenuAdapter adapter;
    private Context context;
    private ListView menuList;
    /**
     * Null until showWithLayout runs; showAtLocation and the overlay click both use it without a
     * null check.
     */
    private PopupWindow popupWindow;
    private MenuSelectListener listener;
    /**
     * Compared with each item in MenuAdapter.getView; set it before the list draws for it to show.
     */
    private String selected;
    /**
     * Filled in place by showWithLayout and handed to MenuAdapter, so the adapter and popup share
     * one list instance.
     */
    private List<String> items = new ArrayList<>();
    /**
     * A view in the menu layout whose click closes the popup, which in turn sends onDismiss to the
     * listener.
     */
    private View overlay;

    public SpinnerPopup(Context context) {
        this.context = context;
    }

    public void showAtLocation(View anchor, int gravity) {
        //该控件在屏幕的坐标
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The bottom edge of the anchor on screen. For example, a top at 200px and a height of
        // 48px gives 248, so the popup opens right below the anchor.
        int anchorY = location[1] + anchor.getHeight();


        // On every version except N the popup is shifted 6dp to the right; on N it opens at x = 0.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            popupWindow.showAtLocation(anchor, gravity, DisplayUtils.dp2px(anchor.getContext(), 6), anchorY);
        } else {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                int height = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                popupWindow.setHeight(height - anchorY);
            }
            popupWindow.showAtLocation(anchor, gravity, 0, anchorY);
        }
        // Registers the shown window with the shared PopupManager instance.
        PopupManager.getInstance().addPopup(popupWindow);
    }

    /**
     * Safe to call before any build or after dismissal; it only acts while the window is showing.
     */
    public void dismiss2() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void show(Context context, List<String> items) {
        // Default menu: 140dp wide with the stock layout. Despite the name it only builds the
        // popup, and showAtLocation displays it.
        showWithLayout(context, items, DisplayUtils.dp2px(context, 140), R.layout.spinner_pw_menu);
    }

    public void showWithLayout(final Context context, List<String> items, int width, int layout) {
        // A null items argument keeps the previous entries instead of clearing them.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
        View menuLayout = LayoutInflater.from(context).inflate(layout, null);
        // The last argument makes the window focusable, so it takes key and touch focus while
        // open.
        popupWindow =
                new PopupWindow(menuLayout, width,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(com.fanzhou.R.drawable.bg_popup_mid));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        menuList = (ListView) menuLayout.findViewById(R.id.lvMenu);
        overlay = menuLayout.findViewById(com.fanzhou.R.id.viewClick);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        adapter = new MenuAdapter(context, this.items);
        menuList.setAdapter(adapter);
        // The popup stays open on a tap; the listener decides whether to call dismiss2.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (listener != null) {
                    String item = (String) parent
                            .getItemAtPosition(position);
                    listener.onItemSelected(position, item);
                }
            }
        });
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public void setListener(MenuSelectListener listener) {
        this.listener = listener;
    }

    public interface MenuSelectListener {
        void onItemSelected(int which, String item);
        void onDismiss();
    }

    public final class MenuAdapter extends ArrayAdapter<String> {

        private LayoutInflater inflater;

        public MenuAdapter(Context context, List<String> data) {
            super(context, R.layout.item_spinner_pw_menu, data);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position and convertView is ignored, so each row is
            // built from scratch.
            convertView = inflater.inflate(R.layout.item_spinner_pw_menu,
                    null);
            TextView tvMenu = (TextView) convertView.findViewById(R.id.tvMenu);
            ImageView ivCheck = (ImageView) convertView.findViewById(com.fanzhou.R.id.iv_select);
            String item = getItem(position);
            // The selected item gets the blue text colour and others the grey one; the check icon
            // is hidden in both cases.
            if (StringUtils3.isEqual(selected, item)) {
                ivCheck.setVisibility(View.GONE);
                tvMenu.setTextColor(ContextCompat.getColor(context, R.color.elnoren_blue));
            } else {
                tvMenu.setTextColor(ContextCompat.getColor(context, com.fanzhou.R.color.color_333333));
                ivCheck.setVisibility(View.GONE);
            }
            tvMenu.setText(item);
            return convertView;
        }
    }

}
