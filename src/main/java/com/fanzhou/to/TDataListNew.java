package com.fanzhou.to;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * A reply whose data is the list of items itself (not a page object as in {@link TDataList}).
 */
public class TDataListNew<T> {
    private int result;
    private String msg;
    private String errorMsg;
    private List<T> data;

    /** The type TDataListNew&lt;itemClass&gt;, for parsing a reply with Gson. */
    public static Type getType(final Class<?> itemClass) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{itemClass};
            }

            @Override
            public Type getRawType() {
                return TDataListNew.class;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
