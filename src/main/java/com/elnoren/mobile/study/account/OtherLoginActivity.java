/*
 * Shows a list of third-party login options and turns the chosen one into a web login page.
 * onCreate registers for logout, replaces the static labels with localized strings, configures the
 * share SDK and then builds the list. The list always holds the WeChat entry, and holds QQ only
 * outside beta builds. A click is matched to its platform by label text, checks that the platform
 * app is installed and asks the share SDK for platform info. The SDK reports back through
 * authListener once onActivityResult forwards the result, and handleAuthData then builds a signed
 * login URL and opens it in the web viewer.
 */
package com.elnoren.mobile.study.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.study.account.AccountManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.account.login.AccountAdapter;
import app.api.ApiUrls2;
import app.misavio.settings.ApiUrls;
import app.lifecycle.BaseActivity;
import e.g.u.f2.location.WebViewerLauncher;
import app.net.http2.StringUtils3;
import app.util2.Md5Utils;
import app.widget.ToastUtils2;
import app.core.mobile.chat.time.ChatTimeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 第三方登录界面
 */
public class OtherLoginActivity extends BaseActivity {
    /**
     * 机构账号标签文字
     */
    private static String orgLabel = "机构账号";
    /**
     * 微信登录标签文字
     */
    private static String weixinLabel = "微信登录";
    /**
     * QQ登录标签文字
     */
    private static String qqLabel = "QQ登录";


    /**
     * Plain row data for the list. The create methods never set description, so it stays null and
     * onBindViewHolder hides the description view.
     */
    public static class LoginItem {
        /**
         * <p> 图标资源ID </p>
         */
        public int iconRes;
        /**
         * <p> 登录方式标签 </p>
         */
        public String label;
        /**
         * <p> 描述 </p>
         */
        public String description;
    }

    /**
     * Binds LoginItem rows into item_login_adapter views. It keeps the list reference it was given
     * rather than a copy, so it shares the activity's items list.
     */
    public final class LoginAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<LoginItem> items;


        public LoginAdapter(List<LoginItem> items) {
            this.items = items;
        }

        /**
         * <p> 登录方式数据项 </p>
         */
        public LoginItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty instead of throwing.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LoginItem item = getItem(position);

            // The cast holds because onCreateViewHolder only ever creates LoginViewHolder
            // instances.
            LoginViewHolder viewHolder = (LoginViewHolder) holder;

