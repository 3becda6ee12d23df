/*
 * Shows a full-screen popup listing the user's invite codes and handles switching, deleting and
 * restoring them. show() fills the list from the locally stored data, displays the popup, marks
 * this helper's lifecycle RESUMED, registers syncCallback with InviteCodeManager and starts a
 * fetch. syncCallback then rebuilds the shared inviteCodes list that the adapter renders. Taps on
 * an inactive row send a switch request through applyInviteCode. Swipe menus and the adapter's
 * delete callback send delete requests through requestInviteCode. Dismissing the popup clears the
 * selection and delete mode, tells the listener, and marks the lifecycle DESTROYED.
 */
package app.invite;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeManager;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.study.home.InviteCodeResultData;
import com.elnoren.mobile.study.home.ToolbarBackground;
import com.elnoren.mobile.study.home.invitecode.ui.InviteCodeRestoreActivity;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.account.login.AccountEditor;
import json.gson.GsonProvider;
import app.lifecycle.AppManager;
import app.lifecycle.CustomDialog;
import app.network.Resource2;
import app.util2.CommonUtils2;
import app.util2.ErrorMessages;
import app.speech.ScreenUtils;
import app.util2.SharedPrefs;
import app.widget.ToastUtils2;
import app.api.LogFileWriter;
import app.home.invite.ui.InviteCodeAdapter;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import app.net.http2.DisplayUtils;
import app.ui.popup.anchor.PopupAnchorHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * 邀请码功能统一辅助类
 *
 */
public class InviteCodeHelper implements LifecycleOwner {

    public static final String TAG = "InviteCodeHelper";

    /**
     * Keys inside the per-account preference file named by getPreferenceKey(); HOLD_CODE is read
     * by getHoldCode() and written by saveHoldCode().
     */
    public static final String LAST_ACTIVE_CODE = "last_active_code";
    public static final String HOLD_CODE        = "hold_code";

    public static final String TOOLBAR_BACKGROUND_IMAGE = "toolbar_background_image";

    /**
     * The code that syncCallback moves to the top of the list, and the code getDefaultCode() looks
     * up.
     */
    public static final String DEFAULT_DWCODE = "000000";

    public Fragment fragment;
    public PopupWindow popupWindow;
    /**
     * Lifecycle handed out by getLifecycle(); show() moves it to RESUMED and the dismiss listener
     * moves it to DESTROYED, so work registered against this owner is tied to one showing of the
     * popup.
     */
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    public Handler handler = new Handler();
    public InviteCodeAdapter adapter;
    /**
     * The one list instance the adapter was built with, so it is changed in place (clear and
     * addAll) and never reassigned; replacing it would leave the adapter showing a stale list.
     */
    public List<InviteCode> inviteCodes = new ArrayList<>();
    /**
     * Code whose switch request is in flight; it is passed to the adapter and reset to null when
     * the request ends or the popup closes.
     */
    public InviteCode selectedCode;
    public SwipeRecyclerView recyclerView;
    public HelperListener listener;
    public View loadingView;
    public View deleteView;

    public interface HelperListener {
        void onRecentsClicked();

        // 点击选中了新的
        void onCodeSelected(InviteCode code);

        // 弹窗关闭
        void onPopupDismissed();
    }


