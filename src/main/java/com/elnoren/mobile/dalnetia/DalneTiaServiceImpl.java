/*
 * Implements IDalneTiaService, registered with ARouter at /dalnetia/service, by turning
 * CloudParams and CloudSelectRules into intents for the cloud folder list and the file details
 * screen. Launches from a Context that is not an Activity get FLAG_ACTIVITY_NEW_TASK, both in
 * start and in the selection intent factory. File picking goes through DataSelector, which
 * launches the folder list with editMode 1 and returns its result as LiveData; downloads are
 * handed out as a new FileDownloader.
 */
package com.elnoren.mobile.dalnetia;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elnoren.library.data.DataSelector;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.ui.CloudCategoryListActivity;
import com.elnoren.mobile.dalnetia.ui.CloudDetailsActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;

import java.util.List;

import app.dalnetia.download.FileDownloader;
import app.download.task.Downloader;
import json.gson.GsonProvider;

/**
 * The cloud disk service: its folder list (CloudCategoryListActivity, in pick mode with editMode 1)
 * and file page (CloudDetailsActivity) behind IDalneTiaService.
 */
@Route(path = "/dalnetia/service")
public class DalneTiaServiceImpl implements IDalneTiaService {

    /**
     * Nothing to set up; the class has no fields and every method works from its arguments alone.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public void openDalneTia(Context context, CloudParams params) {
        Intent intent = new Intent(context, CloudCategoryListActivity.class);
        intent.putExtra("folderEnable", params.getFolderEnable());
        intent.putExtra("titleClickAble", params.getTitleClickAble());
        intent.putExtra("yunPanType", params.getCloudType());
        intent.putExtra("folder", params.getFolder());
        intent.putExtra("fid", params.getFid());
        start(context, intent);
    }

    @Override
    public Intent buildIntent(Context context, CloudParams params) {
        Intent intent = new Intent(context, CloudDetailsActivity.class);
        intent.putExtra("cloudFile", params.getDalneTiaFile());
        intent.putExtra("forbidDownload", params.getForbidDownload());
        intent.putExtra("canStartClass", params.getCanStartClass());
        intent.putExtra("from", params.getFrom());
        intent.putExtra("yunPanType", params.getCloudType());
        // requestMap is added only for a non-empty map, serialized to JSON by GsonProvider.
        if (params.getRequestParams() != null && !params.getRequestParams().isEmpty()) {
            intent.putExtra("requestMap", GsonProvider.toJson(params.getRequestParams()));
        }
        // The analysis object is passed only when it is Parcelable; anything else is dropped
        // without notice.
        if (params.getAnalysisObject() instanceof Parcelable) {
            intent.putExtra("cloud_analysis", (Parcelable) params.getAnalysisObject());
        }
        return intent;
    }

    @Override
    public void startDownload(Context context, CloudParams params) {
        // Opens the details screen built by buildIntent rather than downloading here.
        start(context, buildIntent(context, params));
    }

    @Override
    public LiveData<List<Object>> selectFiles(Fragment fragment, CloudSelectRules rules) {
        return select(DataSelector.create(fragment, Object.class), fragment.getContext(), rules);
    }

    @Override
    public LiveData<List<Object>> selectFiles(Context context, CloudSelectRules rules) {
        // A Context that is not a LifecycleOwner falls back to the process lifecycle, so the
        // selection is tied to the whole app instead of one screen.
        LifecycleOwner owner = context instanceof LifecycleOwner ? (LifecycleOwner) context : ProcessLifecycleOwner.get();
        return select(DataSelector.create(context, owner, Object.class), context, rules);
    }

    private LiveData<List<Object>> select(DataSelector<Object> selector, final Context context, final CloudSelectRules rules) {
        // The factory builds a fresh intent each time the selector asks for one, always with
        // editMode 1 and the rules' folder and title flags.
        return selector.setSelectionRule(rules).setIntentFactory(() -> {
            Intent intent = new Intent(context, CloudCategoryListActivity.class);
            intent.putExtra("editMode", 1);
            intent.putExtra("folderEnable", rules.getFolderEnable());
            intent.putExtra("titleClickAble", rules.getTitleClickAble());
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }).selectMany();
    }

    @Override
    public Downloader getDownloader() {
        // A new downloader on each call; nothing is shared between callers.
        return new FileDownloader();
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; an
        // Activity launches as usual.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
