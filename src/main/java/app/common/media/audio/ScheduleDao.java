package app.common.media.audio;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The play record of one audio series: the episode last played and the position in it, kept
 * in the app's preferences under the series id.
 */
public class ScheduleDao {

    private static final String PREFS = "audio_play_record";

    public final String seriesId;

    public ScheduleDao(String seriesId) {
        this.seriesId = seriesId == null ? "" : seriesId;
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The episode (from 1) last played, or 0 when the series was never played. */
    public int getEpisode(Context context) {
        return prefs(context).getInt(seriesId + ".episode", 0);
    }

    /** The position in milliseconds reached in the episode last played. */
    public int getPosition(Context context) {
        return prefs(context).getInt(seriesId + ".position", 0);
    }

    public void save(Context context, int episode, int position) {
        prefs(context).edit().putInt(seriesId + ".episode", episode).putInt(seriesId + ".position", position).apply();
    }
}
