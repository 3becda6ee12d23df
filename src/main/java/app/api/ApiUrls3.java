package app.api;

/**
 * URL templates of the content centre, open courses and feedback; each %s is filled with
 * String.format in the order its callers give.
 */
public class ApiUrls3 {

    public static final String CONTENT = "https://content.example";
    public static final String OPEN_COURSE = "https://opencourse.example";
    public static final String FEEDBACK = "https://feedback.example";

    /** series id */
    public static final String OPENCOURSE_VIDEO_LIST_URL = OPEN_COURSE + "/api/videoList?seriesId=%s";
    /** page, page size */
    public static final String OPENCOURSE_RECOMMEND_URL = OPEN_COURSE + "/api/recommend?page=%s&pageSize=%s";
    /** newspaper number, article id */
    public static final String NEWSPAPER_ARTICLE_URL = CONTENT + "/api/newspaper/article?dxNumber=%s&articleId=%s";
    /** channel uuid, page, extra parameters */
    public static final String NEWSPAPER_CHANNEL_CONTENT_URL = CONTENT + "/api/newspaper/channel?uuid=%s&page=%s&para=%s";
    /** channel uuid, page */
    public static final String RSS_CHANNEL_CONTENT_URL = CONTENT + "/api/rss/channel?uuid=%s&page=%s";
    /** title, book url, type */
    public static final String BOOK_DETAIL_URL = CONTENT + "/api/book/detail?title=%s&url=%s&type=%s";
    /** upload type, page */
    public static final String UPLOAD_RECORDS_URL = CONTENT + "/api/upload/records?type=%s&page=%s";
    public static final String UPLOAD_FILE_URL = CONTENT + "/api/upload/file?type=%s";
    public static final String allChannelsUrl = CONTENT + "/api/newspaper/channels";
    public static final String hotChannelsUrl = CONTENT + "/api/newspaper/channels/hot";
    /** user id, ssid, last loaded id, product id */
    public static final String messagesUrl = FEEDBACK + "/api/messages?uid=%s&ssid=%s&lastId=%s&productId=%s";
    /** message id, product id */
    public static final String reportUrl = FEEDBACK + "/api/report?msgId=%s&productId=%s";
    public static final String sendMessageUrl = FEEDBACK + "/api/messages/send";
}
