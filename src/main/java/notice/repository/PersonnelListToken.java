/*
 * Gives the parser the ArrayList<NoticePersonnelInfo> type that NoticeInfoLoader uses to rebuild a
 * notice's receiver list from JSON.
 */
package notice.repository;

import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class PersonnelListToken extends TypeToken<ArrayList<NoticePersonnelInfo>> {

    public final NoticeInfoLoader loader;

    public PersonnelListToken(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
