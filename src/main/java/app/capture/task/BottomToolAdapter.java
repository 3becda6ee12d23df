/*
 * Turns a list of BottomTool entries into RecyclerView rows that each show an icon and a title,
 * loading web logos through the image loader and treating any other logo string as a drawable
 * resource name.
 */
package app.capture.task;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.BottomTool;

import app.base.AppContext;
import app.base.ResourceUtils;
import app.util2.ImageLoader2;

import java.util.List;

public class BottomToolAdapter extends RecyclerView.Adapter {
    private List<BottomTool> tools;
    private Context context;

    public BottomToolAdapter(Context context,List<BottomTool> tools){
        this.tools = tools;
        this.context = context;
    }
    @Override
    public int getItemCount() {
        // The list is kept by reference, not copied, so it must be non-null, and later changes to
        // it appear only after the adapter is notified.
        return tools.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // onCreateViewHolder only ever returns ToolViewHolder, so for this adapter's own holders
        // the check always passes.
        if (viewHolder instanceof ToolViewHolder){
            bindTool((ToolViewHolder) viewHolder, tools.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A null parent means the item root's layout params are not resolved against the
        // RecyclerView.
        View optionView = inflater.inflate(R.layout.item_resource_selector_option, null);
        return new ToolViewHolder(optionView);
    }

    private void bindTool(ToolViewHolder viewHolder, BottomTool tool) {
        String logoUrl = tool.getInfo().getLogo();
        if (logoUrl.contains("http")) {
            ImageLoader2.load(AppContext.get(), logoUrl, viewHolder.icon);
        } else {
            // local logos are drawable resource names
            viewHolder.icon.setImageResource(ResourceUtils.getDrawableId(AppContext.get(), logoUrl));
        }
        viewHolder.title.setText(tool.getInfo().getTitle());
    }
    static class ToolViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView title;


        ToolViewHolder(View itemView) {
            super(itemView);
            // These ids come from a different R class than the layout, so they must resolve to
            // views inside item_resource_selector_option.
            icon = itemView.findViewById(com.fanzhou.R.id.iv_icon);
            title = itemView.findViewById(com.fanzhou.R.id.tv_option);
        }
    }
}
