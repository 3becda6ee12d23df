/*
 * Binds a list of invite records to list rows, each showing an avatar, the name or else the nick,
 * the school name, a formatted verify time and an optional flower-data view. getView reuses
 * recycled rows through a ViewHolder kept as the row's tag. For each row it asks the
 * FlowerDataProvider set through setFlowerProvider, if any, for that row's flower data.
 */
package app.settings.style;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.settings.InvitePersonInfo;
import com.fanzhou.widget.CircleImageView;

import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InvitePersonAdapter extends ArrayAdapter<InvitePersonInfo> {
    /**
     * Read on every getView call, so a provider set later applies to rows bound from then on; null
     * means no row shows flower data.
     */
    public FlowerDataProvider flowerProvider;

    public LayoutInflater inflater;
    public Context context;
    /**
     * Static, so every adapter instance shares this layout; it is handed to the superclass and
     * also used when getView inflates a new row.
     */
    public static int layoutResId = R.layout.item_app_share_friend;

    public InvitePersonAdapter(Context context, List<InvitePersonInfo> notices) {
        super(context, layoutResId, notices);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 获取验证时间
     */
    private String formatVerifyTime(long verifyTimeMillios) {
        // The full pattern is kept only for times outside the current year; same-year times drop
        // the year, giving month-day hour:minute.
        String strTimeFormart = "yyyy-MM-dd HH:mm";
        // Both years are taken in the default time zone and compared as four-digit strings, so a
        // verify time from the previous year keeps its year prefix.
        String currentyear = new SimpleDateFormat("yyyy").format(new Date())
                .toString();//当前年份
        String dateyear = new SimpleDateFormat("yyyy").format(
                new Date(verifyTimeMillios)).toString();
        if (currentyear.equals(dateyear)) {
            strTimeFormart = "MM-dd HH:mm";
        }
        return new SimpleDateFormat(strTimeFormart).format(new Date(verifyTimeMillios)).toString();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A null convertView means a new row: it is inflated and its views are looked up once; a
        // recycled row brings its holder back through the tag.
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with no parent, so the layout's own root layout parameters are not applied
            // against the list.
            convertView = inflater.inflate(layoutResId, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        InvitePersonInfo notice = getItem(position);

        ImageLoader2.loadImage(context,
                notice.getPic(),
                ViewHolder.getAvatar(viewHolder),
                com.fanzhou.R.drawable.icon_user_head_portrait);

        // The name wins when it is neither null nor empty; otherwise the nick is shown as is, even
        // when it is empty.
        if (!StringUtils3.isEmpty(notice.getName())) {
            ViewHolder.getName(viewHolder).setText(notice.getName());
        } else {
            ViewHolder.getName(viewHolder).setText(notice.getNick());
        }
        ViewHolder.getUnit(viewHolder).setText(notice.getSchoolname());
        // getVerifytime is taken as epoch milliseconds, since formatVerifyTime wraps it in a Date.
        ViewHolder.getTime(viewHolder).setText(formatVerifyTime(notice.getVerifytime()));

        // Flower data is optional: with no provider, or a null result, the view is hidden, as it
        // would show the data the recycled row already had.
        ViewHolder.getFlowerView(viewHolder).setVisibility(View.GONE);
        if (flowerProvider != null){
            UserFlowerData data = flowerProvider.getFlowerData(notice);
            if (data != null) {
                // Data is set before the view is shown, so a recycled row never shows the previous
                // row's flowers.
                ViewHolder.getFlowerView(viewHolder).setFlowerViewData(data);
                ViewHolder.getFlowerView(viewHolder).setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    public void setFlowerProvider(FlowerDataProvider provider) {
        this.flowerProvider = provider;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    public static class ViewHolder {
        public CircleImageView avatar;
        public TextView name;
        public TextView unit;
        public TextView time;
        public StatisUserDataView flowerView;

        public ViewHolder(View view) {
            avatar = (CircleImageView) view.findViewById(R.id.ivLogo);
            name = (TextView) view.findViewById(R.id.tvName);
            flowerView = (StatisUserDataView) view.findViewById(R.id.userFlower);
            unit = (TextView) view.findViewById(R.id.tvUnit);
            // The time view's id comes from a different R class than the other ids, so the layout
            // must define it under that id.
            time = (TextView) view.findViewById(com.fanzhou.R.id.tvTime);
        }

        public static CircleImageView getAvatar(ViewHolder holder) {
            return holder.avatar;
        }

        public static TextView getName(ViewHolder holder) {
            return holder.name;
        }

        public static TextView getUnit(ViewHolder holder) {
            return holder.unit;
        }

        public static TextView getTime(ViewHolder holder) {
            return holder.time;
        }

        public static StatisUserDataView getFlowerView(ViewHolder holder) {
            return holder.flowerView;
        }

    }

    /**
     * Returning null for a record hides that row's flower view.
     */
    public interface FlowerDataProvider {
        UserFlowerData getFlowerData(InvitePersonInfo invitePersonInfo);
    }
}
