/*
 * Groups the keys and ids used by the robot UI: result data types that RobotViewRenderer switches
 * on, content-type and poetry-action keys, and integer animation ids mapped to JSON animation file
 * names. getAnimationFile turns an id into a file name and falls back to the eye animation for any
 * id without an entry, so RobotAnimationController always receives a file name.
 */
package app.robot.ui;

import android.util.SparseArray;

public final class RobotConstants {

    /**
     * Always throws; the class only holds nested constants.
     */
    public RobotConstants() {
        throw new UnsupportedOperationException();
    }

    public static final class ResultTypes {

        /**
         * RobotViewRenderer shows both EVENT and TEXT_RESULT replies as a list.
         */
        public static final String EVENT = "event";

        public static final String TEXT_RESULT = "text";

        public static final String SCREENING_OPEN = "SCREENINGOPEN";

        /**
         * Compared with equals, so these values must match the reply's dataType exactly, letter
         * case included.
         */
        public static final String SCREENING_CLOSE = "SCREENINGClOSE";

    }

    public static final class ContentTypes {

        public static final String TEXT = "text";

        public static final String NOUN_CARD = "nounCard";

    }

    public static final class PoetryActions {

        public static final String POETRY_QUIT = "QUIT_POETRY";

        public static final String POETRY_INPUT = "INPUT_POETRY";

    }

    public static final class AnimationRes {

        /**
         * Ids are keys into animationFiles, not indexes, so lookup does not depend on them being
         * contiguous.
         */
        public static final int EYE = 0;
        public static final int SAD = 1;
        public static final int DOUBT = 2;
        public static final int ENCOURAGE = 3;
        public static final int HELPLESS = 4;
        public static final int SMILE = 5;
        public static final int PROUD = 6;
        public static final int NAUGHTY = 7;
        public static final int SHY = 8;
        public static final int PORN = 9;

        // 动画文件存储
        public static final SparseArray<String> animationFiles = new SparseArray<>(10);
        static {
            animationFiles.put(EYE, "robot_eye.json");
            animationFiles.put(SAD, "robot_sad.json");
            animationFiles.put(DOUBT, "robot_doubt.json");
            animationFiles.put(ENCOURAGE, "robot_encourage.json");
            animationFiles.put(HELPLESS, "robot_helpless.json");
            animationFiles.put(SMILE, "robot_smile.json");
            animationFiles.put(PROUD, "robot_proud.json");
            animationFiles.put(NAUGHTY, "robot_naughty.json");
            animationFiles.put(SHY, "robot_shy.json");
            animationFiles.put(PORN, "robot_porn.json");
        }

        public static String getAnimationFile(int resId) {
            String fileName;
            // indexOfKey is negative for an absent key. Example: getAnimationFile(3) returns
            // "robot_encourage.json", while getAnimationFile(42) or getAnimationFile(-1) returns
            // "robot_eye.json".
            if (animationFiles.indexOfKey(resId) < 0) {
                fileName = animationFiles.get(EYE);
            } else {
                fileName = animationFiles.get(resId);
            }
            return fileName;
        }

    }

}
