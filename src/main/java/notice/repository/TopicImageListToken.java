package notice.repository;

import com.elnoren.mobile.group.TopicImage;

import e.p.c.w.a_2;

import java.util.ArrayList;

/**
 * Carries the generic type ArrayList<TopicImage> so the parser can read it at runtime.
 */
public class TopicImageListToken extends a_2<ArrayList<TopicImage>> {

    public final NoticeInfoLoader loader;

    public TopicImageListToken(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
