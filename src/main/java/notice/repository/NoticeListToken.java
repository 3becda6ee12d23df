/*
 * Gives the parser the ArrayList<NoticeInfo> type, which NoticeInfoLoader uses to rebuild a
 * notice's reply list from JSON.
 */
package notice.repository;

import com.elnoren.mobile.notify.NoticeInfo;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class NoticeListToken extends TypeToken<ArrayList<NoticeInfo>> {

    public final NoticeInfoLoader loader;

    public NoticeListToken(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
