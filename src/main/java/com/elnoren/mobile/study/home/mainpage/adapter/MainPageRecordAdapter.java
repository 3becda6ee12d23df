/*
 * Shows a list of recent resource logs in a RecyclerView, where each log's cataid picks one of
 * three rows: a divider, a footer or a record. getItemViewType maps a log to an AdapterType
 * ordinal, and onCreateViewHolder inflates the holder for that ordinal. onBindViewHolder then
 * dispatches on the holder's class to the matching bind method. All rows share the records list
 * and the expandState flag. Footer clicks flip expandState and report it through
 * OnExpandToggleListener, while divider and record clicks go to the ResourceListener; each handler
 * checks its listener for null, so with none set a click does nothing.
 */
package com.elnoren.mobile.study.home.mainpage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;

import app.util2.CommonUtils2;
import app.util2.LanguageUtil;
import app.home.mainpage.callback.ResourceListener;
import app.home.mainpage.holder.DividerHolder;
import app.home.mainpage.holder.TextHolder;
import home.recent.adapter.ResourceViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainPageRecordAdapter extends RecyclerView.Adapter {

    /**
     * The ordinals (divider 0, record 1, footer 2) serve as the view type ints; getItemViewType
     * and onCreateViewHolder both go through ordinal(), so they stay matched if the constants are
     * reordered.
     */
    public enum AdapterType {
        ITEM_TYPE_DIVIDER, ITEM_TYPE_RECORD, ITEM_TYPE_FOOTER
    }

    public List<ResourceLog> records = new ArrayList<>();
    public Context context;
    /**
     * 0 means collapsed and 1 expanded; the footer's label and arrow are picked from it, and a
     * footer click toggles it between these two values only.
     */
    public int expandState = 0;
    public ResourceListener itemClickListener;
    public OnExpandToggleListener expandListener;
    public interface OnExpandToggleListener {
        void onExpandToggle(int newState);
    }


    /**
     * The given list's elements are copied in by replaceRecords, so later changes to the caller's
     * list do not reach the adapter.
     */
    public MainPageRecordAdapter(Context context, List<ResourceLog> logs){
        this.context = context;
        replaceRecords(logs);
    }


    /**
     * 清空记录
     */
    public void clearRecords() {
        if (records != null) {
            this.records.clear();
        }
    }

    public int getExpandState() {
        return expandState;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1, as List.get
     * does.
     */
    public Object getItem(int position) {
        return records.get(position);
    }
    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    /**
     * 根据记录的cataid决定使用哪个类型：
     * divider、footer，其余使用item
     */
    @Override
    public int getItemViewType(int position) {
        // For example, a log whose cataid is "id_footer_recent_use" gets type 2, and any other
        // cataid, null included, gets type 1; the literal sits on the left of equals, so a null
        // cataid does not throw.
        ResourceLog resourceLog = this.records.get(position);
        if ("id_divider_recent_use".equals(resourceLog.getCataid())){
            return AdapterType.ITEM_TYPE_DIVIDER.ordinal();
        }else if ("id_footer_recent_use".equals(resourceLog.getCataid())) {
            return AdapterType.ITEM_TYPE_FOOTER.ordinal();
        } else {
            return AdapterType.ITEM_TYPE_RECORD.ordinal();
        }
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class rather than view type, so it relies on onCreateViewHolder
        // making exactly one holder class per type; a holder of any other class is left unbound.
        if (holder instanceof DividerHolder) {
            bindDivider((DividerHolder) holder, position);
        } else if (holder instanceof ResourceViewHolder) {
            bindRecord((ResourceViewHolder) holder, position);
        } else if (holder instanceof TextHolder) {
            bindFooter((TextHolder) holder);
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder ;
        if (viewType == AdapterType.ITEM_TYPE_DIVIDER.ordinal()){
            holder = new DividerHolder(LayoutInflater.from(context).inflate(R.layout.item_home_page_divider, null));
        }else if(viewType == AdapterType.ITEM_TYPE_FOOTER.ordinal()){
                holder = new TextHolder(LayoutInflater.from(context).inflate(R.layout.home_record_footer, null));
        } else{
            // Any view type that is neither divider nor footer falls back to a record row.
            holder = new ResourceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recent_record, null));
        }
        return holder;
    }

    /**
     * 替换数据
     */
    public void replaceRecords(List<ResourceLog> newRecords) {
        // Clearing first keeps the adapter's own list instance and changes only its contents; a
        // null or empty argument leaves the adapter empty. No change notification is sent here, so
        // the caller must tell the RecyclerView the data changed.
        records.clear();
        if (newRecords != null && !newRecords.isEmpty()) {
            records.addAll(newRecords);
        }
    }

    /**
     * 绑定divider
     * @param dividerHolder viewHolder
     * @param position 位置
     */
    private void bindDivider(DividerHolder dividerHolder, int position) {
        // 绑定数据
        dividerHolder.bindLog(records.get(position), position);

        // 设置点击监听器
        dividerHolder.setListener(new DividerHolder.OnMoreClickListener() {
            @Override
            public void onMoreClick() {
                // The divider's more-click asks the ResourceListener to refresh; without a
                // listener it does nothing.
                if (itemClickListener != null) {
                    itemClickListener.onRefresh();
                }
            }
        });
    }

    /**
     * 绑定Resource
     * @param holder resource holder
     * @param position 位置
     */
    private void bindRecord(ResourceViewHolder holder, int position) {
        ResourceLog resourceLog = records.get(position);
        // The recycled holder is reset before anything is set on it, so state from a row that was
        // shown in this holder earlier does not carry over.
        holder.reset();
        holder.option.setVisibility(View.VISIBLE);
        holder.option.setClickable(true);
        // A topSign of 1 shows the signed icon and any other value the unsigned one, each with an
        // English variant when LanguageUtil.isEnglish() is true.
        if (resourceLog.getTopSign() == 1) {
            holder.option.setImageResource(LanguageUtil.isEnglish() ? R.drawable.ic_recent_top_signed_en : R.drawable.ic_recent_top_signed);
        } else {
            holder.option.setImageResource(LanguageUtil.isEnglish() ? R.drawable.ic_recent_top_unsign_en : R.drawable.ic_recent_top_unsign);
        }
        // The lambda captures this row's resourceLog, so a click reports the log bound here until
        // the holder is bound again.
        holder.option.setOnClickListener(v -> {
            if(itemClickListener != null){
                itemClickListener.onResourceLog(resourceLog);
            }
        });
        holder.bind(resourceLog, position);
        // Runs after holder.bind, so a unit name, when found, is the last text written to
        // holder.content.
        bindWfwUnitName(resourceLog, holder);
    }

    /**
     * 绑定wfw名称
     * @param resourceLog resourceLog
     * @param holder resourceViewHolder
     */
    private void bindWfwUnitName(ResourceLog resourceLog, ResourceViewHolder holder) {
        // Only logs whose cataid equals one of these two ids are inspected; all others keep what
        // bind set.
        if (TextUtils.equals("100000009", resourceLog.getCataid()) ||
                TextUtils.equals("100000015", resourceLog.getCataid())) {
            Resource resource = resourceLog.getResource();
            if (resource == null){
                return;
            }
            // The content should be a JSON object whose wfwUnitConfig object holds a wfwUnitName;
            // optJSONObject returns null and optString returns an empty string when a key is
            // absent, instead of throwing.
            String content = resource.getContent();
            try {
                JSONObject jsonObject = new JSONObject(content);
                JSONObject wfwUnitConfig = jsonObject.optJSONObject("wfwUnitConfig");
                if (wfwUnitConfig != null) {
                    String wfwUnitName = wfwUnitConfig.optString("wfwUnitName");
                    // A blank or missing name leaves the text from bind in place, so content is
                    // shown only when there is a name to put in it.
                    if (!CommonUtils2.isBlank(wfwUnitName)) {
                        holder.content.setText(wfwUnitName);
                        holder.content.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                // Content that cannot be parsed as a JSON object ends here; the error is only
                // printed, and the row keeps its bound text.
                e.printStackTrace();
            }
        }
    }

    /**
     * 绑定页脚
     * @param holder text holder
     */
    private void bindFooter(TextHolder holder) {
        TextView tvFooter = holder.content;
        updateFooterText(tvFooter);
        tvFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no expand listener the click does nothing, not even the toggle, so the
                // stored state never moves away from what the listener was last told.
                if(expandListener != null){
                    // 切换展开收起状态
                    expandState = expandState == 0 ? 1 : 0;
                    // Only the state changes here; the label and arrow change when the footer is
                    // bound again and updateFooterText reads the new value.
                    expandListener.onExpandToggle(expandState);
                }
            }
        });
    }

    /**
     * 更新文字内容
     * @param tvFooter 页脚文字
     */
    private void updateFooterText(TextView tvFooter) {
        // With expandState 1 the footer reads "收起" (collapse) and shows an up arrow; with 0 it
        // reads "展开更多" (expand more) and shows a down arrow.
        tvFooter.setText(expandState == 1 ? "收起" : "展开更多");
        // The arrow goes in the right-hand slot; a 0 resource id leaves the left, top and bottom
        // slots empty.
        tvFooter.setCompoundDrawablesWithIntrinsicBounds(0, 0, expandState == 1 ?
                R.drawable.ic_home_record_up_arrow : R.drawable.ic_home_record_down_arrow, 0);
    }

    public void setItemClickListener(ResourceListener listener){
        this.itemClickListener = listener;
    }

    public void setExpandListener(OnExpandToggleListener expandListener) {
        this.expandListener = expandListener;
    }
}
