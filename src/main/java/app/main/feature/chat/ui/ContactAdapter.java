/*
 * RecyclerView adapter over a list of ContactPersonInfo that builds each cell in code: a vertical
 * LinearLayout with a square avatar above a one-line name. onCreateViewHolder builds the views and
 * passes the avatar and name views to ContactHolder, so onBindViewHolder fills them without any
 * lookup. The list is held by reference, not copied, so changes to it show only after the caller
 * notifies the adapter.
 */
package app.main.feature.chat.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

import app.util2.ImageLoader2;

/**
 * Grid cells of the people who joined a face-to-face group: avatar with the name below.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactHolder> {

    private final Context context;
    private final List<ContactPersonInfo> contacts;

    public ContactAdapter(Context context, List<ContactPersonInfo> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @NonNull
    @Override
    public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Sizes are in dp and turned into pixels by the screen density: at density 2 the 6 dp
        // padding is 12 px and the 48 dp avatar is 96 px square.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (6 * density);
        cell.setPadding(padding, padding, padding, padding);
        ImageView avatar = new ImageView(context);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = (int) (48 * density);
        cell.addView(avatar, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setSingleLine(true);
        // Long names are cut with an ellipsis at the end so every cell keeps one line of text.
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setGravity(Gravity.CENTER);
        name.setTextColor(0xFF333333);
        cell.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView requires its own LayoutParams on item views; full width lets the grid
        // column set the width, and the height wraps the avatar and name.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ContactHolder(cell, avatar, name);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactHolder holder, int position) {
        ContactPersonInfo person = contacts.get(position);
        // Holders are recycled, so both name and picture are set on every bind to replace what the
        // previous position showed.
        holder.nameView.setText(person.getShowName());
        ImageLoader2.load(context, person.getPic(), holder.avatarView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is only reached when the list has
        // items.
        return contacts == null ? 0 : contacts.size();
    }

    public static class ContactHolder extends RecyclerView.ViewHolder {
        public final ImageView avatarView;
        public final TextView nameView;

        public ContactHolder(LinearLayout itemView, ImageView avatarView, TextView nameView) {
            super(itemView);
            this.avatarView = avatarView;
            this.nameView = nameView;
        }
    }
}
