/*
 * Shows a person's unit accounts in one of three states: a prompt to bind a unit, a single trusted
 * unit awaiting authentication, or a list of up to three account rows with a "more" entry.
 * setAccountData hides every optional part first and then chooses the state from the
 * UnitAccountData it receives. Clicks on the fixed views go through one shared listener that
 * compares view identity and forwards to AccountClickListener. Each list row gets delete and
 * setting actions inside a swipe menu. Rows that can swipe record themselves in currentSwipeLayout
 * when released, and dispatchTouchEvent closes that menu as soon as a move starts. initViews must
 * run before anything else, because every method reads the views it caches.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;

import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人档案单位View
 */
public class PersonUnitView extends LinearLayout {

    public View bindUnitView;
    public View trustUnitView;
    public LinearLayout accountList;
    public TextView addUnitText;
    public LinearLayout moreAccountView;
    public View moreView;
    public TextView moreText;
    public TextView authTipText;
    public TextView unitNameText;
    public TextView accountIdText;
    public TextView accountIdRightText;
    public SwipeMenuLayout trustSwipeLayout;
    public View trustLine;
    public View delListView;
    public TextView delListText;
    /**
     * The swipe-enabled row most recently released or cancelled. It stays set after its menu
     * closes and is only replaced by another row's touch.
     */
    public SwipeMenuLayoutFix currentSwipeLayout;

    public AccountClickListener accountClickListener;

    /**
     * Dispatches by identity against the cached views, so only the views registered in initViews
     * trigger callbacks. bindUnitView and addUnitText both lead to onAddUnitClick.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == bindUnitView) {
                if (accountClickListener != null) {
                    accountClickListener.onAddUnitClick();
                }
            } else if (v == trustSwipeLayout) {
                if (accountClickListener != null) {
                    accountClickListener.onTrustUnitClick();
                }
            } else if (v == authTipText) {
                if (accountClickListener != null) {
                    accountClickListener.onAuthTipClick();
                }
            } else if (v == addUnitText) {
                if (accountClickListener != null) {
                    accountClickListener.onAddUnitClick();
                }
            } else if (v == moreText) {
                if (accountClickListener != null) {
                    accountClickListener.onMoreClick();
                }
            }else if (v == delListText) {
                if (accountClickListener != null) {
                    accountClickListener.onDelListClick();
                }
            }
        }
    };

    /**
     * Returns the natural height of the bind view if it is visible, otherwise of the trust view.
     * It returns 0 while the account list state is showing, since both views are hidden then.
     */
    public int getUnitViewHeight() {
        int height = 0;
        if (bindUnitView.getVisibility() == View.VISIBLE) {
            height = measureHeight(bindUnitView);
        }else if (trustUnitView.getVisibility() == View.VISIBLE) {
            height = measureHeight(trustUnitView);
        }
        return height;
    }

    private int measureHeight(View v) {
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        return v.getMeasuredHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // close the last touched swipe menu once the user starts moving
        if (MotionEvent.ACTION_MOVE == event.getAction()) {
            if (currentSwipeLayout != null
                    && currentSwipeLayout.isMenuOpen()) {
                currentSwipeLayout.smoothCloseMenu();
            }
        }
        // Closing the menu does not consume the event, so children still receive the move.
        return super.dispatchTouchEvent(event);
    }

    public void setAccountClickListener(AccountClickListener listener) {
        this.accountClickListener = listener;
    }

    /**
     * A null argument is ignored and leaves the previous state on screen. Every optional part is
     * reset to hidden and the divider shown first, so nothing from an earlier call carries over
     * into the new state.
     */
    public void setAccountData(UnitAccountData accountData) {
        if (accountData != null) {
            bindUnitView.setVisibility(GONE);
            trustUnitView.setVisibility(GONE);
            moreAccountView.setVisibility(GONE);
            moreView.setVisibility(GONE);
            authTipText.setVisibility(GONE);
            accountIdRightText.setText("");
            findViewById(R.id.line).setVisibility(VISIBLE);

            accountList.removeAllViews();
            List<UnitItem> fids = accountData.getFids();
            if (fids != null && !fids.isEmpty()) {
                List<UnitItem> showAccount = new ArrayList<>();
                // Example: with five fids the first three rows are shown and the more row appears;
                // with exactly three, all are shown and it stays hidden.
                if (fids.size() > 3) {
                    showAccount.addAll(fids.subList(0, 3));
                    moreView.setVisibility(VISIBLE);
                } else {
                    showAccount.addAll(fids);
                }
                addAccountViews(showAccount);
                moreAccountView.setVisibility(VISIBLE);
                findViewById(R.id.line).setVisibility(GONE);
            } else {
                setNoUnitView(accountData);
            }
        }
    }

