/*
 * Binds share members to RecyclerView rows with an avatar, a real name and an optional school
 * name. getItemViewType marks the member whose puid equals the current account's as TYPE_SELF and
 * all others as TYPE_OTHER. Both types inflate the same layout and bind the same way. bindPerson
 * fills each row and then hides the attention and flower views on every row.
 */
package app.file.picker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.dalnetia.bean.SharePerson;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;
import com.makeramen.roundedimageview.RoundedImageView;

import app.contacts.ContactManager;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.List;

public class SharePersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_OTHER = 0;

    public static final int TYPE_SELF = 1;

    public Context context;

    public List<SharePerson> persons;

    public ContactManager flowerManager;

    public PersonActionListener listener;

    public SharePersonAdapter(Context context, List<SharePerson> persons) {
        this.context = context;
        this.persons = persons;
        this.flowerManager = ContactManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    @Override
    public int getItemViewType(int postion) {
        SharePerson person = persons.get(postion);
        // Each call reads the current account, so AccountManager must have an account before the
        // list is shown.
        if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), person.getPuid())) {
            return TYPE_SELF;
        } else {
            return TYPE_OTHER;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        SharePerson person = persons.get(i);
        if (viewHolder instanceof SharePersonHolder) {
            bindPerson(((SharePersonHolder) viewHolder), person, i);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Both known types share one layout, so self and other rows look the same.
        if (i == TYPE_OTHER || i == TYPE_SELF) {
            View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_rv_share_person, viewGroup, false);
            return new SharePersonHolder(view);
        }
        return null;
    }

    private void bindPerson(SharePersonHolder viewHolder, final SharePerson person, int i) {
        // The member's photo, name and school all come from getUserInfo, which must not be null
        // for any listed person.
        ImageLoader2.loadImage(context,
                person.getUserInfo().getPhoto(),
                viewHolder.avatarView,
                R.drawable.icon_user_head_portrait,
                R.drawable.icon_user_head_portrait
        );
        viewHolder.nameView.setText(person.getUserInfo().getRealname());
        // School name is shown only when non-empty. Setting it to GONE otherwise stops a recycled
        // row from keeping the previous member's school.
        if (!StringUtils3.isEmpty(person.getUserInfo().getSchoolname())) {
            viewHolder.contentView.setVisibility(View.VISIBLE);
            viewHolder.contentView.setText(person.getUserInfo().getSchoolname());
        } else{
            viewHolder.contentView.setVisibility(View.GONE);
        }
        hideAttention(viewHolder, person, i);
        hideFlower(viewHolder, person, i);
    }

    private void hideAttention(SharePersonHolder viewHolder, final SharePerson person, int postion){
        // The attention view is hidden for every member; the person and position are not
        // consulted.
        viewHolder.attentionView.setVisibility(View.GONE);
    }

    private void hideFlower(SharePersonHolder viewHolder, final SharePerson person, int postion) {
        // The flower view is hidden for every member, in the same way as the attention view.
        viewHolder.flowerView.setVisibility(View.GONE);
    }

    public class SharePersonHolder extends RecyclerView.ViewHolder {

        public RoundedImageView avatarView;

        public TextView nameView;

        public TextView contentView;

        public TextView attentionView;

        public StatisUserDataView flowerView;

        public SharePersonHolder(View itemView) {
            // The holder expects ivLogo, tvName, tvContent, tv_attention and flower in the item
            // layout, since bindPerson uses each of them.
            super(itemView);
            avatarView = (RoundedImageView) itemView.findViewById(com.elnoren.mobile.R.id.ivLogo);
            nameView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvName);
            contentView = (TextView) itemView.findViewById(R.id.tvContent);
            attentionView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_attention);
            flowerView = (StatisUserDataView) itemView.findViewById(com.elnoren.mobile.R.id.flower);
        }
    }

    public void setListener(PersonActionListener listener) {
        this.listener = listener;
    }

    public interface PersonActionListener {
        void onPersonClick(SharePerson person);

        void onPersonLongClick(SharePerson person);

        UserFlower getFlower(SharePerson person);
    }
}
