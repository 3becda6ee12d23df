/*
 * Shows a full-screen bottom menu of text options built from BottomItem entries, each with an
 * optional text colour and optional left and right icons, and reports a row tap as that row's
 * title. The showOptions overloads turn plain strings into BottomItems and pass them to initView.
 * initView inflates the layout, creates the PopupWindow, wires cancel and background taps, and
 * gives OptionsAdapter the same items list that setItems later refills. Icon taps go to
 * OnItemActionListener, while row taps and cancels go to OnOptionSelectedListener.
 * selectedPositions links setSelected, single-choice taps and binding, which paints selected rows
 * blue.
 */
package app.peltemex;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class PelteMexPopup {

    public PopupWindow popupWindow;
    public SwipeRecyclerView optionsList;
    public OptionsAdapter adapter;
    /**
     * Shared with the adapter by reference and refilled in place, so changes show after
     * notifyDataSetChanged without a new adapter.
     */
    public List<BottomItem> items = new ArrayList<BottomItem>();
    public OnOptionSelectedListener cancelListener;
    public TextView titleView;
    public View titleLayout;
    public boolean singleChoice = false;
    /**
     * Keys are adapter positions; while it is empty, each row keeps the colour chosen from its
     * BottomItem.
     */
    public SparseBooleanArray selectedPositions = new SparseBooleanArray();
    public OnItemActionListener itemListener;

    public void show(View view) {
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        adapter.notifyDataSetChanged();
    }

    public interface OnOptionSelectedListener {
        void onCancel();

        void onOptionSelected(String title);
    }

    public interface OnItemActionListener {
        void onItemClick(String title, int left);

        void onItemLongClick(String title, int right);
    }

    /**
     * Each call builds a fresh window, view tree and adapter and replaces the previous ones;
     * bottomItems must be non-null since addAll would throw on null.
     */
    public void initView(Context context, List<BottomItem> bottomItems, String title, boolean single) {
        this.singleChoice = single;
        items.clear();
        items.addAll(bottomItems);

        View menuView = LayoutInflater.from(context).inflate(R.layout.bottom_options_window_view, null);
        // With MATCH_PARENT in both directions and focus enabled, the window fills the screen; a
        // tap on the rlpop view is handled as a cancel.
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹出窗体可聚焦
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        optionsList = (SwipeRecyclerView) menuView.findViewById(R.id.rv_options);
        titleLayout = menuView.findViewById(R.id.ll_title);
        titleView = (TextView) menuView.findViewById(com.fanzhou.R.id.tv_title);
        // A missing or empty title hides the title bar instead of showing an empty one.
        if (StringUtils3.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        menuView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 隐藏弹出窗口
                popupWindow.dismiss();
                // onCancel runs only after the window is already dismissed, and only if a listener
                // was set.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        menuView.findViewById(R.id.rlpop).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 隐藏弹出窗口
                popupWindow.dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        optionsList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new OptionsAdapter(context, items);
        optionsList.setAdapter(adapter);
    }

    public void showAtLocation(View view, int gravity, int x, int y) {
        popupWindow.showAtLocation(view, gravity, x, y);
        adapter.notifyDataSetChanged();
    }

    /**
     * Same effect as dismiss, including doing nothing when no window is showing.
     */
    public void dismiss5() {
        dismiss();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The shorter overloads fill in a null title and singleChoice false before reaching the
     * four-argument form.
     */
    public void showOptions(Context context, List<String> options) {
        showOptions(context, options, null, false);
    }

    public void showOptions(Context context, List<String> options, boolean singleChoice) {
        showOptions(context, options, null, singleChoice);
    }

    public void showOptions(Context context, List<String> options, String title) {
        showOptions(context, options, title, false);
    }

    /**
     * Each string becomes a BottomItem with only its title set, e.g. ["Copy", "Delete"] gives two
     * rows titled Copy and Delete; a null list builds nothing and leaves any earlier window in
     * place.
     */
    public void showOptions(Context context, List<String> options, String title, boolean singleChoice) {
        if (options != null) {
            List<BottomItem> bottomItems = new ArrayList<>();
            for (String item : options) {
                BottomItem bottomItem = new BottomItem();
                bottomItem.setTitle(item);
                bottomItems.add(bottomItem);
            }
            initView(context, bottomItems, title, singleChoice);
        }
    }


    public void setItemListener(OnItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setCancelListener(OnOptionSelectedListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Only an existing window is changed; the next initView replaces it with a new one that
     * carries a plain BitmapDrawable.
     */
    public void setBackgroundResource(Context context, int drawableId) {
        if (popupWindow != null) {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(drawableId));
        }
    }

    /**
     * Null is ignored; otherwise entries are copied into the shared list and the adapter, once
     * built, redraws.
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
     * Clears any earlier choice so only one position stays highlighted; it needs the adapter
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

        public List<BottomItem> items;
        public Context context;

        public OptionsAdapter(Context context, List<BottomItem> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            BottomItem item = items.get(position);
            if (holder instanceof ItemViewHolder) {
                // -1 marks no custom colour: a value of 0xFFFF0000 draws red text, while -1 falls
                // back to the default resource colour, and since -1 is also opaque white as an
                // ARGB int, white cannot be chosen this way.
                if (item.getTextColor() != -1) {
                    ((ItemViewHolder) holder).titleText.setTextColor(item.getTextColor());
                } else {
                    ((ItemViewHolder) holder).titleText.setTextColor(context.getResources().getColor(com.fanzhou.R.color.color_333333));
                }
                ((ItemViewHolder) holder).titleText.setText(item.getTitle());
                // getLeft holds a drawable resource id drawn on the left side of leftText; -1
                // hides that view entirely.
                if (item.getLeft() != -1) {
                    ((ItemViewHolder) holder).leftText.setCompoundDrawablesWithIntrinsicBounds(item.getLeft(), 0, 0, 0);
                    ((ItemViewHolder) holder).leftText.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder) holder).leftText.setVisibility(View.GONE);
                }
                // The right icon is likewise placed in the left drawable slot of rightText, and -1
                // hides it.
                if (item.getRight() != -1) {
                    ((ItemViewHolder) holder).rightText.setCompoundDrawablesWithIntrinsicBounds(item.getRight(), 0, 0, 0);

                    ((ItemViewHolder) holder).rightText.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder) holder).rightText.setVisibility(View.GONE);
                }
                // The selection colour overrides the item's own colour only while some position is
                // selected: after setSelected(1), row 1 is blue and row 0 gets the default colour
                // even if its BottomItem set one.
                if (selectedPositions.size() > 0) {
                    if (selectedPositions.get(position)) {
                        ((ItemViewHolder) holder).titleText.setTextColor(context.getResources().getColor(R.color.elnoren_blue));
                    } else {
                        ((ItemViewHolder) holder).titleText.setTextColor(context.getResources().getColor(com.fanzhou.R.color.color_333333));
                    }
                }
                ((ItemViewHolder) holder).leftText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A left icon tap reports the row title with its left resource id and does
                        // not dismiss the window.
                        if (itemListener != null) {
                            itemListener.onItemClick(item.getTitle(), item.getLeft());
                        }
                    }
                });
                ((ItemViewHolder) holder).rightText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A right icon tap is an ordinary click but is reported through
                        // onItemLongClick, with the right resource id.
                        if (itemListener != null) {
                            itemListener.onItemLongClick(item.getTitle(), item.getRight());
                        }
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 隐藏弹出窗口
                        popupWindow.dismiss();
                        // The popup closes on any row tap; with a listener set, single-choice mode
                        // records the tapped position, fixed when the row was bound, before the
                        // title is passed on.
                        if (cancelListener != null) {
                            if (singleChoice) {
                                selectedPositions.clear();
                                selectedPositions.put(position, true);
                            }

                            cancelListener.onOptionSelected(item.getTitle());
                        }
                    }
                });
            }


        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root layout params of the item layout are ignored.
            View view = LayoutInflater.from(context).inflate(R.layout.option_window_item_view, null);
            return new ItemViewHolder(view);
        }

    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView leftText;
        public TextView rightText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(com.fanzhou.R.id.tv_title);
            leftText = (TextView) itemView.findViewById(R.id.tv_left);
            rightText = (TextView) itemView.findViewById(R.id.tv_right);
        }
    }

}
