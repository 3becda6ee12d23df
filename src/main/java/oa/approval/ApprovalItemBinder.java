/*
 * Contract for creating and binding RecyclerView rows for approval items, and for deciding whether
 * an item can be opened.
 */
package oa.approval;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.elnoren.mobile.mobileoa.approval.ApprovalInfo;

public interface ApprovalItemBinder {
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void bindViewHolder(RecyclerView.ViewHolder holder, int position, ApprovalInfo item);

    boolean canOpen(ApprovalInfo item);
}
