/*
 * Shows the user's units in a swipeable list, seeded from the "unitList" extra, where each row's
 * right-side menu offers set-as-default (rows after the first) and delete. Each action runs
 * through a PersonViewModel LiveData call; on success the observer edits the shared units list the
 * adapter was built on, notifies the adapter and sets one of three flags. finish() turns any set
 * flag into an "isRefresh" RESULT_OK result for the caller. A toolbar action opens
 * DelUnitsActivity, whose recovered units are appended on return, and a bind-unit message reloads
 * the whole list from the server.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.elnoren.mobile.login.viewmodel.PersonViewModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net.http2.StringUtils3;
import app.lifecycle.BaseActivity;
import app.network.Resource2;
import app.speech.ScreenUtils;
import app.api.ApiUrls2;
import app.user.detail.UnitAdapter2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UnitListActivity extends BaseActivity {

    /**
     * Request code for DelUnitsActivity; onActivityResult only reads recovered units when the code
     * matches this value.
     */
    public static final int UNIT_DELETE_REQUEST_CODE = 0x9990;

    public CToolbar toolbar;
    public SwipeRecyclerView unitRecyclerView;
    public UnitAdapter2 unitAdapter;
    /**
     * The same list instance is handed to UnitAdapter2, so every change here must be followed by
     * notifyDataSetChanged; index 0 is treated as the default unit by the swipe menu and the click
     * handler.
     */
    public List<UnitItem> units = new ArrayList<>();
    public PersonViewModel personViewModel;
    public TextView addUnitView;

    /**
     * These flags are only ever set to true, never reset, so a single successful delete, recover
     * or switch makes finish report a refresh.
     */
    public boolean deleted = false;
    public boolean recovered = false;
    public boolean defaultChanged = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_unit);
        // initViews must run before loadUnitsFromIntent, which notifies unitAdapter; the view
        // model is created afterwards because it is only used from later user or message
        // callbacks.
        initViews();
        loadUnitsFromIntent();
        personViewModel = ViewModelProviders.of(this).get(PersonViewModel.class);
    }

    private void initViews() {
        toolbar = findViewById(R.id.topBar);
        toolbar.setTitle(R.string.persioninfo_unit_my);
        toolbar.getRightAction().setText(R.string.unit_delete_record);
        toolbar.getRightAction().setTextSize(15);
        toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(new CToolbar.ToolbarActionListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                if (toolbar.getLeftAction() == v) {
                    finish();
                } else if (toolbar.getRightAction() == v) {
                    openDeleteUnits();
                }
            }
        });
        unitRecyclerView = findViewById(R.id.rvUnit);
        unitRecyclerView.setLayoutManager(new LinearLayoutManager(getApplication()));
        unitRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        unitRecyclerView.setOnItemMenuClickListener(menuItemClickListener);
        // The adapter keeps a reference to units rather than its own data, which is why later code
        // mutates units directly.
        unitAdapter = new UnitAdapter2(getApplication(), units);
        unitRecyclerView.setAdapter(unitAdapter);
        addUnitView = findViewById(R.id.tvAddUnit);
        addUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUnitWebPage();
            }
        });
    }

    private void openUnitWebPage() {
        String url = ApiUrls2.importCourseUrl();
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setScalability(false);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void loadUnitsFromIntent() {
        Bundle extras = getIntent().getExtras();
        // Read as a raw List so addAll accepts it without a cast; a missing or empty list leaves
        // the screen empty.
        List unitItems = extras.getParcelableArrayList("unitList");
        if (unitItems != null && !unitItems.isEmpty()) {
            this.units.addAll(unitItems);
            unitAdapter.notifyDataSetChanged();
        }
    }

    private void observeUnitAccount() {
        personViewModel.loadUnitAccount().observe(this, new Observer<ResponseResult<UnitAccountData>>() {
            @Override
            public void onChanged(@Nullable ResponseResult<UnitAccountData> result) {
                // Only a result code of 1 is treated as success here, as in the other observers.
                if (result.getResult() == 1) {
                    if (result.getData() == null) {
                        return;
                    }
                    // Cleared only after data arrived, so a fids of null leaves the list empty.
                    units.clear();
                    List<UnitItem> unitItems = result.getData().getFids();
                    if (unitItems != null) {
                        units.addAll(unitItems);
                    }
                    unitAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Despite the view model method it calls, this is the set-as-default path: on success it calls
     * reLogin and moves the unit to index 0, the slot the menu treats as default. Example: [A, B,
     * C] with C chosen becomes [C, A, B].
     */
    private void switchDefaultUnit(final UnitItem unitItem) {
        personViewModel.removeUnit(unitItem).observe(this, new Observer<Resource2<ResponseResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult> resource) {
                if (resource.isSuccess()) {
                    ResponseResult result = resource.data;
                    if (result != null && result.getResult() == 1) {
                        AccountManager.getInstance().reLogin("https://sso.example/apis/login/userLogin4Uname.do", 0x3);
                        // remove and contains rely on UnitItem equality; if the unit is not found
                        // the order is left alone.
                        if (units != null && !units.isEmpty() && units.contains(unitItem)) {
                            units.remove(unitItem);
                            units.add(0, unitItem);
                            unitAdapter.notifyDataSetChanged();
                        }
                        // Set whether or not the list was reordered, so the caller still refreshes
                        // after a successful server switch.
                        defaultChanged = true;
                    }
                } else {
                    resource.isError();
                }
            }
        });
    }

    /**
     * Runs only after the user confirms in showDeleteDialog; the row is removed locally only when
     * the server answers with result 1.
     */
    private void deleteUnit(final UnitItem unitItem) {
        personViewModel.quitUnit(this, unitItem).observe(this, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable ResponseResult result) {
                if (result != null && result.getResult() == 1) {
                    units.remove(unitItem);
                    unitAdapter.notifyDataSetChanged();
                    deleted = true;
                }
            }
        });
    }

    /**
     * Built at field initialisation, before onCreate, so unitAdapter and resources are read only
     * when a menu is created, not here.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        private Paint paint = new Paint();

        // Width is the title measured at 14sp plus 24dp of padding; for example a title measuring
        // 60px at density 3 gives 60 + 72 = 132px. Text colour -1 is opaque white as an ARGB int.
        private SwipeMenuItem createMenuItem(String title, int backgroundColor) {
            paint.setTextSize(ScreenUtils.spToPx(getApplicationContext(), 14));
            int width = (int) paint.measureText(title);
            width += ScreenUtils.dpToPx(getApplicationContext(), 24);
            return new SwipeMenuItem(getApplicationContext()).setBackgroundColor(backgroundColor)
                    .setText(title)
                    .setTextColor(-1)
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(-1);
        }

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // With a single unit no menu is built at all, so the last unit cannot be removed by
            // swiping.
            if (unitAdapter.getItemCount() == 1) {
                return;
            }
            // Row 0 gets only a delete item; later rows get default then delete, so for them menu
            // index 0 means default and 1 means delete.
            if (position > 0) {
                SwipeMenuItem defaultItem = createMenuItem(getString(R.string.personinfo_unit_default),
                        getResources().getColor(R.color.common_stick)
                );
                rightMenu.addMenuItem(defaultItem);
            }
            SwipeMenuItem deleteItem = createMenuItem(getString(R.string.common_menu_delete),
                    getResources().getColor(R.color.common_delete)
            );
            rightMenu.addMenuItem(deleteItem);
        }
    };

    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {

        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // Repeated taps within the fast-click window are dropped without closing the menu.
            if (CommonUtils.isFastClick()) {
                return;
            }
            Object unitItem = unitAdapter.getItem(position);
            if (unitItem == null) {
                return;
            }
            UnitItem item = (UnitItem) unitItem;
            // Row 0's menu has only the delete item, so any menu click on it opens the delete
            // dialog regardless of menu position.
            if (position == 0) {
                if (unitItem != null && unitItem instanceof UnitItem) {
                    showDeleteDialog(item);
                }
            } else if (menuBridge.getPosition() == 0) {
                switchDefaultUnit(item);
            } else if (menuBridge.getPosition() == 1) {
                showDeleteDialog(item);
            }
            // Closed on every handled click; the early returns above leave the menu open.
            menuBridge.closeMenu();
        }
    };

    private void openDeleteUnits() {
        Intent intent = new Intent(this, DelUnitsActivity.class);
        startActivityForResult(intent, UNIT_DELETE_REQUEST_CODE);
    }

    private void showDeleteDialog(final UnitItem unitItem) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageRes(R.string.person_delUnit_tip).setConfirmButton(R.string.comment_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteUnit(unitItem);
            }
        }).setCancelButton(R.string.cancel, null).show();
    }

    @Override
    public void finish() {
        // Without any change the caller gets no result set here.
        if (deleted || recovered || defaultChanged) {
            Intent data = new Intent();
            Bundle extras = new Bundle();
            extras.putBoolean("isRefresh", true);
            data.putExtras(extras);
            setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UNIT_DELETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                ArrayList<UnitItem> recoverdUnits = extras.getParcelableArrayList("recoverdUnits");
                if (recoverdUnits != null && !recoverdUnits.isEmpty()) {
                    // Recovered units are appended at the end, so they never become the default at
                    // index 0.
                    units.addAll(recoverdUnits);
                    unitAdapter.notifyDataSetChanged();
                    recovered = true;
                }
            }
        }
    }

    // Reloads the unit list when a unit-binding message arrives.
    @Override
    public boolean onReceiveMessage(int action, Bundle data) {
        // Only this action number is handled, and the method returns true for every action.
        if (action == 14720 && data != null) {
            try {
                String json = data.getString("value");
                if (StringUtils3.isEmpty(json)) {
                    return true;
                }
                JSONObject jsonObject = new JSONObject(json);
                String type = jsonObject.optString("typeflag");
                // Any other typeflag is ignored, leaving the current list as it is.
                if (StringUtils3.isEqual("CX_BINDUNIT", type)) {
                    observeUnitAccount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

}
