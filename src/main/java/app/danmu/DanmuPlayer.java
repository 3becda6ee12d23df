/*
 * Wraps a danmaku view and its DanmakuContext. init builds the display configuration and
 * background style from a DanmuSetting, then installs a callback that starts playback at the
 * setting's show position once the view is prepared. It then prepares the view with the setting's
 * parser or an empty one. The playback, visibility and add methods forward to the view and do
 * nothing while no view is set, so setView must come before init for the view to be prepared.
 * createDanmaku and its static twin build white, shadowless items for addDanmaku.
 */
package app.danmu;

import android.widget.MediaController;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.view.View;

import com.elnoren.videoplayer.danmu.DanmuSetting;

import app.speech.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

public class DanmuPlayer {

    public DanmuSetting setting;
    public DanmakuContext config = DanmakuContext.create();
    public DanmakuView view;

    /**
     * Fallback parser yielding an empty collection, so the view can be prepared with nothing
     * preloaded and fed later through addDanmaku.
     */
    public BaseDanmakuParser factory = new BaseDanmakuParser() {
        @Override
        public IDanmakus parse() {
            return new Danmakus();
        }
    };

    public static DanmuSetting settingOf(DanmuPlayer danmuPlayer) {
        return danmuPlayer.setting;
    }

    public DanmakuContext getConfig() {
        return config;
    }

    public DanmuSetting getSetting() {
        return setting;
    }

    public DanmakuView getDanmakuView() {
        return view;
    }

    public void setView(DanmakuView view) {
        this.view = view;
    }

    /**
     * The video the danmaku runs over, so that a re-sync moves it too; null while none was handed in.
     */
    public MediaController.MediaPlayerControl videoView;

    public MediaController.MediaPlayerControl getVideoView() {
        return videoView;
    }

    public void setVideoView(MediaController.MediaPlayerControl videoView) {
        this.videoView = videoView;
    }

    public void start(long position) {
        if (view != null) {
            // A position of 0 uses the view's plain start; any other value starts from that
            // position.
            if (position == 0L) {
                view.start();
            } else {
                view.start(position);
            }
        }
    }

    public void stop() {
        if (view != null) {
            view.stop();
        }
    }

    public void hide() {
        if (view != null) {
            view.hide();
            view.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (view != null) {
            view.show();
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike show, this only seeks and makes the view visible; it does not call the view's show.
     */
    public void seekAndShow(long position) {
        if (view != null) {
            view.seekTo(position);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void pause() {
        // Both pause and resume are skipped until the view has finished preparing.
        if (view != null && view.isPrepared()) {
            view.pause();
        }
    }

    public void resume() {
        if (view != null && view.isPrepared()) {
            view.resume();
        }
    }

    /** Removes every danmaku, the ones on screen too; the view stays prepared. */
    public void clear() {
        if (view != null) {
            view.removeAllDanmakus(true);
        }
    }

    public void release() {
        if (view != null) {
            view.release();
        }
    }

    public void init(Context context, DanmuSetting setting) {
        // A null setting is replaced by a default one and stored, so settingOf does not return
        // null after init.
        if (setting == null) {
            setting = new DanmuSetting();
        }
        this.setting = setting;
        Map<Integer, Integer> maxLinesPair = new HashMap<>(1);
        // Only right-to-left scrolling lines are capped, by the setting's max lines; overlap
        // prevention covers scrolling and top-fixed items.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, setting.getMaxLines());
        Map<Integer, Boolean> overlap = new HashMap<>(2);
        overlap.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlap.put(BaseDanmaku.TYPE_FIX_TOP, true);
        DanmuBackgroundStyle style = new DanmuBackgroundStyle(context);
        // The setting's callback becomes the style's filter, deciding which items get the rounded
        // background.
        if (setting.getCallback() != null) {
            style.setFilter(setting.getCallback());
        }
        config.setDanmakuStyle(2, new float[]{3.0f})
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.5f)
                .setCacheStuffer(style, null)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlap)
                .setDanmakuMargin(40);
        if (view != null) {
            // The callback is installed before prepare so the prepared event, which starts
            // playback at the show position, is not missed.
            view.setCallback(new DrawHandler.Callback() {
                @Override
                public void prepared() {
                    start(settingOf(DanmuPlayer.this).getShowPosition());
                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmakuItem) {

                }
            });
            // With no parser in the setting, the empty fallback parser is stored back into it and
            // used.
            if (setting.getDanmakuContext() == null) {
                setting.setDanmakuContext(factory);
            }
            view.prepare(setting.getDanmakuContext(), config);
            view.enableDanmakuDrawingCache(true);
        }
    }

    /**
     * 预加载弹幕数据。
     *
     * @param danmakuContext 弹幕解析器
     */
    public void prepare(BaseDanmakuParser danmakuContext) {
        // Only re-prepares a view that is already prepared; before that the call is ignored.
        if (view != null && view.isPrepared()) {
            view.prepare(danmakuContext, getConfig());
        }
    }

    public void seekTo(long position) {
        if (view != null) {
            // Seeking is done by restarting the view at the position.
            view.start(position);
        }
    }

    /**
     * 添加弹幕
     */
    public void addDanmaku(BaseDanmaku item) {
        if (item == null) {
            return;
        }
        if (view != null) {
            view.addDanmaku(item);
        }
    }

    /**
     * 添加弹幕监听事件
     */
    public void setOnDanmakuClickListener(IDanmakuView.OnDanmakuClickListener onDanmakuClickListener) {
        if (onDanmakuClickListener == null || view == null) {
            return;
        }
        view.setOnDanmakuClickListener(onDanmakuClickListener);
    }

    /**
     * 新建弹幕
     */
    public BaseDanmaku createDanmaku(Spannable kind, long showPosition) {
        BaseDanmaku danmaku = config.mDanmakuFactory.createDanmaku(1, config);
        if (danmaku == null) {
            return null;
        }
        danmaku.flags = config.mGlobalFlagValues;
        danmaku.text = kind;
        danmaku.priority = 1;
        danmaku.isLive = false;
        // A negative position schedules the item 200 ms after the view's current time, e.g. 5000
        // gives 5200; with no view, the time is left unset.
        if (showPosition < 0) {
            if (view != null) {
                long time = view.getCurrentTime();
                danmaku.setTime(time + 200L);
            }
        } else {
            danmaku.setTime(showPosition);
        }

        // Padding and the 18sp text size are only applied when a view exists, since the size
        // conversion uses the view's context.
        if (view != null) {
            danmaku.padding = 5;
            danmaku.textSize = ScreenUtils.spToPx(view.getContext(), 18.0f);
        }
        danmaku.textColor = Color.parseColor("#FFFFFF");
        danmaku.textShadowColor = 0;
        return danmaku;
    }

    /**
     * Builds the same item as createDanmaku but takes the context explicitly. It always sets
     * padding and size, and uses the position as given, negative or not.
     */
    public static BaseDanmaku createDanmakuWithContext(DanmakuContext context, Context ctx, Spannable kind, long position) {
        BaseDanmaku danmaku = context.mDanmakuFactory.createDanmaku(1, context);
        if (danmaku == null) {
            return null;
        }
        danmaku.flags = context.mGlobalFlagValues;
        danmaku.text = kind;
        danmaku.padding = 5;
        danmaku.priority = 1;
        danmaku.isLive = false;
        danmaku.setTime(position);
        danmaku.textSize = ScreenUtils.spToPx(ctx, 18.0f);
        danmaku.textColor = Color.parseColor("#FFFFFF");
        danmaku.textShadowColor = 0;
        return danmaku;
    }

}
