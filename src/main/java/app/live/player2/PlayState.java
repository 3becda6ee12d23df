/*
 * Integer codes for idle, playing and paused player states.
 */
package app.live.player2;

public class PlayState {
    public static final int IDLE = 0;
    public static final int PLAYING = 1;
    public static final int PAUSED = 2;
}
