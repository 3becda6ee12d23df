/*
 * Shows one sub flower as a four-row list dialog. showData turns a SubFlowerData into four row
 * maps, each holding an icon chosen from the stage of the matching ratio from
 * PetalRatioCalculator, a count label and a rotation. DetailAdapter renders those maps. The items
 * list is shared by showData and the adapter, and show does nothing while it is empty, so showData
 * has to run before show.
 */
package app.flower.petal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.RatioData;
import com.elnoren.mobile.resource.flower.SubFlowerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 子花详情对话框
 */
public class FlowerDetailDialog extends Dialog {
    public static final String INTRO_URL ="http://learn.example/html/intro/flower/summer.html";
    public ListView listView;
    public DetailAdapter adapter;
    public TextView titleView;
    public View loadingView;
    public List<HashMap<String,Object>>items;
    public PetalRatioCalculator ratioProvider;
    public Context context;
    public FlowerDetailDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context=context;
        initViews();
    }

    public FlowerDetailDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context=context;
        initViews();
    }

    @Override
    public void show() {
        // With no rows the dialog stays hidden and super.show is never reached.
        if(items==null||items.isEmpty()){
            return;
        }else{
            super.show();
        }
    }

    private void initViews(){
        // Both constructors run initViews, so items, the views and the adapter exist before any
        // showData call.
        super.setContentView(com.fanzhou.R.layout.dialog_flower_suject_view);
        items=new ArrayList<>();
        titleView=(TextView)findViewById(com.fanzhou.R.id.tvDialogTitle);
        listView=(ListView)findViewById(com.fanzhou.R.id.lvDetail);
        loadingView=findViewById(R.id.viewLoading);
        adapter=new DetailAdapter();
        listView.setAdapter(adapter);
        ratioProvider= PetalRatioCalculator.getInstance();
    }
    //显示子花各花瓣的明细
    public void showData(String groupName, SubFlowerData subFlowerData){
        if(subFlowerData==null)return;
        titleView.setText(groupName);
        // Rows read ratios 0 to 3, so calcSubRatios has to return at least four entries; the rows
        // get rotations of 0, 90, 180 and 270 degrees in that order.
        RatioData[] ratios= ratioProvider.calcSubRatios(getContext(), subFlowerData);
        HashMap<String ,Object> praise=new HashMap<>();
        praise.put("drawable",getIconRes(ratios[0].getStage()));
        // Each row map uses the keys "drawable", "value" and "rotateDegree", which getView casts
        // back to Integer, String and Float.
        praise.put("value", subFlowerData.getSubCount()+"人收藏");
        praise.put("rotateDegree", 0f);
        HashMap<String ,Object> sub=new HashMap<>();
        sub.put("drawable",getIconRes(ratios[1].getStage()));
        sub.put("value", subFlowerData.getPraiseCount()+"人点赞");
        sub.put("rotateDegree", 90f);
        HashMap<String ,Object> read=new HashMap<>();
        read.put("drawable",getIconRes(ratios[2].getStage()));
        read.put("value", subFlowerData.getTopicCount()+"人评论");
        read.put("rotateDegree", 180f);
        HashMap<String ,Object> discuss=new HashMap<>();
        discuss.put("drawable",getIconRes(ratios[3].getStage()));
        discuss.put("value", subFlowerData.getReadCount()+"人阅读");
        discuss.put("rotateDegree", 270f);
        // The rows are appended to items, so each call adds four more rows after any already
        // present.
        items.add(praise);
        items.add(sub);
        items.add(read);
        items.add(discuss);
        adapter.notifyDataSetChanged();
    }

    /**
     * Stages 1 to 6 share the praise icon, and 7, 8 and 9 pick the sub, read and review icons.
     * Zero, negative values and values above 9 fall back to the praise icon. Example: stage 8
     * gives dialog_flower_read.
     */
    private int getIconRes(int stage){
        if(stage<=6&&stage>0){
            return com.fanzhou.R.drawable.dialog_flower_praise;
        }else if(stage==7){
            return com.fanzhou.R.drawable.dialog_flower_sub;
        }else if(stage==8){
            return com.fanzhou.R.drawable.dialog_flower_read;
        }else if(stage==9){
            return com.fanzhou.R.drawable.dialog_flower_review;
        }else {
          return com.fanzhou.R.drawable.dialog_flower_praise;
        }
    }

    public class DetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled convertView is reused through its ViewHolder tag; a new row inflates
         * item_detail_sub_flower and caches its icon and count views.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder=null;
            if(convertView==null){
                viewHolder=new ViewHolder();
                convertView= LayoutInflater.from(context).inflate(com.fanzhou.R.layout.item_detail_sub_flower,null);
                viewHolder.countText=(TextView)convertView.findViewById(com.fanzhou.R.id.itemCount);
                viewHolder.icon=(ImageView)convertView.findViewById(com.fanzhou.R.id.itemPic);
                convertView.setTag(viewHolder);
            }
            viewHolder=(ViewHolder)convertView.getTag();
            HashMap<String,Object> dataItem=items.get(position);
            // A null row map leaves the view showing whatever it was last bound to.
            if(dataItem!=null){
               // These casts rely on showData storing an Integer, a Float and a String; any other
               // type under these keys throws ClassCastException.
               viewHolder.icon.setImageResource((Integer)dataItem.get("drawable"));
                viewHolder.icon.setRotation((Float)dataItem.get("rotateDegree"));
                viewHolder.countText.setText((String)dataItem.get("value"));
            }
            return convertView;
        }

        public class ViewHolder{
            public ImageView icon;
            public TextView countText;
        }
    }

}
