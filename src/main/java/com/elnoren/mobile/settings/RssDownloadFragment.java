/*
 * Shows the offline download queue held by RssDownloadService and closes the host activity once
 * that queue is done. On activity creation it looks up views, starts the service, and loads this
 * user's download config, creating a default if none is saved. It then binds to the service. When
 * the binder connects, the fragment adapts the binder's list, hands over the config and a
 * ServiceListener callback, and resumes an unfinished controller. It then shows either an
 * empty-state panel or the progress panel. ServiceListener keeps the bar and labels current as the
 * service reports progress. The binding is dropped in onPause and made again in onResume, and
 * onDestroy stops the service if a download is still running.
 */
package com.elnoren.mobile.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssDownloadCollectionsInfo;
import com.elnoren.mobile.rss.RssDownloadService;
import com.elnoren.study.account.AccountManager;

import app.log.Logger;
import app.base.popup.PopupManager;
import app.core.feature.rss.FontConfig;
import rss.subscription.FontConfigDao;
import app.core.feature.settings.DownloadCollectionsAdapter;
import app.lifecycle.AppManager;

import java.util.List;

/**
 * 离线下载管理界面
 */
public class RssDownloadFragment extends Fragment implements ServiceConnection {


    /**
     * Log tag passed to every Logger call in this class.
     */
    public static final String TAG = RssDownloadFragment.class.getSimpleName();

    public RelativeLayout downloadLayout;
    public LinearLayout downloadContentLayout;
    public LinearLayout noContentLayout;
    public Button actionButton;
    public ProgressBar progressBar;

    public TextView downloadingNameView;
    public TextView processText;
    public Button cancelDownloadButton;
    public ListView downloadListView;
    /**
     * Set from getActivity() in onActivityCreated; service start, bind, unbind, dialogs and
     * finish() all go through it, so it must be set before startAndBindService runs.
     */
    public Context hostContext;

    /**
     * The list returned by the binder, shared with the adapter; its size sets the progress maximum
     * and the denominator of every "n/m" label.
     */
    public List<RssDownloadCollectionsInfo> downloadList;
    public DownloadCollectionsAdapter adapter;
    public FontConfig            downloadSetting;             // 离线下载配置
    public FontConfigDao         downloadManager;             // 离线下载配置数据

    public RssDownloadService.DownloadBinder       serviceBinder;               // 服务控制接口
    public RssDownloadService.DownloadController   downloadController;          // 下载控制接口

    public TextView statusText;// 提示文字(没有下载任务 正在排队...)
    public TextView tipsText; // 副提示文字
    public ImageView iconView;

    /**
     * Starts the service before binding so it runs on its own, not only while bound. When no
     * config is saved for the user, a fresh one with wifi-only 0 is used in memory; it is not
     * saved here and only reaches the service in onServiceConnected. Click listeners are attached
     * last, so initViews must already have filled the button fields.
     */
    private void startAndBindService() {
        hostContext.startService(new Intent(hostContext, RssDownloadService.class));
        AppManager.getInstance().registerService(RssDownloadService.class);
        downloadManager = FontConfigDao.getInstance(hostContext.getApplicationContext());
        downloadSetting = downloadManager.findByUid(AccountManager.getInstance().getAccountInfo().getUid());
        if (null == downloadSetting) {
            downloadSetting = new FontConfig();
            downloadSetting.setUid(AccountManager.getInstance().getAccountInfo().getUid());
            downloadSetting.setWifiOnly(0);
        }

        // Flag 0 means no auto-create: the bind only attaches to an existing service, which the
        // startService call above provides.
        hostContext.bindService(new Intent(hostContext, RssDownloadService.class), this, 0);

        ClickListener clickListener = new ClickListener();
        actionButton.setOnClickListener(clickListener);
        cancelDownloadButton.setOnClickListener(clickListener);
    }

