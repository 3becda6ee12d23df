/*
 * Shows the media list as rows with a title and a formatted duration, and highlights the row whose
 * position the listener reports as playing. The playing row gets a started animated right-hand
 * icon when isAudioPlaying is set and a static icon otherwise. Rows change only when rebound, so
 * the owner must notify the adapter after setAudioPlaying or a change of playing position. Clicks
 * go to the listener with the item and position of that bind.
 */
package screencast.control;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.library.util.TimeFormatter;
import com.elnoren.study.screencast.R;
import com.elnoren.study.screencast.controllerpanel.MediaData;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public boolean isAudioPlaying;
    public PlaylistItemListener itemListener;
    /**
     * Held by reference, not copied, so changes the owner makes to this list show up after the
     * next notify.
     */
    public List<MediaData> items;

    /**
     * Supplies the playing position used for highlighting; this adapter never calls
     * getPlayingMedia.
     */
    public interface PlaylistItemListener {
        MediaData getPlayingMedia();

        int getPlayingPosition();

        void onItemClick(MediaData media, int position);
    }

    public static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public TextView durationView;
        public TextView titleView;

        public PlaylistViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
            this.durationView = (TextView) view.findViewById(R.id.tv_duration);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding never runs.
        return this.items == null ? 0: this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final MediaData media = this.items.get(position);
        PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) holder;
        playlistViewHolder.titleView.setText(media.getTitle());
        long duration = media.getDuration();
        // A duration of zero or less shows as blank text instead of a formatted time.
        String formattedTime = duration > 0 ? TimeFormatter.format(duration, TimeFormatter.Format.TT, 2) : "";
        playlistViewHolder.durationView.setText(formattedTime);
        // Without a listener, no row is ever highlighted.
        boolean playing = this.itemListener != null && this.itemListener.getPlayingPosition() == position;
        if (playing) {
            playlistViewHolder.titleView.setTextColor(-10830594);
            if (this.isAudioPlaying) {
                playlistViewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.study_screencast_frame_audio_playing, 0);
                // The drawable is read back so its frame animation can be started; setting it
                // alone does not run it.
                Drawable[] compoundDrawables = playlistViewHolder.titleView.getCompoundDrawables();
                // index 2 is the right-hand drawable set above
                if (compoundDrawables != null && compoundDrawables.length == 4) {
                    // The cast relies on the playing resource inflating to an AnimationDrawable.
                    AnimationDrawable animationDrawable = (AnimationDrawable) compoundDrawables[2];
                    if (animationDrawable != null) {
                        animationDrawable.start();
                    }
                }
            } else {
                playlistViewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.study_screencast_frame_audio_playing_2, 0);
            }
            playlistViewHolder.durationView.setTextColor(-10830594);
        } else {
            // Non-playing rows reset both colours and the icon, because a recycled holder may
            // still carry a previous row's highlight.
            playlistViewHolder.titleView.setTextColor(-1710619);
            playlistViewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            playlistViewHolder.durationView.setTextColor(-1710619);
        }
        // The click uses the media and position captured in this bind. The listener is read again
        // at click time, so a later setItemListener still takes effect.
        playlistViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PlaylistAdapter.this.itemListener != null) {
                    PlaylistAdapter.this.itemListener.onItemClick(media, position);
                }
            }
        });
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        // Rows inflate with the adapter's stored context and are not attached here; RecyclerView
        // attaches them itself.
        return new PlaylistViewHolder(LayoutInflater.from(this.context).inflate(R.layout.study_screencast_item_playlist, parent, false));
    }

    /**
     * Only stored; rows pick up the new value on their next bind.
     */
    public void setAudioPlaying(boolean audioPlaying) {
        this.isAudioPlaying = audioPlaying;
    }

    public void setItemListener(PlaylistItemListener listener) {
        this.itemListener = listener;
    }

    public PlaylistAdapter(@NonNull Context context, List<MediaData> items) {
        this.context = context;
        this.items = items;
    }
}
