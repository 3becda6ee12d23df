/*
 * Builds and manages a popup that lists classes for the user to pick, with a search header and a
 * create-class row. A caller sets a ClazzSelectListener, calls show or createPopup to inflate the
 * window, and then calls showAtView to display it at an anchor view. refresh and setClazzList
 * update the list in place. Every path that closes the window goes through dismiss, which reports
 * onDismiss to the listener: picking an item, tapping search, create or the backdrop view, or a
 * dismissal made by the window itself. popupWindow and adapter stay null, and clazzList stays
 * empty, until createPopup runs.
 */
package com.elnoren.mobile.misavio;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.view.ClazzItem;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.course.select.ClazzListAdapter;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import app.ui.popup.anchor.PopupAnchorHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectClazzPopupWindow {

    public PopupWindow popupWindow;

    public SwipeRecyclerView clazzRecyclerView;

    /**
     * Backing list handed to the adapter by reference, so methods change it in place and then
     * notify the adapter instead of replacing it; it is kept across repeated createPopup calls.
     */
    public List<ClazzItem> clazzList = new ArrayList<>();

    public ClazzListAdapter adapter;

    public ClazzSelectListener listener;

    public View newClazzView;

    public TextView createCourseView;

    /**
     * 刷新PopupWindow
     */
    public void refresh(){
        // Does nothing until createPopup has built the adapter.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    /***
     * 在某个控件处显示弹窗
     */
    public void showAtView(Activity context, View v) {
        // Uses the window built by show or createPopup, so one of them must run first.
        PopupAnchorHelper.show(context, v, popupWindow);
    }

    /**
     * 判断是否显示
     */
    public boolean isShowing() {
        // Reports false when no window has been built yet.
        return popupWindow == null ? false : popupWindow.isShowing();
    }


    /**
     * 隐藏
     */
    public void dismiss() {
        // The listener hears onDismiss whether or not the window was showing; when it is showing,
        // the callback runs before the window closes.
        if (popupWindow != null && popupWindow.isShowing()) {
            if (listener != null) {
                listener.onDismiss();
            }
            popupWindow.dismiss();
        } else {
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    /**
     * 创建列表菜单
     */
    public void show(Context context, List<ClazzItem> clazzes) {
        // Uses full screen width and a linear list, which is also the one layout that makes the
        // create-class row visible.
        createPopup(context, clazzes, WindowManager.LayoutParams.MATCH_PARENT, ListType.TYPE_LIST.ordinal());
    }

    public enum ListType {
        /**
         * 线性排列
         */
        TYPE_LIST,
        /**
         * 网格排布
         */
        TYPE_GRID_LIST,
        /**
         * 添加班级
         */
        TYPE_ADD_CLAZZ
    }

    /**
     * Each call inflates a new layout and replaces popupWindow, clazzRecyclerView and adapter,
     * while clazzList is kept. width goes straight to PopupWindow, and type is compared with
     * ListType ordinals: TYPE_LIST gives a vertical list with the create row, TYPE_GRID_LIST a
     * three-column grid without it.
     */
    public void createPopup(final Context context, final List<ClazzItem> clazzes, int width, int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        view = inflater.inflate(R.layout.pw_course_select_clazz, null);
        popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The empty drawable is a background that setBackground can later replace.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        clazzRecyclerView = (SwipeRecyclerView) view.findViewById(R.id.rv_clazz);
        newClazzView = view.findViewById(R.id.rl_new_clazz);
        // Hidden by default; only the TYPE_LIST branch below shows it.
        newClazzView.setVisibility(View.GONE);
        newClazzView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCreateClick();
                }
                dismiss();
            }
        });

        createCourseView = (TextView) view.findViewById(R.id.create_course);
        String title = context.getResources().getString(R.string.create_class_title);
        // The title gets two leading spaces and the icon span covers only index 0..1. For a title
        // "X", the icon replaces the first space and the second remains as a gap before "X".
        SpannableString spannableString = new SpannableString("  " + title);
        Drawable drawable;
        drawable = context.getResources().getDrawable(R.drawable.ic_course_new_clazz);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        createCourseView.setText(spannableString);
        View v = view.findViewById(R.id.view);
        // The search bar is added as the list header; tapping it does not search in place but
        // hands off to onSearchClick and closes the popup.
        final StiffSearchBar editText = new StiffSearchBar(context);

        clazzRecyclerView.addHeaderView(editText);


        if (clazzes.isEmpty()) {
            editText.setup();
        } else {
            editText.setup();
        }

        if (type == ListType.TYPE_LIST.ordinal()) {
            clazzRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            newClazzView.setVisibility(View.VISIBLE);
        } else if (type == ListType.TYPE_GRID_LIST.ordinal()) {
            clazzRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            newClazzView.setVisibility(View.GONE);
        }


        adapter = new ClazzListAdapter(context, clazzList, type);

        clazzRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final ClazzItem clazzItem = clazzList.get(position);

                // The item is flagged selected and the adapter redrawn before the listener is told
                // and the window closes.
                clazzItem.setSelect(true);
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onClazzSelected(clazzItem);
                }
                dismiss();
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchClick();
                }
                dismiss();
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Routes dismissals made by the window itself through dismiss, so the listener is informed
        // of them too.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
        clazzRecyclerView.setAdapter(adapter);

        // The list is filled last, after the adapter is attached; with an empty argument it keeps
        // whatever an earlier call left in it.
        if (clazzes != null && !clazzes.isEmpty()) {
            clazzList.clear();
            clazzList.addAll(clazzes);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Only affects a window that is already built; before createPopup it does nothing.
     */
    public void setBackground(Context context, int resId) {
        if (popupWindow != null) {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(resId));
        }
    }


    /**
     * A null list is ignored; otherwise the contents are replaced in place, and the adapter is
     * notified only if it exists yet.
     */
    public void setClazzList(List<ClazzItem> list) {
        if (list != null) {
            clazzList.clear();
            clazzList.addAll(list);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    public void setListener(ClazzSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the popup's actions; onCreateClick, onClazzSelected and onSearchClick are each
     * followed by dismiss, and so by onDismiss.
     */
    public interface ClazzSelectListener {
        void onCreateClick();

        void onClazzSelected(ClazzItem clazz);

        void onSearchClick();

        void onDismiss();
    }

}
