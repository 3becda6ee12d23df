/*
 * Single callback reporting the current progress as an int.
 */
package app.alarm;

public interface ProgressListener {
    void onProgress(int current);
}
