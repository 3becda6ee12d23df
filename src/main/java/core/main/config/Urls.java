package core.main.config;

import app.api.ApiUrls3;

/**
 * Search addresses of the content center; %s is the URL-encoded keyword.
 */
public class Urls {

    public static final String AUDIO_SEARCH_URL = ApiUrls3.CONTENT + "/api/audio/search?keyword=%s";

    public static final String NEWSPAPER_SEARCH_URL = ApiUrls3.CONTENT + "/api/newspaper/search?keyword=%s";
}
