/*
 * Holds a parsed reply whose data is a TList page, beside result, message and error fields and a
 * raw-JSON slot.
 */
package com.fanzhou.to;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A reply whose data is one page of items ({@link TList}).
 */
public class TDataList<T> {
    private int result;
    private String msg;
    private String errorMsg;
    private TList<T> data;
    /**
     * Being transient, Gson neither reads nor writes this field, so only setJsonData fills it.
     */
    private transient String jsonData;

    /** The type TDataList&lt;itemClass&gt;, for parsing a reply with Gson. */
    public static Type getType(final Class<?> itemClass) {
        // Generic arguments are erased at runtime, so this hand-built type carries the item class
        // to Gson. For example, getType(String.class) stands for TDataList<String>, and data.list
        // is then parsed as strings.
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{itemClass};
            }

            @Override
            public Type getRawType() {
                return TDataList.class;
            }

            @Override
            public Type getOwnerType() {
                // Null owner: TDataList is a top-level class, not nested in another type.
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

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public TList<T> getData() {
        return data;
    }

    public void setData(TList<T> data) {
        this.data = data;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
}
