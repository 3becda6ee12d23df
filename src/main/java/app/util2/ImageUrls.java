/*
 * Rewrites image URLs on a star3 path so they name a sized, cropped or fitted variant, and
 * optionally the same image as .webp. rewriteUrl does the size rewrite and then may call
 * toWebpUrl. toWebpUrl in turn calls rewriteUrl with doWebp false to size origin URLs that carry
 * rw and rh, so the two never call each other a second time. clampSize and fitSize turn raw
 * dimensions into the numbers passed in, and the remaining methods are fixed-mode shortcuts.
 */
package app.util2;

import android.util.Size;

import app.net.util.NumberUtils;
import app.net.util.UrlParamParser;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图片url尺寸与webp格式转换
 */
public class ImageUrls {
    /*
        * URL尺寸处理模式：
        *
        * NONE：尺寸后缀为Q50
        * CROP：尺寸后缀为cQ50
        * FIT：尺寸后缀为fQ50
        *
        * 只处理包含star3的http图片，GIF图将直接返回原来url
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_CROP = 1;
    public static final int MODE_FIT = 2;

    public final static int SMALL_SIZE = 320;
    public final static int MEDIUM_SIZE = 720;
    public final static int MAX_WIDTH = 1080;
    public static final int THUMB_SIZE = 120;

    /**
     * A square size in crop mode, then webp; for example size 120 turns origin into 120_120cQ50.
     */
    public static String toSquareUrl(String url, int size) {
        return ImageUrls.rewriteUrl(url, size, size, MODE_CROP, true);
    }

    /**
     * Scales with no crop or fit letter, giving width_heightQ50.
     */
    public static String toSizedUrl(String url, int width, int height) {
        return ImageUrls.rewriteUrl(url, width, height, MODE_NONE, true);
    }

    public static String toSizedUrlWithMode(String url, int width, int height, int mode) {
        return ImageUrls.rewriteUrl(url, width, height, mode, true);
    }

    /**
     * The smaller side capped at max; a non-positive side gives max itself, and a non-positive max
     * leaves the smaller side uncapped. For example 800, 600, 320 gives 320; 200, 600, 320 gives
     * 200; and 0, 600, 320 gives 320.
     */
    public static int clampSize(int width, int height, int max) {
        if (width <= 0 || height <= 0) {
            return max;
        }
        int size = Math.min(width, height);
        return max > 0 ? Math.min(size, max) : size;
    }

    public static String toClampedUrl(String url, int width, int height, int max) {
        return ImageUrls.toSquareUrl(url, ImageUrls.clampSize(width, height, max));
    }