    /**
     * 初始化界面对象
     */
    private void initViews() {

        // Views are found through the activity, which holds this fragment's inflated layout by the
        // time onActivityCreated runs.
        downloadContentLayout = (LinearLayout) getActivity().findViewById(R.id.layout_downLoadContent);
        noContentLayout = (LinearLayout) getActivity().findViewById(R.id.view_no_content);

        actionButton = (Button) getActivity().findViewById(R.id.btnAction);
        statusText = (TextView)getActivity().findViewById(R.id.tvText);
        tipsText = (TextView)getActivity().findViewById(R.id.tvTips);
        iconView = (ImageView)getActivity().findViewById(R.id.iv_item);
        cancelDownloadButton = (Button) getActivity().findViewById(R.id.btn_cancleDownLoad);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.pb_downingProgress);
        downloadingNameView = (TextView) getActivity().findViewById(R.id.tvDowningName);
        processText = (TextView) getActivity().findViewById(R.id.tv_downingProcess);
        downloadListView = (ListView) getActivity().findViewById(R.id.lv_downLoadList);
        downloadLayout = (RelativeLayout) getActivity().findViewById(R.id.layout_downLoad);
    }

    private void openSettings() {
        Intent intent = new Intent(hostContext, RssDownloadSettingsActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Must come before initViews and startAndBindService, which both use the activity.
        this.hostContext = getActivity();
        initViews();

        startAndBindService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // container.
        return inflater.inflate(R.layout.rss_download_fragment, null);
    }

    @Override
    public void onDestroy() {
        // The service is stopped only when a controller exists and reports running; otherwise it
        // is left alone.
        if (downloadController != null && downloadController.isRunning()) {// 如果还在下载, 停止服务
            hostContext.stopService(new Intent(hostContext, RssDownloadService.class));
        }
        Logger.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pairs with the bindService call in onResume.
        hostContext.unbindService(this);
        Logger.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        super.onResume();
        hostContext.bindService(new Intent(hostContext, RssDownloadService.class), this, 0);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.d(TAG, "onServiceConnected");
        // A null binder returns early, leaving both panels as they were.
        serviceBinder = (RssDownloadService.DownloadBinder) service;
        if(serviceBinder == null) {
            return;
        }
        serviceBinder.prepare();
        // 显示下载列表
        downloadList = serviceBinder.getList();
        adapter = new DownloadCollectionsAdapter(hostContext, downloadList);
        downloadListView.setAdapter(adapter);
        downloadController = serviceBinder.getController();
        // Config and callback are handed over on every connection, because onServiceDisconnected
        // clears the callback.
        serviceBinder.setSetting(downloadSetting);
        serviceBinder.setCallback(new ServiceListener());
        // An unfinished controller is restarted with start, resume, then next, in that order.
        if (downloadController != null && !downloadController.isFinished()) {
            downloadController.start();
            downloadController.resume();
            downloadController.next();
        }
        // With no tasks, the action button is shown with the settings label; ClickListener routes
        // it to openSettings.
        if(downloadList.size() <= 0){// 没有下载任务
            downloadContentLayout.setVisibility(View.GONE);
            noContentLayout.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.iv_no_download_task);
            statusText.setText(R.string.no_download_task);
            tipsText.setText(R.string.no_download_task_tips);
            actionButton.setText(R.string.off_line_setting);
            actionButton.setVisibility(View.VISIBLE);
        } else {
            downloadContentLayout.setVisibility(View.VISIBLE);
            noContentLayout.setVisibility(View.GONE);
            // Each item gets 100 units: with 3 items the max is 300, and position 0 shows "1/3".
            progressBar.setMax(downloadList.size() * 100);
            progressBar.setProgress(downloadController.getProgress());
            processText.setText(String.format("%d/%d", downloadController.getPosition() + 1, downloadList.size()));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.d(TAG, "onServiceConnected");
        if (serviceBinder != null) {
            // The cast fixes the parameter type of the null argument, so the service drops this
            // fragment's listener.
            serviceBinder.setCallback((RssDownloadService.DownloadCallback) null); // 释放callback
        }
    }

    @Override
    public void onStart() {
        Logger.d(TAG, "onStart");
        super.onStart();
    }

    /**
     * Receives the service's download events and updates this fragment's views.
     */
    public class ServiceListener implements RssDownloadService.DownloadCallback {
        @Override
        public void onProgress(int position, String name, int progress) {
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
            // The per-item progress is offset by 100 for each earlier item, on a bar whose max is list size times 100.
            progressBar.setProgress(position * 100 + progress);
            if (progress != 100) {
                downloadingNameView
                        .setText("正在离线 " + name + String.format("(%d/%d)", position + 1, downloadList.size()));
            } else {
                if (position + 1 == downloadList.size()) {
                    downloadingNameView.setText("");
                }
            }
            processText.setText(String.format("%d/%d", position + 1, downloadList.size()));
        }

        @Override
        public void onComplete() {
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
            // The maximum is reset from the current list size. Finishing needs the last position:
            // with 3 items, position 2 gives 2+1 == 3. The != -1 check stops an empty list, where
            // -1+1 == 0, from counting as done.
            progressBar.setMax(downloadList.size() * 100);
            processText.setText(String.format("%d/%d", downloadController.getPosition() + 1, downloadList.size()));
            if (downloadController.getPosition() + 1 == downloadList.size() && downloadController.getPosition() != -1) {
                // 资源下载完毕
                finishIfDone();
            }
        }

        @Override
        public void showWifiDialog() {
            // The yes button opens the settings screen and no just dismisses; the dialog is handed
            // to PopupManager after it is shown.
            AlertDialog dialog = new AlertDialog.Builder(getHostContext(RssDownloadFragment.this))
                    .setTitle(R.string.title_error)
                    .setMessage(R.string.current_wifi_only_go_setting)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startSettings(RssDownloadFragment.this);
                        }
                    })
                    .setNegativeButton(R.string.no, null).create();
            dialog.show();
            PopupManager.getInstance().track(dialog);
        }

        @Override
        public void onFinish() {
            finishIfDone();
        }

        /**
         * Closes the host activity only when the controller still counts items, and returns
         * quietly if the fragment is no longer attached.
         */
        public void finishIfDone() {
            if (getDownloadController(RssDownloadFragment.this).getCount() > 0) { // 下载队列没有资源,不关闭activity

                if (RssDownloadFragment.this.getActivity() == null) {
                    return;
                }
                ((Activity) getHostContext(RssDownloadFragment.this)).finish();
            }
        }
    }

    /**
     * The action button opens settings; the cancel button cancels the controller if there is one,
     * then finishes the activity in either case.
     */
    public class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.equals(getActionButton(RssDownloadFragment.this))) {// 去设置
                startSettings(RssDownloadFragment.this);
            } else if(v.equals(cancelDownloadButton)){// 取消离线下载
                if(getDownloadController(RssDownloadFragment.this) != null) {
                    getDownloadController(RssDownloadFragment.this).cancel();
                }
                ((Activity) getHostContext(RssDownloadFragment.this)).finish();
            }
        }

    }

    /**
     * Static accessors used by the inner listener classes; each just returns the fragment's field.
     */
    public static Button getActionButton(RssDownloadFragment fragment) {
        return fragment.actionButton;
    }

    public static void startSettings(RssDownloadFragment fragment) {
        fragment.openSettings();
    }

    public static RssDownloadService.DownloadController getDownloadController(RssDownloadFragment fragment) {
        return fragment.downloadController;
    }

    public static Context getHostContext(RssDownloadFragment fragment) {
        return fragment.hostContext;
    }

    public static DownloadCollectionsAdapter getAdapter(RssDownloadFragment fragment) {
        return fragment.adapter;
    }

    public static List getDownloadList(RssDownloadFragment fragment) {
        return fragment.downloadList;
    }

}
