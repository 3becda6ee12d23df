/*
 * Starts and stops the screen-cast foreground service and relays events to subscribers through a
 * shared publish processor. If an event arrives while nothing is subscribed or the service is not
 * marked running, the service is started instead of the event being emitted. After start, an
 * activity callback restarts the service on each resume when the cast-screen manager reports
 * status 1 and the running flag is off. start and stop leave the running flag alone; it changes
 * through setRunning.
 */
package classroom.session;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.websocket.ScreenCastService;

import app.lifecycle.ActivityLifecycleAdapter;
import app.lifecycle.AppManager;

import io.reactivex.processors.PublishProcessor;

import io.reactivex.Flowable;

/**
 * 班级云投屏
 */
public class ScreenCastServiceManager {
    public final static String TAG = "c";
    public static volatile ScreenCastServiceManager instance;

    public PublishProcessor<Object> eventSubject = PublishProcessor.create();

    /**
     * 后台服务运行状态
     */
    public boolean running;


    public static ScreenCastServiceManager getInstance() {
        if (instance == null) {
            synchronized (ScreenCastServiceManager.class) {
                if (instance == null) {
                    instance = new ScreenCastServiceManager();
                }
            }
        }

        return instance;
    }

    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) AppManager.getInstance().getApp().getSystemService(Context.ACTIVITY_SERVICE);
        // Checks at most 1000 running services and matches them by class name.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(1000)) {
            if (ScreenCastService.class.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void stop(Context context) {
        // The activity callback is removed first, so a later resume cannot start the service
        // again.
        AppManager.getInstance().removeActivityCallback(activityListener);
        if (isServiceRunning()) {
            Intent intent = new Intent(context.getApplicationContext(), ScreenCastService.class);
            context.getApplicationContext().stopService(intent);
        }
    }

    public void start(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), ScreenCastService.class);
        ContextCompat.startForegroundService(context,intent);
        AppManager.getInstance().addActivityCallback(activityListener);
    }


    public Flowable<Object> getEvents() {
        // Buffers events for slow subscribers. Each call builds a new shared stream over the same
        // processor.
        return eventSubject.onBackpressureBuffer().share();
    }

    public ActivityLifecycleAdapter activityListener = new ActivityLifecycleAdapter(){
        @Override
        public void onActivityResumed(Activity activity) {
            if(ClassCastScreenManager.getInstance().getStatus() == 1) {
                if(!running) {
                    start(AppManager.getInstance().getApp());
                }
            }
        }
    };

    public void dispatch(Object notice){
        if(notice != null) {
            // In this branch only the service start happens; the notice itself is not emitted.
            if ((!eventSubject.hasSubscribers() || !running)
            ) {
                start(AppManager.getInstance().getApp());
            } else {
                eventSubject.onNext(notice);
            }
        }
    }

    public void dispatchInt(int mode){
        // Only positive modes can trigger a start and return. Zero or negative modes are always
        // emitted, so dispatchInt(0) reaches any current subscribers even while running is false.
        if(mode > 0) {
            if((!eventSubject.hasSubscribers() || !running)) {
                start(AppManager.getInstance().getApp());
                return;
            }
        }
        eventSubject.onNext(mode);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }
}
