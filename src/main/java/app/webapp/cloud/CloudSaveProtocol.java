/*
 * Saves a file that a web page describes into a cloud folder the user picks. The JSON info is
 * parsed into a DalneTiaFile1 and marked as a file or a folder. CloudChooseHelper then asks for
 * the destination, and DalneTiaSaver saves it there as an attachment, showing the result message
 * as a toast. Blank info does nothing, and parsing or launch errors are caught and printed.
 */
package app.webapp.cloud;

import android.app.Activity;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.cloud.upload.CloudChooseHelper;
import app.cloud.upload.DalneTiaSaver;
import app.cloud.upload.DalneTiaUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.chat.mediapick.BaseProtocol;
import json.gson.GsonProvider;

@Protocol(name = "CLIENT_SAVE_CLOUD")
public class CloudSaveProtocol extends BaseProtocol {

    public Activity activity;

    public CloudSaveProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
    }

    @Override
    public void execute(String info) {
        saveCloudFile(info);
    }

    private void saveCloudFile(String info) {
        try {
            if (!StringUtils3.isBlank(info)) {
                final DalneTiaFile1 diskFile = GsonProvider.fromJson(info, DalneTiaFile1.class);
                // A blank objectId marks the entry as a folder, and any other value marks it as a
                // file.
                if (StringUtils3.isBlank(diskFile.getObjectId())) {
                    diskFile.setIsfile(false);
                } else {
                    diskFile.setIsfile(true);
                }
                // The save starts only from onChosen, and a cancelled choice does nothing.
                CloudChooseHelper.launch(activity, new CloudChooseHelper.FolderChooseCallback() {
                    @Override
                    public void onChosen(DalneTiaFile1 parentDir, DalneTiaFile1 diskDirectory) {
                        DalneTiaSaver.getInstance(activity).saveAttachment(
                                activity, DalneTiaUtils.dalneTiaFileToAttachment(diskFile), parentDir, diskDirectory, new DalneTiaSaver.SaveCallback() {
                                    @Override
                                    public void onSaveResult(int type, String message) {
                                        // The saver's message is shown whatever result type it
                                        // reports.
                                        ToastUtils2.show(activity, message);
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
