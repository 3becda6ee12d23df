/*
 * Shows a dialog built from the launching intent's "msg" and "id" extras, and the activity
 * finishes after either button. OK records the id with the download config. Cancel sends that id
 * to the download service before finishing.
 */
package com.fanzhou.upload.book;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.download.service.DownloadService;

import app.core.download.config.DownloadConfig;
import download.core.constant.DownloadActions;

/**
 * Asks whether a download may go on over mobile data ("msg" tells the book and the size).
 * Going on lets the download "id" use mobile data from now on; refusing cancels it.
 */
public class AlertDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once and captured by both listeners. If the extra is absent, null is what reaches
        // the config or the service.
        final String id = getIntent().getStringExtra("id");
        // Not cancellable, so back presses and outside taps leave the dialog up; only a button
        // ends it.
        new AlertDialog.Builder(this)
                .setMessage(getIntent().getStringExtra("msg"))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadConfig.getInstance().allowWithoutWifi(id);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(AlertDialogActivity.this, DownloadService.class);
                        intent.setAction(DownloadActions.ACTION);
                        // The action, the type code 3 and the id together form the request the
                        // service receives.
                        intent.putExtra("type", 3);
                        intent.putExtra("id", id);
                        startService(intent);
                        // Finishing right after startService does not stop the service, which runs
                        // on its own.
                        finish();
                    }
                })
                .show();
    }
}
