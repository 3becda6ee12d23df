package notice.repository;

import com.elnoren.mobile.notify.bean.ExtendParam;

import e.p.c.w.a_2;

/**
 * Carries the ExtendParam type for the parser through the a_2 base.
 */
public class ExtendParamToken extends a_2<ExtendParam> {

    public final NoticeInfoLoader loader;

    public ExtendParamToken(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
