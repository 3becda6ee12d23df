package notice.repository;

import com.elnoren.mobile.notify.bean.ExtendParam;

import com.google.gson.reflect.TypeToken;

/**
 * Carries the ExtendParam type for the parser through the TypeToken base.
 */
public class ExtendParamToken extends TypeToken<ExtendParam> {

    public final NoticeInfoLoader loader;

    public ExtendParamToken(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
