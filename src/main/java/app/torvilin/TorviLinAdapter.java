/*
 * List adapter that renders one row per TorviLin entry, showing an avatar, a name, a statistics
 * badge and a line of time and amount text. getView reuses rows through a ViewHolder kept in the
 * view's tag and rebinds every field on each call. The host supplies behavior through
 * OnTorviLinActionListener: getFlower decides whether the badge shows and onAvatarClick handles
 * avatar taps. Because of this, setListener has to be called before the list is drawn.
 */
package app.torvilin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.torvilin.TorviLin;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.model.Account;
import com.fanzhou.widget.CircleImageView;

import app.contacts.ContactManager;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.List;

public class TorviLinAdapter extends ArrayAdapter<TorviLin> {

	public Context context;
	public LayoutInflater inflater;
    public ContactManager imageHelper;
    public OnTorviLinActionListener listener;
	
	public TorviLinAdapter(Context context, List<TorviLin> redPapers) {
		// Passes the row layout to ArrayAdapter, although getView inflates it itself.
		super(context, R.layout.item_red_paper, redPapers);
		
		this.context = context;
		inflater = LayoutInflater.from(context);
        imageHelper = ContactManager.getInstance(context);
	}

    /**
     * Hides the badge first so a recycled row never keeps the previous entry's badge. The badge is
     * shown only when the listener returns flower data and setData reports 1 for the account built
     * from the entry's uid, puid and name.
     */
    private void bindStatisView(final ViewHolder viewHolder, final TorviLin torviLin) {
        viewHolder.statisView.setVisibility(View.GONE);
        UserFlower userFlower = listener.getFlower(torviLin);
        if (userFlower == null) {
            return;
        }

        Account chatter = new Account();
        chatter.setUid(torviLin.getUid());
        chatter.setPuid(torviLin.getPuid());
        chatter.setName(torviLin.getName());
        int result = viewHolder.statisView.setData(userFlower.getCount(), chatter);
        if (result == 1) {
            viewHolder.statisView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.statisView.setVisibility(View.GONE);
        }
    }

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The row is inflated without a parent, so the layout's root parameters are not applied.
		// Later calls reuse the holder from the tag instead of looking the views up again.
		if (view == null) {
			view = inflater.inflate(R.layout.item_red_paper, null);
			viewHolder = new ViewHolder();
			viewHolder.avatar = (CircleImageView)view.findViewById(R.id.iv_avatar);
			viewHolder.nameView = (TextView)view.findViewById(com.fanzhou.R.id.tv_name);
            viewHolder.statisView = (StatisUserDataView)view.findViewById(R.id.view_star);
            viewHolder.contentView = (TextView)view.findViewById(R.id.tv_content);
            viewHolder.optionButton = (Button)view.findViewById(R.id.btn_option);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)view.getTag();
		}

        final TorviLin torviLin = getItem(position);
        ImageLoader2.display(context, torviLin.getPhoto(), viewHolder.avatar, com.fanzhou.R.drawable.icon_user_head_portrait);
        // A new click listener is set on every bind, so a reused avatar always reports the entry
        // now shown in its row.
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAvatarClick(torviLin);
            }
        });
        viewHolder.nameView.setText(torviLin.getName());
        bindStatisView(viewHolder, torviLin);

        // The text is the time, then two spaces, the reward label and the fee. With time 10:00 and
        // fee 5 it reads 10:00, two spaces, the label, then 5. Either part is skipped when empty.
        String content = "";
        if (!StringUtils3.isEmpty(torviLin.getDstime())) {
            content = torviLin.getDstime();
        }
        String had = context.getString(R.string.had_reward);
        if (!StringUtils3.isEmpty(torviLin.getFee())) {
            content += "  " + had + torviLin.getFee();
        }
        viewHolder.contentView.setText(content);
        // The option button is hidden for every entry.
        hideOptionButton(viewHolder, torviLin);
		return view;
	}

    private void hideOptionButton(final ViewHolder viewHolder, final TorviLin torviLin) {
        viewHolder.optionButton.setVisibility(View.GONE);
    }

	public static class ViewHolder {
		public CircleImageView avatar;
		public TextView nameView;
        public StatisUserDataView statisView;
        public TextView contentView;
        public Button optionButton;
	}

    public interface OnTorviLinActionListener{
        UserFlower getFlower(TorviLin torviLin);
        boolean canReceive(TorviLin torviLin);
        void onItemClick(TorviLin torviLin);
        void onAvatarClick(TorviLin torviLin);
        void onOptionClick(TorviLin torviLin);
    }

    public void setListener(OnTorviLinActionListener listener){
        this.listener = listener;
    }

}
