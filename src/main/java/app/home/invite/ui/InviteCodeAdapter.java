/*
 * RecyclerView adapter that shows a list of InviteCode entries in one row layout, binding a
 * compact or a full style chosen by compactMode at construction. The full style adds per-row
 * delete buttons while delete mode is on. It highlights the entry the client selected or, when
 * none is selected, the entry the server marks active. selectedCode, deleteMode and listener are
 * set by callers; the setters call no notify method, so visible rows change only after the caller
 * triggers a rebind.
 */
package app.home.invite.ui;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.InviteCode;

import java.util.List;
import java.util.Objects;

public class InviteCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied; positions index straight into it, and changes to it show only
     * after a notify call.
     */
    public List<InviteCode> codes;
    /**
     * Rows are matched to this by dwcode, so a different InviteCode object with the same dwcode
     * still highlights its row.
     */
    public InviteCode selectedCode;
    public boolean deleteMode;
    public ItemDeleteListener listener;

    /**
     * Defaults to false, which the single-argument constructor leaves unchanged.
     */
    public boolean compactMode;

    public InviteCodeAdapter(List<InviteCode> codes, boolean compactMode) {
        this.codes = codes;
        this.compactMode = compactMode;
    }

    public interface ItemDeleteListener {
        void onItemDelete(String code);
    }

    public InviteCodeAdapter(List<InviteCode> codes) {
        this.codes = codes;
    }

    public void setSelectedCode(InviteCode selectedCode) {
        this.selectedCode = selectedCode;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pw_intive_code_list, parent, false);
        // Every row uses this one holder type, which is what lets onBindViewHolder cast without
        // checking.
        return new InviteCodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (compactMode) {
            bindCompact((InviteCodeViewHolder) holder, position);
        } else {
            bindFull((InviteCodeViewHolder) holder, position);
        }
    }

    private void bindCompact(@NonNull final InviteCodeViewHolder holder, final int position) {
        final InviteCode code = getItem(position);
        String title = code.getDisplayname();
        holder.titleView.setText(title);
        holder.codeView.setText(code.getDwcode());
        holder.titleView.setTextColor(0xff333333);
        holder.codeView.setTextColor(0xff999999);
        // Compact rows always use the normal colors and hide the delete button, ignoring selection
        // and delete mode; the code text shows only when isshowcode is 1.
        holder.codeView.setVisibility(code.getIsshowcode() == 1 ? View.VISIBLE : View.GONE);
        holder.deleteButton.setVisibility(View.GONE);
    }

    private void bindFull(@NonNull InviteCodeViewHolder holder, int position) {
        final InviteCode code = getItem(position);

        // 删除模式
        if (deleteMode) {
            // A delete button appears only when delete mode is on and the entry's canDel is 1.
            if (code.getCanDel() == 1) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks are ignored when no listener is set or when
                        // CommonUtils.isFastClick() returns true; the listener receives the dwcode
                        // rather than the InviteCode.
                        if (listener != null && !CommonUtils.isFastClick()) {
                            listener.onItemDelete(code.getDwcode());
                        }
                    }
                });
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                // Holders are recycled, so the click listener is cleared here; otherwise a row
                // bound earlier with a delete listener would keep it.
                holder.deleteButton.setOnClickListener(null);
            }
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.deleteButton.setOnClickListener(null);
        }

        String title = code.getDisplayname();
        holder.titleView.setText(title);
        holder.codeView.setText(code.getDwcode());

        // With no client selection, the server's isActive flag decides the highlight; once a
        // selection exists, isActive is ignored and only a dwcode match is highlighted.
        if (selectedCode == null) {
            // 服务器配置的默认选项
            if (code.getIsActive() == 1) {
                holder.titleView.setTextColor(0xff0099FF);
                holder.codeView.setTextColor(0xff0099FF);
            } else {
                holder.titleView.setTextColor(0xff333333);
                holder.codeView.setTextColor(0xff999999);
            }
        } else if (Objects.equals(code.getDwcode(), selectedCode.getDwcode())) {
            // 客户端选中项
            holder.titleView.setTextColor(0xff0099FF);
            holder.codeView.setTextColor(0xff0099FF);
        } else {
            holder.titleView.setTextColor(0xff333333);
            holder.codeView.setTextColor(0xff999999);
        }
        // The code text is hidden with GONE, so it takes up no space in the row.
        if (code.getIsshowcode() == 1) {
            holder.codeView.setVisibility(View.VISIBLE);
        } else {
            holder.codeView.setVisibility(View.GONE);
        }
    }

    public InviteCode getItem(int position) {
        // No bounds check; a position outside the list makes List.get throw.
        return codes.get(position);
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }

    public static class InviteCodeViewHolder extends RecyclerView.ViewHolder {
        public ImageView deleteButton;
        public TextView titleView;
        public TextView codeView;

        public InviteCodeViewHolder(View view) {
            super(view);
            deleteButton = view.findViewById(R.id.iv_delete);
            // The title id comes from a different R class than the other two; findViewById returns
            // null for any id missing from the inflated layout.
            titleView = view.findViewById(com.fanzhou.R.id.tv_title);
            codeView = view.findViewById(R.id.tv_code);
        }
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setListener(ItemDeleteListener listener) {
        this.listener = listener;
    }
}
