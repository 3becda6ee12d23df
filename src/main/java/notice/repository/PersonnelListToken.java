package notice.repository;

import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;

import e.p.c.w.a_2;

import java.util.ArrayList;

/**
 * Carries the generic type ArrayList<NoticePersonnelInfo> for the receiver list.
 */
public class PersonnelListToken extends a_2<ArrayList<NoticePersonnelInfo>> {

    public final NoticeInfoLoader loader;

    public PersonnelListToken(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
