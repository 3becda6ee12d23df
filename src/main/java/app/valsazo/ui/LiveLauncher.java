/*
 * Starts the live and replay activities, packing the given parameter objects into intent extras.
 * Plain live play and replay show a toast and stop when the parameters are null. For the Rk46
 * replay, openReplayOrLocal checks the chapter database for a copy that is fully downloaded and
 * unzipped. It opens a local replay when one exists and a network replay otherwise, and both
 * routes end in openRk46ReplayWithLocal.
 */
package app.valsazo.ui;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.valsazo.Rk46LiveParams;
import com.elnoren.mobile.valsazo.Rk46LivePlayActivity;
import com.elnoren.mobile.valsazo.Rk46LiveReplayActivity;
import com.elnoren.mobile.valsazo.Rk46LocalParams;
import com.elnoren.mobile.valsazo.RkChapterEntity;
import com.elnoren.mobile.valsazo.ValsaZoPlayActivity;
import com.elnoren.mobile.valsazo.ValsaZoReplayActivity;
import com.elnoren.mobile.valsazo.RkParams;
import com.elnoren.study.account.AccountManager;

import app.widget.ToastUtils2;

import java.util.List;

public class LiveLauncher {

    public static void openLivePlayer(Context context, LiveParams liveParams, String cname) {
        if (liveParams == null) {
            ToastUtils2.showToast(context, R.string.live_params_error);
            return;
        }

        Intent intent = new Intent(context, ValsaZoPlayActivity.class);
        intent.putExtra("live_params", liveParams);
        intent.putExtra("title", cname);
        context.startActivity(intent);
    }

    public static void openLiveReplay(Context context, LiveParams liveParams, String cname) {
        if (liveParams == null) {
            ToastUtils2.showToast(context, R.string.live_params_error);
            return;
        }

        Intent intent = new Intent(context, ValsaZoReplayActivity.class);
        intent.putExtra("live_params", liveParams);
        intent.putExtra("title", cname);
        context.startActivity(intent);
    }

    /**
     * Looks up the current account's chapters that match the course and chapter ids with
     * download_status 2 and unzip_status 1. Only the first match is used. Its course name and file
     * path fill the local parameters, but the sub-room id still comes from liveParams, so
     * liveParams must be non-null on that branch. rkParams is read on every path.
     */
    public static void openReplayOrLocal(Context context, RkParams rkParams, Rk46LiveParams liveParams) {
        String sql = "puid=" + AccountManager.getInstance().getCurrentAccount().getPuid() + " and course_id=" + rkParams.getCourseId()
                + " and id=" + rkParams.getChapterId() + " and download_status=2 and unzip_status=1";
        List<RkChapterEntity> chapters = ChapterDao.getInstance(context).query(sql);
        if (null != chapters && chapters.size() > 0) {
            RkChapterEntity chapterEntity = chapters.get(0);
            Rk46LocalParams localParams = new Rk46LocalParams();
            localParams.setCourseId(rkParams.getCourseId());
            localParams.setChapterId(rkParams.getChapterId());
            localParams.setCourseName(chapterEntity.getCourseName());
            localParams.setFilePath(chapterEntity.getFilePath());
            localParams.setSubRoomId(liveParams.getSub_roomid());
            openLocalReplay(context, localParams);
        } else {
            openRk46Replay(context, rkParams, liveParams);
        }
    }

    /**
     * A local replay carries no network parameters, so rk_params and live_params are sent as null
     * with is_local set to true.
     */
    public static void openLocalReplay(Context context, Rk46LocalParams localParams) {
        openRk46ReplayWithLocal(context, null, null, true, localParams);
    }

    /**
     * Unlike the ValsaZo launchers, this method makes no null check on the parameters.
     */
    public static void openRk46LivePlay(Context context, RkParams rkParams, Rk46LiveParams liveParams) {
        Intent intent = new Intent(context, Rk46LivePlayActivity.class);
        intent.putExtra("rk_params", rkParams);
        intent.putExtra("live_params", liveParams);
        context.startActivity(intent);
    }

    public static void openRk46Replay(Context context, RkParams rkParams, Rk46LiveParams liveParams) {
        openRk46ReplayWithLocal(context, rkParams, liveParams, false, null);
    }

    /**
     * All four extras are written every time, even when they are null, so the receiving activity
     * can rely on is_local to decide which set to read.
     */
    public static void openRk46ReplayWithLocal(Context context, RkParams rkParams, Rk46LiveParams liveParams,
                                               boolean isLocalReplay, Rk46LocalParams localParams) {
        Intent intent = new Intent(context, Rk46LiveReplayActivity.class);
        intent.putExtra("rk_params", rkParams);
        intent.putExtra("live_params", liveParams);
        intent.putExtra("is_local", isLocalReplay);
        intent.putExtra("local_params", localParams);
        context.startActivity(intent);
    }
}
