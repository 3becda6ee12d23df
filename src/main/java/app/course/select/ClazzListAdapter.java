/*
 * A RecyclerView adapter that shows a list of ClazzItem entries in one of two modes, fixed at
 * construction by viewType, which holds an ordinal of SelectClazzPopupWindow.ListType.
 * getItemViewType combines that mode with each item's id to pick a per-row type.
 * onCreateViewHolder inflates the matching layout and holder for it. onBindViewHolder then
 * dispatches on the holder's class to one of three bind methods. Selected items are tinted with
 * the blue color and unselected ones with gray or dark text.
 */
package app.course.select;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.SelectClazzPopupWindow;
import com.elnoren.mobile.misavio.view.ClazzItem;

import app.net.http2.StringUtils3;

import java.util.List;

public class ClazzListAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<ClazzItem> items;
    /**
     * Ordinal of the display mode. Only TYPE_LIST lets the "create class" row appear, and an
     * ordinal that is neither TYPE_LIST nor TYPE_GRID_LIST makes every row report type 0.
     */
    public int viewType ;

    public ClazzListAdapter(Context context, List<ClazzItem> items,int viewType) {
        this.context = context;
        this.items = items;
        this.viewType = viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public int getItemViewType(int position) {
       // In list mode the type depends on each item: id "-100" gives TYPE_ADD_CLAZZ and any other
       // id gives TYPE_LIST. In grid mode a "-100" item is drawn as a plain grid title.
       if (viewType == SelectClazzPopupWindow.ListType.TYPE_LIST.ordinal()){
           ClazzItem item = items.get(position);
           // the "-100" item id marks the "create class" entry
           if(StringUtils3.isEqual(item.getItemId(), "-100")){
               return SelectClazzPopupWindow.ListType.TYPE_ADD_CLAZZ.ordinal();
           }else {
               return SelectClazzPopupWindow.ListType.TYPE_LIST.ordinal();
           }
       }else if (viewType == SelectClazzPopupWindow.ListType.TYPE_GRID_LIST.ordinal()){
           return SelectClazzPopupWindow.ListType.TYPE_GRID_LIST.ordinal();
       }
        // 0 is the ordinal of the first ListType constant, so which layout this fallback gets
        // depends on that enum's declaration order.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ClazzItem item = items.get(position);
        // Dispatch goes by holder class, not view type. A holder of none of these three classes is
        // left unbound.
        if (holder instanceof GridClazzHolder){
            bindGridClazz((GridClazzHolder)holder,item);
        }else if (holder instanceof ClazzViewHolder){
            bindClazz((ClazzViewHolder)holder,item);
        }else if (holder instanceof AddClazzHolder){
            bindAddClazz((AddClazzHolder)holder,item);
        }

    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewTyp) {
        // viewTyp is the per-row type from getItemViewType, not the viewType field. Inflating with
        // a null root means the layout root's layout_ attributes are not resolved against the
        // parent.
        if (viewTyp == SelectClazzPopupWindow.ListType.TYPE_GRID_LIST.ordinal()){
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rv_item_grid_class, null);
            return new GridClazzHolder(rootView);
        }else  if (viewTyp == SelectClazzPopupWindow.ListType.TYPE_LIST.ordinal()){
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rv_item_list_class, null);
            return new ClazzViewHolder(rootView);
        }else  if (viewTyp == SelectClazzPopupWindow.ListType.TYPE_ADD_CLAZZ.ordinal()){
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rv_item_add_class, null);
            return new AddClazzHolder(rootView);
        }
        // Reached only for a view type that matches none of the three ordinals.
        return null;
    }

    private void bindGridClazz(GridClazzHolder holder, ClazzItem item){
        holder.titleView.setText(item.getTitle());
        // Both branches set the color, because a recycled holder would otherwise keep the previous
        // item's selection color.
        if (item.isSelect()){
            holder.titleView.setTextColor(context.getResources().getColor(R.color.elnoren_blue));
        }else {
            holder.titleView.setTextColor(context.getResources().getColor(com.fanzhou.R.color.gray_b3b3b3));
        }
    }
    private void bindClazz(ClazzViewHolder holder, ClazzItem item){
        holder.titleView.setText(item.getTitle());
        holder.subtitleView.setText(item.getSubtitle());
        if (item.isSelect()){
            holder.titleView.setTextColor(context.getResources().getColor(R.color.elnoren_blue));
            holder.subtitleView.setTextColor(context.getResources().getColor(R.color.elnoren_blue));
        }else {
            holder.titleView.setTextColor(context.getResources().getColor(com.fanzhou.R.color.color_333333));
            holder.subtitleView.setTextColor(context.getResources().getColor(com.fanzhou.R.color.gray_b3b3b3));
        }

    }
    private void bindAddClazz(AddClazzHolder holder, ClazzItem item){
        // The item is not read here: this row's text always comes from the create_class_title
        // resource.
        String title = context.getResources().getString(R.string.create_class_title);
        // Two leading spaces: the first character is replaced by the icon span below and the
        // second stays as a gap. For example, "  New class" shows as icon, space, "New class".
        SpannableString spannableString = new SpannableString("  "+title);
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_course_new_clazz);
        // ImageSpan draws the drawable within its bounds, so they are set to the intrinsic size;
        // unset bounds would draw nothing.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // The span covers only index 0, the first space.
        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.textView.setText(spannableString);

    }
    /**
     * Holder for the list-mode row, with title and subtitle looked up by tvTitle and tvSubtitle.
     */
    public class ClazzViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public TextView subtitleView;
        public ClazzViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            subtitleView = itemView.findViewById(R.id.tvSubtitle);
        }
    }  public class AddClazzHolder extends RecyclerView.ViewHolder{
        public ViewGroup container;
        public TextView textView;

        public AddClazzHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rl_new_clazz);
            textView = itemView.findViewById(R.id.create_course_clazz);
        }
    }  public class GridClazzHolder extends RecyclerView.ViewHolder{
        public TextView titleView;

        public GridClazzHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
        }
    }
}
