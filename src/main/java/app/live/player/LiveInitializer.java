/*
 * Logs the chat connection in or out for the current account on a single background worker, and
 * tracks in a shared atomic flag whether a non-guest login has been requested.
 * initializeWithCallback queues a login only while the flag is clear and then sets the flag for
 * non-guest accounts. release clears the flag and queues a logout on the same worker.
 */
package app.live.player;

import android.content.Context;
import android.os.Handler;

import com.elnoren.study.account.AccountManager;

import app.video.upload.ChatConnectionManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class LiveInitializer {
    public static final AtomicBoolean initialized = new AtomicBoolean();
    public static final Handler handler = new Handler();
    /**
     * A single thread runs the login and logout tasks in the order they were submitted, so a
     * release issued after initialize logs out after that login.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static Handler getHandler() {
        return handler;
    }

    public static AtomicBoolean getInitializedFlag() {
        return initialized;
    }

    public static void initialize(Context context) {
        initializeWithCallback(context, null);
    }

    public static void release(final Context context) {
        // getAndSet clears the flag and returns its old value in one step, so of several release
        // calls in a row only the first queues a logout.
        if (!initialized.getAndSet(false)) {
            return;
        }

        worker.execute(new Runnable() {
            @Override
            public void run() {
                ChatConnectionManager.getInstance(context.getApplicationContext()).logout();
            }
        });
    }

    public static void initializeWithCallback(final Context context, final InitCallback callback) {
        if (!initialized.get()) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    // A guest is logged out instead, and its callback is never called from this
                    // task.
                    if (AccountManager.getInstance().isGuest()) {
                        ChatConnectionManager.getInstance(context.getApplicationContext()).logout();
                        return;
                    }

                    ChatConnectionManager.getInstance(context.getApplicationContext()).login(AccountManager.getInstance().getAccount().getUid());
                    // The callback is posted to the handler instead of running on the worker
                    // thread.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFinished();
                            }
                        }
                    });
                }
            });
        }

        // The flag is set right after the thread starts, so an already initialized call runs the
        // callback at once and synchronously. A guest, who is not logged in, leaves it unset.
        if (initialized.get() && callback != null) {
            callback.onFinished();
        }

        if (!AccountManager.getInstance().isGuest()) {
            initialized.set(true);
        }
    }

    public interface InitCallback {
        void onFinished();
    }
}
