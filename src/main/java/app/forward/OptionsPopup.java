/*
 * Shows a bottom-anchored popup of option icons, eight per page in a four-column grid that swipes
 * between pages, and reports the key of the tapped option. The caller picks toolbar and
 * full-screen mode through the constructor, sets the listeners, then calls show with a map from
 * key to integer. show copies the keys, builds one GridView per page, creates a new PopupWindow in
 * the popup field and registers it with PopupManager. A selection goes to optionListener. Each
 * dismissal of the window is passed on to dismissListener through onDismiss.
 */
package app.forward;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.viewpagerindicator.CirclePageIndicator;

import app.base.popup.PopupManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享弹出框
 */

public class OptionsPopup implements View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * Created again by each show call and null until the first one; isShowing and dismiss check
     * for null before using it.
     */
    public PopupWindow popup;
    public OptionSelectListener optionListener;
    /**
     * Both flags are read only inside show, so changing them affects the next popup, not one
     * already on screen.
     */
    public boolean showToolBar = true;
    public boolean fullScreen = false;
    public DismissListener dismissListener;

    public OptionsPopup(boolean showToolBar, boolean fullScreen) {
        this.showToolBar = showToolBar;
        this.fullScreen = fullScreen;
    }

    /**
     * Defaults: the toolbar is visible and the popup wraps its content at the bottom instead of
     * filling the screen.
     */
    public OptionsPopup() {
        this.showToolBar = true;
        this.fullScreen = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dismiss: {
                popup.dismiss();
            }
            break;
        }
    }

    @Override
    public void onDismiss() {
        if(dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void show(Context context, View view, LinkedHashMap<String, Integer> menuItemMap) {
        // With a null or empty map nothing is shown and the popup field keeps whatever window it
        // held before.
        if (menuItemMap == null || menuItemMap.isEmpty()) {
            return;
        }

        final Map<String, Integer> shareItemMap = new LinkedHashMap<>();
        final List<String> itemList = new ArrayList<>();

        // Copies the map and its keys in insertion order, so later changes to the caller's map do
        // not alter the pages; list index i lands on page i / 8.
        shareItemMap.putAll(menuItemMap);
        Collections.addAll(itemList, shareItemMap.keySet().toArray(new String[shareItemMap.keySet().size()]));

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.pw_options_panel, null);
        // Taps on the panel that no child view handles close the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        View toolBar = contentView.findViewById(R.id.toolBar);
        if(showToolBar) {
            ImageButton imageButton = (ImageButton) contentView.findViewById(R.id.btn_dismiss);
            imageButton.setOnClickListener(this);
            toolBar.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden toolbar takes no space.
            toolBar.setVisibility(View.GONE);
        }
        ImageButton ib = (ImageButton) contentView.findViewById(R.id.btn_dismiss);
        ib.setOnClickListener(this);
        ViewPager vp = (ViewPager) contentView.findViewById(R.id.vp_operation);
        CirclePageIndicator indicator = (CirclePageIndicator) contentView.findViewById(R.id.indicator);

        // pageNum is 1-based; page n covers list indices (n-1)*8 up to n*8.
        int pageNum = 1;
        List<GridView> gvList = new ArrayList<>();
        int centSize = 8;
        do {
            List<String> curList;
            // The last page takes the remainder: with 10 items, page 1 is subList(0,8) and page 2
            // is subList(8,10).
            if (itemList.size() >= pageNum * centSize) {
                curList = itemList.subList((pageNum - 1) * centSize, pageNum * centSize);
            } else {
                curList = itemList.subList((pageNum - 1) * centSize, itemList.size());
            }
            GridView gridView = new GridView(context);
            // A transparent selector removes the grid's default pressed highlight.
            gridView.setSelector(new ColorDrawable(0));
            gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            gridView.setNumColumns(4);
            IconOptionAdapter adapter = new IconOptionAdapter(context, curList, shareItemMap);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Expects the adapter's item to be the option key, which is handed to
                    // optionListener unchanged.
                    String key = (String) parent.getItemAtPosition(position);

                    if (optionListener != null) {
                        optionListener.onSelect(key);
                    }
                }
            });
            gvList.add(gridView);
            pageNum++;
        } while (itemList.size() > (pageNum - 1) * centSize);

        GridPagerAdapter adapter = new GridPagerAdapter(gvList);
        vp.setAdapter(adapter);
        indicator.setViewPager(vp);
        // A single page needs no page dots.
        if (gvList.size() == 1) {
            indicator.setVisibility(View.GONE);
        }
        if (fullScreen) {
            // Fills the screen over a translucent dark background.
            popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
            popup.setAnimationStyle(R.style.popup_window);
        } else {
            // Screen-wide but only as tall as its content, over a transparent background.
            popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            popup.setAnimationStyle(R.style.popupwindow_bottom_anmation);
        }
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(this);

        // The anchor view only supplies the window to attach to; the popup sits at the bottom with
        // no offset.
        popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        PopupManager.getInstance().addPopup(popup);
    }

    /**
     * false before the first show.
     */
    public boolean isShowing() {
        if(popup != null) {
            return popup.isShowing();
        }
        return false;
    }

    /**
     * Does nothing before the first show or when the window is already closed.
     */
    public void dismiss() {
        if(popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public void setOptionListener(OptionSelectListener optionListener) {
        this.optionListener = optionListener;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public interface OptionSelectListener {
        void onSelect(String key);
    }

    public interface DismissListener {
        void onDismiss();
    }


    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }
}
