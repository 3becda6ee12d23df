/*
 * Builds fixed absolute addresses for screen-control endpoints, formatting string and integer
 * arguments into their query strings.
 */
package screencast.api;

public final class ScreenCastUrls {

    public static String courseChapterToScreenUrl(String courseId, String chapterId, int num, int opt, int i3) {
        // Any i3 other than -1 appends openInCurrent=1; the flag is always 1, not i3. For example,
        // ("c1","ch2",3,1,0) gives the query
        // courseId=c1&chapterId=ch2&num=3&opt=1&openInCurrent=1, and i3=-1 drops the last pair.
        return i3 != -1 ? String.format("https://x.screen-portal.example/apis/toScreen/courseChapterToScreen?courseId=%s&chapterId=%s&num=%d&opt=%d&openInCurrent=%d", courseId, chapterId, Integer.valueOf(num), Integer.valueOf(opt), Integer.valueOf(1)) : String.format("https://x.screen-portal.example/apis/toScreen/courseChapterToScreen?courseId=%s&chapterId=%s&num=%d&opt=%d", courseId, chapterId, Integer.valueOf(num), Integer.valueOf(opt));
    }

    public static String scrollUrl() {
        // Formatting with no arguments returns the pattern unchanged.
        return String.format("https://x.screen-portal.example/apis/resControl/scroll", new Object[0]);
    }

    public static String courseChapterOptUrl(int opt) {
        return String.format("https://x.screen-portal.example/apis/toScreen/courseChapterToScreen?opt=%d", Integer.valueOf(opt));
    }

    public static String resourceToScreenUrl() {
        return "https://x.screen-portal.example/apis/toScreen/resourceToScreen";
    }

    public static String videoControlPageUrl() {
        return "https://x.screen-portal.example/mediaPreview/toVideoControlPage";
    }
}
