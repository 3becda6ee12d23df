/* Stand-in for the RongKe cloud meeting SDK (com.calvodor sdkbase / multiVoice, proprietary with native media, not served):
   only the members the app calls. */
package com.calvodor.foundation.common.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** A thread that runs the events handed to it, one after another, until stopDispatch. */
public class EventThread extends Thread {
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private volatile boolean running;

    public void startDispatch() {
        running = true;
        setDaemon(true);
        start();
    }

    public void stopDispatch() {
        running = false;
        interrupt();
    }

    public void execute(Runnable event) {
        queue.offer(event);
    }

    @Override
    public void run() {
        while (running) {
            try {
                queue.take().run();
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
