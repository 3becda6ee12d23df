/*
 * Plays a local video file, whose path comes from the "videoUrl" argument, in a
 * StandardVideoPlayer. initView configures the player with touch off, auto-rotate off and
 * landscape locked. onViewCreated then shows a thumbnail decoded from the same file and sets the
 * player source. The player is paused in onPause and released in onDestroyView.
 */
package topic.body;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.videoplayer.player.StandardVideoPlayer;
import com.fanzhou.R;

import app.util2.ImageLoader2;
import app.video.config.PlayerConfigBuilder;
import app.net.http2.StringUtils3;

import java.io.File;

public class VideoPreviewFragment extends Fragment {

    public StandardVideoPlayer player;

    private void initView(View view) {
        player = (StandardVideoPlayer) view.findViewById(R.id.player);
        PlayerConfigBuilder builder = new PlayerConfigBuilder();
        builder.setTouchEnabled(false)
                .setRotateAuto(false)
                .setLockLand(true)
                .setShowFullAnimation(false)
                .setNeedLockFull(false).applyBasePlayer(player);
    }

    /**
     * The thumbnail is decoded from the raw file path and centered in a wrapper layout, which the
     * player uses as its thumbnail view and shows.
     */
    private void showThumbnail(String videoUrl) {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView imageView = new ImageView(getContext());
        ImageLoader2.with(this).asBitmap().load(Uri.fromFile(new File(videoUrl))).into(imageView);
        relativeLayout.addView(imageView, params);
        player.setThumbImageView(relativeLayout);
        player.getThumbImageViewLayout().setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.elnoren.mobile.R.layout.preview_video_item, null);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        player.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        player.onVideoPause();
    }

    /**
     * Without arguments or with an empty path, the player gets no thumbnail and no source.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (null == bundle) {
            return;
        }
        String videoUrl = bundle.getString("videoUrl");
        if (StringUtils3.isEmpty(videoUrl)) {
            return;
        }
        showThumbnail(videoUrl);
        videoUrl = "file://" + videoUrl;
        player.setUp(videoUrl, false, "");
    }
}
