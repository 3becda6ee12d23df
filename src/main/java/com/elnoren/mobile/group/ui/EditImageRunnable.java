/*
 * Posted to the activity's handler by SaveBitmapRunnable once the bitmap is on disk. It opens the
 * image editor on the saved file, with a fresh timestamped JPEG path as the editor's output. It
 * then records the saved file in capturedPaths, which onActivityResult reads and later deletes,
 * and releases the capture semaphore taken in CameraListener.editImage.
 */
package com.elnoren.mobile.group.ui;

import com.elnoren.imageeditlibrary.editimage.EditImageActivity;

public class EditImageRunnable implements Runnable {

    public final SaveBitmapRunnable saveRunnable;

    public EditImageRunnable(SaveBitmapRunnable saveRunnable) {
        this.saveRunnable = saveRunnable;
    }

    @Override
    public void run() {
        String cachingPath = JCameraActivity.getConfig(saveRunnable.listener.activity).getImageHome()
                + JCameraActivity.getNewImageFileName(saveRunnable.listener.activity);

        EditImageActivity.start(saveRunnable.listener.activity ,
                0  ,
                saveRunnable.path , cachingPath,
                JCameraActivity.REQUEST_EDIT_IMAGE);

        // 缓存
        JCameraActivity.getCapturedPaths(saveRunnable.listener.activity).add(saveRunnable.path);
        // The permit is released only after the editor has been started, which lets the next edit
        // tap through.
        JCameraActivity.getCaptureSemaphore(saveRunnable.listener.activity).release();
    }
}
