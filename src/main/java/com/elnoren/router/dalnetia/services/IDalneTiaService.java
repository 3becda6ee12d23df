package com.elnoren.router.dalnetia.services;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;

import java.util.List;

import app.download.task.Downloader;

/**
 * The cloud disk as other screens use it: open it or a folder, show or download a file, and pick
 * files from it.
 */
public interface IDalneTiaService extends IProvider {

    /** Opens the cloud disk at params' folder (its root without one). */
    void openDalneTia(Context context, CloudParams params);

    /** The intent that shows params' file, from where it can be downloaded and opened. */
    Intent buildIntent(Context context, CloudParams params);

    void startDownload(Context context, CloudParams params);

    /** Lets the user pick files under the rules; the live data gets the picked files and resources. */
    LiveData<List<Object>> selectFiles(Fragment fragment, CloudSelectRules rules);

    LiveData<List<Object>> selectFiles(Context context, CloudSelectRules rules);

    Downloader getDownloader();
}
