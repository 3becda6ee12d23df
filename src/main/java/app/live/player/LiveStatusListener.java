/*
 * A callback that receives a single LiveStatus when it changes.
 */
package app.live.player;

import com.elnoren.mobile.live.LiveStatus;

public interface LiveStatusListener {
    void onStatusChanged(LiveStatus liveStatus);
}
