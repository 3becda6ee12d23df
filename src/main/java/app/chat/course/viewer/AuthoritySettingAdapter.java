/*
 * Shows a list of permission settings, each as a title with a switch, and reports switch changes
 * made by the user to one AuthorityChangeListener together with the setting behind the row. An
 * item that is open and has sub settings gets a nested list driven by SubSettingAdapter, whose
 * switches report to the same listener. Dividers around each row are shown or hidden by comparing
 * its groupid with its neighbours' ids. Items whose allowChange is not 1 show their state in a
 * disabled switch with no listener.
 */
package app.chat.course.viewer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.AuthoritySetting;
import com.kyleduo.switchbutton.SwitchButton;

import app.util2.CommonUtils2;
import app.speech.ScreenUtils;

import java.util.List;

/**
 * 权限设置列表适配器
 */

public class AuthoritySettingAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate top-level rows and to convert dp sizes; sub rows inflate from their parent's
     * context instead.
     */
    public Context context;
    /**
     * Kept by reference as passed in; every position used in binding and in the divider checks
     * indexes into this list.
     */
    public List<AuthoritySetting> settings;
    /**
     * Shared by top-level and nested rows and read only when a switch changes, not when a row is
     * bound, so setting it after binding still takes effect; while it is null, switch changes are
     * dropped.
     */
    public AuthorityChangeListener listener;

    public interface AuthorityChangeListener {
        /**
         * open is the switch's new checked state; setting is the item the row was bound to when
         * the change happened.
         */
        void onAuthorityChanged(boolean open, AuthoritySetting setting);
    }

    public AuthoritySettingAdapter(Context context, List<AuthoritySetting> settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AuthorityViewHolder) {
            AuthoritySetting setting = settings.get(position);
            bindItem((AuthorityViewHolder) holder, setting, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.authority_setting_item, parent, false);
        return new AuthorityViewHolder(view);
    }

    private void bindItem(AuthorityViewHolder holder, final AuthoritySetting setting, int index) {
        // Holders are recycled, so without clearing first, a row bound with changes disallowed
        // would keep the previous item's listener and report toggles against that other setting.
        holder.switchButton.setOnCheckedChangeListener(null);
        holder.title.setText(setting.getTitle());
        // Only allowChange equal to 1 enables the switch; any other value takes the disabled path.
        if (setting.getAllowChange() == 1) {
            holder.switchButton.setEnabled(true);
            if (setting.getOpenState() == 1) {
                holder.switchButton.setCheckedImmediatelyNoEvent(true);
            } else {
                holder.switchButton.setCheckedImmediatelyNoEvent(false);
            }
            // The listener captures this row's setting, so a later toggle reports the item bound
            // here until the row is bound again.
            holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onAuthorityChanged(isChecked, setting);
                    }
                }
            });
        } else {
            // No listener is attached on this path, and the checked state is set from the open
            // state without firing an event.
            holder.switchButton.setEnabled(false);
            holder.switchButton.setCheckedImmediatelyNoEvent(setting.getOpenState() == 1);
        }
        // A nested list appears only when the item is open (state 1) and
        // CommonUtils2.isNoneCollectionEmpty passes for its sub set; otherwise the sub list and
        // the lower divider are hidden together.
        if (setting.getOpenState() == 1 && CommonUtils2.isNoneCollectionEmpty(setting.getSubSet())) {
            holder.subList.setVisibility(View.VISIBLE);
            holder.lowerDivider.setVisibility(View.VISIBLE);
            bindSubList(holder, setting);
        } else {
            holder.subList.setVisibility(View.GONE);
            holder.lowerDivider.setVisibility(View.GONE);
        }
        updateDividers(holder, index, setting);
    }

    private void updateDividers(AuthorityViewHolder holder, int index, AuthoritySetting setting) {
        /**
         * 根据前后项的分组处理分割线
         */
        boolean needMiddleDivider = false;
        boolean needBottomDivider = false;
        boolean needTopDivider = false;
        // Only a rise in groupid between neighbours adds a divider; equal or falling ids add none.
        // Example with groupids 1, 1, 2: row 0 shows none, row 1 sees next id 2 > 1 and shows
        // middle and bottom dividers, row 2 sees previous id 1 < 2 and shows the top divider.
        int previousIndex = index - 1;
        // The first row has no previous item, so it never gets a top divider.
        if (previousIndex >= 0 && previousIndex < settings.size()) {
            AuthoritySetting previousSetting = settings.get(previousIndex);
            if (previousSetting != null && previousSetting.getGroupid() < setting.getGroupid()) {
                needTopDivider = true;
            }
        }

        int nextIndex = index + 1;
        // The last row has no next item, so it never gets middle or bottom dividers.
        if (nextIndex < settings.size()) {
            AuthoritySetting nextSetting = settings.get(nextIndex);
            if (nextSetting != null && nextSetting.getGroupid() > setting.getGroupid()) {
                needMiddleDivider = true;
                needBottomDivider = true;
            }
        }
        if (needMiddleDivider) {
            holder.middleDivider.setVisibility(View.VISIBLE);
        } else {
            holder.middleDivider.setVisibility(View.GONE);
        }
        if (needBottomDivider) {
            // The cast expects LinearLayout params on the divider; when it has none yet,
            // full-width wrap-content params are created so a height can be set.
            LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams) holder.bottomDivider.getLayoutParams();
            if (bottomLayoutParams == null) {
                bottomLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            // An open item gets 15dp of bottom space and a closed one 25dp, both converted to
            // pixels for this context.
            if (setting.getOpenState() == 1) {
                bottomLayoutParams.height = ScreenUtils.dpToPx(context, 15);
            } else {
                bottomLayoutParams.height = ScreenUtils.dpToPx(context, 25);
            }
            holder.bottomDivider.setLayoutParams(bottomLayoutParams);
            holder.bottomDivider.setVisibility(View.VISIBLE);
        } else {
            holder.bottomDivider.setVisibility(View.GONE);
        }
        if (needTopDivider) {
            holder.topDivider.setVisibility(View.VISIBLE);
        } else {
            holder.topDivider.setVisibility(View.GONE);
        }
    }


    public class AuthorityViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public SwitchButton switchButton;
        public RecyclerView subList;
        public View topDivider;
        public View middleDivider;
        public View lowerDivider;
        public View bottomDivider;

        public AuthorityViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_authority);
            switchButton = itemView.findViewById(R.id.switch_button);
            subList = itemView.findViewById(R.id.subList);
            topDivider = itemView.findViewById(R.id.top_divider);
            middleDivider = itemView.findViewById(R.id.divider1);
            lowerDivider = itemView.findViewById(R.id.divider2);
            bottomDivider = itemView.findViewById(R.id.divider3);
        }
    }

    private void bindSubList(AuthorityViewHolder holder, AuthoritySetting setting) {
        // A new layout manager and adapter are made on every bind, so a recycled row never keeps
        // the sub list of the item it showed before.
        holder.subList.setLayoutManager(new LinearLayoutManager(context));
        SubSettingAdapter subSettingAdapter = new SubSettingAdapter(setting.getSubSet());
        holder.subList.setAdapter(subSettingAdapter);
    }

    /**
     * Binds sub settings like top-level rows but without nested lists or dividers; as an inner
     * class it reports through the outer adapter's listener field.
     */
    public class SubSettingAdapter extends RecyclerView.Adapter {

        public List<AuthoritySetting> settings;

        public SubSettingAdapter(List<AuthoritySetting> settings) {
            this.settings = settings;
        }

        @Override
        public int getItemCount() {
            return settings.size();
        }

        @Override
        public void onBindViewHolder(@android.support.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SubSettingViewHolder) {
                AuthoritySetting setting = settings.get(position);
                bindSubItem((SubSettingViewHolder) holder, setting);
            }
        }

        private void bindSubItem(SubSettingViewHolder holder, final AuthoritySetting setting) {
            // Cleared for the same recycling reason as in bindItem, before deciding whether a new
            // listener is attached.
            holder.switchButton.setOnCheckedChangeListener(null);
            holder.title.setText(setting.getTitle());
            if (setting.getAllowChange() == 1) {
                holder.switchButton.setEnabled(true);
                if (setting.getOpenState() == 1) {
                    holder.switchButton.setCheckedImmediatelyNoEvent(true);
                } else {
                    holder.switchButton.setCheckedImmediatelyNoEvent(false);
                }
                holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (listener != null) {
                            listener.onAuthorityChanged(isChecked, setting);
                        }
                    }
                });
            } else {
                holder.switchButton.setEnabled(false);
                holder.switchButton.setCheckedImmediatelyNoEvent(setting.getOpenState() == 1);
            }
        }

        @android.support.annotation.NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@android.support.annotation.NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_setting_item, parent, false);
            return new SubSettingViewHolder(view);
        }

        public class SubSettingViewHolder extends RecyclerView.ViewHolder {

            public TextView title;
            public SwitchButton switchButton;

            public SubSettingViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tv_authority);
                switchButton = itemView.findViewById(R.id.switch_button);
            }
        }
    }

    public void setListener(AuthorityChangeListener listener) {
        this.listener = listener;
    }
}
