/*
 * RecyclerView adapter that shows a list of unit items, one item_person_unit row each, with the
 * unit name, an optional account line and a divider. The account line is the organization-ID label
 * followed by the item's uname and is hidden when uname is empty. The divider is hidden only on
 * the first row.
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

public class UnitAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<UnitItem> units;
    public Context context;

    public UnitAdapter2(Context context, List<UnitItem> data) {
        this.context = context;
        units = data;
    }

    /**
     * Returns null for a null or empty list; otherwise any out-of-range index throws from
     * List.get.
     */
    public Object getItem(int i) {
        if (units == null || units.isEmpty()) {
            return null;
        }
        return units.get(i);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before data arrives.
        return units == null ? 0 : units.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder rawHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates UnitViewHolder.
        UnitViewHolder holder = (UnitViewHolder) rawHolder;
        UnitItem unitItem = units.get(position);
        UnitViewHolder.getUnitName(holder).setText(unitItem.getUnitname());
        String regID = context.getResources().getString(R.string.persioninfo_OrganizationID_label);
        // Both branches set visibility explicitly because holders are recycled; a row reused from
        // an item with a uname would otherwise keep showing the old id.
        if (StringUtils3.isEmpty(unitItem.getUname())) {
            UnitViewHolder.getAccountId(holder).setVisibility(View.GONE);
        } else {
            // For example, label "ID:" and uname "u1" give the text "ID:u1".
            UnitViewHolder.getAccountId(holder).setText(regID + unitItem.getUname());
            UnitViewHolder.getAccountId(holder).setVisibility(View.VISIBLE);
        }

        // Hides the divider only above the first row and restores it on every other position,
        // again because of recycling.
        if (position == 0) {
            UnitViewHolder.getLine(holder).setVisibility(View.GONE);
        } else {
            UnitViewHolder.getLine(holder).setVisibility(View.VISIBLE);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_person_unit, parent, false);
        return new UnitViewHolder(v);
    }

    public static class UnitViewHolder extends RecyclerView.ViewHolder {
        public TextView unitName;
        public TextView accountId;
        public View line;
        public TextView deleteButton;

        public UnitViewHolder(View view) {
            super(view);
            unitName = view.findViewById(R.id.tvUnitName);
            accountId = view.findViewById(R.id.tvAccountID);
            // The divider and delete views are looked up by ids from a different R class than the
            // layout's other views.
            line = view.findViewById(com.fanzhou.R.id.line);
            deleteButton = view.findViewById(com.fanzhou.R.id.delete);
        }

        public static TextView getUnitName(UnitViewHolder holder) {
            return holder.unitName;
        }

        public static TextView getAccountId(UnitViewHolder holder) {
            return holder.accountId;
        }

        public static View getLine(UnitViewHolder holder) {
            return holder.line;
        }
    }

}
