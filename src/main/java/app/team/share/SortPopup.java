/*
 * Sort-option picker: a list of string resource ids with the current choice marked, shown in a
 * PopupWindow that closes when its container is tapped. The constructor receives the selected
 * index. Choosing a different row reports that index through UnitSelectListener and then
 * dismisses. The two createPopup overloads build the same popup and differ only in height.
 * computePosition is a separate helper that finds where a popup view would sit next to an anchor,
 * above or below it depending on the free space.
 */
package app.team.share;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.contacts.SortOptions;
import app.net.http2.DisplayUtils;

import com.elnoren.study.contacts.R;

public class SortPopup {

    /**
     * These are resource ids, not text; getView passes them to setText(int).
     */
    public int[] unitNames;

    /**
     * Index of the row marked with the select icon; clicks never change it.
     */
    public int selectedIndex=0;

    public UnitSelectListener listener;
    
    public SortPopup(int groupSort) {
    	this.selectedIndex = groupSort;
    	unitNames = SortOptions.sortOptionIdsWithLetter;
	}

    public PopupWindow createPopup(Context context) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.friends_sort_popwindow, null);
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
        		ViewGroup.LayoutParams.MATCH_PARENT);
        View rl = contentView.findViewById(R.id.rlContainer);
        // A tap on the container view dismisses the popup without reporting a selection.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
        }
        });
        ListView lv = (ListView) contentView.findViewById(R.id.lvUnit);
        lv.setAdapter(new UnitAdapter());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Tapping the already selected row returns early, so the popup stays open and the
                // listener is not called.
                if (selectedIndex == position) {
                    return;
                }
                if (listener != null) {
                    listener.onUnitSelected(position);
                }              
               
                popup.dismiss();
            }

        });
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);      
        
        return popup;
    }
    
    public PopupWindow createPopup(Context context, int height) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.friends_sort_popwindow, null);
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
        		height);
        View rl = contentView.findViewById(R.id.rlContainer);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
        }
        });
        ListView lv = (ListView) contentView.findViewById(R.id.lvUnit);
        lv.setAdapter(new UnitAdapter());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                if (selectedIndex == position) {
                    return;
                }
                if (listener != null) {
                    listener.onUnitSelected(position);
                }              
               
                popup.dismiss();
            }

        });
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);      
        
        return popup;
    }

    public void setListener(UnitSelectListener listener) {
        this.listener = listener;
    }

    public static interface UnitSelectListener {
        void onUnitSelected(int selectedIndex);
    }

  
    public class UnitViewHolder {
    	public TextView nameText;
        public ImageView selectIcon, deleteIcon;

        public View rootView;
    }
    
    public class UnitAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return unitNames.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
  

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	UnitViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.unit_sub_list_item, null);
                holder =  new UnitViewHolder();
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.tvUnitName);
                holder.selectIcon = (ImageView) convertView
                        .findViewById(R.id.ivSelect);
                holder.deleteIcon = (ImageView) convertView
                        .findViewById(R.id.ivUnitDel);
                holder.rootView = convertView.findViewById(R.id.itemView);
                // The holder is cached in the tag so recycled rows skip the view lookups.
                convertView.setTag(holder);
            } else {
            	holder =(UnitViewHolder) convertView.getTag();
            }
            
            holder.nameText.setText(unitNames[position]);
            // Only the selected row shows its icon; every other row gets GONE, which also clears
            // the icon left on a recycled row.
            if (position == selectedIndex) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }
            
            return convertView;
        }

    }
    
    /**
     * Returns {x, y} in screen pixels; x always places the popup's right edge at the screen's
     * right edge.
     */
    public int[] computePosition(View anchor, View popupView){
    	int[] position = new int[2];
    	int[] anchorCoords = new int[2];
    	
    	anchor.getLocationOnScreen(anchorCoords);   //获取anchor在屏幕中的坐标，anchorCoords[0]:x坐标，anchorCoords[1]：y坐标
    	int anchorHeight = anchor.getHeight();     //anchor的高度
    	
    	int screenHeight = DisplayUtils.getScreenHeight(anchor.getContext());
    	int deviceWidth = DisplayUtils.getScreenWidth(anchor.getContext());
    	
    	//popup actual width and height
    	popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    	// These are the popup's natural size from the unconstrained measure pass just before.
    	int height = popupView.getMeasuredHeight();
    	int width = popupView.getMeasuredWidth();
    	
    	// Example: on a 1920 px screen, an anchor at y 1600 that is 100 px high leaves 220 px
    	// below it. A 400 px popup does not fit there, so it goes above at y = 1600 − 400 = 1200.
    	// On a 1080 px wide screen a 300 px wide popup gets x = 780 in both cases.
    	boolean positionAboveAnchor = (screenHeight - anchorCoords[1] - anchorHeight) < height;  //判断需要向上弹出还是向下弹出显示
        int yOffset;
        if(positionAboveAnchor){
        	yOffset = anchorCoords[1] - height;
        	position[0] = deviceWidth - width;
        	position[1] = yOffset;
        }else{
        	// Below the anchor, the popup's top edge lines up with the anchor's bottom edge.
        	yOffset = anchorCoords[1] + anchorHeight;
        	position[0] = deviceWidth - width;
        	position[1] = yOffset;
        }
        
        return position;
    }

}
