package app.mobile.jobs.events.handlers.course.chapter;

import com.elnoren.mobile.live.LiveParams;

/**
 * Posted on the event bus when a replay that counts as a course job has been watched far enough.
 */
public class JobFinishedEvent {

    public final LiveParams liveParams;

    public JobFinishedEvent(LiveParams liveParams) {
        this.liveParams = liveParams;
    }

    public LiveParams getLiveParams() {
        return liveParams;
    }
}
