/*
 * Callback that reports a selected VideoItem together with its index.
 */
package video.ui.listener;

import com.elnoren.videoplayer.model.VideoItem;

public interface VideoItemListener {

    public void onItemSelected(VideoItem videoItem, int index);

}