    /**
     * When both the account ID and the unit name are empty, only the bind prompt is shown.
     * Otherwise the trust row is shown with the not-yet-authenticated status and tip. Only
     * non-empty values overwrite the texts, so an empty one keeps whatever those views showed
     * before.
     */
    private void setNoUnitView(UnitAccountData accountData) {
        String accountId = accountData.getTrustuname();
        String unitName = accountData.getTrustunitname();
        if (StringUtils3.isEmpty(accountId) && StringUtils3.isEmpty(unitName)) {
            bindUnitView.setVisibility(VISIBLE);
        } else {
            if (!StringUtils3.isEmpty(unitName)) {
                unitNameText.setText(unitName);
            }
            if (!StringUtils3.isEmpty(accountId)) {
                accountIdText.setText(getResources()
                        .getString(R.string.persioninfo_OrganizationID_label) + accountId);
            }
            accountIdRightText.setText(R.string.auth_status_undo);
            accountIdRightText.setVisibility(VISIBLE);
            authTipText.setVisibility(VISIBLE);
            trustUnitView.setVisibility(VISIBLE);
            trustLine.setVisibility(GONE);
        }
    }

    /**
     * Appends one newly inflated row per item, in list order, to accountList, which the caller has
     * already emptied.
     */
    private void addAccountViews(List<UnitItem> accountModes) {
        for (int i = 0; i < accountModes.size(); i++) {
            UnitItem item = accountModes.get(i);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_person_account,
                    null);
            TextView UnitNameText = view.findViewById(R.id.tvUnitName);
            TextView accountIdText = view.findViewById(R.id.tvAccountID);
            View line = view.findViewById(R.id.line);
            View delete = view.findViewById(R.id.delete);
            View settingText = view.findViewById(R.id.setting);
            SwipeMenuLayoutFix swipeMenuLayout = view.findViewById(R.id.smLayout);
            // The condition reduces to the list having exactly one item. That single row cannot
            // swipe, so its menu never opens and it gets no touch listener.
            if ((i == accountModes.size() - 1) && (accountModes.size() == 1)) {
                swipeMenuLayout.setSwipeEnable(false);
            }

            // With a positive fid and a blank uname, the ID line is hidden. In every other case
            // the ID is shown after the organization ID label, even if uname is blank.
            if (item.getFid() > 0) {
                if (StringUtils3.isBlank(item.getUname())) {
                    accountIdText.setVisibility(GONE);
                    UnitNameText.setText(item.getUnitname());
                } else {
                    UnitNameText.setText(item.getUnitname());
                    accountIdText.setText(
                            getResources().getString(R.string.persioninfo_OrganizationID_label) +
                                    item.getUname());
                }
            } else {
                accountIdText.setVisibility(VISIBLE);
                UnitNameText.setText(item.getUnitname());
                accountIdText.setText(getResources().getString(R
                        .string.persioninfo_OrganizationID_label) + item.getUname());
            }
            // The first row has no divider above it; each later row does.
            if (i == 0) {
                line.setVisibility(GONE);
            } else {
                line.setVisibility(VISIBLE);
            }
            bindDeleteClick(delete, item, swipeMenuLayout);
            // Only rows after the first get the setting action made visible and bound; every row
            // gets delete.
            if (i > 0) {
                settingText.setVisibility(VISIBLE);
                bindSettingClick(settingText, item, swipeMenuLayout);
            }

            // Touch tracking is added only when isSwipeEnable() is true for this row.
            if (swipeMenuLayout.isSwipeEnable()) {
                setTouchListener(swipeMenuLayout);
            }
            accountList.addView(view);
        }
    }

    /**
     * Records the row as current on release or cancel, so the next move anywhere in this view
     * closes the menu of the row touched last.
     */
    private void setTouchListener(final SwipeMenuLayoutFix layout) {
        layout.setListener(new SwipeMenuLayoutFix.TouchListener() {
            @Override
            public void onTouch(MotionEvent ev) {
                int action = ev.getAction();
                if (MotionEvent.ACTION_UP == action
                        || MotionEvent.ACTION_CANCEL == action) {
                    if (currentSwipeLayout != layout) {
                        currentSwipeLayout = layout;
                    }
                }
            }
        });
    }

    /**
     * Reports the row's item and then closes its menu, even when no listener is set.
     */
    private void bindDeleteClick(View deleteText, final UnitItem item, final SwipeMenuLayout
            menuLayout) {
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountClickListener != null) {
                    accountClickListener.onDeleteClick(item);
                }
                menuLayout.smoothCloseMenu();
            }
        });
    }

    /**
     * Reports the row's item for settings and then closes its menu, the same way as delete.
     */
    private void bindSettingClick(View setting, final UnitItem item, final SwipeMenuLayout
            menuLayout) {
        setting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountClickListener != null) {
                    accountClickListener.onSettingClick(item);
                }
                menuLayout.smoothCloseMenu();
            }
        });
    }

    /**
     * Shows or hides the deleted-list entry. setAccountData never touches this view, so its
     * visibility persists across data updates.
     */
    public void setDelUnitViewVisibility(boolean visible){
        if(visible){
            delListView.setVisibility(VISIBLE);
        }else {
            delListView.setVisibility(GONE);
        }
    }

    public PersonUnitView(Context context) {
        this(context, null);
    }

    public PersonUnitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so every creation path inflates the layout.
     */
    public PersonUnitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Inflates the layout into this view and caches its children. The trust row's views are looked
     * up inside trustUnitView so the search stays within that row. The trust row's swipe is
     * disabled, so it acts only as a clickable row.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.view_person_account, this);
        bindUnitView = findViewById(R.id.llBindUnit);
        ((TextView) bindUnitView.findViewById(R.id.tv_label)).setText(R.string
                .persioninfo_bind_unit);
        trustUnitView = findViewById(R.id.llTrustUnit);
        unitNameText = trustUnitView.findViewById(R.id.tvUnitName);
        accountIdText = trustUnitView.findViewById(R.id.tvAccountID);
        accountIdRightText = trustUnitView.findViewById(R.id.tvAccountIDRight);
        authTipText = trustUnitView.findViewById(R.id.tvAuthTip);
        trustLine = trustUnitView.findViewById(R.id.line);
        trustSwipeLayout = trustUnitView.findViewById(R.id.smLayout);
        trustSwipeLayout.setSwipeEnable(false);
        accountList = findViewById(R.id.llAccountList);
        addUnitText = findViewById(R.id.tvAddUnit);
        moreAccountView = findViewById(R.id.llAccountMore);
        moreView = findViewById(R.id.rlMore);
        moreText = findViewById(R.id.tvMore);
        delListView = findViewById(R.id.rlDelList);
        delListText = findViewById(R.id.tvDelList);

        bindUnitView.setOnClickListener(clickListener);
        trustSwipeLayout.setOnClickListener(clickListener);
        authTipText.setOnClickListener(clickListener);
        addUnitText.setOnClickListener(clickListener);
        moreText.setOnClickListener(clickListener);
        delListText.setOnClickListener(clickListener);
    }


    /**
     * onDeleteClick and onSettingClick carry the tapped row's UnitItem. The other callbacks come
     * from the fixed views handled by clickListener.
     */
    public interface AccountClickListener {
        void onAddUnitClick();

        void onMoreClick();

        void onTrustUnitClick();

        void onDeleteClick(UnitItem account);

        void onSettingClick(UnitItem account);

        void onAuthTipClick();
        void onDelListClick();
    }
}
