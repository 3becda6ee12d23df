/*
 * Binds a list of video files to grid cells. Each cell shows a cover image loaded from the file
 * and a duration text, and taps go to an optional listener. A duration is formatted by treating
 * its milliseconds as a UTC instant, with minutes:seconds under an hour and hours:minutes:seconds
 * from an hour up.
 */
package app.note.detail2;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.VideoFileBean;

import app.util2.ImageLoader2;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {
    public List<VideoFileBean> videos;
    /**
     * Both formats are set to UTC in the constructor, so a duration turned into a Date prints as
     * elapsed time, not shifted by the device time zone.
     */
    public DateFormat timeFormat = new SimpleDateFormat("H:mm:ss");
    public DateFormat shortTimeFormat = new SimpleDateFormat("mm:ss");
    public VideoListAdapter.OnVideoClickListener listener;

    public void setListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    public VideoListAdapter(List<VideoFileBean> videos) {
        this.videos = videos;
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        shortTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder videoViewHolder, int position) {
        final VideoFileBean video = videos.get(position);
        videoViewHolder.duration.setText(formatDuration(video.getVideoLength()));
        loadCover(videoViewHolder.cover, video);
        // The click handler is attached only if a listener was set before binding; cells bound
        // earlier get no handler.
        if (listener != null) {
            videoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onVideoSelected(video);
                }
            });
        }
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated with no parent, so layout parameters on the item's root element are not used.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video, null);
        return new VideoViewHolder(view);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView duration;

        public VideoViewHolder(@NonNull View view) {
            super(view);
            cover = view.findViewById(R.id.ivCover);
            duration = view.findViewById(R.id.tvVideoTime);
        }
    }

    /**
     * A VideoFileBean arrives here as a File, and its path becomes a file URI for the image
     * loader.
     */
    private void loadCover(final ImageView imageView, File videoFile) {
        ImageLoader2.with(imageView.getContext())
                .load(Uri.fromFile(new File(videoFile.getPath())))
                .into(imageView);
    }

    private String formatDuration(long duration) {
        // For example, 95000 ms is under 3,600,000 and prints "01:35", while 3,725,000 ms prints
        // "1:02:05".
        if (duration < 1 * 60 * 60 * 1000) {
            return shortTimeFormat.format(new Date(duration));
        } else {
            return timeFormat.format(new Date(duration));
        }
    }

    public interface OnVideoClickListener {
        void onVideoSelected(VideoFileBean video);
    }
}
