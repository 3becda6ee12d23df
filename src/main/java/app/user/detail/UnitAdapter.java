/*
 * RecyclerView adapter that shows UnitItem rows, each with the unit name, an optional account ID
 * line and a divider. onCreateViewHolder inflates item_delete_unit into a UnitViewHolder, and
 * onBindViewHolder fills that holder from the item at the same position. The list is kept as the
 * reference passed in, so a caller that changes it must notify the adapter.
 */
package app.user.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.UnitItem;

import app.net.http2.StringUtils3;

import java.util.List;

public class UnitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<UnitItem> units;
    public Context context;

    public UnitAdapter(Context cxt, List<UnitItem> units) {
        this.context = cxt;
        this.units = units;
    }

    public Object getItem(int i) {
        return this.units.get(i);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return this.units == null ? 0 : units.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder hd, int i) {
        // The cast works because every holder comes from onCreateViewHolder, which only returns
        // UnitViewHolder.
        UnitViewHolder holder = (UnitViewHolder) hd;
        UnitItem unitItem = this.units.get(i);

        UnitViewHolder.getNameView(holder).setText(unitItem.getUnitname());
        String showAccountID = context.getResources().getString(R.string.persioninfo_OrganizationID_label);
        // An empty uname hides the ID line. Otherwise uname is shown directly after the label
        // text, with nothing in between.
        if (StringUtils3.isEmpty(unitItem.getUname())) {
            UnitViewHolder.getAccountIdView(holder).setVisibility(View.GONE);
        } else {
            UnitViewHolder.getAccountIdView(holder).setText(showAccountID + unitItem.getUname());
            UnitViewHolder.getAccountIdView(holder).setVisibility(View.VISIBLE);
        }
        // The first row hides its divider and every other row shows it, so dividers appear only
        // between rows. Both branches set visibility because holders are recycled.
        if (i == 0) {
            UnitViewHolder.getDividerView(holder).setVisibility(View.GONE);
        } else {
            UnitViewHolder.getDividerView(holder).setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(this.context).inflate(
                R.layout.item_delete_unit, viewGroup, false);

        return new UnitViewHolder(itemView);
    }

    public static class UnitViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView, accountIdView;
        public View dividerView;

        public UnitViewHolder(@NonNull View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tvUnitName);
            accountIdView = (TextView) view.findViewById(R.id.tvAccountID);
            dividerView = view.findViewById(com.fanzhou.R.id.line);
        }

        /**
         * Static accessors for the holder's views, used by onBindViewHolder.
         */
        public static TextView getNameView(UnitViewHolder holder) {
            return holder.nameView;
        }

        public static TextView getAccountIdView(UnitViewHolder holder) {
            return holder.accountIdView;
        }

        public static View getDividerView(UnitViewHolder holder) {
            return holder.dividerView;
        }

    }
}
