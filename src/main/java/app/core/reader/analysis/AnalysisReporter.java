package app.core.reader.analysis;

import android.net.Uri;

import app.net.api.StatisticsApi;
import app.stats.StatisticsReporter;

/**
 * Reading analysis of the book readers: what was opened or read (action), in which format, from
 * which source, at which page, sent to the statistics server.
 */
public class AnalysisReporter {

    public static void report(String ssid, String fileType, int action, int source, int readFrom,
                              int page, int pageCount, int chapter, String analysisExt) {
        Uri.Builder builder = Uri.parse(StatisticsApi.BASE_URL + "analysis/read").buildUpon()
                .appendQueryParameter("ssid", ssid == null ? "" : ssid)
                .appendQueryParameter("type", fileType)
                .appendQueryParameter("action", String.valueOf(action))
                .appendQueryParameter("source", String.valueOf(source))
                .appendQueryParameter("readFrom", String.valueOf(readFrom))
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("pageCount", String.valueOf(pageCount))
                .appendQueryParameter("chapter", String.valueOf(chapter));
        if (analysisExt != null && !analysisExt.isEmpty()) {
            builder.appendQueryParameter("ext", analysisExt);
        }
        StatisticsReporter.getInstance().report(builder.build().toString());
    }
}
