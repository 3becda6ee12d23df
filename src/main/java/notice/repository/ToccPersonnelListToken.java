package notice.repository;

import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;

import e.p.c.w.a_2;

import java.util.ArrayList;

/**
 * Carries the same ArrayList<NoticePersonnelInfo> type, used for the tocc list.
 */
public class ToccPersonnelListToken extends a_2<ArrayList<NoticePersonnelInfo>> {

    public final NoticeInfoLoader loader;

    public ToccPersonnelListToken(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
