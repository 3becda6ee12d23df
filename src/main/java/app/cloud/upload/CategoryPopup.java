/*
 * Shows a focusable, dimmed popup holding a grid of category options, placed relative to an anchor
 * view by PopupAnchorHelper, and reports taps and closings through listener interfaces. show()
 * inflates the panel and builds a four-column grid. The grid's span lookup and the adapter both
 * depend on the category type given to the constructor. show() then wires item taps to the
 * SelectionListener, creates the PopupWindow and hands it off for placement. The popupWindow field
 * is only assigned in show(), so dismiss() and isShowing() null-check it, while onClick and the
 * panel's own click handler call it directly and need show() to have run first.
 */
package app.cloud.upload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.CategoryOption;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import com.android.common.utils.CommonUtils;
import app.net.http2.StringUtils3;
import app.ui.popup.anchor.PopupAnchorHelper;

import java.util.ArrayList;

public class CategoryPopup implements View.OnClickListener, PopupWindow.OnDismissListener {
    /**
     * Replaced by a new window on each call to show() that has options; null until then.
     */
    private PopupWindow popupWindow;
    /**
     * Compared with the ordinal of TYPE_PERSONAL_CLOUD, both here and in the adapter, to choose
     * grid spans and item styling.
     */
    private int categoryType;
    private SelectionListener selectionListener;
    private DismissListener dismissListener;

    public CategoryPopup(int categoryType) {
        this.categoryType = categoryType;
    }

    @Override
    public void onClick(View v) {
        // Only a view with id btn_dismiss closes the popup; clicks from any other view are
        // ignored.
        if (v.getId() == R.id.btn_dismiss) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // PopupWindow calls this after every close, whether from dismiss(), a tap on the panel or
        // a touch outside, so the DismissListener hears about each one.
        if (dismissListener != null) dismissListener.onDismissed();
    }

