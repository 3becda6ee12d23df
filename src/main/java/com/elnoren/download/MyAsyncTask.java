/*
 * Runs a subclass's doInBackground either on a new thread (executeOnThread) or directly on the
 * calling thread (execute), then sends the result and any progress as messages through a shared
 * Handler. Both entry points run the same guard and setup: status goes from PENDING to RUNNING,
 * onPrepare and onPreExecute run, and params are stored, so each instance can run only once. When
 * MessageHandler receives the result message it calls finish, which marks the task FINISHED and
 * calls either onCancelled(result) or onPostExecute depending on the atomic cancelled flag. That
 * flag is shared between callers and the worker thread, and publishProgress also reads it to drop
 * updates once the task is cancelled.
 */
package com.elnoren.download;

import android.os.Handler;
import android.os.Message;

import app.async.TaskCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MyAsyncTask<Params, Progress, Result> {

    /**
     * What codes for MessageHandler: a result message leads to finish and a progress message leads
     * to onProgressUpdate.
     */
    public static final int MESSAGE_POST_RESULT = 0x1;
    public static final int MESSAGE_POST_PROGRESS = 0x2;

    /**
     * Built with the no-argument Handler constructor, so messages are handled on the looper of the
     * thread that created this task.
     */
    public MessageHandler handler = new MessageHandler();
    //标识是否已取消
    public final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Kept in a field because WorkerRunnable takes no arguments and reads params from here.
     */
    public Params[] params;
    //标识任务状态
    public Status status = Status.PENDING;

    //创建一个异步操作,有独立的线程去执行操作
    public final void executeOnThread(Params... params) {
        // Only a PENDING task gets past this check, and the status never goes back to PENDING, so
        // a second execute or executeOnThread call always throws.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }
        // The status is set before the hooks run, so a re-entrant execute call from onPrepare or
        // onPreExecute throws instead of starting a second run.
        status = Status.RUNNING;
        onPrepare();
        onPreExecute();
        this.params = params;
        // Params are assigned before start(), so the new thread is guaranteed to see them.
        new Thread(new WorkerRunnable()).start();
    }


    //在调用线程中直接执行操作
    public final void execute(Params... params) {
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }
        status = Status.RUNNING;
        onPrepare();
        onPreExecute();
        this.params = params;
        // The work runs synchronously here, but the result still goes through the handler. If the
        // handler's looper belongs to this thread, finish and its callbacks run only after execute
        // has returned.
        postResult(doInBackground(params));
    }

    public void onPrepare() {
    }

    /** Runs on the calling thread right before the work starts. */
    public void onPreExecute() {
    }

    /** The callback that hears this task's start and result; tasks that report it keep it. */
    public void setCallback(TaskCallback callback) {
    }

    public TaskCallback getCallback() {
        return null;
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    /**
     * Each call wraps the values in a TaskPayload and posts it. Updates made after cancel are
     * discarded.
     */
    public final void publishProgress(Progress... values) {
        if (!isCancelled()) {
            handler.obtainMessage(MESSAGE_POST_PROGRESS, new TaskPayload<>(this, values)).sendToTarget();
        }
    }

    public void onCancelled(Result result) {
    }

    public void onCancelled() {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * This only sets the flag. doInBackground keeps running unless it checks isCancelled itself.
     * The flag then makes finish call onCancelled instead of onPostExecute and stops progress
     * messages.
     */
    public final void cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
    }

    public final Status getStatus() {
        return status;
    }

    public final boolean isFinished() {
        return status == Status.FINISHED;
    }


    private Result postResult(Result result) {
        // The single result becomes a one-element varargs array. For example, a result "ok" gives
        // data = ["ok"], which the handler reads back as data[0].
        handler.obtainMessage(MESSAGE_POST_RESULT, new TaskPayload<>(this, result)).sendToTarget();
        return result;
    }

    private void finish(Result result) {
        // FINISHED is set before either callback runs, so getStatus and isFinished already report
        // completion inside onPostExecute or onCancelled.
        status = Status.FINISHED;
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }

    }


    public void onProgressUpdate(Progress... values) {
    }

    /**
     * The status of the task.
     */
    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that the task has finished.
         */
        FINISHED,
    }

    public static class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The payload type is raw, so one static handler class can serve tasks of any generic
            // types.
            TaskPayload payload = (TaskPayload) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // Result payloads always carry exactly one element, which is placed there by
                    // postResult.
                    payload.task.finish(payload.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    // For progress, the whole varargs array from publishProgress is passed on
                    // unchanged.
                    payload.task.onProgressUpdate(payload.data);
                    break;
            }
        }
    }

    /**
     * Pairs the sending task with its data so the shared handler knows which instance to call
     * back.
     */
    public static class TaskPayload<Data> {
        public final MyAsyncTask task;
        public final Data[] data;

        public TaskPayload(MyAsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    public class WorkerRunnable implements Runnable {
        @Override
        public void run() {
            // Runs on the thread started by executeOnThread and sends the result back through the
            // handler.
            postResult(doInBackground(params));
        }
    }
}
