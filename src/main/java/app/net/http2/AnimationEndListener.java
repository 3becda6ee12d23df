package app.net.http2;

import android.view.animation.Animation;

/** Animation listener where only the end matters. */
public abstract class AnimationEndListener implements Animation.AnimationListener {
    @Override public void onAnimationStart(Animation animation) {}
    @Override public void onAnimationRepeat(Animation animation) {}
}
