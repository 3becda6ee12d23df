/*
 * Gives the parser the ArrayList<String> type that NoticeInfoLoader uses to rebuild a notice's
 * to-name list.
 */
package notice.repository;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class StringListToken extends TypeToken<ArrayList<String>> {

    public final NoticeInfoLoader loader;

    public StringListToken(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
