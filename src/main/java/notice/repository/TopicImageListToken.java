/*
 * Gives the parser the ArrayList<TopicImage> type that NoticeInfoLoader uses to rebuild a notice's
 * image list from JSON.
 */
package notice.repository;

import com.elnoren.mobile.group.TopicImage;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class TopicImageListToken extends TypeToken<ArrayList<TopicImage>> {

    public final NoticeInfoLoader loader;

    public TopicImageListToken(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
