/*
 * Shows a full-screen popup that lists invite codes and lets the user switch which code is active.
 * The constructor builds the list, a hidden loading overlay and a footer that dismisses the popup.
 * showPopup refills inviteCodes from the given data, shows the window at the anchor and marks the
 * popup's own lifecycle RESUMED, so LiveData observed with the popup as owner is delivered.
 * Tapping an inactive code marks it selected and asks InviteCodeRepository to activate it. When
 * the reply's result is 2, the popup is dismissed and the returned active code goes to the
 * listener. Dismissal clears the selection, leaves delete mode and marks the lifecycle DESTROYED.
 */
package app.invitecode;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.ui.popup.anchor.PopupAnchorHelper;
import exception.message.ExceptionMessages;
import app.widget.ToastUtils2;
import app.home.invite.ui.InviteCodeAdapter;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The popup is its own LifecycleOwner, so the observer in loadInviteCode follows the popup's show
 * and dismiss cycle rather than the activity's.
 */
public class InviteCodePopup implements LifecycleOwner, PopupWindow.OnDismissListener, OnItemClickListener {
    public static final String DEFAULT_CODE = "000000";
    public Activity activity;
    public SwipeRecyclerView recyclerView;
    public View loadingView;
    public PopupWindow popupWindow;
    public InviteCodeListener listener;
    public InviteCodeAdapter adapter;
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * The handler is bound to the thread that builds the popup and is used only to defer adapter
     * notifications.
     */
    public Handler handler = new Handler();
    public List<InviteCode> inviteCodes = new ArrayList<>();

    public void setListener(InviteCodeListener listener) {
        this.listener = listener;
    }

    public InviteCodePopup(Activity activity) {
        this.activity = activity;

        View listView = LayoutInflater.from(activity).inflate(R.layout.pw_invite_code_list, null);
        recyclerView = listView.findViewById(R.id.rv_invite_code);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // The overlay stays hidden until a repository emission reports loading.
        loadingView = listView.findViewById(com.fanzhou.R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        initFooter();

        recyclerView.setOnItemClickListener(this);
        // The adapter is built on inviteCodes, which showPopup clears and refills before it
        // notifies the adapter.
        adapter = new InviteCodeAdapter(inviteCodes);
        recyclerView.setAdapter(adapter);

        // A MATCH_PARENT window with a translucent background covers the screen. The root view's
        // click listener dismisses the popup when a tap lands outside the list.
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x7F000000));
        popupWindow.setOnDismissListener(this);
        listView.setOnClickListener(v -> dismissPopup());
    }

    /**
     * This runs in the constructor before the adapter is set. The footer reuses a row layout: its
     * delete control is hidden, and tapping the footer closes the popup.
     */
    private void initFooter() {
        View footer = LayoutInflater.from(activity).inflate(R.layout.footer_invite_code_select_unit, null);
        TextView tvFooter = footer.findViewById(com.fanzhou.R.id.tv_item);
        tvFooter.setBackground(null);
        tvFooter.setText(R.string.string_home_toolbar_hide);
        tvFooter.setTextSize(16f);
        tvFooter.setTextColor(0xFF0099FF);// 0,153,255

        View ivDelete = footer.findViewById(R.id.ll_invite_code_delete);
        ivDelete.setVisibility(View.GONE);
        footer.setOnClickListener(v -> dismissPopup());
        recyclerView.addFooterView(footer);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onDismiss() {
        // The selection is cleared first, so a code picked but not activated is not shown as
        // selected the next time the popup opens.
        adapter.setSelectedCode(null);
        if (listener != null) {
            listener.onPopupDismissed();
        }
        if (adapter.isDeleteMode()) {
            adapter.setDeleteMode(false);
            refreshAdapter();
        }
        // DESTROYED removes observers tied to this owner, so a reply that arrives after dismissal
        // no longer touches the views.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    /**
     * notifyDataSetChanged while the RecyclerView is computing layout throws. In that case the
     * notification is posted to run after the current pass.
     */
    private void refreshAdapter() {
        // 防止报错：适配器通知时列表在滑动或在布局
        if (recyclerView.isComputingLayout()) {
            handler.post(() -> {
                if (popupWindow != null) {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Null data or a null list shows an empty list, with only the footer visible.
     */
    public void showPopup(View anchor, InviteCodeData data) {
        loadingView.setVisibility(View.GONE);
        inviteCodes.clear();
        if (data != null && data.getList() != null) {
            inviteCodes.addAll(data.getList());
        }
        PopupAnchorHelper.showAtAnchor(activity, anchor, popupWindow);
        adapter.notifyDataSetChanged();
        // This marks the lifecycle RESUMED after the window is shown, so a request started from a
        // tap has an active owner.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // When CommonUtils.isFastClick() reports true, the tap is ignored, which avoids starting a
        // second activation request.
        if (CommonUtils.isFastClick()) return;
        // In delete mode any tap just leaves delete mode and selects nothing.
        if (adapter.isDeleteMode()) {
            adapter.setDeleteMode(false);
            refreshAdapter();
        } else {
            InviteCode item = adapter.getItem(position);
            adapter.setSelectedCode(item);
            // 先展示选中状态
            refreshAdapter();
            // Only a code whose isActive is 0 triggers a request. Tapping the active code only
            // highlights it.
            if (item.getIsActive() == 0) { // 选中未激活邀请码,激活此码
                loadInviteCode(item);
            }
        }
    }

    private void loadInviteCode(InviteCode inviteCode) {
        // The observer may fire several times for one request: first for loading, then for success
        // or error.
        InviteCodeRepository.getInstance().fetchInviteCode(inviteCode.getDwcode())
                .observe(this, resourceResult -> {
                    if (resourceResult.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (resourceResult.isSuccess()) {
                        // 取消选中激活邀请码显示,替换为新邀请码
                        adapter.setSelectedCode(null);
                        InviteCodeResult result = resourceResult.data;
                        if (result != null) {
                            // Example: a reply with result 2 dismisses the popup, which also runs
                            // onDismiss and ends the observation. The listener gets homeConfig
                            // only if it is non-null and its isActive is 1. Any other result code
                            // shows the server's message instead.
                            if (2 == result.getResult()) {
                                popupWindow.dismiss();
                                InviteCode homeConfig = resourceResult.data.getData().getHomeConfig();
                                if (homeConfig != null && homeConfig.getIsActive() == 1) {
                                    if (listener != null) {
                                        listener.onCodeSelected(homeConfig);
                                    }
                                }
                            } else { // 操作失败提示
                                ToastUtils2.showToast(activity, result.getMsg(), true);
                            }
                        }
                    } else if (resourceResult.isError()) {
                        // 显示原有激活邀请码
                        adapter.setSelectedCode(null);
                        // A request error drops the pending selection, so the list again shows the
                        // code that was active before.
                        ToastUtils2.showToast(activity, ExceptionMessages.getErrorMessage(resourceResult.error));
                    }
                });
    }

    /**
     * The popup's owner implements this to receive a newly activated code and to learn when the
     * popup closes.
     */
    public interface InviteCodeListener {
        void onCodeSelected(InviteCode inviteCode);

        void onPopupDismissed();
    }
}
