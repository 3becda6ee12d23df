package com.elnoren.mobile.group.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.group.viewmodel.HomeGroupViewModel;
import com.fanzhou.loader.Result;

import app.base.BaseActivity2;
import app.group.select.GroupNavigator;
import app.network.Resource2;
import app.widget.ToastUtils2;
import exception.message.ExceptionMessages;

/**
 * The page a shared group ("attGroupInfo") opens on: shows the group and joins it on the button,
 * the way the group home joins a recommended group (by its bbs id when it has one, else by its
 * id). Once joined, the group's topics open in its place; the server's message is shown either way.
 */
public class JoinGroupMiddleActivity extends BaseActivity2 {

    public AttGroupInfo groupInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_group_middle);
        groupInfo = getIntent().getExtras() != null ? getIntent().getExtras().getParcelable("attGroupInfo") : null;
        if (groupInfo == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_group_name)).setText(groupInfo.getGroupName());
        ((TextView) findViewById(R.id.tv_group_intro)).setText(groupInfo.getIntroduce());
        findViewById(R.id.btn_join).setOnClickListener(v -> join());
    }

    private void join() {
        HomeGroupViewModel viewModel = ViewModelProviders.of(this).get(HomeGroupViewModel.class);
        String bbsId = groupInfo.getBbsId();
        LiveData<Resource2<Result>> request = TextUtils.isEmpty(bbsId)
                ? viewModel.loadMessages(groupInfo.getGroupId()) : viewModel.joinGroup(bbsId);
        request.observe(this, resource -> {
            if (resource == null || resource.isLoading()) {
                return;
            }
            if (resource.isSuccess() && resource.data != null) {
                ToastUtils2.show(this, resource.data.getMessage());
                if (resource.data.getStatus() == 1) {
                    GroupNavigator.openTopicListByIds(this, groupInfo.getGroupId(), bbsId, groupInfo.getGroupName());
                    finish();
                }
            } else if (resource.isError()) {
                ToastUtils2.showToast(this, ExceptionMessages.getErrorMessage(resource.error));
            }
        });
    }
}
