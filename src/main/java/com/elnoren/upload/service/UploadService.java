/*
 * Bound Android service that hands clients a binder over an upload manager. onCreate builds the
 * manager and then the binder. startUpload goes through this instance's manager, while the cancel,
 * pause, status and listener calls go to static UploadManager methods keyed by uuid. onDestroy
 * releases that static side through UploadManager.destroy().
 */
package com.elnoren.upload.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.upload.entity.UploadFileInfo;

import app.core.store.db.UploadManager;
import app.resources.DownloadListener2;

public class UploadService extends Service {
	public UploadBinder mBinder;

	public UploadManager uploader;

	public static UploadManager getUploader(UploadService service) {
		return service.uploader;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before onBind, so both fields are set by the time a client receives the
		// binder.
		uploader = new UploadManager(UploadService.this);
		mBinder = new UploadBinder();
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base implementation calls onStart above and returns the platform's default restart
		// mode.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Runs before super.onDestroy(), so upload state is released before the service finishes
		// its own teardown.
		UploadManager.destroy();
			super.onDestroy();
	}


	public class UploadBinder extends Binder {

		/**
		 * 开始上传
		 *
		 * @param info
		 *            : {@link UploadFileInfo}
		 */
		public void startUpload(UploadFileInfo info,
				final DownloadListener2... listener) {
			getUploader(UploadService.this).startUpload(info, listener);
		}

		/**
		 * 取消上传
		 */
		public void cancelUpload(String uuid) {
			UploadManager.cancelUpload(uuid);
		}

		/**
		 * 是否正在上传
		 */
		public boolean isUploading(String uuid) {
			return UploadManager.isUploading(uuid);
		}


		/**
		 * 暂停上传
		 */
		public void pauseUpload(String uuid) {
			UploadManager.pauseUpload(uuid);
		}
		
		public void removeListener(String uuid, DownloadListener2 l){
			UploadManager.removeListener(uuid, l);
		}
		
		public void addListener(String uuid, DownloadListener2 l){
			UploadManager.addListener(uuid, l);
		}

	}

}
