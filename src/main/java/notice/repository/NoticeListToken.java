package notice.repository;

import com.elnoren.mobile.notify.NoticeInfo;

import e.p.c.w.a_2;

import java.util.ArrayList;

/**
 * Carries the generic type ArrayList<NoticeInfo> so the parser can read reply lists.
 */
public class NoticeListToken extends a_2<ArrayList<NoticeInfo>> {

    public final NoticeInfoLoader loader;

    public NoticeListToken(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
