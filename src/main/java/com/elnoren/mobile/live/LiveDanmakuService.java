/*
 * Runs danmaku loading for a live stream as a bound service with one background thread. Clients
 * call the binder's loadDanmakus, which queues a LoadDanmakuTask given this service, the binder,
 * the live parameters and the caller's parser. parseDanmakus serialises DanmakuModel objects to
 * JSON, reads them back through the library's AcFun-format loader and hands the resulting data
 * source to the parser. convertMessages turns IM messages into those models. Unbinding shuts the
 * executor down, and parseDanmakus checks for that between steps so that it stops quietly.
 */
package com.elnoren.mobile.live;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.ndk.cxim.CXIMException;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMMessageBody;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

import json.gson.GsonProvider;
import app.log.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class LiveDanmakuService extends Service {

    public static final int PAGE_SIZE = 100;

    /**
     * Tasks run one at a time in the order they were queued. The executor is shut down in onUnbind
     * and never recreated, so loadDanmakus calls made after that are rejected.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public DanmakuBinder binder = new DanmakuBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // shutdown lets a running task finish but accepts no new ones. parseDanmakus polls
        // isShutdown to skip the work that remains.
        executor.shutdown();
        return super.onUnbind(intent);
    }

    public class DanmakuBinder extends Binder {
        public void loadDanmakus(BaseDanmakuParser loadCallback, LiveParams liveParams) {
            executor.execute(new LoadDanmakuTask(LiveDanmakuService.this, this, liveParams, loadCallback));
        }

        void parseDanmakus(BaseDanmakuParser loadCallback,
                           List<DanmakuModel> danmakuModels) {
            // The shutdown check is repeated before each costly step, so an unbind part-way
            // through the method stops it before the callback is reached.
            if (executor.isShutdown()) {
                return;
            }

            // If serialisation throws, json stays empty and the method returns without calling the
            // parser.
            String json = "";
            try {
                json = GsonProvider.toJson(danmakuModels);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(json)) {
                return;
            }

            if (executor.isShutdown()) {
                return;
            }
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            BufferedInputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(json.getBytes()));
            if (executor.isShutdown()) {
                return;
            }
            ILoader parser = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_ACFUN);
            // A failed load is only printed. The loader's data source is still read and passed on
            // below.
            try {
                parser.load(inputStream);
            } catch (IllegalDataException e) {
                e.printStackTrace();
            }
            IDataSource<?> danmakuDataSource = parser.getDataSource();
            if (executor.isShutdown()) {
                return;
            }
            // Giving the parser its data source is how the result reaches the caller. Nothing is
            // returned.
            loadCallback.load(danmakuDataSource);
        }

        /**
         * Appends one danmaku per message whose first body is text, labelled with the contact name when
         * known and the raw sender uid otherwise.
         */
        void convertMessages(List<DanmakuModel> danmakuModels,
                             List<CXIMMessage> messages,
                             Map<String, ContactPersonInfo> contactMap) {
            for (CXIMMessage message : messages) {
                CXIMMessageBody[] bodies = message.getMessageBodys();
                // The sender uid is the label unless the contact map gives a name. A key mapped to
                // null keeps the uid.
                String userName = message.getSendUid();
                if (contactMap.containsKey(userName)) {
                    ContactPersonInfo info = contactMap.get(userName);
                    if (info != null) {
                        userName = info.getName();
                    }
                }
                if (bodies != null && bodies.length > 0 && bodies[0] instanceof CXIMTextMessageBody) {
                    // Only the first body is used, and a message whose first body is not text is
                    // skipped.
                    String msgContent = userName + "：" + ((CXIMTextMessageBody) bodies[0]).getTextContent();
                    // A message without a delay attribute gets time 0.
                    long time = getBarrageDelay(message);
                    DanmakuModel danmakuModel = new DanmakuModel();
                    danmakuModel.setTime(time);
                    danmakuModel.setMessage(msgContent);
                    danmakuModel.setMessageId(message.getMessageId());
                    danmakuModel.setSendUid(message.getSendUid());
                    danmakuModels.add(danmakuModel);
                }
            }

        }

        /**
         * Reads the "BarrageDelay" attribute and returns milliseconds. For example, "1.5" gives
         * 1500 and "2" gives 2000. A missing attribute, an empty one or a CXIMException gives 0. A
         * non-numeric value throws NumberFormatException out to convertMessages.
         */
        private long getBarrageDelay(CXIMMessage message) {
            String delay = "";
            long result = 0;
            try {
                delay = message.getStringAttribute("BarrageDelay");
            } catch (CXIMException e) {
                Logger.error("live_tag", Log.getStackTraceString(e));
            }
            if (TextUtils.isEmpty(delay)) {
                return result;
            }
            // delay is given in seconds, the danmaku time in milliseconds
            return (long) (1000L * Float.parseFloat(delay));
        }
    }
}
