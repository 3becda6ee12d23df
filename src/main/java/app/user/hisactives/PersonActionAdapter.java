/*
 * Binds a list of DynamicDataInfo items to PersonActionViewHolder rows inflated from
 * item_person_action. Three listeners set through setters are handed to each holder at bind time,
 * and a tap on a row reports that row's item to the item click listener.
 */
package app.user.hisactives;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;

import app.attachment.popup.DynamicEventListener;

import java.util.List;

public class PersonActionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public LayoutInflater inflater;

    public List<DynamicDataInfo> items;

    public ItemClickListener itemClickListener;
    public DynamicEventListener eventListener;
    public PersonActionViewHolder.PersonActionListener actionListener;

    public interface ItemClickListener {
        void onItemClick(DynamicDataInfo data);
    }

    public PersonActionAdapter(Context context, List<DynamicDataInfo> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only PersonActionViewHolder.
        PersonActionViewHolder viewHolder = (PersonActionViewHolder) holder;

        // The display flags are set again on every bind, so a recycled holder never carries
        // settings from another position; source and operation stay hidden and the source type is
        // fixed.
        viewHolder.setShowSource(false);
        viewHolder.setShowOperation(false);
        viewHolder.setSourceType("note_topic");

        final DynamicDataInfo info = items.get(position);
        viewHolder.bindData(info);

        // Listeners are read at bind time, so a listener set after a row is bound reaches that row
        // only on its next bind.
        viewHolder.setEventListener(eventListener);
        viewHolder.setActionListener(actionListener);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an item listener a tap does nothing; the captured info is the item bound
                // at this position.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(info);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_person_action, parent, false);
        return new PersonActionViewHolder(context, view);
    }

    public void setEventListener(DynamicEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setActionListener(PersonActionViewHolder.PersonActionListener listener) {
        this.actionListener = listener;
    }

}
