/*
 * Fills a loader Result by parsing its raw JSON as a member list whose element type is only known
 * at runtime. A ParameterizedType for MemberListData<cls> is built by hand so the JSON parser can
 * map the list elements despite generic erasure. Result code 1 with data copies status 1, the data
 * and the message, and replaces a missing inner list with an empty one. Every other outcome sets
 * status 0 with an error message, except a null parse, which leaves the Result untouched.
 */
package app.group.ui;

import android.content.Context;

import com.elnoren.mobile.group.module.MemberData;
import com.elnoren.mobile.group.module.MemberListData;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.google.gson.JsonSyntaxException;

import app.util2.ImageLoader2;
import json.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class MemberListParser {

    /**
     * 解析成员列表
     */
    public static <T> void parseMemberList(Context context, Result result, Class<T> cls) {
        // A null context gives status 0 with no message, because the error text needs a context to
        // look it up.
        if (context == null) {
            result.setStatus(0);
            return;
        }
        // Only the application context is used from here on, for error-message lookups.
        context = context.getApplicationContext();
        try {
            ParameterizedType typeResult = newParameterizedType(MemberListData.class, cls);
            MemberListData<T> data = JsonParser.getInstance().fromJson(result.getRawData(), typeResult);
            if (data == null) {
                return;
            }

            int status = data.getResult();
            if (status == 1) {
                if (data.getData() != null) {
                    result.setStatus(1);
                    result.setData(data.getData());
                    result.setMessage(data.getMsg());
                    if (result.getData() == null) {
                        result.setData(new ListData<T>());
                    }

                    // The data is assumed to be a MemberData. A different type throws
                    // ClassCastException, which the catch below turns into status 0.
                    MemberData listData = (MemberData) result.getData();
                    if (listData.getList() == null) {
                        listData.setList(new ArrayList<T>());
                    }
                } else {
                    result.setStatus(0);
                    // Success with no data is reported with the error text for a JSON syntax
                    // error.
                    result.setMessage(ImageLoader2.getErrorMessage(context, new JsonSyntaxException("")));
                }
            } else {
                result.setStatus(0);
                result.setMessage(data.getErrorMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ImageLoader2.getErrorMessage(context, e));
        }
    }

    /**
     * Example: newParameterizedType(MemberListData.class, cls) describes MemberListData<cls>. The
     * owner is null, as for a top-level class, and the argument array is returned as given.
     */
    public static ParameterizedType newParameterizedType(final Class<?> rawType, final Type... typeArguments) {
        return new ParameterizedType() {
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            public Type getRawType() {
                return rawType;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }
}
