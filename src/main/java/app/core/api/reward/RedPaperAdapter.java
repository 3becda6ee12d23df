/*
 * Binds each TorviLin of the list to a recycled row and leaves every decision outside the view to
 * the OnTorviLinActionListener: whether the paper is the viewer's own, which flower data it has,
 * and what the avatar, row and button clicks do. getView fills the row from the item's photo,
 * name, time and fee, and bindFlower adds the flower view. The option button appears only when a
 * listener is set and it says the paper is not its own.
 */
package app.core.api.reward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.torvilin.TorviLin;
import com.elnoren.study.account.model.Account;
import com.fanzhou.widget.CircleImageView;

import java.util.List;

import app.net.http2.StringUtils3;
import app.util2.ImageLoader2;

/**
 * The users who rewarded an item (red papers): avatar (opens the profile), name, flower data,
 * time and amount; other users' rows offer "add friend".
 */
public class RedPaperAdapter extends ArrayAdapter<TorviLin> {
    public Context context;
    public LayoutInflater inflater;
    public OnTorviLinActionListener listener;

    public RedPaperAdapter(Context context, List<TorviLin> papers) {
        super(context, R.layout.item_red_paper, papers);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOnActionListener(OnTorviLinActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a new row is inflated once and keeps its views in a ViewHolder tag,
        // so later binds skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.item_red_paper, null);
            holder = new ViewHolder();
            holder.avatar = (CircleImageView) view.findViewById(R.id.iv_avatar);
            holder.nameView = (TextView) view.findViewById(com.fanzhou.R.id.tv_name);
            holder.statisView = (StatisUserDataView) view.findViewById(R.id.view_star);
            holder.contentView = (TextView) view.findViewById(R.id.tv_content);
            holder.optionButton = (Button) view.findViewById(R.id.btn_option);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final TorviLin paper = getItem(position);
        ImageLoader2.display(context, paper.getPhoto(), holder.avatar, com.fanzhou.R.drawable.icon_user_head_portrait);
        // Listeners are set again on every bind, because a recycled row would otherwise keep the
        // click handlers of the paper it showed before; the listener is checked when the click
        // happens, not when the row is bound.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.showProfile(paper);
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(paper);
                }
            }
        });
        holder.nameView.setText(paper.getName());
        bindFlower(holder, paper);
        // With both time and fee set, the text is the time, two spaces, the had_reward text and
        // the fee, e.g. "10:30" and "5" give "10:30  " + had_reward + "5"; with no time it starts
        // with the two spaces.
        StringBuilder content = new StringBuilder();
        if (!StringUtils3.isEmpty(paper.getDstime())) {
            content.append(paper.getDstime());
        }
        if (!StringUtils3.isEmpty(paper.getFee())) {
            content.append("  ").append(context.getString(R.string.had_reward)).append(paper.getFee());
        }
        holder.contentView.setText(content.toString());
        if (listener != null && !listener.isOwnPaper(paper)) {
            holder.optionButton.setVisibility(View.VISIBLE);
            holder.optionButton.setText(com.fanzhou.R.string.pcenter_message_addfirend_addFriend);
            holder.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.startValidate(paper);
                }
            });
        } else {
            // The click handler is cleared too, so a recycled row that once showed the button
            // keeps no handler for another paper.
            holder.optionButton.setVisibility(View.GONE);
            holder.optionButton.setOnClickListener(null);
        }
        return view;
    }

    private void bindFlower(ViewHolder holder, TorviLin paper) {
        // Hidden first so a recycled row never shows the previous paper's flower data; it becomes
        // visible again only when the listener returns flower data and setData returns 1.
        holder.statisView.setVisibility(View.GONE);
        UserFlower flower = listener == null ? null : listener.getFlower(paper);
        if (flower == null) {
            return;
        }
        // StatisUserDataView takes an Account, so one is built from the paper's uid, puid and
        // name.
        Account user = new Account();
        user.setUid(paper.getUid());
        user.setPuid(paper.getPuid());
        user.setName(paper.getName());
        if (holder.statisView.setData(flower.getCount(), user) == 1) {
            holder.statisView.setVisibility(View.VISIBLE);
        }
    }

    public static class ViewHolder {
        public CircleImageView avatar;
        public TextView nameView;
        public StatisUserDataView statisView;
        public TextView contentView;
        public Button optionButton;
    }

    public interface OnTorviLinActionListener {
        void onItemClick(TorviLin paper);

        /** The signed-in user's own paper or the list owner's: no friend button. */
        boolean isOwnPaper(TorviLin paper);

        UserFlower getFlower(TorviLin paper);

        void showProfile(TorviLin paper);

        void startValidate(TorviLin paper);
    }
}