    /**
     * 把图片转换成webp格式
     *
     * @param url 原图片链接
     * @return 转换后的链接
     */
    public static String toWebpUrl(String url) {
        // Only http and https URLs, in any case, are touched; null comes back as null.
        if (url == null || !url.toLowerCase().startsWith("http")) {
            return url;
        }

        try {
            // Only URLs with a /star3/ path segment are changed; all others fall through
            // unchanged.
            if (url.contains("/star3/")) {
                if (url.contains("/star3/origin/")) {
                    // 处理rw rh的情况
                    URL urlResult = new URL(url);
                    Map<String, String> params = UrlParamParser.parseUrlQuery(urlResult);
                    String strRw = params.get("rw");
                    String strRh = params.get("rh");
                    // Both rw and rh must be integers; otherwise the URL keeps its origin segment.
                    if (NumberUtils.isInteger(strRw) && NumberUtils.isInteger(strRh)) {
                        int width = Integer.parseInt(strRw);
                        int height = Integer.parseInt(strRh);
                        // doWebp is false so rewriteUrl does not call back into this method. For
                        // example .../star3/origin/a.png?rw=300&rh=200 becomes
                        // .../star3/300_200Q50/a.png?rw=300&rh=200 and then goes on below.
                        url = rewriteUrl(url, width, height, MODE_NONE, false);
                    }
                }

                // A URL is converted only if it carries a size segment made of numbers with two or
                // more digits, such as 300_200Q50 or 120_120cQ50; without one it is returned as it
                // is.
                Pattern pattern = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*]*");
                Matcher matcher = pattern.matcher(url);
                if (!matcher.find()) {
                    return url;
                }

                // The last dot is taken as the start of the extension, and at least three
                // characters must follow it.
                int i = url.lastIndexOf('.');
                if (i < 0 || url.length() < i + 4) {
                    return url;
                }

                // Four characters from the dot are compared in lower case, so .JPG counts, while
                // .jpeg is read as .jpe and left alone.
                String matchedExt = url.substring(i, i + 4);
                String ext = matchedExt.toLowerCase();
                if (ext.equals(".png")
                        || ext.equals(".jpg")) {
                    // Only those four characters are replaced, so any query after them is kept:
                    // .../a.png?rw=300 becomes .../a.webp?rw=300.
                    url = url.substring(0, i) + ".webp" + url.substring(i + ext.length());
                }
            }
        } catch (Throwable e) {
            // Any error, such as a malformed URL from new URL, is printed, and the URL is returned
            // with whatever changes were already made.
            e.printStackTrace();
        }
        return url;
    }

    public static String rewriteUrl(String url, int width, int height, int sceneMode, boolean doWebp) {
        // Blank input, as judged by CommonUtils2.isBlank, is returned unchanged.
        if (CommonUtils2.isBlank(url)) {
            return url;
        }
        String lowerCase = url.toLowerCase();
        // Only http(s) URLs that contain star3 and have no .gif anywhere are rewritten; GIFs and
        // other URLs come back unchanged, with no webp step either.
        if (lowerCase.startsWith("http") && lowerCase.lastIndexOf(".gif") == -1 && url.contains("star3")) {
            if (url.contains("origin")) {
                if (sceneMode == MODE_CROP) {
                    url = url.replaceFirst("origin", width + "_" + height + "cQ50");
                } else if (sceneMode == MODE_FIT) {
                    url = url.replaceFirst("origin", width + "_" + height + "fQ50");
                } else {
                    url = url.replaceFirst("origin", width + "_" + height + "Q50");
                }
            } else if (url.contains("{WIDTH}")) {
                // Replaces the template together with any c or f after it; for example
                // {WIDTH}_{HEIGHT}c with 640, 480 and MODE_FIT gives 640_480fQ50.
                Pattern pattern = Pattern.compile("\\{WIDTH\\}+_\\{HEIGHT\\}+[c|f]*");
                Matcher matcher = pattern.matcher(url);
                if (sceneMode == MODE_CROP) {
                    url = matcher.replaceFirst(width + "_" + height + "cQ50");
                } else if (sceneMode == MODE_FIT) {
                    url = matcher.replaceFirst(width + "_" + height + "fQ50");
                } else {
                    url = matcher.replaceFirst(width + "_" + height + "Q50");
                }
            } else if (url.contains("%7BWIDTH%7D")) {
                try {
                    // The whole URL is decoded, so every other escape in it is decoded as well,
                    // not only the braces.
                    url = URLDecoder.decode(url, "UTF-8");
                    if (url.contains("{WIDTH}")) {
                        Pattern pattern = Pattern.compile("\\{WIDTH\\}+_\\{HEIGHT\\}+[c|f]*");
                        Matcher matcher = pattern.matcher(url);
                        if (sceneMode == MODE_CROP) {
                            url = matcher.replaceFirst(width + "_" + height + "cQ50");
                        } else if (sceneMode == MODE_FIT) {
                            url = matcher.replaceFirst(width + "_" + height + "fQ50");
                        } else {
                            url = matcher.replaceFirst(width + "_" + height + "Q50");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // An already-sized URL is resized; for example 320_320cQ50 with 120, 120 and
                // MODE_NONE gives 120_120Q50. When nothing matches, replaceFirst returns the URL
                // unchanged.
                Pattern pattern = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*]*");
                Matcher matcher = pattern.matcher(url);
                if (sceneMode == MODE_CROP) {
                    url = matcher.replaceFirst(width + "_" + height + "cQ50");
                } else if (sceneMode == MODE_FIT) {
                    url = matcher.replaceFirst(width + "_" + height + "fQ50");
                } else {
                    url = matcher.replaceFirst(width + "_" + height + "Q50");
                }
            }

            // The webp step runs only for URLs that passed the http, gif and star3 checks above.
            if (doWebp) {
                url = ImageUrls.toWebpUrl(url);
            }
        }
        return url;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UrlSizeHint {
    }

    /**
     * Sizes stay as they are when maxSize is not positive or either side already fits. Otherwise
     * the shorter side becomes maxSize and the longer side keeps the ratio, rounded down: 2000 by
     * 3000 with 1080 gives 1080 by 1620, 3000 by 2000 gives 1620 by 1080, and 900 by 3000 stays as
     * it is.
     */
    public static Size fitSize(int rwidth, int rheight, int maxSize) {
        if (maxSize <= 0
                || rwidth <= maxSize || rheight <= maxSize) {
            return new Size(rwidth, rheight);
        }
        if (rwidth < rheight) {
            int dstHeight = (rheight * maxSize) / rwidth;
            return new Size(maxSize, dstHeight);
        } else {
            int dstWidth = (rwidth * maxSize) / rheight;
            return new Size(dstWidth, maxSize);
        }
    }

    /**
     * Fits the dimensions to defaultWidth, then sizes the URL in MODE_NONE with webp.
     */
    public static String toFittedUrl(String newImage, int rwidth, int rheight, int defaultWidth) {
        Size size = fitSize(rwidth, rheight, defaultWidth);
        return ImageUrls.toSizedUrl(newImage, size.getWidth(), size.getHeight());
    }

    // region Short names that callers use

    public static String resize(String url, int size) {
        // resize and the three names below are all the same crop-to-square call.
        return toSquareUrl(url, size);
    }

    public static String buildScaledUrl(String url, int size) {
        return toSquareUrl(url, size);
    }

    public static String getSizedUrl(String url, int size) {
        return toSquareUrl(url, size);
    }

    public static String getThumbnailUrl(String url, int size) {
        return toSquareUrl(url, size);
    }

    /**
     * This overload with a mode and the five names below all go to toSizedUrlWithMode.
     */
    public static String toSizedUrl(String url, int width, int height, int mode) {
        return toSizedUrlWithMode(url, width, height, mode);
    }

    public static String buildSizedUrl(String url, int width, int height, int mode) {
        return toSizedUrlWithMode(url, width, height, mode);
    }

    public static String getImageUrl(String url, int width, int height, int mode) {
        return toSizedUrlWithMode(url, width, height, mode);
    }

    public static String getScaledUrl(String url, int width, int height, int mode) {
        return toSizedUrlWithMode(url, width, height, mode);
    }

    public static String getSizedUrl(String url, int width, int height, int mode) {
        return toSizedUrlWithMode(url, width, height, mode);
    }

    public static String resizeUrl(String url, int width, int height, int mode) {
        return toSizedUrlWithMode(url, width, height, mode);
    }

    // endregion
}
