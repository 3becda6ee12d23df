/*
 * Maps an integer animation type to a pair of animation resource ids for Android activity
 * transitions, with one table for opening a screen and one for closing it. Callers read the type
 * from an intent extra stored under KEY_ANIM_TYPE and pass the pair to overridePendingTransition.
 * A null pair means the type has no mapping.
 */
package app.base;

import com.fanzhou.R;

@Deprecated
public class ActivityAnim {

    public static final String KEY_ANIM_TYPE = "animType";

    public static final int TYPE_SLIDE_RIGHT_LEFT = 1;

    public static final int TYPE_SLIDE_FROM_RIGHT = 2;

    public static final int TYPE_SLIDE_BOTTOM = 3;

    public static final int TYPE_FADE = 4;

    public static final int TYPE_SLIDE_FROM_RIGHT_ALT = 5;

    public static final int TYPE_HOLD_EXIT_LEFT = 6;

    /**
     * 进入动画
     */
    public static AnimPair getEnterAnim(int type) {
        // Types with no branch here, such as TYPE_HOLD_EXIT_LEFT or 0, leave the pair null, so
        // callers must check before use.
        AnimPair pair = null;

        if (type == TYPE_SLIDE_RIGHT_LEFT) {
            pair = new AnimPair(R.anim.activity_slide_in_right,
                    R.anim.activity_slide_out_left);
        } else if (type == TYPE_SLIDE_FROM_RIGHT) {
            pair = new AnimPair(R.anim.activity_slide_in_right,
                    R.anim.activity_hold);
        } else if (type == TYPE_SLIDE_BOTTOM) {
            pair = new AnimPair(R.anim.activity_slide_in_bottom,
                    R.anim.activity_hold);
        } else if (type == TYPE_FADE) {
            pair = new AnimPair(R.anim.activity_alpha_in,
                    R.anim.activity_hold);
        } else if (type == TYPE_SLIDE_FROM_RIGHT_ALT) {
            pair = new AnimPair(R.anim.activity_slide_in_right,
                    R.anim.activity_hold);
        }

        return pair;
    }

    /**
     * Mirror of getEnterAnim for closing: the first id animates the screen coming back into view,
     * the second the one leaving. TYPE_SLIDE_FROM_RIGHT_ALT has no branch here and yields null.
     * Type 0 yields ids 0 and 0, which the platform treats as no animation.
     */
    public static AnimPair getExitAnim(int type) {
        AnimPair pair = null;

        if (type == TYPE_SLIDE_RIGHT_LEFT) {
            pair = new AnimPair(R.anim.activity_slide_in_left,
                    R.anim.activity_slide_out_right);
        } else if (type == TYPE_SLIDE_FROM_RIGHT) {
            pair = new AnimPair(R.anim.activity_hold,
                    R.anim.activity_slide_out_right);
        } else if (type == TYPE_HOLD_EXIT_LEFT) {
            pair = new AnimPair(R.anim.activity_hold,
                    R.anim.activity_slide_out_left);
        } else if (type == TYPE_SLIDE_BOTTOM) {
            pair = new AnimPair(R.anim.activity_hold,
                    R.anim.activity_slide_out_bottom);
        } else if (type == TYPE_FADE) {
            pair = new AnimPair(R.anim.activity_alpha_out,
                    R.anim.activity_hold);
        } else if (type == 0) {
            // 不过渡
            pair = new AnimPair(0, 0);
        }

        return pair;
    }

    /**
     * 动画参数
     */
    public static class AnimPair {
        public int enterAnim;
        public int exitAnim;

        public AnimPair(int enterAnim, int exitAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
        }
    }

}
