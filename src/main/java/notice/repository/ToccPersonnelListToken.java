/*
 * Holds the same ArrayList<NoticePersonnelInfo> type as PersonnelListToken, used separately by
 * NoticeInfoLoader to rebuild a notice's tocc list from JSON.
 */
package notice.repository;

import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ToccPersonnelListToken extends TypeToken<ArrayList<NoticePersonnelInfo>> {

    public final NoticeInfoLoader loader;

    public ToccPersonnelListToken(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
