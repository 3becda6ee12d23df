package app.schedule2;

/**
 * Told when a schedule sync step (push of labels or to-dos, pull) has finished or failed.
 */
public interface ScheduleCallback {

    void onSuccess();

    void onFailure();
}
