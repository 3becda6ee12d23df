/* Stand-in for the KSYun streamer SDK (com.ksyun.media.streamer, native capture and encoding; not served): only the members
   the app calls. */
package com.ksyun.media.streamer.logstats;

public class StatsLogReport {
    public interface OnLogEventListener {
        void onLogEvent(StringBuilder singleLogContent);
    }
}
