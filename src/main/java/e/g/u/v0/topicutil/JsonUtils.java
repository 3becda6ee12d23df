/*
 * Parses JSON text through the shared JsonParser instance, either into a single object of a given
 * class or into a List of that class. ListTypeImpl supplies the parameterized List<T> type at
 * runtime, because a Class object alone cannot carry the element type.
 */
package e.g.u.v0.topicutil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import json.JsonParser;

import org.json.JSONException;

public class JsonUtils {

    /**
     * Minimal ParameterizedType describing List<elementClass> with no owner type, so the parser
     * knows both the container and the element type.
     */
    public static class ListTypeImpl<X> implements ParameterizedType{

        public Class<?> elementClass;

        public ListTypeImpl(Class<X> elementClass)
        {
            this.elementClass = elementClass;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[] {elementClass};
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return List.class;
        }
    }


    /**
     * 从json字符串转换为对象
     */
    public static <T> T fromJson(String json, Class<T> tClass) throws JSONException {
        return JsonParser.getInstance().fromJson(json,tClass);
    }

    /**
     * 从json字符串转换为集合
     */
    public static <T> List<T> fromJsonList(String json, Class<T> tClass) throws JSONException {
        // Wrapping tClass in ListTypeImpl lets the parser build each element as T instead of a
        // generic map or object.
        return JsonParser.getInstance().fromJson(json,new ListTypeImpl<T>(tClass));
    }
}
