/*
 * Builds and sends one signed playback report per call. reportPlayback reads the current account's
 * puid, using an empty string when it is null. It signs the chapter, series, type, position and
 * duration with buildSign and formats the same values into a query URL. It appends the optional
 * source, then hands the URL to the DatalogSender.
 */
package com.elnoren.mobile.player.dot;

import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.player.web.model.VideoSeriesExtendInfo;
import com.elnoren.study.account.AccountManager;

import app.util2.Md5Utils;
import app.player.datalog.DatalogSender;
import app.net.http2.QueryStrings;

public class DotViewModel extends ViewModel {

    public DatalogSender dataLogger = new DatalogSender();

    public void reportPlayback(VideoSeriesExtendInfo seriesInfo, String type, int duration, int currentPosition) {

        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();

        if (uid == null) {
            uid = "";
        }

        // The signature covers the same uid, ids, type, position and duration as the URL, so the
        // two must be built from identical values.
        String sign = buildSign(uid, seriesInfo, type, duration, currentPosition);

        String url = String.format("https://datalog.example/analysis/datalog?u=%s&s=%s&c=%s" +
                        "&o=%s&st=%d&m=0&d=%d&enc=%s",
                uid, seriesInfo.getSeriesid(), seriesInfo.getChapterId(),
                type, currentPosition, duration, sign);

        // The source parameter is added only when present and is not part of the signature.
        if (!QueryStrings.isEmpty(seriesInfo.getFrom())) {
            url = url + "&_from_=" + seriesInfo.getFrom();
        }

        dataLogger.send(url);

    }

    // Request signature: upper-case MD5 of the fields followed by the salt.
    private String buildSign(String uid, VideoSeriesExtendInfo seriesInfo, String type, int duration, int currentPosition) {
        // Field order here fixes the hashed string, so reordering changes every signature; the
        // appended 0 sits where the URL carries m=0.
        StringBuffer stringBuffer = new StringBuffer()
                .append(seriesInfo.getChapterId())
                .append(duration)
                .append(0)
                .append(type)
                .append(seriesInfo.getSeriesid())
                .append(currentPosition)
                .append(uid)
                .append("YOUR_SIGN_SALT");

        return Md5Utils.md5(stringBuffer.toString()).toUpperCase();
    }
}
