/*
 * Extends the shared grid adapter with a label on the playing channel and a click handler on the
 * first child of each channel's cell.
 */
package app.core.study.main.home.resource;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.main.home.ui.ResourceManager;
import com.elnoren.mobile.rss.RssChannelInfo;

import java.util.List;

import app.core.main.home.resource.ui.ResourceGridAdapter;

/**
 * The grid cells of the user's audio channels: the cover plays or stops the channel on the screen
 * (ResourceManager.onChannelSelected), and the channel playing (or loading) says so under its name.
 */
public class AudioResourceAdapter extends ResourceGridAdapter {

    /**
     * Uuid of the channel to label, while playing chooses between the two suffixes; neither setter
     * refreshes the grid.
     */
    public String playingId;
    public boolean playing;

    public AudioResourceAdapter(Context context, List<IResourceInfo> items) {
        super(context, items);
    }

    public void setPlayingId(String playingId) {
        this.playingId = playingId;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public String titleOf(IResourceInfo item) {
        String title = super.titleOf(item);
        // Only an RssChannelInfo whose uuid equals a non-empty playingId gets a suffix: the first
        // while playing is true, the second otherwise.
        if (item instanceof RssChannelInfo && !TextUtils.isEmpty(playingId)
                && playingId.equals(((RssChannelInfo) item).getUuid())) {
            return title + (playing ? "（播放中）" : "（加载中）");
        }
        return title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = super.getView(position, convertView, parent);
        final IResourceInfo item = getItem(position);
        // The listener is set only when the adapter's context is a ResourceManager; the cell is
        // cast to a ViewGroup, and its first child takes the click.
        if (item instanceof RssChannelInfo && context instanceof ResourceManager) {
            ((ViewGroup) cell).getChildAt(0).setOnClickListener(
                    v -> ((ResourceManager) context).onChannelSelected((RssChannelInfo) item));
        }
        return cell;
    }
}
