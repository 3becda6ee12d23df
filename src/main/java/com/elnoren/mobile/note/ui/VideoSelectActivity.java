/*
 * Lets the user pick a local video and returns its path to the caller. Intent flags choose whether
 * the pick is compressed first and whether a size limit applies. Once storage permission is
 * granted, MediaStore is queried for videos, newest-modified first, and the files that exist go
 * into the list. A footer row opens SdCardVideoFragment as another source. Tapping a row checks
 * the size and then starts CompressActivity or returns the path at once. Results from either
 * launched screen come back through onActivityResult and are passed on under "video_uri".
 */
package com.elnoren.mobile.note.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.AudioItem;
import com.elnoren.mobile.R;
import com.elnoren.upload.entity.UploadFileInfo;

import com.tbruyelle.rxpermissions2.RxPermissions;
import app.main.lib.list.ListHelper;
import app.lifecycle.BaseActivity;
import app.lifecycle.FragmentLauncher;
import app.media.FileSizeUtils;
import app.note.sync.VideoDirLoader;
import app.note.detail2.VideoFileAdapter;
import app.note.detail2.SdCardVideoFragment;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.io.File;
import java.util.ArrayList;

public class VideoSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code used when opening the album fragment; its result is handled by the same
     * onActivityResult branch as compression.
     */
    public static final int VIDEO_SELECT_RESULT = 1;
    public static final int REQUEST_CODE_COMPRESS = 100;

    public View titleBar;
    public ListView listView;
    public View waitView;
    public TextView loadingText;
    public View emptyView;
    public TextView titleText;
    public Button leftButton;
    public Button rightButton;
    public int fileType;
    public Context context;

    /**
     * Passed by reference to the VideoFileAdapter, so filling this list and then notifying the
     * adapter is what updates the rows.
     */
    public ArrayList<File> allFiles;
    /**
     * Copy of allFiles made after loading; containsFile searches this list.
     */
    public ArrayList<File> displayedFiles;
    public ArrayList<File> pendingFiles;
    public VideoFileAdapter videoAdapter;
    public ListHelper helper;
    public boolean initialized = false;
    public boolean compressEnabled = true;
    public boolean limitSizeEnabled = true;

    public View footerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_video_file_select);
        // Both flags default to true when the extra is absent; "compress" sends picks through
        // CompressActivity and "limitVideoSize" turns on the size check in onItemClick.
        compressEnabled = getIntent().getBooleanExtra("compress",true);
        limitSizeEnabled = getIntent().getBooleanExtra("limitVideoSize",true);
        initViews();
        // The video list is built only after storage permission is granted; a denial shows a toast
        // and closes the screen.
        new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(b -> {
            if (b) {
                initVideoList();
            } else {
                ToastUtils2.showToast(this, R.string.fz_permission_write_external_storage);
                finish();
            }
        });
    }

    private void initVideoList() {
        fileType = UploadFileInfo.audioType;
        allFiles = new ArrayList<>();

        displayedFiles = new ArrayList<>();
        pendingFiles = new ArrayList<>();
        // The adapter is attached before loading because loadLocalVideos ends by notifying it.
        videoAdapter = new VideoFileAdapter(allFiles, VideoSelectActivity.this);
        listView.setAdapter(videoAdapter);
        waitView.setVisibility(View.GONE);
        loadLocalVideos();
        VideoDirLoader.getInstance(VideoSelectActivity.this).loadVideoDirs(null);

    }


    private void initViews() {
        footerView = getLayoutInflater().inflate(R.layout.video_list_footer, null);
        titleBar = findViewById(R.id.viewTitleBar);
        listView = (ListView) findViewById(R.id.lv);
        waitView = findViewById(R.id.pbWait);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        emptyView = findViewById(R.id.vg_no_list_tip);
        titleText = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        titleText.setText("相册视频");
        leftButton.setVisibility(View.VISIBLE);
        // The right button starts hidden, unclickable and greyed; a pick finishes on a single row
        // tap.
        rightButton.setVisibility(View.GONE);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setText(getString(R.string.comment_done));
        rightButton.setClickable(false);
        rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
        listView.setOnItemClickListener(this);


        // Footer taps reach onClick, which opens the album.
        footerView.setOnClickListener(this);
    }



    private void loadLocalVideos() {
        ContentResolver resolver = context.getContentResolver();

        // All lists are cleared first, so a repeated load does not duplicate entries.
        allFiles.clear();
        displayedFiles.clear();
        pendingFiles.clear();

        if (context != null) {
            // A null projection returns every column, and sorting by DATE_MODIFIED descending puts
            // the newest videos first.
            Cursor cursor = resolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    MediaStore.Video.Media.DATE_MODIFIED + " desc");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // 获取视频文件绝对路径
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DATA));

                    final File file = new File(path);
                    // MediaStore rows can point to files no longer on disk, so only paths that
                    // exist are kept.
                    if (file.exists()) {
                        allFiles.add(file);
                    }

                }
                cursor.close();
            }
        }

        displayedFiles.addAll(allFiles);
        listView.addFooterView(footerView);
        videoAdapter.notifyDataSetChanged();
    }


    /**
     * Matches by path string rather than File identity, with a linear scan; e.g. new
     * File("/a/v.mp4") is found when displayedFiles holds another File with that same path.
     */
    public boolean containsFile(File target) {
        boolean result = false;
        for (File file : displayedFiles) {
            if (StringUtils3.isEqual(target.getPath(), file.getPath())) {
                result = true;
                break;
            }
        }
        return result;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any launched screen that returns RESULT_OK with data
        // finishes this activity with its "videoPath" extra.
        if(resultCode == RESULT_OK & data!=null){
            finishWithVideoPath(data.getStringExtra("videoPath"));
        }
    }

    private void finishWithVideoPath(String path) {
        Intent intent = new Intent();
        // The chosen path goes back to the caller under "video_uri" with RESULT_OK.
        intent.putExtra("video_uri", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == footerView) {
            openAlbum();
        }
    }

    /**
     * Looks up the audio MediaStore row whose DATA column equals path and copies the first match
     * into an AudioItem; returns null when the query yields no cursor or no row.
     */
    public AudioItem queryAudioItem(Context context, String path) {
        ContentResolver cr = context.getContentResolver();
        String selection = MediaStore.Audio.Media.DATA + "=?";
        String[] selectionArgs = {path};
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        AudioItem audioItem = null;
        if (cursor != null && cursor.moveToFirst()) {
            audioItem = new AudioItem();
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));

            // MediaStore's "<unknown>" artist placeholder is replaced with a display string.
            if("<unknown>".equals(artist)){
                artist = "未知艺术家";
            }

            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)); // 显示名称
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            audioItem.setTitle(title);
            audioItem.setArrtist(artist);
            audioItem.setAlbum(album);
            audioItem.setSize(size);
            audioItem.setUrl(url);
            audioItem.setDuration(duration);
            audioItem.setName(name);
            audioItem.setId(id);
            cursor.close();
        }
        return audioItem;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition yields null for the footer row, so the null check ignores it here and
        // leaves footer taps to onClick.
        File file = (File) listView.getItemAtPosition(position);
        if (file != null && file.isFile()) {
            long size = FileSizeUtils.getFileSize(file);
            // 200 * 1024 * 1024 = 209,715,200 bytes; e.g. a 250 MB file is refused with a toast
            // while the limit is on, and any size passes when it is off.
            if (limitSizeEnabled&&size > 200 * 1024 * 1024) {
                ToastUtils2.showToast(this, "文件大小超过上限！");
                return;
            }
            // With compression on, CompressActivity gets the path under "video_path" and its
            // result returns through onActivityResult; otherwise the original path is returned at
            // once.
            if (compressEnabled) {
                Intent intent = new Intent(VideoSelectActivity.this, CompressActivity.class);
                intent.putExtra("video_path",file.getPath());
                startActivityForResult(intent, REQUEST_CODE_COMPRESS);
            } else {
                finishWithVideoPath(file.getPath());
            }
        }
    }

    public void openAlbum() {
        // No arguments are passed; the fragment's result arrives in onActivityResult under request
        // code VIDEO_SELECT_RESULT.
        FragmentLauncher.startFragmentForResult(VideoSelectActivity.this, SdCardVideoFragment.class, null, VIDEO_SELECT_RESULT);
    }

}
