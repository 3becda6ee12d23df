/*
 * Builds a progress screen in code, checks the input path, then hands it to VideoCompressor with a
 * cache output file named by the current time. The listener moves the bar while the video
 * compresses and also ends the screen: success returns the output if it exists, and a failure or
 * an IOException at start returns the original path. A cancellation returns RESULT_CANCELED. Back
 * cancels the running Future before closing, and finishWith is the single path for every RESULT_OK
 * answer.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Future;

import app.compress.VideoCompressor;
import app.compress.config.CompressConfig;
import app.lifecycle.BaseActivity;
import app.storage.CacheDirs;

/**
 * Compresses the picked video ("video_path") before it is attached, showing the progress, and
 * answers with the file to use as "videoPath": the compressed copy, or the original when the
 * compression fails. Going back cancels it.
 */
public class CompressActivity extends BaseActivity {

    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Assigned only after compress returns; stays null when the input is rejected or starting
     * throws, which onBackPressed checks.
     */
    private Future<Void> task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressText = new TextView(this);
        progressText.setGravity(Gravity.CENTER);
        root.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(progressText);
        setContentView(root);

        final String inputPath = getIntent().getStringExtra("video_path");
        // A missing extra, or a path that is not an existing regular file, ends the screen with
        // RESULT_CANCELED before any compression starts.
        if (inputPath == null || !new File(inputPath).isFile()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // The name has one-second resolution, so two compressions started in the same second get
        // the same output path; Locale.US keeps the digits ASCII.
        final File outputFile = new File(CacheDirs.videoDir,
                "VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
        // Creates the cache folder and any missing parents on first use.
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }
        try {
            task = VideoCompressor.getInstance().compress(inputPath, outputFile.getAbsolutePath(), new CompressConfig(),
                new VideoCompressor.CompressListener() {
                    @Override
                    public void onProgress(double progress) {
                        // progress is a fraction, and the cast truncates rather than rounds: 0.456
                        // shows as 45 and a full 1.0 as 100.
                        int percent = (int) (progress * 100);
                        progressBar.setProgress(percent);
                        progressText.setText(percent + "%");
                    }

                    @Override
                    public void onSuccess() {
                        // If success is reported but no regular file was left, the original video
                        // is returned instead, still with RESULT_OK.
                        finishWith(outputFile.isFile() ? outputFile.getPath() : inputPath);
                    }

                    @Override
                    public void onCancel() {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A failed compression is not an error to the caller: it gets the
                        // uncompressed original with RESULT_OK.
                        finishWith(inputPath);
                    }
                });
        } catch (IOException e) {
            // Starting the compression can throw IOException; that case falls back to the original
            // the same way.
            finishWith(inputPath);
        }
    }

    /**
     * Sends the chosen path back as "videoPath" with RESULT_OK and closes the screen.
     */
    private void finishWith(String path) {
        Intent data = new Intent();
        data.putExtra("videoPath", path);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (task != null) {
            // cancel(true) may interrupt the compressing thread; the cancelled result is set
            // before super closes the screen.
            task.cancel(true);
        }
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
