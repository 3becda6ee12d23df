/*
 * Shows the videos of one folder, chosen by the "dirPath" argument, in a three-column grid and
 * sends a picked video to a compression screen. After the folder is looked up through
 * VideoDirLoader, missing durations are read on a background task, and the grid is refreshed when
 * they are all done. When the compression screen returns RESULT_OK, the fragment passes that
 * result and its data up to the hosting activity and finishes it.
 */
package app.note.detail2;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.elnoren.mobile.note.bean.VideoDirBean;
import com.elnoren.mobile.note.bean.VideoFileBean;
import com.elnoren.mobile.note.ui.CompressActivity;

import app.base2.RecyclerListFragment;
import app.base2.ThreadPools;
import app.net.http2.ContextUtils;
import app.widget.ToastUtils2;
import app.note.sync.VideoDirLoader;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.media.FileSizeUtils;

import java.util.concurrent.Executor;

public class VideoDirFragment extends RecyclerListFragment implements VideoListAdapter.OnVideoClickListener {
    public VideoDirBean dirBean;
    public VideoListAdapter adapter;
    public Executor executor = ThreadPools.defaultExecutor();
    /**
     * onActivityResult does not compare against this code, so any OK result that reaches the
     * fragment is forwarded.
     */
    public static final int REQUEST_COMPRESS = 100;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        String path = bundle.getString("dirPath");
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        dirBean = VideoDirLoader.getInstance(getContext())
                .findDirByPath(path);
        // An unknown path yields null, and the host activity is closed before any title, adapter
        // or listener is wired.
        if (dirBean == null) {
            getActivity().finish();
            return;
        }
        titleBar.titleView.setText(dirBean.getDir().getName());
        titleBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // Until loadVideoLengths completes, rows show whatever lengths the beans already hold.
        adapter = new VideoListAdapter(dirBean.getVideoList());
        recyclerView.setAdapter(adapter);
        loadVideoLengths();
        adapter.setListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result closes the screen; a cancelled compression leaves the grid open for
        // another pick.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    /**
     * Reads every video's duration off the main thread. On completion the loading view is hidden
     * and the grid redrawn, but only while the context is not finishing, so a closed screen is not
     * touched.
     */
    private void loadVideoLengths() {
        TaskExecutor.getInstance()
                .submit(new BackgroundTask<Void>() {
                    @Override
                    public Void doInBackground() {
                        for (VideoFileBean video : dirBean.getVideoList()) {
                            readVideoLength(video);
                        }
                        return null;
                    }
                })
                .observe(this, new TaskCallback<Void>() {
                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete(Void result) {
                        if (!ContextUtils.isFinishing(getContext())) {
                            loadingView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void readVideoLength(VideoFileBean video) {
        // Only lengths of zero or less are read, so known durations are kept and a repeated run
        // skips them.
        if (video.getVideoLength() <= 0) {
            MediaMetadataRetriever retr = null;
            try {
                retr = new MediaMetadataRetriever();
                retr.setDataSource(video.getPath());
                // Duration metadata is in milliseconds; for example, "95000" is stored as 95000. A
                // missing value or unreadable file throws, is caught below, and leaves the length
                // unchanged.
                int length = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                video.setVideoLength(length);
            }catch (Exception e){
                e.printStackTrace();
            } finally {
                if (retr != null) {
                    try {
                        retr.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onVideoSelected(VideoFileBean video) {
        // Null entries and entries that are not plain files are ignored.
        if (video == null || !video.isFile()) return;
        // The limit is 200 × 1024 × 1024 = 209,715,200 bytes; a larger file gets a toast and is
        // not opened.
        if (FileSizeUtils.getFileSize(video) > 200 * 1024 * 1024) {
            ToastUtils2.show(getContext(), "文件大小超过上限！");
            return;
        }

        Intent intent = new Intent(getContext(), CompressActivity.class);
        intent.putExtra("video_path", video.getPath());
        // Started for a result so that onActivityResult can pass the compressed output back to the
        // host.
        startActivityForResult(intent, REQUEST_COMPRESS);
    }
}
