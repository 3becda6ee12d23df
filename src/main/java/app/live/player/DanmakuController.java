/*
 * Drives one DanmakuView for live comments. startDanmaku configures the shared DanmakuContext,
 * registers a prepared callback and prepares the view with a parser; the callback then starts or
 * seeks playback. createDanmaku builds a single item with emoji-rendered text, a random palette
 * color and a time near the view's playhead, and addDanmaku hands that item to the view. The
 * pause, resume, show and hide methods forward to the view, and releaseDanmaku frees it, after
 * which the null-guarded methods do nothing.
 */
package app.live.player;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.elnoren.mobile.chat.util.SmileUtils;

import java.util.HashMap;
import java.util.Random;


import app.net.http2.DisplayUtils;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.ui.widget.DanmakuView;

public final class DanmakuController {

    private final Random random = new Random();
    /**
     * Reconfigured on every startDanmaku call and also used by createDanmakuAt for its factory and
     * flags, so items built here match the context the view was prepared with.
     */
    private DanmakuContext danmakuContext = DanmakuContext.create();
    /**
     * Fallback parser that yields an empty set, so comments then arrive only through addDanmaku.
     */
    private BaseDanmakuParser parserFactory = new BaseDanmakuParser() {
        @Override
        protected IDanmakus parse() {
            return new Danmakus();
        }
    };
    private DanmakuView danmakuView;

    /**
     * createDanmakuAt picks from this palette with nextInt(9), so that bound must track the array
     * length.
     */
    public final static String[] COLORS = new String[]{"#E93B01", "#FF8B00", "#FFD200", "#A1DC37", "#2EDAF6", "#EF69C7", "#9B7BF2", "#2FCD8B", "#9ADF66"};

    public DanmakuController(DanmakuView view) {
        danmakuView = view;
    }

    public synchronized static DanmakuController create(DanmakuView view) {
        return new DanmakuController(view);
    }

    public void addDanmakuPlayer(int count) {
        startDanmaku(count, -1L, parserFactory);
    }

    public void addDanmakuPlayerWithParser(int count, BaseDanmakuParser parser) {
        startDanmaku(count, -1L, parser);
    }

    public void startDanmaku(int showCount, final long startTime, BaseDanmakuParser parser) {
        HashMap<Integer, Integer> weight = new HashMap<>(1);
        weight.put(1, showCount);
        HashMap<Integer, Boolean> interested = new HashMap<>(2);
        interested.put(1, true);
        interested.put(5, true);
        // The map keys are danmaku types: type 1, the type createDanmakuAt builds, is limited to
        // showCount lines, and types 1 and 5 are kept from overlapping.
        danmakuContext.setDanmakuStyle(2, new float[]{3.0F})
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.5f)
                .setCacheStuffer(new SpannedCacheStuffer(), null)
                .setMaximumLines(weight)
                .preventOverlapping(interested)
                .setDanmakuMargin(40);


        if (danmakuView != null) {
            // The view calls prepared() once parsing finishes, and only from then on can playback
            // be started or sought.
            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void prepared() {
                    seekToTime(startTime);
                }

                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {

                }

                @Override
                public void drawingFinished() {

                }
            });
            // A null parser falls back to the empty parserFactory, so prepare always receives one.
            if (parser != null) {
                danmakuView.prepare(parser, danmakuContext);
            } else {
                danmakuView.prepare(parserFactory, danmakuContext);
            }
            danmakuView.enableDanmakuDrawingCache(true);
        }
    }

    public void setClickListener(IDanmakuView.OnDanmakuClickListener listener) {
        if (danmakuView != null) {
            danmakuView.setOnDanmakuClickListener(listener);
        }
    }

    public void pauseDanmaku() {
        // Pause and resume are skipped until prepare has completed, and resume also requires the
        // view to be paused.
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    public void resumeDanmaku() {
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume();
        }
    }

    public void releaseDanmaku() {
        if (danmakuView != null) {
            // The view is only set in the constructor, so once this field is nulled the controller
            // cannot drive a view again.
            danmakuView.release();
            danmakuView = null;
        }
    }

    public boolean isShown() {
        return danmakuView != null && danmakuView.isShown();
    }

    public void showDanmaku() {
        if (danmakuView != null) {
            danmakuView.show();
            danmakuView.setVisibility(View.VISIBLE);
        }
    }

    public void hideDanmaku() {
        if (danmakuView != null) {
            danmakuView.hide();
            // GONE, unlike hide() alone, also removes the view from layout.
            danmakuView.setVisibility(View.GONE);
        }
    }

    private void seekToTime(long time) {
        // Zero starts playback with start(), and any other value is passed to seekTo.
        if (time > 0 || time != 0) {
            danmakuView.seekTo(time);
        } else {
            danmakuView.start();
        }
    }

    public BaseDanmaku createDanmaku(CharSequence message) {
        return createDanmakuAt(message, -1L);
    }

    public BaseDanmaku createDanmakuAt(CharSequence message, long at) {
        BaseDanmaku item = danmakuContext.mDanmakuFactory.createDanmaku(1, danmakuContext);
        if (item == null) {
            return null;
        }
        item.flags = danmakuContext.mGlobalFlagValues;
        // Splits on the full-width colon. A message with exactly one such colon and a BigEmoji
        // code after it keeps the sender part as plain text and renders the rest as big emoji.
        // Anything else goes through SmileUtils.
        String[] split = message.toString().split("：");
        if (split.length == 2 && BigEmoji.containsCode(split[1])) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(split[0])
                    .append("：")
                    .append(BigEmoji.toSpannable(danmakuView.getContext(), split[1]));
            item.text = sb;
        } else {
            item.text = SmileUtils.getSmiledText(danmakuView.getContext(), message);
        }

        item.padding = 5;
        item.priority = 1;
        item.isLive = true;
        // A negative time, which createDanmaku passes, schedules the item 200 ms past the view's
        // current time, so 10,000 becomes 10,200 and the item shows just ahead of the playhead.
        if (at < 0) {
            if (danmakuView != null) {
                item.setTime(danmakuView.getCurrentTime() + 200);
            }
        } else {
            item.setTime(at);
        }
        item.textSize = DisplayUtils.spToPx(danmakuView.getContext(), 16F);
        item.textColor = Color.parseColor(COLORS[random.nextInt(9)]);
        item.textShadowColor = 0;
        return item;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        // Null is ignored, which covers createDanmakuAt returning null when the factory makes no
        // item.
        if (danmaku == null) {
            return;
        }
        if (danmakuView != null)
            danmakuView.addDanmaku(danmaku);
    }

    public long getCurrentTime() {
        return danmakuView.getCurrentTime();
    }

    public void setCurrentTime(long time) {
        if (danmakuView != null) {
            // Unlike seekToTime, this always calls start with the position, even for zero.
            danmakuView.start(time);
        }
    }
}
