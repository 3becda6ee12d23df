/*
 * Shows a drop-down list of saved logins under an anchor view and lets the user pick or delete
 * one. The popup acts as its own lifecycle owner so it can observe the list that LoginCacheStore
 * loads on a background thread. Each delivered list replaces the contents of cacheList, which
 * CacheAdapter reads by position. Picking a row decrypts the stored password with RsaCrypto and
 * passes phone and password to the PopupListener. Deleting goes through a confirmation dialog,
 * edits cacheList in place and asks the store to remove the entry. The constructor must run
 * setupPopup before observeCacheList, because the observer calls the adapter that setupPopup
 * creates.
 */
package app.logincache;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.account.cache.LoginCache;

import app.speech.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginCachePopup implements LifecycleOwner {
    public Context context;
    public PopupWindow popupWindow;
    public PopupListener listener;
    public CacheAdapter adapter;
    /**
     * Backing list shared by the observer, the delete dialog and CacheAdapter; it is only mutated
     * in place, so the adapter always reads this same list object.
     */
    public List<LoginCache> cacheList = new ArrayList<>();
    /**
     * Drives the LiveData observer: LiveData only delivers values while this registry is STARTED
     * or RESUMED, and it removes the observer once the registry reaches DESTROYED.
     */
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public LoginCachePopup(Context context) {
        this.context = context;
        setupPopup();
        observeCacheList();
    }

    /**
     * Subscribes to a fresh LiveData from the store, which receives one list read in the
     * background; because the registry is only CREATED after construction, that list is held back
     * until togglePopup marks RESUMED.
     */
    private void observeCacheList() {
        LoginCacheStore.getInstance().getCacheLiveData().observe(this, new Observer<List<LoginCache>>() {
            @Override
            public void onChanged(@Nullable List<LoginCache> cacheList) {
                // A null value keeps the previous contents, but the adapter is still refreshed.
                if (cacheList != null) {
                    LoginCachePopup.this.cacheList.clear();
                    LoginCachePopup.this.cacheList.addAll(cacheList);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the content view in code: a LinearLayout with the rounded background wraps a
     * height-capped RecyclerView, and both go into a focusable popup that closes on outside
     * touches.
     */
    private void setupPopup() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundResource(R.drawable.bg_login_cache);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        MaxHeightRecyclerView recyclerView = new MaxHeightRecyclerView(context);
        // Caps the list at 132 dp so that long histories scroll inside the popup instead of making
        // it taller.
        recyclerView.setMaxHeight(ScreenUtils.dpToPx(context, 132));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setScrollBarSize(ScreenUtils.dpToPx(context, 2));
        recyclerView.setVerticalScrollBarEnabled(true);

        adapter = new CacheAdapter(context);
        recyclerView.setAdapter(adapter);

        ViewGroup.MarginLayoutParams recyclerViewLayoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerViewLayoutParams.topMargin = ScreenUtils.dpToPx(context, 10);
        recyclerViewLayoutParams.bottomMargin = ScreenUtils.dpToPx(context, 10);
        recyclerView.setLayoutParams(recyclerViewLayoutParams);

        linearLayout.addView(recyclerView);

        popupWindow = new PopupWindow(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Overrides the MATCH_PARENT width passed to the constructor with the screen width minus
        // 52 dp plus 20 px.
        popupWindow.setWidth(ScreenUtils.getScreenWidthPixels(context) - ScreenUtils.dpToPx(context, 52) + 20);
        popupWindow.setBackgroundDrawable(null);

        // Runs on every dismissal, whether it comes from togglePopup, a row click, the last
        // deletion or an outside touch.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Moving to DESTROYED makes LiveData drop the observer added in observeCacheList,
                // so later values from that LiveData are not applied here.
                lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        // Leaves the lifecycle at CREATED, so the observer is registered but inactive until the
        // popup is shown.
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
    }

    /**
     * Alternates between hiding and showing. A visible popup is dismissed, which runs the dismiss
     * listener. Otherwise the popup opens below anchor, offset by screenWidth - 10 horizontally
     * and topMargin vertically.
     */
    public void togglePopup(View anchor, int screenWidth, int topMargin) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(anchor, screenWidth - 10, topMargin);
            // Marking RESUMED after showing makes a still-registered observer active, so a list
            // the store has already posted is delivered now and fills the adapter.
            lifecycleRegistry.markState(Lifecycle.State.RESUMED);
            if (listener != null) {
                listener.onPopupShown();
            }
        }
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    /**
     * Asks for confirmation before deleting; with setCancelable(false) the dialog closes only
     * through its buttons, not through back or an outside touch.
     */
    private void showDeleteDialog(final LoginCache cache) {
        CustomerDialog dialog = new CustomerDialog(context)
                .setMessageText(context.getString(R.string.delete_account_login_cache))
                .setConfirmButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row leaves the local list at once, and removeLogin deletes the
                        // stored copy later on a background thread; that write does not post a new
                        // list to this popup's LiveData.
                        cacheList.remove(cache);
                        adapter.notifyDataSetChanged();
                        if (listener != null) {
                            listener.onCacheDeleted(cache.getMobile());
                        }
                        LoginCacheStore.getInstance().removeLogin(cache.getMobile());
                        // When the last entry is removed, the popup closes itself, which also runs
                        // the dismiss listener.
                        if (cacheList.isEmpty()) {
                            popupWindow.dismiss();
                            if (listener != null) {
                                listener.onCacheEmptied();
                            }
                        }
                    }
                }).setCancelButton(context.getString(R.string.validate_listview_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Callbacks to the host screen; every call site checks listener for null, so setting one is
     * optional.
     */
    public interface PopupListener {
        void onPopupShown();

        void onDismiss();

        void onAccountSelected(String phone, String pwd);

        void onCacheDeleted(String phone);

        void onCacheEmptied();
    }

    /**
     * Inner, non-static class, so it reads the popup's cacheList, listener and popupWindow
     * directly.
     */
    public class CacheAdapter extends RecyclerView.Adapter<CacheViewHolder> {
        public Context context;

        public CacheAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public CacheViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CacheViewHolder(LayoutInflater.from(context).inflate(R.layout.item_login_cache, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CacheViewHolder holder, int position) {
            // Captures the entry at this position when the row is bound; both click handlers act
            // on that object even if the list changes before the tap.
            final LoginCache cache = cacheList.get(position);
            holder.mobileText.setText(cache.getMobile());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        String accountName = cache.getMobile();
                        // The password is decrypted only on tap; RsaCrypto.decrypt returns an
                        // empty string on failure, and that string is passed on unchanged.
                        String pwd = RsaCrypto.decrypt(cache.getEncryptPwd());
                        listener.onAccountSelected(accountName, pwd);
                    }
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(cache);
                }
            });
        }

        @Override
        public int getItemCount() {
            return cacheList == null ? 0 : cacheList.size();
        }
    }

    public static class CacheViewHolder extends RecyclerView.ViewHolder {
        public TextView mobileText;
        public ImageView deleteButton;

        public CacheViewHolder(View itemView) {
            super(itemView);
            mobileText = itemView.findViewById(R.id.tv_login_cache_mobile);
            deleteButton = itemView.findViewById(R.id.iv_login_cache_delete);
        }
    }

    /**
     * RecyclerView whose height can be bounded by a pixel value; a maxHeight of zero or less
     * leaves measurement unchanged.
     */
    public static class MaxHeightRecyclerView extends RecyclerView {
        public int maxHeight;

        public MaxHeightRecyclerView(@NonNull Context context) {
            this(context, null);
        }

        public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
        }

        // Caps the measured height at maxHeight when one is set
        @Override
        public void onMeasure(int widthSpec, int heightSpec) {
            // Swaps the parent's height spec for AT_MOST maxHeight, so shorter content wraps and
            // taller content scrolls; e.g. with a 264 px cap, 400 px of rows measures to 264 px,
            // while 120 px of rows measures to 120 px.
            int expandedHeight = heightSpec;
            if (maxHeight > 0) {
                expandedHeight = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
            super.onMeasure(widthSpec, expandedHeight);
        }
    }
}
