/*
 * Turns a list of Group items into rows of a selector list, drawing folders and ordinary groups in
 * different ways. getView reuses or inflates a row and clears it with resetHolder. It then passes
 * the item to bindFolder or bindGroup, and last sets the creator and pinned labels. Checkbox
 * state, selection and folder navigation all go through the AdapterCallback. Both bind methods
 * call it without a null check, so setCallback must run before the list is drawn. The mode and
 * visibility fields are read at bind time, so a change only affects rows bound after it.
 */
package app.group.select;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.makeramen.roundedimageview.RoundedImageView;

import app.base2.Codes;
import app.util2.ImageLoader2;
import app.util2.ImageUrls;

import java.util.List;

public class GroupSelectorAdapter extends ArrayAdapter<Group> {
    /**
     * May be null; bindFolder then hides the folder's count instead of asking for one.
     */
    public final GroupManager groupManager;
    public AdapterCallback callback;
    /**
     * Compared with Codes.CODE_20. In that mode the creator and pinned labels and the member
     * summary are hidden, and the count column shows a plain number.
     */
    public int viewMode;
    /**
     * Only read by bindGroup, where true keeps the count column visible in every view mode.
     */
    public boolean showSelf;
    /**
     * Only applies in multi mode: single mode hides the checkbox whatever this holds. It hides the
     * box without disabling it.
     */
    public boolean hideCheckbox = false;
    /** Only groups can be picked: folders show no checkbox. */
    public boolean onlyChoiceGroup = false;
    public Context context;

    public GroupSelectorAdapter(Context context, List<Group> data, GroupManager groupManager) {
        super(context, R.layout.item_group_selector2, data);
        this.context = context;
        this.groupManager = groupManager;
    }

    /**
     * Same as the other constructor but also sets hideCheckbox; the other leaves it false.
     */
    public GroupSelectorAdapter(Context context, List<Group> data, GroupManager groupManager, boolean hideCheckbox) {
        super(context, R.layout.item_group_selector2, data);
        this.context = context;
        this.groupManager = groupManager;
        this.hideCheckbox = hideCheckbox;
    }

    /**
     * The first bind step reads callback.getMode(), so a null callback fails here for every row.
     */
    @Override
    public @NonNull
    View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, and the holder is kept as the row's tag so recycled rows
            // skip the findViewById calls.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_selector2, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row that carries no tag is handed back as it is, without being bound.
        if (holder == null) {
            return convertView;
        }

        // Must run before binding. bindGroup never touches enterView, so a row last used for an
        // enterable folder would otherwise keep its enter button and click listener.
        resetHolder(holder);
        final Group g = getItem(position);
        if (g.getIsFolder() == 1) {
            bindFolder(holder, g);
        } else {
            bindGroup(holder, g);
        }
        // The creator label shows only when getIsCreater() is 1 and the mode is not CODE_20.
        if (g.getIsCreater() == 1) {
            if (viewMode == Codes.CODE_20) {
                holder.selfView.setVisibility(View.GONE);
            } else {
                holder.selfView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.selfView.setVisibility(View.GONE);
        }
        // Any nonzero getTop() counts as pinned; the label is still hidden in CODE_20 mode.
        if (g.getTop() == 0) {
            holder.topView.setVisibility(View.GONE);
        } else {
            holder.topView.setText(context.getString(com.fanzhou.R.string.grouplist_Top));
            if (viewMode == Codes.CODE_20) {
                holder.topView.setVisibility(View.GONE);
            } else {
                holder.topView.setVisibility(View.VISIBLE);
            }

        }
        return convertView;
    }

