/*
 * Plays a Lottie animation picked by resource id on the wrapped view, then replays it every 5000
 * ms through a runnable that reposts itself; stopAnimation cancels playback and removes that
 * pending runnable.
 */
package app.robot.ui;

import com.airbnb.lottie.LottieAnimationView;

public class RobotAnimationController {

    public LottieAnimationView animationView;
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleHide();
        }
    };

    public RobotAnimationController(LottieAnimationView view) {
        this.animationView = view;
    }

    public void playAnimation(int resId) {
        stopAnimation();

        String fileName = RobotConstants.AnimationRes.getAnimationFile(resId);
        animationView.setAnimation(fileName);
        scheduleHide();
    }

    public void stopAnimation() {
        animationView.clearAnimation();
        animationView.cancelAnimation();
        animationView.removeCallbacks(hideRunnable);
    }

    /**
     * Removing before posting keeps at most one pending hideRunnable, so repeated calls don't
     * stack replays.
     */
    private void scheduleHide() {
        animationView.playAnimation();

        animationView.removeCallbacks(hideRunnable);
        animationView.postDelayed(hideRunnable, 5000L);
    }

}
