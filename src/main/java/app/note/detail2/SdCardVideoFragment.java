/*
 * Lists video directories on the SD card and lets the user open one. The directory list loads
 * asynchronously into a list that the adapter displays. Tapping a row starts VideoDirFragment for
 * a result. If that page returns RESULT_OK, the result is handed on to the host activity, which
 * then finishes, so a pick made deeper in the flow reaches this screen's caller.
 */
package app.note.detail2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.elnoren.mobile.note.bean.VideoDirBean;

import app.base2.SearchListViewFragment;
import app.core.task.TaskCallback;
import app.lifecycle.FragmentLauncher;
import app.util2.ImageLoader2;
import app.note.sync.VideoDirLoader;

import java.util.ArrayList;
import java.util.List;

public class SdCardVideoFragment extends SearchListViewFragment {

    /**
     * onActivityResult does not compare against this code, so any RESULT_OK result is forwarded.
     */
    public static final int REQUEST_DIR = 1;
    public List<VideoDirBean> videoDirs;
    public VideoDirAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.tvTitle.setText("SD卡视频");
        // The list is later refilled in place and followed by notifyDataSetChanged, never
        // reassigned.
        this.videoDirs = new ArrayList<>();
        this.adapter = new VideoDirAdapter(this.videoDirs);
        listView.setAdapter(adapter);
        // The loading view stays visible until either onComplete or onError hides it.
        loadingView.setVisibility(View.VISIBLE);
        loadVideoDirs();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoDirBean videoDirBean = (VideoDirBean) parent.getItemAtPosition(position);
                // Null items from the adapter are ignored, so no directory page opens for them.
                if (videoDirBean != null) {
                    launchDirPage(videoDirBean);
                }
            }
        });

        titleBar.btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void loadVideoDirs() {
        VideoDirLoader.getInstance(getContext()).getVideoDirsAsync(new TaskCallback<List<VideoDirBean>>() {
            @Override
            public void onComplete(List<VideoDirBean> result) {
                // The callback can arrive after the fragment has lost its context, so UI work is
                // skipped then.
                if (ImageLoader2.isContextInvalid(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // Clearing before addAll replaces earlier contents, so a repeated load does not
                // duplicate directories.
                videoDirs.clear();
                videoDirs.addAll(result);
                notifyAdapter();
            }

            // On error the loading view is hidden and a message is shown.
            @Override
            public void onError(Throwable e) {
                if (ImageLoader2.isContextInvalid(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                Toast.makeText(getContext(), "加载视频目录失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result leaves this list open; only RESULT_OK closes the activity with the
        // same data.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    private void launchDirPage(VideoDirBean videoDirBean) {
        Bundle bundle = new Bundle();
        // The directory page receives the directory's path under the key dirPath.
        bundle.putString("dirPath", videoDirBean.getDir().getPath());
        FragmentLauncher.startFragmentForResult(this, VideoDirFragment.class,
                bundle, REQUEST_DIR);
    }
}
