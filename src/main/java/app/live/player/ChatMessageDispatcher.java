/*
 * Passes chat messages from producer threads to a listener through a bounded queue drained by one
 * background thread. enqueue blocks while 500 messages are waiting. start runs the consumer on the
 * single-thread executor, and the consumer takes each message and posts its delivery to the
 * Handler. shutdown interrupts the consumer.
 */
package app.live.player;

import android.os.Handler;
import android.util.Log;

import com.ndk.cxim.CXIMMessage;

import app.log.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class ChatMessageDispatcher {
    /**
     * Capacity is 500; put in enqueue blocks the caller until the consumer frees room.
     */
    public final BlockingQueue<CXIMMessage> messageQueue = new LinkedBlockingQueue<>(500);
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final MessageConsumer consumer = new MessageConsumer();
    public MessageListener listener = null;
    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the dispatcher, and delivery runs there.
     */
    public final Handler handler = new Handler();

    public void enqueue(CXIMMessage message) throws InterruptedException {
        messageQueue.put(message);
    }

    public void shutdown() {
        if (!executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    public void start() {
        executor.execute(consumer);
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public class MessageConsumer implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    CXIMMessage message = messageQueue.take();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read at delivery time, so setting it to null drops
                            // messages already posted.
                            if (listener != null) {
                                listener.onMessage(message);
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that take cleared, so the loop condition sees it
                    // and the consumer exits after shutdownNow.
                    Thread.currentThread().interrupt();
                    Logger.error("live_tag", Log.getStackTraceString(e));
                }
            }
        }
    }

    public interface MessageListener {
        void onMessage(CXIMMessage message);
    }
}
