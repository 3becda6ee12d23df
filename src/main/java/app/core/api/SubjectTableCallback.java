package app.core.api;

/**
 * The page type that the micro-video screen's second tab lists (VideoPageFragment's type 1: the user's video courses).
 */
public class SubjectTableCallback {

    public static final int PAGE_TYPE = 1;
}
