/*
 * Binds a list of ContactPersonInfo entries to RecyclerView rows, each showing an avatar, a name
 * and an optional management tag. The layout is chosen once for the whole adapter by the viewType
 * given to the constructor, not by position. Each row is filled in bindContact through a
 * ContactPersonHolder. The listener and flowerManager fields are stored for collaborators, but no
 * row here calls them.
 */
package app.file.picker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.R;
import com.makeramen.roundedimageview.RoundedImageView;

import app.contacts.ContactManager;
import app.util2.ImageLoader2;

import java.util.List;

public class ContactPersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;

    public List<ContactPersonInfo> contacts;

    public ContactActionListener listener;

    public ContactManager flowerManager;

    /**
     * A value of 1 selects the cloud share layout; any other value keeps the default share layout.
     */
    public int viewType;

    public ContactPersonAdapter(Context context, List<ContactPersonInfo> contacts, int viewType) {
        this.context = context;
        this.contacts = contacts;
        this.viewType = viewType;
        this.flowerManager = ContactManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The contact is fetched before the holder check, so the position must be valid even for
        // holders that are not ContactPersonHolder.
        ContactPersonInfo contact = contacts.get(i);
        if (viewHolder instanceof ContactPersonHolder) {
            bindContact(((ContactPersonHolder) viewHolder), contact, i);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The default layout is inflated first and replaced when viewType is 1. The per-row type
        // argument i is ignored, so every row uses the same layout.
        View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_rv_share_person, viewGroup, false);
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_rv_cloud_share_person, viewGroup, false);
        }
        return new ContactPersonHolder(view);
    }

    private void bindContact(ContactPersonHolder viewHolder, final ContactPersonInfo contact, int i) {
        // The same head-portrait drawable is passed for both drawable arguments of the loader.
        ImageLoader2.loadImage(context,
                contact.getPic(),
                viewHolder.avatarView,
                R.drawable.icon_user_head_portrait,
                R.drawable.icon_user_head_portrait
        );
        viewHolder.nameView.setText(contact.getName());
        // Only a manager value of 1 shows the tag. Every other value sets it to GONE, which also
        // clears a tag left on a recycled holder by an earlier row.
        if (contact.getManager() == 1) {
            viewHolder.tagView.setVisibility(View.VISIBLE);
            viewHolder.tagView.setText(context.getResources().getString(com.elnoren.mobile.R.string.cloud_management));
        } else {
            viewHolder.tagView.setVisibility(View.GONE);
        }
    }

    public class ContactPersonHolder extends RecyclerView.ViewHolder {

        public RoundedImageView avatarView;

        public TextView nameView;

        public TextView tagView; 

        public ContactPersonHolder(View itemView) {
            super(itemView);
            // Both layouts are expected to contain ivLogo, tvName and tag, because this holder is
            // used for either layout.
            avatarView = (RoundedImageView) itemView.findViewById(com.elnoren.mobile.R.id.ivLogo);
            nameView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvName);
            tagView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tag);
        }
    }

    public void setListener(ContactActionListener listener) {
        this.listener = listener;
    }

    public interface ContactActionListener {
        void onContactClick(ContactPersonInfo contact);

        void onContactLongClick(ContactPersonInfo contact);

        UserFlower getFlower(ContactPersonInfo contact);
    }
}
