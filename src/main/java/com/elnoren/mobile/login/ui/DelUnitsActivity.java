/*
 * Lists the units removed from the current account, as parsed from the JSON that
 * getRecoverLoginInfo returns. A tap sends that unit's id and enc to recoverLoginInfo; on success
 * the unit leaves the list and joins recovered. The finish override hands every recovered unit
 * back to the caller under "recoverdUnits". The lists units and recoverKeys are kept in step, so
 * one index points to the same unit in both.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import account.api.UserRepository;
import app.lifecycle.BaseActivity;
import app.network.Resource2;
import app.user.detail.UnitAdapter2;
import app.widget.ToastUtils2;
import exception.message.ExceptionMessages;

/**
 * 已删除的单位: the units removed from the account (getRecoverLoginInfo). A tap recovers one
 * (recoverLoginInfo with its id and enc); on leaving, the recovered units go back to
 * UnitListActivity as "recoverdUnits".
 */
public class DelUnitsActivity extends BaseActivity {

    public final UserRepository repository = new UserRepository();
    /**
     * Each list entry sits at the same index as its id and enc pair in recoverKeys. Adding or
     * removing in one list must be mirrored in the other.
     */
    public final List<UnitItem> units = new ArrayList<>();
    /** id and enc of each listed unit, as the server gave them */
    public final List<String[]> recoverKeys = new ArrayList<>();
    /**
     * Declared as ArrayList because putParcelableArrayListExtra accepts only that type.
     */
    public final ArrayList<UnitItem> recovered = new ArrayList<>();
    public UnitAdapter2 adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_unit);
        CToolbar toolbar = findViewById(R.id.topBar);
        toolbar.setTitle(getString(R.string.person_deleted_units));
        toolbar.setOnActionClickListener(new CToolbar.ToolbarActionListener() {
            @Override
            public void onActionClick(CToolbar bar, View v) {
                // Only the left action closes the screen, and it does so through the finish
                // override so the recovered units are handed back.
                if (bar.getLeftAction() == v) {
                    finish();
                }
            }
        });
        // The shared unit layout has an add button, which makes no sense on this screen, so it is
        // hidden.
        findViewById(R.id.tvAddUnit).setVisibility(View.GONE);
        SwipeRecyclerView list = findViewById(R.id.rvUnit);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                recover(position);
            }
        });
        adapter = new UnitAdapter2(this, units);
        list.setAdapter(adapter);
        loadDeletedUnits();
    }

    private void loadDeletedUnits() {
        // The list is fetched for the uid of the account that is logged in at that moment.
        String uid = AccountManager.getInstance().getAccount().getUid();
        repository.getRecoverLoginInfo(uid).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> resource) {
                // Loading updates are skipped so that only a final answer is parsed or reported.
                if (resource == null || resource.isLoading()) {
                    return;
                }
                if (!resource.isSuccess() || resource.data == null) {
                    ToastUtils2.showToast(DelUnitsActivity.this, ExceptionMessages.getErrorMessage(resource.error));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(resource.data);
                    // When result is not 1, array is null and the loop never runs. The list stays
                    // empty, but the adapter is still notified.
                    JSONArray array = json.optInt("result") == 1 ? json.optJSONArray("data") : null;
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        UnitItem unit = new UnitItem();
                        unit.setFid(o.optInt("fid"));
                        unit.setUname(o.optString("uname"));
                        unit.setUnitname(o.optString("unitname"));
                        units.add(unit);
                        // Each key pair is added in the same step as its unit, which keeps the two
                        // lists aligned index for index. optString gives "" for a missing key.
                        recoverKeys.add(new String[]{o.optString("id"), o.optString("enc")});
                    }
                    // Parse errors from getJSONObject or the JSONObject constructor jump to the
                    // catch below, which toasts the error. Units added before the failing entry
                    // stay in the lists, but the adapter is not notified of them here.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    ToastUtils2.showToast(DelUnitsActivity.this, ExceptionMessages.getErrorMessage(e));
                }
            }
        });
    }

    private void recover(final int position) {
        // Guards against a tap position that no longer exists in the list.
        if (position < 0 || position >= units.size()) {
            return;
        }
        // The unit is kept as an object, and its index is looked up again when the answer comes,
        // because the list may shift while the request runs. For example, the unit tapped at
        // position 2 moves to 1 if the unit at 0 is recovered first, and indexOf then finds 1.
        final UnitItem unit = units.get(position);
        final String[] key = recoverKeys.get(position);
        repository.recoverLoginInfo(key[0], key[1]).observe(this, new Observer<Resource2<ResponseResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult> resource) {
                if (resource == null || resource.isLoading()) {
                    return;
                }
                ResponseResult result = resource.data;
                if (resource.isSuccess() && result != null && result.getResult() == 1) {
                    int index = units.indexOf(unit);
                    // An index of -1 means the unit has already left the list, for example when a
                    // second tap on it is answered. In that case nothing is removed or added
                    // again.
                    if (index >= 0) {
                        units.remove(index);
                        recoverKeys.remove(index);
                        recovered.add(unit);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // The server's own error message is preferred. When there is none, the message
                    // is taken from the request error.
                    ToastUtils2.showToast(DelUnitsActivity.this, result != null && result.getErrorMsg() != null
                            ? result.getErrorMsg() : ExceptionMessages.getErrorMessage(resource.error));
                }
            }
        });
    }

    @Override
    public void finish() {
        // A result is set only when something was recovered. Otherwise the caller gets whatever
        // result was already set, and no data.
        if (!recovered.isEmpty()) {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("recoverdUnits", recovered);
            setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }
}
