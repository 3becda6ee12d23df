/*
 * Runs STOMP heart-beating over one WebSocketClient. setInterval must come first, because start
 * does nothing unless a positive interval is set. start runs one daemon thread that sends a bare
 * end-of-line every send interval and checks the last receive time every receive interval. Every
 * received frame should pass through handleFrame, which moves that time forward. A check that
 * finds too long a silence stops everything, then tells the listener.
 */
package app.stomp.heartbeat;

import app.stomp.frame.StompCommand;
import app.stomp.frame.StompFrame;
import classroom.socket.WebSocketClient;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * STOMP heart-beating: sends an end-of-line as often as the server asks, and reports a timeout when
 * nothing has arrived for three of the server's intervals.
 */
public class HeartbeatManager {
    /**
     * With 10000 ms intervals, silence over 30000 ms is a timeout. Since checks run every 10000
     * ms, the loss is reported between 30 and 40 s after the last frame.
     */
    private static final int MISSED_BEATS = 3;

    private final WebSocketClient transport;
    private HeartbeatListener listener;
    private long sendInterval;
    private long receiveInterval;
    /**
     * This is volatile because handleFrame writes it on the caller's thread while the check reads
     * it on the heartbeat thread.
     */
    private volatile long lastReceived;
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> sendTask;
    private ScheduledFuture<?> checkTask;

    public HeartbeatManager(WebSocketClient transport) {
        this.transport = transport;
    }

    public void setListener(HeartbeatListener listener) {
        this.listener = listener;
    }

    /**
     * The server's heart-beat header "sx,sy": it sends every sx ms and wants to hear every sy ms
     * (0 = not at all).
     */
    public void setInterval(String serverHeartBeat) {
        // Both intervals start at zero, so a null header leaves heart-beating off. For
        // "10000,5000", the server is expected every 10000 ms and a beat is sent every 5000 ms. A
        // single value sets only the receive check.
        sendInterval = 0;
        receiveInterval = 0;
        if (serverHeartBeat == null) {
            return;
        }
        String[] parts = serverHeartBeat.split(",");
        try {
            receiveInterval = Long.parseLong(parts[0].trim());
            if (parts.length > 1) {
                sendInterval = Long.parseLong(parts[1].trim());
            }
        } catch (NumberFormatException e) {
            // One bad number clears both intervals, even if the first one parsed.
            sendInterval = 0;
            receiveInterval = 0;
        }
    }

    public synchronized boolean isRunning() {
        return executor != null;
    }

    public synchronized void start() {
        // A second start while running is ignored.
        if (executor != null || (sendInterval <= 0 && receiveInterval <= 0)) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stomp-heartbeat");
                t.setDaemon(true);
                return t;
            }
        });
        // Counting silence from now keeps the first check from firing on time that passed before
        // start.
        lastReceived = System.currentTimeMillis();
        if (sendInterval > 0) {
            sendTask = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    transport.send("\n");
                }
            }, sendInterval, sendInterval, TimeUnit.MILLISECONDS);
        }
        if (receiveInterval > 0) {
            checkTask = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() - lastReceived > receiveInterval * MISSED_BEATS) {
                        // This runs on the heartbeat thread itself. shutdown lets the current run
                        // finish, and a later start builds a new executor.
                        stop();
                        if (listener != null) {
                            listener.onTimeout();
                        }
                    }
                }
            }, receiveInterval, receiveInterval, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void stop() {
        if (sendTask != null) {
            sendTask.cancel(false);
            sendTask = null;
        }
        if (checkTask != null) {
            checkTask.cancel(false);
            checkTask = null;
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Any frame counts as a sign of life. Returns false for a heart-beat, which goes no further.
     */
    public boolean handleFrame(StompFrame frame) {
        lastReceived = System.currentTimeMillis();
        return frame.getCommand() != StompCommand.HEARTBEAT;
    }
}