    /**
     * A folder's checkbox is disabled in both modes, so it only shows the state from
     * callback.isChecked. onlyChoiceGroup hides it in multi mode as well as hideCheckbox.
     */
    private void bindFolder(final ViewHolder holder, final Group group) {
        holder.contentView.setVisibility(View.GONE);
        if (callback.getMode() == GroupSelectorHelper.MODE_SINGLE) {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setEnabled(false);
        } else {
            if (hideCheckbox || onlyChoiceGroup) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            holder.checkBox.setEnabled(false);
        }
        // The old listener is removed before setChecked. Restoring state on a recycled row would
        // otherwise fire the previous row's listener and write the new value to that row's group.
        holder.checkBox.setOnCheckedChangeListener(null);
        boolean isChecked = callback.isChecked(group);
        holder.checkBox.setChecked(isChecked);
        if (holder.checkBox.isEnabled()) {
            holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.checkbox_group_member);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    callback.setChecked(group, isChecked);
                }
            });
        } else {
            holder.checkBox.setButtonDrawable(R.drawable.checkbox_unnable);
        }

        // An enterable folder shows the enter control in place of the count; tapping it passes
        // this folder to callback.onEnterFolder.
        if (callback.isEnterable(group)) {
            holder.enterView.setVisibility(View.VISIBLE);
            holder.countView.setVisibility(View.GONE);
            holder.enterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onEnterFolder(group);
                }
            });
        } else {
            holder.countView.setVisibility(View.VISIBLE);
            holder.enterView.setVisibility(View.GONE);
        }

        holder.logoView.setImageResource(R.drawable.ic_folder_course_group_42dp);

        holder.nameView.setText(group.getName());
        // The count text is set even when the enter branch hid the view. Zero groups gives blank
        // text and 3 gives "3".
        if (groupManager != null) {
            int count = groupManager.countGroupsInFolder(group);
            holder.countView.setText(count == 0 ? "" : (count + ""));
        } else {
            holder.countView.setVisibility(View.GONE);
        }
    }

    /**
     * In multi mode the checkbox is always enabled here, even when hideCheckbox hides it.
     * onlyChoiceGroup is not checked, so groups keep their box.
     */
    private void bindGroup(ViewHolder holder, final Group group) {
        if (callback.getMode() == GroupSelectorHelper.MODE_SINGLE) {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setEnabled(false);
        } else {
            if (hideCheckbox) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            holder.checkBox.setEnabled(true);
        }
        // Cleared for the same recycling reason as in bindFolder, before setChecked runs.
        holder.checkBox.setOnCheckedChangeListener(null);
        // A group the callback marks as selected is drawn checked with its own drawable and gets
        // no listener, so taps on it are never reported to setChecked.
        if (callback.isSelected(group)) {
            holder.checkBox.setChecked(true);
            holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.group_member_mr_checked);
        } else {
            holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.checkbox_group_member);
            boolean isChecked = callback.isChecked(group);
            holder.checkBox.setChecked(isChecked);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    callback.setChecked(group, isChecked);
                }
            });
        }

        // With no logo object nothing is loaded, so the default head image is shown instead.
        if (group.getLogo_img() != null) {
            loadLogo(holder.logoView, group.getLogo_img().getLitimg(), R.drawable.ic_group_head_item);
        } else {
            holder.logoView.setImageResource(R.drawable.ic_group_head_item);
        }

        holder.nameView.setText(group.getName());
        // The count is visible when showSelf is set or the mode is CODE_20, and hidden otherwise.
        if (showSelf) {
            holder.countView.setVisibility(View.VISIBLE);
        } else {
            if (viewMode == Codes.CODE_20) {
                holder.countView.setVisibility(View.VISIBLE);
            } else {
                holder.countView.setVisibility(View.GONE);
            }
        }
        // In CODE_20 mode the count column carries the member number. For example, 0 gives "", 42
        // gives "42" and 250000 gives "10w+".
        if (viewMode == Codes.CODE_20) {
            holder.contentView.setVisibility(View.GONE);
            int count = group.getMem_count();
            if (count == 0) {
                holder.countView.setText("");
            } else if (group.getMem_count() > 100000) {
                holder.countView.setText("10w+");
            } else {
                holder.countView.setText(count + "");
            }
        } else {
            // In other modes the count text is blank and the member number moves into contentView.
            // With 12 members it reads the shared-with string, then 12, then the people string.
            // Counts of 0 or above 100000 hide the line.
            holder.countView.setText("");
            if (group.getMem_count() <= 100000 && group.getMem_count() > 0) {
                String mem = context.getString(R.string.grouplist_Sharedwith) + group.getMem_count() + context.getString(R.string.grouplist_people) + " ";
                holder.contentView.setText(mem);
                holder.contentView.setVisibility(View.VISIBLE);
            } else {
                holder.contentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Puts back the parts a recycled row may have changed: count shown, enter control hidden
     * without a listener, logo and name shown, and the name color fixed.
     */
    private void resetHolder(ViewHolder holder) {
        holder.countView.setVisibility(View.VISIBLE);
        holder.enterView.setVisibility(View.GONE);
        holder.enterView.setOnClickListener(null);

        holder.logoView.setVisibility(View.VISIBLE);
        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setTextColor(Color.parseColor("#FF333333"));
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setOnlyChoiceGroup(boolean onlyChoiceGroup) {
        this.onlyChoiceGroup = onlyChoiceGroup;
    }

    public void setShowSelf(boolean showSelf) {
        this.showSelf = showSelf;
    }

    /**
     * Asks ImageUrls for a 120-pixel square form of the logo URL, then hands it to ImageLoader2
     * along with defaultResId.
     */
    private void loadLogo(ImageView imageView, String url, int defaultResId) {
        String small = ImageUrls.toSquareUrl(url, 120);
        ImageLoader2.load(imageView.getContext(), small, imageView, defaultResId);
    }

    public void setCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * Everything the adapter needs from its owner. getMode is compared with
     * GroupSelectorHelper.MODE_SINGLE. isSelected, isChecked and isEnterable are queried on every
     * bind, and setChecked and onEnterFolder receive the user's checkbox and enter actions.
     */
    public interface AdapterCallback {
        boolean isSelected(Group g);

        boolean isEnterable(Group g);

        boolean isChecked(Group g);

        void onEnterFolder(Group group);

        void setChecked(Group g, boolean isChecked);

        int getMode();
    }

    /**
     * Holds the row's child views, found once per inflated row and then reused through the row's
     * tag.
     */
    public static class ViewHolder {
        public CheckBox checkBox;
        public RoundedImageView logoView;
        public TextView nameView;
        public TextView  countView;
        public TextView  selfView;
        public TextView  topView;
        public TextView  enterView;
        public TextView  contentView;

        public ViewHolder(View rootView) {
            this.checkBox = rootView.findViewById(R.id.cb_selector);
            this.logoView = rootView.findViewById(R.id.ga_icon);
            this.nameView = rootView.findViewById(com.fanzhou.R.id.tv_name);
            this.countView = rootView.findViewById(R.id.tv_count);
            this.selfView = rootView.findViewById(R.id.tv_self);
            this.topView = rootView.findViewById(R.id.tv_top);
            this.enterView = rootView.findViewById(R.id.tvEnterFolder);
            this.contentView = rootView.findViewById(com.fanzhou.R.id.tvContent);
        }
    }
}
