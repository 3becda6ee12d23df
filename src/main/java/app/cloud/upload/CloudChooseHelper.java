/*
 * Passes a folder-chooser callback across an activity launch through one static slot. launch or
 * launchFrom stores the callback and starts CloudChooseFolderActivity; later, deliverFile,
 * deliverFiles or cancel invoke it and clear the slot. Only one pending callback exists at a time,
 * so a second launch replaces the first before it is answered.
 */
package app.cloud.upload;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.ui.CloudChooseFolderActivity;

public class CloudChooseHelper {
    //当前回调接口
    public static FolderChooseCallback pendingCallback;

    /**
     * 启动云盘文件选择器
     */
    public static void launch(Context context, FolderChooseCallback callback) {
        //存入回调
        pendingCallback = callback;

        Intent intent = new Intent(context, CloudChooseFolderActivity.class);
        intent.putExtra("mode", 32919);
        context.startActivity(intent);
    }

    /**
     * 启动云盘文件选择器
     */
    public static void launchFrom(Context context, int from, FolderChooseCallback callback) {
        //存入回调
        pendingCallback = callback;

        Intent intent = new Intent(context, CloudChooseFolderActivity.class);
        intent.putExtra("mode", 32919);
        // Same as launch, but it also passes the caller's "from" value to the chooser as an extra.
        intent.putExtra("from",from);
        context.startActivity(intent);
    }

    /**
     * 传递选中的文件
     */
    public static void deliverFile(DalneTiaFile1 file) {
        if (pendingCallback != null) {
            pendingCallback.onChosen(null, file);
        }
        // The slot is cleared even when no callback was set, so a repeated delivery or cancel does
        // nothing.
        pendingCallback = null;
    }
    public static void deliverFiles(DalneTiaFile1 folder, DalneTiaFile1 file) {
        if (pendingCallback != null) {
            pendingCallback.onChosen(folder, file);
        }
        pendingCallback = null;
    }

    /**
     * 取消选择
     */
    public static void cancel() {
        if (pendingCallback != null) {
            pendingCallback.onCancel();
        }
        pendingCallback = null;
    }

    public interface FolderChooseCallback {
        /**
         * 选择结果
         *
         * @param file 选中的文件
         */
        void onChosen(DalneTiaFile1 folder, DalneTiaFile1 file);

        /**
         * 取消选择
         */
        void onCancel();
    }
}
