package notice.repository;

import com.elnoren.mobile.notify.IssuingArray;

import e.p.c.w.a_2;

import java.util.ArrayList;

/**
 * Carries the generic type ArrayList<IssuingArray> so the parser can read it at runtime.
 */
public class IssuingArrayListToken extends a_2<ArrayList<IssuingArray>> {

    public final NoticeInfoLoader loader;

    public IssuingArrayListToken(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