    public void show(Activity activity, View anchor, ArrayList<CategoryOption> options, String keyword) {
        // Null or empty options leave the popup unshown and keep any earlier window in
        // popupWindow.
        if (options == null || options.isEmpty()) return;
        View popView = LayoutInflater.from(activity).inflate(R.layout.pw_category_options_panel, null);
        // A tap on the panel root that no child consumes closes the popup.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        SwipeRecyclerView gridView = (SwipeRecyclerView) popView.findViewById(R.id.gv_panel);
        // Four spans per row; the lookup below decides how many spans each item takes.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // 个人云盘中第 4 和第 13 项占满整行
                if (categoryType == CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal()) {
                    // For the personal cloud, positions 4 and 13 take all four spans, so each sits
                    // alone on a full row. For example, items 0–3 fill row one, item 4 gets row
                    // two to itself, and item 5 starts row three. Other types give every item one
                    // span, four per row.
                    return position == 4 || position == 13 ? 4 : 1;
                } else {
                    return 1;
                }
            }
        });
        gridView.setLayoutManager(layoutManager);

        // The click listener below captures this same adapter instance, both to look up the tapped
        // option and to pass it to the SelectionListener.
        CategoryAdapter adapter = new CategoryAdapter(activity, keyword, options, categoryType);
        gridView.setOnItemClickListener(new com.yanzhenjie.recyclerview.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The listener is notified only when one is set and the tapped option's title is
                // non-empty; it receives that title together with the adapter.
                CategoryOption option = adapter.getItem(position);
                if (selectionListener != null && CommonUtils.isNotEmpty(option.getTitle())) {
                    selectionListener.onOptionSelected(option.getTitle(), adapter);
                }
            }
        });
        gridView.setAdapter(adapter);

        // The popup spans the parent's width, its height wraps the grid, and the final true makes
        // the window focusable.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Semi-transparent black (alpha 0x66) fills the window behind the grid, dimming what lies
        // under it.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#66000000"));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        // Every close is routed through onDismiss so it can reach the DismissListener.
        popupWindow.setOnDismissListener(this);
        // Positioning relative to the anchor is left entirely to PopupAnchorHelper.
        PopupAnchorHelper.show(activity, anchor, popupWindow);
    }


    /**
     * Returns false before the first show() has created a window.
     */
    public boolean isShowing() {
        if (popupWindow != null) return popupWindow.isShowing();
        return false;
    }

    /**
     * Does nothing when no window exists yet or it is already closed.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Receives the tapped option's title and the adapter that displays the options.
     */
    public interface SelectionListener {
        void onOptionSelected(String option, CategoryAdapter adapter);
    }

    public interface DismissListener {
        void onDismissed();
    }

    public interface ItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * Renders the caller's option list itself, not a copy. Items with option id 100 become
     * dividers, and all others become titled options whose styling depends on the category type.
     */
    public static class CategoryAdapter extends RecyclerView.Adapter {
        private ArrayList<CategoryOption> options;
        private LayoutInflater inflater;
        private Context context;
        private int categoryType;
        private String keyword;
        /**
         * View type returned for items whose option id is 100; any other id maps to
         * optionViewType.
         */
        private int dividerViewType = 100;
        private int optionViewType = 1;

        public CategoryAdapter(Context context, String keyword, ArrayList<CategoryOption> options, int categoryType) {
            this.keyword = keyword;
            this.options = options;
            this.context = context;
            this.categoryType = categoryType;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Private, but the popup's click listener can still call it because an enclosing class
         * shares private access with its nested classes.
         */
        private CategoryOption getItem(int position) {
            return options.get(position);
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The option id alone picks the row kind: 100 gives a divider, and every other id
            // gives a titled option.
            if (getItem(position).getOptionId() == 100)
                return dividerViewType;
            else
                return optionViewType;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Divider holders get no binding and show their layout as inflated.
            if (holder instanceof OptionViewHolder) {
                bindOption((OptionViewHolder) holder, getItem(position));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == optionViewType) {
                // Inflated without a parent, so layout params declared on the XML root are not
                // applied.
                View optionView = inflater.inflate(R.layout.item_category_option, null);
                return new CategoryAdapter.OptionViewHolder(optionView);
            } else {
                View dividerView = inflater.inflate(R.layout.item_category_option_divider, null);
                return new DividerViewHolder(dividerView);
            }
        }

        private void bindOption(OptionViewHolder holder, CategoryOption option) {
            // For the personal cloud, the icon is chosen by comparing the title with each
            // localized category string in turn. The first match wins.
            if (categoryType == CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal()) {
                holder.iconView.setVisibility(View.VISIBLE);
                if (StringUtils3.isEqual(option.getTitle(), context.getString(R.string.cloud_category_ppt))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_ppt);
                } else if (StringUtils3.isEqual(option.getTitle(), context.getString(R.string.cloud_category_word))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_word);
                } else if (StringUtils3.isEqual(option.getTitle(), context.getString(R.string.cloud_category_excel))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_excel);
                } else if (StringUtils3.isEqual(option.getTitle(), context.getString(R.string.cloud_category_pdf))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_pdf);
                } else if (StringUtils3.isEqual(option.getTitle(), context.getString(R.string.cloud_category_image))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_imgage);
                } else if (StringUtils3.isEqual(option.getTitle(), context.getString(R.string.cloud_category_video))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_video);
                } else if (StringUtils3.isEqual(option.getTitle(), context.getString(R.string.cloud_category_music))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_music);
                } else if (StringUtils3.isEqual(option.getTitle(), context.getString(R.string.cloud_category_zip))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_zip);
                } else if (StringUtils3.isEqual(option.getTitle(), context.getString(R.string.cloud_category_epub))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_epub);
                } else if (StringUtils3.isEqual(option.getTitle(), context.getString(R.string.cloud_category_apk))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_apk);
                } else if (StringUtils3.isEqual(option.getTitle(), context.getString(R.string.cloud_category_special))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_special);
                } else if (StringUtils3.isEqual(option.getTitle(), context.getString(R.string.cloud_category_qikan))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_qikan);
                } else if (StringUtils3.isEqual(option.getTitle(), context.getString(R.string.cloud_category_newspaper))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_newspaper);
                } else if (StringUtils3.isEqual(option.getTitle(), context.getString(R.string.cloud_category_note))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_note);
                } else if (StringUtils3.isEqual(option.getTitle(), context.getString(R.string.cloud_category_topic))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_topic);
                } else if (StringUtils3.isEqual(option.getTitle(), context.getString(R.string.cloud_category_tiku))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_tiku);
                } else if (StringUtils3.isEqual(option.getTitle(), context.getString(R.string.cloud_category_other))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_other);
                } else {
                    // A title matching none of the category strings hides the icon, but its text
                    // is still set below.
                    holder.iconView.setVisibility(View.GONE);
                }
            } else {
                // Other cloud types never show an icon and instead give the title a selectable
                // rounded background.
                holder.iconView.setVisibility(View.GONE);
                holder.titleView.setBackgroundResource(R.drawable.bg_cccccc_circle_6_select_style);
            }
            // The title text is set in both branches.
            holder.titleView.setText(option.getTitle());
        }

        /**
         * A non-static inner class, so each instance refers to its adapter; it only wraps the
         * inflated divider view.
         */
        public class DividerViewHolder extends RecyclerView.ViewHolder {

            public DividerViewHolder(View itemView) {
                super(itemView);
            }
        }

        public static class OptionViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public ImageView iconView;

            public OptionViewHolder(View itemView) {
                super(itemView);
                // The ids come from com.fanzhou.R, not from the R used to inflate
                // item_category_option.
                titleView = (TextView) itemView.findViewById(com.fanzhou.R.id.tv_option);
                iconView = (ImageView) itemView.findViewById(com.fanzhou.R.id.iv_icon);
            }
        }
    }
}
