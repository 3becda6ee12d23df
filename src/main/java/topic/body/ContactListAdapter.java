/*
 * Shows contacts as rows whose layout depends on the contact's type: type 2 shows the phone, type
 * 3 the email, type 1 a department suffix, and any other type an avatar loaded from the contact's
 * picture URL. Rows are recycled through ViewHolder. A tap on a row's delete view passes that
 * row's contact to the OnContactClickListener set through setListener. avatarSize is read from
 * integer resources in the constructor.
 */
package topic.body;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.R;
import com.fanzhou.widget.CircleImageView;

import app.lib.image.loader.ImageSize;
import app.util2.ImageLoader2;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter {

    public Context context;
    /**
     * Must be non-null, because getCount and getItem do not check it.
     */
    public ArrayList<ContactPersonInfo> contacts;
    public ImageLoader2 sharedHelper = ImageLoader2.getInstance();
    public ImageSize avatarSize;
    public OnContactClickListener listener;

    public ContactListAdapter(Context context, ArrayList<ContactPersonInfo> contacts) {
        this.context = context;
        this.contacts = contacts;
        int width = this.context.getResources().getInteger(R.integer.avatar_width);
        int height = this.context.getResources().getInteger(R.integer.avatar_height);
        avatarSize = new ImageSize(width, height);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the contact's id turned into a long by Long.valueOf.
        return Long.valueOf(contacts.get(position).getId());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rootView = convertView;
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_member, null);
            // A holder is created only when a row is inflated; recycled rows reuse the one stored
            // in the tag.
            holder = new ViewHolder();
            holder.avatarView = (CircleImageView) rootView.findViewById(com.elnoren.mobile.R.id.iv_member);
            holder.nameView = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.tv_member);
            holder.phoneIcon = (ImageView) rootView.findViewById(com.elnoren.mobile.R.id.iv_phone_email);
            holder.deleteView = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.tvDelete);
            rootView.setTag(holder);
        } else {
            holder = (ViewHolder) rootView.getTag();
        }
        final ContactPersonInfo contact = contacts.get(position);
        if (contact != null) {
            final ImageView avatarView = holder.avatarView;
            // Phone rows hide the avatar and show the name, two spaces and the phone number next
            // to a phone icon.
            if (contact.getType() == 2) {
                holder.avatarView.setVisibility(View.GONE);
                holder.nameView.setText(contact.getName() + "  " + contact.getPhone());
                holder.phoneIcon.setImageResource(R.drawable.btn_tel);
                holder.phoneIcon.setVisibility(View.VISIBLE);
            } else if (contact.getType() == 3) {
                holder.avatarView.setVisibility(View.GONE);
                holder.nameView.setText(contact.getName() + "  " + contact.getEmail());
                // Email rows use the email icon and show the email after the name.
                holder.phoneIcon.setImageResource(com.elnoren.mobile.R.drawable.btn_email);
                holder.phoneIcon.setVisibility(View.VISIBLE);
            } else if (contact.getType() == 1) {
                // Department rows hide both the avatar and the icon.
                holder.avatarView.setVisibility(View.GONE);
                holder.phoneIcon.setVisibility(View.GONE);
                holder.nameView.setText(contact.getName() + "（部门）");
            } else {

                // Every other type value ends here and shows a round avatar.
                holder.phoneIcon.setVisibility(View.GONE);
                holder.nameView.setText(contact.getName());
                holder.avatarView.setVisibility(View.VISIBLE);
                String iconUrl = contact.getPic();
                // The default head drawable is passed as a placeholder for rows whose image is not
                // loaded yet.
                app.util2.ImageLoader2.loadImage(context, iconUrl, avatarView, R.drawable.icon_user_head_portrait);
            }
        }

        // The item layout may have no delete view, so the listener is only attached when one is
        // found.
        if (holder.deleteView != null) {
            // The click listener is set again on every bind so that a recycled row reports its
            // current contact; the adapter's listener is read at click time, so a listener set
            // later still receives clicks.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener(ContactListAdapter.this) != null) {
                        getListener(ContactListAdapter.this).onContactClick(contact);
                    }
                }
            });
        }


        return rootView;
    }


    /**
     * 视图重用类
     */
    public class ViewHolder {
        public CircleImageView avatarView;
        public TextView nameView;
        public TextView deleteView;
        public ImageView phoneIcon;
    }


    /**
     * Receives the contact whose delete view was tapped.
     */
    public interface OnContactClickListener {

        void onContactClick(ContactPersonInfo contact);
    }

    /**
     * Static accessor used by the click handler, which runs inside an anonymous class.
     */
    public static ContactListAdapter.OnContactClickListener getListener(ContactListAdapter adapter) {
        return adapter.listener;
    }

    public void setListener(ContactListAdapter.OnContactClickListener listener) {
        this.listener = listener;
    }
}
