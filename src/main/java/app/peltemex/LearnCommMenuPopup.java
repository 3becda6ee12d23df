/*
 * Shows a full-screen bottom menu of LearnCommMenu entries, each drawn with its display name and a
 * logo loaded through Glide, and reports a tapped entry or a cancel through
 * OnOptionSelectedListener. initView inflates the layout, creates the PopupWindow, wires the
 * cancel and background taps, and gives OptionsAdapter the very same items list. Because of that,
 * setItems and later notifyDataSetChanged calls show changes without a new adapter.
 * selectedPositions is shared by setSelected, single-choice row taps and binding, where it colours
 * selected rows blue. show, showAtLocation, setSelected and isShowing use the window or adapter
 * directly, so initView must have run first.
 */
package app.peltemex;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.group.bean.LearnCommMenu;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net.http2.StringUtils3;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Variant of PelteMexPopup whose rows are LearnCommMenu entries shown by name and logo; it
 * has to be initialized by initView or showOptions before any show or selection call.
 */
public class LearnCommMenuPopup{

    public PopupWindow popupWindow;
    public SwipeRecyclerView optionsList;
    public OptionsAdapter adapter;
    /**
     * Typed as Object so it can hold the Parcelables from initView as well as the BottomItems from
     * setItems; both paths clear and refill this list in place.
     */
    public List<Object> items = new ArrayList<Object>();
    public OnOptionSelectedListener cancelListener;
    public TextView titleView;
    public View titleLayout;
    public boolean singleChoice = false;
    /**
     * Keys are adapter positions; while it is empty, binding keeps the default text colour for
     * every row.
     */
    public SparseBooleanArray selectedPositions = new SparseBooleanArray();
    public LearnCommMenuPopup.OnItemActionListener itemListener;
    /**
     * Set only by the two-argument showOptions; calling the four-argument form directly leaves it
     * null.
     */
    public Context context;

    public void show(View view) {
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        adapter.notifyDataSetChanged();
    }

    public interface OnOptionSelectedListener{
        void onCancel();

        void onOptionSelected(Parcelable parcelable);
    }


    public interface OnItemActionListener {
        void onItemClick(String title, int left);

        void onItemLongClick(String title, int right);
    }

    /**
     * Each call makes a new PopupWindow, view tree and adapter, replacing the earlier ones;
     * bottomItems must not be null because addAll would throw.
     */
    public void initView(Context context, List<Parcelable> bottomItems, String title, boolean single) {
        this.singleChoice = single;
        items.clear();
        items.addAll(bottomItems);
        View menuView = LayoutInflater.from(context).inflate(R.layout.bottom_options_window_viewnew, null);
        // Matching the parent in both directions and being focusable, the window fills the screen;
        // a tap on the rlpop view below is handled as a cancel.
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        optionsList = (SwipeRecyclerView) menuView.findViewById(R.id.rv_options);
        titleLayout = menuView.findViewById(R.id.ll_title);
        titleView = (TextView) menuView.findViewById(com.fanzhou.R.id.tv_title);
        // Without a title the whole title bar is hidden rather than left blank.
        if (StringUtils3.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        // The window is dismissed before onCancel runs, and the listener is optional.
        menuView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        menuView.findViewById(R.id.rlpop).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        optionsList.setLayoutManager(new LinearLayoutManager(context));
        // The adapter receives this object's items list, not a copy, so the two stay in step.
        adapter = new OptionsAdapter(context, items);
        optionsList.setAdapter(adapter);
    }

    public void showAtLocation(View view, int gravity, int x, int y) {
        popupWindow.showAtLocation(view, gravity, x, y);
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike show and isShowing, this checks for a missing window, so it can be called before
     * initView.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The only path that stores context in the popup's own field.
     */
    public void showOptions(Context context, List<Parcelable> options) {
        this.context = context;
        showOptions(context, options, null, false);
    }

    /**
     * A null options list builds nothing and leaves any earlier window in place.
     */
    public void showOptions(Context context, List<Parcelable> options, String title, boolean singleChoice) {
        if (options != null) {
            initView(context, options, title, singleChoice);
        }
    }


    public void setItemListener(LearnCommMenuPopup.OnItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setCancelListener(LearnCommMenuPopup.OnOptionSelectedListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Only an already built window is changed; a later initView creates a new window with a plain
     * BitmapDrawable again.
     */
    public void setBackgroundResource(Context context, int drawableId) {
        if (popupWindow != null) {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(drawableId));
        }
    }

    /**
     * A null list is ignored; otherwise the shared list is refilled in place and the adapter, if
     * already built, redraws.
     */
    public void setItems(List<BottomItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Keeps exactly one highlighted position by clearing the others first; it needs the adapter
     * created by initView.
     */
    public void setSelected(int position) {
        selectedPositions.clear();
        selectedPositions.put(position, true);
        adapter.notifyDataSetChanged();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public final class OptionsAdapter extends RecyclerView.Adapter {

        public List<Object> items;
        public Context context;

        public OptionsAdapter(Context context, List<Object> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            // Only LearnCommMenu entries are bound; for any other entry the row keeps whatever it
            // showed before.
            Object parcelable = items.get(position);
            if (parcelable instanceof LearnCommMenu) {
                final LearnCommMenu item = (LearnCommMenu) parcelable;
                if (holder instanceof ItemViewHolder) {
                    ((ItemViewHolder) holder).titleText.setTextColor(context.getResources().getColor(com.fanzhou.R.color.color_333333));
                    ((ItemViewHolder) holder).titleText.setText(item.getShowName());
                    // With no logo URL the icon and any pending load are cleared, so a recycled row
                    // does not keep a previous logo.
                    if (!TextUtils.isEmpty(item.getLogoUrl())){
                        // 图片加载使用适配器保存的Context
                        Glide.with(context).load(item.getLogoUrl()).into(((ItemViewHolder) holder).leftIcon);
                    } else {
                        Glide.with(context).clear(((ItemViewHolder) holder).leftIcon);
                        ((ItemViewHolder) holder).leftIcon.setImageDrawable(null);
                    }
                    // The default colour was set above, so this branch only matters once something
                    // is selected: after setSelected(2), row 2 turns blue and all others keep the
                    // default.
                    if (selectedPositions.size() > 0) {
                        if (selectedPositions.get(position)) {
                            ((ItemViewHolder) holder).titleText.setTextColor(context.getResources().getColor(R.color.elnoren_blue));
                        } else {
                            ((ItemViewHolder) holder).titleText.setTextColor(context.getResources().getColor(com.fanzhou.R.color.color_333333));
                        }
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The window closes even when no listener is set; the selection is
                            // recorded only in single-choice mode with a listener present, using
                            // the position captured when the row was bound.
                            popupWindow.dismiss();
                            if (cancelListener != null) {
                                if (singleChoice) {
                                    selectedPositions.clear();
                                    selectedPositions.put(position, true);
                                }

                                cancelListener.onOptionSelected(item);
                            }
                        }
                    });
                }
            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root layout params of the item layout are not
            // applied.
            View view = LayoutInflater.from(context).inflate(R.layout.option_window_item_viewnew, null);
            return new ItemViewHolder(view);
        }

    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView leftIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(com.fanzhou.R.id.tv_title);
            leftIcon= (ImageView) itemView.findViewById(R.id.tv_left);
        }
    }
}
