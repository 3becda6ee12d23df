/*
 * Subclasses TypeToken so the parser can get the full ArrayList<IssuingArray> type at runtime for
 * a notice's issuing-array column.
 */
package notice.repository;

import com.elnoren.mobile.notify.IssuingArray;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class IssuingArrayListToken extends TypeToken<ArrayList<IssuingArray>> {

    public final NoticeInfoLoader loader;

    public IssuingArrayListToken(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