    /**
     * The popup view and its list are built once here and reused by every later show().
     */
    public InviteCodeHelper(Fragment fragment) {
        this.fragment = fragment;

        View popupRootView = LayoutInflater
                .from(this.fragment.getContext())
                .inflate(com.elnoren.mobile.R.layout.pw_invite_code_list, null);

        recyclerView = (SwipeRecyclerView) popupRootView.findViewById(com.elnoren.mobile.R.id.rv_invite_code);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
        // Loading overlay inside the popup; request observers show it while loading and hide it on
        // success or error.
        loadingView = popupRootView.findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        // 添加页脚
        View footerView = LayoutInflater.from(this.fragment.getContext()).inflate(com.elnoren.mobile.R.layout.footer_invite_code_select_unit, null);
        TextView tvHideUnit = footerView.findViewById(R.id.tv_item);
        tvHideUnit.setBackground(null);
        tvHideUnit.setText(com.elnoren.mobile.R.string.string_home_toolbar_hide);
        tvHideUnit.setTextSize(16);
        tvHideUnit.setTextColor(0xFF0099FF);
        // Hidden until the server data reports hasDelete == 1 (see syncCallback) or a delete
        // succeeds; clicking it opens the restore screen.
        deleteView = footerView.findViewById(com.elnoren.mobile.R.id.ll_invite_code_delete);
        deleteView.setVisibility(View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteCodeRestoreActivity.launch(fragment.getContext());
            }
        });
        // Tapping the footer closes the popup, which runs onDismissListener.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        recyclerView.addFooterView(footerView);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemLongClickListener(itemLongClickListener);
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        adapter = new InviteCodeAdapter(inviteCodes);
        recyclerView.setAdapter(adapter);
        // The adapter's delete callback goes through the same request as the swipe menu's
        // confirmed delete.
        adapter.setListener(new InviteCodeAdapter.ItemDeleteListener() {
            @Override
            public void onItemDelete(String dwcode) {
                requestInviteCode(dwcode);
            }
        });
        // Focusable plus outside-touchable lets a touch outside the popup or the back key close
        // it.
        popupWindow = new PopupWindow(
                popupRootView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x7f000000));
        popupWindow.setOnDismissListener(onDismissListener);

        // The root covers the whole screen, so a tap on the dimmed area around the list also
        // dismisses the popup.
        popupRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Every close path (footer, root tap, outside touch, or a request result) ends here, so
     * cleanup lives in one place.
     */
    public PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            selectedCode = null;
            adapter.setSelectedCode(null);
            if (listener != null) {
                listener.onPopupDismissed();
            }

            // Leaving delete mode needs a redraw so the next show() starts with normal rows.
            if (adapter.isDeleteMode()) {
                adapter.setDeleteMode(false);
                notifyListChanged();
            }
            lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        }
    };

    /**
     * 删除邀请码
     */
    private void requestInviteCode(final String dwcode) {
        // Observes the delete request for dwcode. On result 1 the code is removed from local
        // storage, and the delete entry is shown so the code can be restored. The list itself is
        // redrawn only when syncCallback later runs. Any other result only shows the server's
        // error message.
        InviteCodeManager.getInstance().observeInviteCodes(fragment, dwcode, new Observer<Resource2<Data>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (resource.data.getResult() == 1) {
                        ToastUtils2.showToast(fragment.getContext(), resource.data.getMsg());
                        InviteCodeManager.getInstance().removeInviteCode(fragment.getContext(), dwcode);
                        if (deleteView != null) {
                            deleteView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtils2.showToast(fragment.getContext(), resource.data.getErrorMsg());
                    }
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                    ToastUtils2.showToast(fragment.getContext(), ErrorMessages.getErrorMessage(fragment.getContext(), resource.error));
                }
            }
        });
    }


    /**
     * 查找邀请码为000000的邀请码
     */
    public InviteCode getDefaultCode() {
        // Scans the stored list in order and returns the first entry whose dwcode equals
        // DEFAULT_DWCODE, or null when there is none.
        List<InviteCode> list = InviteCodeManager.getInstance().loadInviteData(fragment.getContext()).getList();
        for (InviteCode code : list) {
            if (Objects.equals(code.getDwcode(), DEFAULT_DWCODE)) {
                return code;
            }
        }
        return null;
    }

    // 添加最近使用
    private void addRecentsHeader(Context context) {
        // Reuses the list-item layout as a "recents" header row. The delete icon is hidden, a
        // right arrow is added, and the divider becomes an 8dp band. A click is forwarded to
        // listener.onRecentsClicked().
        View pwView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_pw_intive_code_list, null);

        TextView tvTitle = pwView.findViewById(R.id.tv_title);
        TextView tvCode = pwView.findViewById(com.elnoren.mobile.R.id.tv_code);
        View lineView = pwView.findViewById(R.id.line);
        pwView.findViewById(com.elnoren.mobile.R.id.iv_delete).setVisibility(View.GONE);

        tvTitle.setText(com.elnoren.mobile.R.string.string_home_recents);

        tvCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_right_arrow, 0);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();
        layoutParams.height = ScreenUtils.dpToPx(context, 8);
        lineView.setLayoutParams(layoutParams);
        lineView.setBackgroundColor(Color.parseColor("#FFF5F6F8"));

        pwView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecentsClicked();
                }
            }
        });
        recyclerView.addHeaderView(pwView);
    }

    /**
     * Cached data is shown at once. registerCallback and fetchInviteCodes then bring fresher data
     * through syncCallback. The lifecycle must be RESUMED before registering with this helper as
     * owner.
     */
    public void show(View anchorView) {
        InviteCodeData data = InviteCodeManager.getInstance().loadInviteData(fragment.getContext());
        inviteCodes.clear();
        inviteCodes.addAll(data.getList());
        if (!inviteCodes.isEmpty()) {
            loadingView.setVisibility(View.GONE);
        }
        PopupAnchorHelper.show(fragment.getActivity(), anchorView, popupWindow);
        adapter.notifyDataSetChanged();
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);

        InviteCodeManager.getInstance().registerCallback(this, syncCallback);
        InviteCodeManager.getInstance().fetchInviteCodes(fragment.getContext());
    }

    /**
     * Callers from the list pass shouldRestore = false, so a type-2 result does not call
     * listener.onCodeSelected from applyInviteCode.
     */
    private void selectInviteCode(InviteCode code) {
        applyInviteCode(code, false);
    }

    // 选中新的邀请码
    private void applyInviteCode(final InviteCode code, final boolean shouldRestore) {
        // Marks the tapped row as selected and redraws it before the network request starts.
        selectedCode = code;

        adapter.setSelectedCode(selectedCode);
        notifyListChanged();

        // The server's result value picks the branch. 0 is an error handled by its errorCode. 1
        // stores the new code on the account. 2 activates the returned home config. 3 refreshes
        // the account. 4 opens a completion screen. Any other value only clears the selection and
        // hides the loading view.
        InviteCodeManager.getInstance().observeInviteCodeResult(fragment, code.getDwcode(), new Observer<Resource2<InviteCodeResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<InviteCodeResult> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    // The selection is cleared on every success so the row stops showing as
                    // pending, whatever the result.
                    InviteCodeHelper.this.selectedCode = null;
                    adapter.setSelectedCode(null);
                    loadingView.setVisibility(View.GONE);
                    InviteCodeResult res = resource.data;
                    if (res.getResult() == 0) {
                        int errorCode = res.getErrorCode();
                        // errorCode -2 opens the validation screen, using the new account fields
                        // taken from the result data. If the data is null the screen is skipped,
                        // but the popup still closes.
                        if (errorCode == -2) {
                            Account account = new Account();
                            InviteCodeResultData resultData = res.getData();
                            if (resultData != null) {
                                account.setUid(String.valueOf(resultData.getNewfid()));
                                account.setDxfid(resultData.getNewdxfid());
                                account.setSchoolname(resultData.getNewfname());
                                InviteCodeManager.getInstance().startValidInvitationActivity(fragment.getActivity(), account, resultData.getLoginid(), code.getDwcode());
                            }
                            // 隐藏弹窗
                            popupWindow.dismiss();
                        } else if (errorCode == -3) {
                            ToastUtils2.showToast(fragment.getContext(), res.getErrorMsg());
                            // 隐藏弹窗
                            popupWindow.dismiss();
                            LogFileWriter.writeDebugLog("logout: 6");
                            AccountManager.getInstance().logout();
                        } else if (errorCode == -4) {
                            ToastUtils2.showToast(fragment.getContext(), res.getErrorMsg());
                            // 隐藏弹窗
                            popupWindow.dismiss();
                        } else {
                            String msg = res.getErrorMsg();
                            if (msg == null) {
                                msg = "邀请码验证失败";
                            }
                            ToastUtils2.showToast(fragment.getContext(), msg);
                        }
                    } else if (res.getResult() == 1) {
                        // Only the account's invitecode is written here; the local active code is
                        // not changed in this branch.
                        final InviteCodeResultData data = res.getData();
                        final InviteCode homeConfig = data.getHomeConfig();

                        AccountManager.getInstance().updateAccount(new AccountEditor() {
                            @Override
                            public boolean edit(Account account) {
                                account.setInvitecode(homeConfig.getDwcode());
                                return true;
                            }
                        });

                        ToastUtils2.showToast(fragment.getContext(), resource.data.getMsg());
                        // 隐藏弹窗
                        popupWindow.dismiss();
                    } else if (res.getResult() == 2) {
                        // Clearing the hold code means getHoldCode() no longer equals
                        // DEFAULT_DWCODE. Later syncs then report active-code changes to the
                        // listener.
                        saveHoldCode(null);

                        // 隐藏弹窗
                        popupWindow.dismiss();

                        InviteCodeResultData resultData = res.getData();
                        InviteCode homeConfig = resultData.getHomeConfig();

                        if (homeConfig == null) {
                            return;
                        }

                        // The code is stored as active and onCodeSwitched runs only when the
                        // returned config has isActive == 1; a null config stops the branch early.
                        if (homeConfig.getIsActive() == 1) {
                            InviteCodeManager.getInstance().setActiveCode(fragment.getContext(), homeConfig);
                            if (shouldRestore && listener != null) {
                                listener.onCodeSelected(code);
                            }
                            onCodeSwitched(homeConfig.getDwcode());
                        }
                    } else if (res.getResult() == 3) {
                        AccountManager.getInstance().refreshAccount();
                    } else if (res.getResult() == 4) {
                        InviteCodeManager.getInstance().startCompleteValueActivity(fragment.getActivity(), res.getData());
                        // 隐藏弹窗
                        popupWindow.dismiss();
                    }
                } else if (resource.isError()) {
                    InviteCodeHelper.this.selectedCode = null;
                    adapter.setSelectedCode(null);
                    loadingView.setVisibility(View.GONE);
                    ToastUtils2.showToast(fragment.getContext(), ErrorMessages.getErrorMessage(fragment.getContext(), resource.error));
                }
            }
        });
    }

    /**
     * A long press on any row puts the whole adapter in delete mode; the next row tap or closing
     * the popup leaves it.
     */
    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int adapterPosition) {
            adapter.setDeleteMode(true);
            notifyListChanged();
        }
    };

    /**
     * Fast repeat taps are ignored. A tap first ends delete mode if it is on. Otherwise a tap on
     * the already active code closes the popup, and a tap on any other code starts a switch.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int adapterPosition) {
            if (CommonUtils.isFastClick()) {
                return;
            }

            if (adapter.isDeleteMode()) {
                adapter.setDeleteMode(false);
                notifyListChanged();
            } else {
                InviteCode item = adapter.getItem(adapterPosition);
                if (item.getIsActive() == 1) {
                    popupWindow.dismiss();
                    // The listener hears about a tap on the active code only while the hold code
                    // equals DEFAULT_DWCODE.
                    if (Objects.equals(getHoldCode(), InviteCodeHelper.DEFAULT_DWCODE)) {
                        if (listener != null) {
                            listener.onCodeSelected(item);
                        }
                    }
                } else {
                    InviteCodeHelper.this.selectInviteCode(item);
                }
            }
        }
    };

    // 获取当前激活的邀请码
    public InviteCode getActiveCode() {
        // Returns the first stored entry with isActive == 1, or null; with several active entries
        // the earliest wins.
        List<InviteCode> list = InviteCodeManager.getInstance().loadInviteData(fragment.getContext()).getList();
        for (InviteCode code : list) {
            if (code.getIsActive() == 1) {
                return code;
            }
        }
        return null;
    }

    public void setListener(HelperListener listener) {
        this.listener = listener;
    }

    /**
     * The swiped row's code is read from inviteCodes at adapterPosition. Deletion is requested
     * only after the user confirms the dialog, and the swipe menu is closed whether or not a
     * dialog was shown.
     */
    public OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            if (adapterPosition >= 0 && adapterPosition <= inviteCodes.size()) {
                final InviteCode code = inviteCodes.get(adapterPosition);
                CustomDialog dialog = new CustomDialog(fragment.getContext());
                dialog.setMessage("确认删除此邀请码？");
                dialog.setPositiveButton(com.elnoren.mobile.R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestInviteCode(code.getDwcode());
                    }
                });
                dialog.setNegativeButton(android.R.string.cancel, null);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            menuBridge.closeMenu();
        }
    };

    /**
     * Adds a right-side delete item only to rows whose code has canDel == 1, using viewType as the
     * index into inviteCodes.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        private Paint paint = new Paint();

        private SwipeMenuItem createDeleteMenuItem(String title, int bgColor) {
            // Width is the title's text width at 14sp plus 24dp of padding. For example, a 56px
            // text width at 2x density gives 56 + 48 = 104px.
            paint.setTextSize(DisplayUtils.spToPx(fragment.getContext(), 14));
            int width = 0;
            width += (int) paint.measureText(title);
            width += DisplayUtils.dpToPx(fragment.getContext(), 24);
            return new SwipeMenuItem(fragment.getContext())
                    .setBackgroundColor(bgColor)
                    .setText(title)
                    .setTextColor(0xFFFFFFFF)
                    .setTextSize(14)
                    .setWidth(width)
                    .setHeight(0xFFFFFFFF);
        }

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            if (!inviteCodes.isEmpty()) {
                if (viewType < inviteCodes.size()) {
                    InviteCode code = inviteCodes.get(viewType);
                    if (code.getCanDel() == 1) {
                        rightMenu.addMenuItem(createDeleteMenuItem("删除", fragment.getResources().getColor(R.color.common_delete)));
                    }
                }
            }
        }
    };

    // 邀请码切换
    public void onCodeSwitched(String dwcode) {
    }

    /**
     * RecyclerView throws if it is told about a data change while it is computing layout. In that
     * case the refresh is posted to run on a later message-loop turn.
     */
    private void notifyListChanged() {
        if (recyclerView.isComputingLayout()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (popupWindow != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True only while the popup is on screen.
     */
    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }


    /**
     * Reads the JSON saved under "toolbar_background_image_" + activeCode in the account's
     * preference file. Returns null when nothing is saved or the JSON cannot be parsed.
     */
    public ToolbarBackground getToolbarBackground(String activeCode) {
        String json = SharedPrefs.getString(
                fragment.getContext(),
                getPreferenceKey(),
                InviteCodeHelper.TOOLBAR_BACKGROUND_IMAGE + "_" + activeCode,
                null);
        if (CommonUtils2.isNotBlank(json)) {
            try {
                return GsonProvider.fromJson(json, ToolbarBackground.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    @NonNull
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * 邀请码内容发生变化之后应该广播出去
     */
    public InviteCodeSyncListener syncCallback = new InviteCodeSyncListener() {
        // Rebuilds inviteCodes in this order: default code first, then active codes, then the
        // rest, each group keeping the stored order. For example, [A, B(active), 000000] becomes
        // [000000, B, A]. The old active code is captured before the rebuild. If the hold code is
        // not DEFAULT_DWCODE, the listener is told when the first active code is new or has a
        // different dwcode.
        @Override
        public void onInviteCodeChanged() {
            InviteCodeData inviteCodeData = InviteCodeManager.getInstance().loadInviteData(fragment.getContext());
            if (inviteCodeData != null && deleteView != null) {
                int canDel = inviteCodeData.getHasDelete();
                deleteView.setVisibility(canDel == 1 ? View.VISIBLE : View.GONE);
            }
            InviteCode oldActive = null;
            for (InviteCode code : inviteCodes) {
                if (code.getIsActive() == 1) {
                    oldActive = code;
                    break;
                }
            }
            List<InviteCode> list = inviteCodeData.getList();
            if (list == null) {
                list = new ArrayList<>();
                inviteCodeData.setList(list);
            }
            List<InviteCode> others = new ArrayList<>();
            others.addAll(list);

            List<InviteCode> tempList = new ArrayList<>();
            Iterator<InviteCode> it = others.iterator();
            while (it.hasNext()) {
                InviteCode code = it.next();
                // 默认邀请码放在首位
                if (Objects.equals(code.getDwcode(), DEFAULT_DWCODE)) {
                    // Inserting at index 0 keeps the default code first even when active codes
                    // were added before it.
                    tempList.add(0, code);
                    it.remove();
                } else if (code.getIsActive() == 1) {
                    tempList.add(code);
                    it.remove();
                }
            }
            tempList.addAll(others);
            inviteCodes.clear();
            inviteCodes.addAll(tempList);

            loadingView.setVisibility(View.GONE);
            notifyListChanged();

            if (!Objects.equals(getHoldCode(), DEFAULT_DWCODE)) {
                for (InviteCode code : inviteCodes) {
                    if (code.getIsActive() == 1) {

                        // 邀请码变化了，不是默认邀请码
                        if (oldActive != null) {
                            if (!Objects.equals(code.getDwcode(), oldActive.getDwcode())) {
                                if (listener != null) {
                                    listener.onCodeSelected(code);
                                }
                            }
                        } else {
                            // 邀请码变化了，不是默认邀请码
                            if (listener != null) {
                                listener.onCodeSelected(code);
                            }
                        }
                        // 找到当前使用的邀请码了，
                        break;
                    }
                }
            }
        }

        // Returns true when it shows the error itself, which it does whenever the popup object
        // exists; otherwise it returns false.
        @Override
        public boolean onErrorMessage(String message) {
            if (popupWindow != null) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showToast(fragment.getContext(), message);
                return true;
            }
            return false;
        }
    };

    // 获取存储名
    public static String getPreferenceKey() {
        // Guests share one file named after TAG. A signed-in account with fid 123 uses
        // "InviteCodeHelper_123", so hold codes and toolbar backgrounds are kept per account.
        return AccountManager.getInstance().isGuest() ?
                TAG : TAG + "_" + AccountManager.getInstance().getAccount().getFid();
    }

    // 获取保存的code
    public static String getHoldCode() {
        // Uses the application context, so it works without a fragment; returns null when nothing
        // is saved.
        return SharedPrefs.getString(
                AppManager.getInstance().getApp(),
                getPreferenceKey(),
                HOLD_CODE,
                null);
    }

    // 保存code
    public static void saveHoldCode(String code) {
        SharedPrefs.putString(
                AppManager.getInstance().getApp(),
                getPreferenceKey(),
                HOLD_CODE,
                code);
    }
}
