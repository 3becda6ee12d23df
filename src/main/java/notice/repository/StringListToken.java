package notice.repository;

import e.p.c.w.a_2;

import java.util.ArrayList;

/**
 * Carries the generic type ArrayList<String> so the parser can read name lists.
 */
public class StringListToken extends a_2<ArrayList<String>> {

    public final NoticeInfoLoader loader;

    public StringListToken(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
