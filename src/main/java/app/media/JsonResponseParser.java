/*
 * Turns an HTTP response body into a populated Java object by streaming it through a fastjson
 * JSONReader. parseEntity opens the reader with createJsonReader, which un-gzips the body when
 * needed, and hands it to parseObject. parseObject walks the JSON object key by key, matches each
 * key to a field of the target class, and lets parseField call that field's setter with a value
 * read according to the field's type. Nested objects recurse through parseObject and lists go
 * through parseList, so all of them share one reader and must consume values in stream order. The
 * extra Class argument carries the concrete type for a generic field or list element down the
 * recursion.
 */
package app.media;

import app.log.Logger;

import com.alibaba.fastjson.JSONReader;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;

public class JsonResponseParser {

    public static JSONReader createJsonReader(HttpEntity entity) {
        // A body whose length is unknown reports -1 and still gets a reader; only a missing entity
        // or a declared length of 0 yields null.
        if (entity == null || entity.getContentLength() == 0) {
            return null;
        }
        JSONReader jr = null;
        try {
            boolean contentEncoding = false;
            if (entity != null) {
                Header encoding = entity.getContentEncoding();
                if (encoding != null) {
                    HeaderElement[] codecs = encoding.getElements();
                    // Content-Encoding may list several codings, so each element is checked; any
                    // one named gzip, in any letter case, selects the decompressing branch.
                    for (int i = 0; i < codecs.length; i++) {
                        if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                            contentEncoding = true;
                            break;
                        }
                    }
                }
            }

            if (contentEncoding) {// GZIP压缩的内容需要先解压
                GZIPInputStream gzipStream = new GZIPInputStream(entity.getContent());
                // The decompressed stream is read as UTF-8, like the plain branch.
                jr = new JSONReader(new InputStreamReader(gzipStream, Charset.forName("UTF-8")));
            } else {
                jr = new JSONReader(new InputStreamReader(entity
                        .getContent(), Charset.forName("UTF-8")));
            }
        } catch (Exception e) {
            // A failure opening the content or reading the gzip header leaves jr null, so callers
            // see the same null as for an empty body.
            e.printStackTrace();
        }
        return jr;
    }

    /**
     * Returns null for an empty body, or when parsing fails anywhere, since parseObject turns
     * every exception into null; v is the concrete class for a generic field of clazz or for its
     * list elements.
     */
    public static <T> T parseEntity(HttpEntity entity, Class<T> clazz, Class v) {
        Logger.debug("FastJsonUtil", "开始解析：" + Thread.currentThread().getName());
        long start = System.currentTimeMillis();
        JSONReader jr = createJsonReader(entity);
        if (jr == null) {
            return null;
        }

        T t;
        try {
            t = (T) parseObject(clazz, jr, v);
        } finally {
            // The reader is closed even if parsing throws.
            jr.close();
        }
        Logger.debug("FastJsonUtil", "解析时间：" + (System.currentTimeMillis() - start) + "   ;  " +
                Thread.currentThread().getName());
        return t;
    }


    /**
     * The element type comes from v when it is given, else from the field's declared type
     * argument, so for a List<Item> field with v null each array entry is read as Item. A raw List
     * field returns null.
     */
    public static <T> List<T> parseList(Field field, JSONReader jr, Class<T> v) {
        Type itemType = v;
        Type listType = field.getGenericType();
        if (listType == null) {
            return null;
        }
        List list;
        if (listType instanceof ParameterizedType) {
            if (v == null) {
                itemType = ((ParameterizedType) listType).getActualTypeArguments()[0];
            }

            list = new ArrayList<T>();
            jr.startArray();
            while (jr.hasNext()) {
                list.add(jr.readObject(itemType));
            }
            jr.endArray();

            return list;
        }
        return null;
    }


    /**
     * clazz needs a no-argument constructor. Any exception returns null, and endObject() runs only
     * after a complete read.
     */
    public static Object parseObject(Class clazz, JSONReader jr, Class arg) {
        Object object = null;
        try {
            // The reader must be positioned at an object start. Each loop pass reads one key and
            // then exactly one value, either skipping it or handing it to parseField, which keeps
            // the stream aligned.
            jr.startObject();
            object = clazz.newInstance();

            while (jr.hasNext()) {
                String name = jr.readString();
                Field field = ReflectionUtils.getField(clazz, name);
                if (field == null) {
                    // Keys with no matching field are skipped by reading their value.
                    jr.readObject();
                    continue;
                }
                // parseField wraps any failure in a RuntimeException, so one bad field makes this
                // whole object, and any object containing it, come back null.
                parseField(clazz, field, object, jr, arg);
            }
            jr.endObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return object;
    }

    /**
     * Finds the setter by convention: "set" plus the field name with its first letter upper-cased,
     * so field count becomes setCount, and it must take exactly the field's declared type. The
     * JSON value is read with a reader call chosen by that type and passed to the setter; without
     * such a setter the value is read and dropped.
     */
    public static void parseField(Class classz, Field field, Object object, JSONReader jr, Class arg) {
        String fieldName = field.getName();
        Type genType = field.getGenericType();
        Class type = field.getType();
        String methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);

        try {
            Method method = ReflectionUtils.getMethod(classz, methodName, new Class[]{type});
            if (method == null) {
                jr.readObject();
                return;
            }

            if (type == int.class || type == Integer.class) {
                method.invoke(object, jr.readInteger());
            } else if (type == long.class || type == Long.class) {
                method.invoke(object, jr.readLong());
            } else if (type == float.class || type == Float.class ||
                    type == double.class || type == Double.class) {
                // Float and double use the typed read so the reader converts the number to the
                // field's own type.
                method.invoke(object, jr.readObject(type));
            } else if (type == String.class) {
                method.invoke(object, jr.readString());
            } else if (List.class.isAssignableFrom(type)) {
                method.invoke(object, parseList(field, jr, arg));
            } else if (genType instanceof TypeVariable) {//泛型
                Object mValue = parseObject(arg, jr, null);
                method.invoke(object, mValue);
            } else {
                // Any other type is treated as a nested JSON object and parsed recursively, with
                // arg passed through unchanged.
                Object mValue = parseObject(type, jr, arg);
                method.invoke(object, mValue);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
