/*
 * Holds one shared string constant, LIVE_TAG.
 */
package app.live.player;

public class LiveTags {

    public static final String LIVE_TAG = "live_tag";
}