            viewHolder.iconView.setImageResource(item.iconRes);
            viewHolder.titleView.setText(item.label);
            // Visibility is set in both branches because a recycled holder keeps the state of the
            // row it showed before.
            if (StringUtils3.isEmpty(item.description)) {
                viewHolder.descriptionView.setVisibility(View.GONE);
            } else {
                viewHolder.descriptionView.setText(item.description);
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the view itself, while passing
            // parent still lets the XML layout params apply.
            return new LoginViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_login_adapter, parent, false));
        }

        public class LoginViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView iconView;
            TextView titleView;
            TextView descriptionView;

            public LoginViewHolder(View view) {
                super(view);
                this.itemView = view;
                iconView = (ImageView) this.itemView.findViewById(R.id.iv_icon);
                titleView = (TextView) this.itemView.findViewById(R.id.tv_title);
                descriptionView = (TextView) this.itemView.findViewById(R.id.tv_description);
            }
        }
    }

    private Button backButton;
    private TextView titleView;

    public static String getQqLabel() {
        return qqLabel;
    }

    public static String getOrgLabel() {
        return orgLabel;
    }

    public static String getWeixinLabel() {
        return weixinLabel;
    }

    private SwipeRecyclerView loginList;
    private LoginAdapter adapter;

    /**
     * Shared with the adapter; initViews clears and refills it.
     */
    private List<LoginItem> items = new ArrayList<>();

    private View loadingView;


    private LoginItem createQqItem() {
        LoginItem item = new LoginItem();
        item.iconRes = R.drawable.ic_login_qq;
        item.label = qqLabel;
        return item;
    }

    private LoginItem createOrgItem() {
        LoginItem item = new LoginItem();
        item.iconRes = R.drawable.ic_login_unit;
        item.label = orgLabel;
        return item;
    }

    private LoginItem createWeixinItem() {
        LoginItem item = new LoginItem();
        item.iconRes = R.drawable.ic_login_wechat;
        item.label = weixinLabel;
        return item;
    }

    /**
     * Must run before initViews, because both the rows and the click matching read these static
     * labels. The fields are static, so the last activity to run this sets them for every caller
     * of the getters.
     */
    private void loadLabels() {
        orgLabel = getString(R.string.iv_org);
        weixinLabel = getString(R.string.iv_weixin);
        qqLabel = getString(R.string.iv_qq);
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(backClickListener);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(this.getString(R.string.login_other_login));

        loginList = (SwipeRecyclerView) findViewById(R.id.rv_login);
        loginList.setLayoutManager(new LinearLayoutManager(this));
        loginList.setOnItemClickListener(itemClickListener);

        // Clearing first keeps the list from gaining duplicate rows if initViews runs again.
        items.clear();
        items.add(createWeixinItem());
        if (!StudyBuildConfig.IS_BETA) {
            items.add(createQqItem());
        }
        adapter = new LoginAdapter(items);
        loginList.setAdapter(adapter);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            }
        }
    };


    /**
     * Opens the organization login page in the web viewer, titled with the localized organization
     * label.
     */
    private void showOrgLogin() {
        String url = ApiUrls.v6LoginUrl();
        WebViewerLauncher.openWebViewer(this, getString(R.string.iv_org), url);
    }


    /**
     * Receives the results of getPlatformInfo calls. Success data goes to handleAuthData, while
     * errors and cancellation only show a toast and leave the screen open.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            handleAuthData(platform, data);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ToastUtils2.showToast(
                    OtherLoginActivity.this,
                    "授权失败：" + t.getMessage()
            );
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtils2.showToast(OtherLoginActivity.this, "授权取消");
        }
    };

    /**
     * Dispatches by comparing the row's label with the current static labels. If the labels
     * changed after the list was built, no branch would match and the click would do nothing.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            LoginItem item = adapter.getItem(position);
            if (StringUtils3.isSame(getQqLabel(), item.label)) {
                // Checks that the QQ app is installed before asking for authorization. If it is
                // missing, a toast asks the user to install it and nothing else happens.
                if (!UMShareAPI.get(getApplication()).isInstall(OtherLoginActivity.this, SHARE_MEDIA.QQ)) {
                    ToastUtils2.showToast(OtherLoginActivity.this
                            , "您还未安装QQ，请安装后重试！");
                } else {
                    UMShareAPI.get(getApplication())
                            .getPlatformInfo(OtherLoginActivity.this, SHARE_MEDIA.QQ, authListener);
                }
            } else if (StringUtils3.isSame(getOrgLabel(), item.label)) {
                OtherLoginActivity.this.showOrgLogin();
            } else if (StringUtils3.isSame(getWeixinLabel(), item.label)) {
                if (!UMShareAPI.get(getApplication()).isInstall(OtherLoginActivity.this, SHARE_MEDIA.WEIXIN)) {
                    ToastUtils2.showToast(OtherLoginActivity.this
                            , "您还未安装微信，请安装后重试！");
                } else {
                    UMShareAPI.get(getApplication())
                            .getPlatformInfo(OtherLoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                }
            }
        }
    };

    private void observeAccountState() {
        // Closes this screen when the account manager reports a logout.
        AccountManager.getInstance().registerListener(this, new AccountAdapter() {
            @Override
            public void onLogout() {
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the share SDK finish the authorization that getPlatformInfo started and
        // then call authListener.
        UMShareAPI
                .get(getApplication())
                .onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_login);

        observeAccountState();

        loadLabels();

        UMShareConfig config = new UMShareConfig();
        // Applied before initViews, so the config is in place before any row can be clicked and
        // getPlatformInfo called.
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(getApplication()).setShareConfig(config);

        initViews();
    }

    private void handleAuthData(SHARE_MEDIA platform, Map<String, String> data) {
        // Null data is ignored silently. Keys absent from the map reach the login methods as null.
        if (data == null) {
            return;
        }
        switch (platform) {
            case QQ:
                loginQq(data.get("access_token")
                        , data.get("expires_in")
                        , data.get("openid")
                        , data.get("unionid"));
                break;
            case WEIXIN:
                loginWeixin(data.get("access_token")
                        , data.get("unionid"));
                break;
            // Only QQ and WEIXIN are handled; any other platform is ignored.
            default:
                break;
        }
    }

    private void loginWeixin(String accessToken, String openId) {
        // Here openId holds the unionid value that handleAuthData read from the WeChat data. The
        // sign is the MD5 of that value, the current time formatted by ChatTimeFormatter and a
        // fixed suffix, and the two middle arguments are sent as empty strings.
        String url = ApiUrls2.weixinUserInfoUrl(
                accessToken,
                openId,
                "",
                "",
                Md5Utils.md5(openId + ChatTimeFormatter.format(System.currentTimeMillis()) + "YOUR_WEIXIN_SIGN_SALT")
        );
        WebViewerLauncher.openWebViewer(this, getString(R.string.iv_weixin), url);
        // The activity finishes right after the web viewer opens, unlike the QQ path, which leaves
        // this screen on the stack.
        finish();
    }

    private void loginQq(String accessToken, String expiresIn, String openId, String unionId) {
        // The QQ sign is computed over the access token rather than the open id, followed by the
        // formatted current time and a fixed suffix.
        String url = ApiUrls2.qqOpenIdLogin(accessToken, expiresIn, "", "", openId, "",
                Md5Utils.md5(accessToken + ChatTimeFormatter.format(System.currentTimeMillis()) + "YOUR_QQ_SIGN_SALT"), unionId);
        WebViewerLauncher.openWebViewer(this, getString(R.string.iv_qq), url);
    }
}
