/*
 * Lists map points of interest, each row showing name and address, with a check icon on the
 * currently selected one. Views are reused through a `ViewHolder` stored as the row's tag.
 * Selection is held in `selectedPoi` and compared by identity, so only the exact instance that was
 * set is marked.
 */
package app.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.mobile.R;

import java.util.List;

public class PoiAdapter extends BaseAdapter {
    public List<PoiInfo> pois;
    public PoiInfo selectedPoi;

    public void setSelectedPoi(PoiInfo info) {
        this.selectedPoi = info;
    }

    public PoiAdapter(List<PoiInfo> pois) {
        this.pois = pois;
    }

    @Override
    public int getCount() {
        // A null list shows no rows. `getItem` and `getView` still need a non-null list.
        return pois == null ? 0 : pois.size();
    }

    @Override
    public Object getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_map_adress, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        PoiInfo poiInfo = pois.get(position);
        ViewHolder.getNameView(holder).setText(poiInfo.name);
        ViewHolder.getAddressView(holder).setText(poiInfo.address);
        // Reference comparison: an equal but separate `PoiInfo` is not marked.
        if (poiInfo == selectedPoi) {
            ViewHolder.getSelectedIcon(holder).setVisibility(View.VISIBLE);
        } else {
            // `INVISIBLE` keeps the icon's space, so row layout does not shift when the selection
            // changes.
            ViewHolder.getSelectedIcon(holder).setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Looks up the row's views once when the row is inflated. `getView` then reuses them through
     * the tag.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView addressView;
        public ImageView selectedIcon;

        public ViewHolder(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            addressView = (TextView) itemView.findViewById(R.id.tvAddress);
            selectedIcon = (ImageView) itemView.findViewById(R.id.ivSelected);
        }

        public static TextView getNameView(ViewHolder holder) {
            return holder.nameView;
        }

        public static TextView getAddressView(ViewHolder holder) {
            return holder.addressView;
        }

        public static ImageView getSelectedIcon(ViewHolder holder) {
            return holder.selectedIcon;
        }
    }

    public PoiInfo getSelectedPoi() {
        return selectedPoi;
    }
}
