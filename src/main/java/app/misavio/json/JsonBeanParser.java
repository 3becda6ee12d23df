/*
 * Fills bean objects from org.json data by reflection: each public field of type int, long, float,
 * double, boolean, their boxed forms, or String is read from the JSON key of the same name. The
 * constructor caches the bean class, its public fields and a template instance. parseBean creates
 * a fresh instance, fills those fields, then attaches the raw object and calls the bean's own
 * parseJsonData. parseArray, parseList, which reads the "data" array, and parseListField, which
 * first steps into a named child object, build lists on parseBean, and the parseFirst variants
 * take element 0.
 */
package app.misavio.json;

import com.elnoren.misavio.common.model.BaseGearBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * JSON解析器
 * <p>
 * 需要保证Model的对象属性名(如 int)与服务器端的名称保持一致(如 total).<br>
 * JsonBeanParser<T>有一个T泛型变量. 用于保存T的Class.<br>
 * 用于获取T对象中的public属性，然后根据服务器返回的数据填充T的对象成员.<br>
 * 当前应用支持的数据属性有 int, long, float, double, boolean, String
 * </p>
 * <p>
 * eg. <br>
 * replace SomeClass<br>
 * JsonBeanParser<SomeClass> jsonParser = new
 * JsonBeanParser<SomeClass>(SomeClass.class);<br>
 * JSONObject obj;<br>
 * ArrayList<SomeClass> beans = jsonParser.parseList(obj);<br>
 * or <br>
 * replace SomeClass2<br>
 * SomeClass2 bean = jsonParser.parseFirst(obj);<br>
 * </p>
 *
 * @see ArrayList
 */
@SuppressWarnings("rawtypes")
public class JsonBeanParser<T extends BaseGearBean> {

    /**
     * Matched by exact class identity; fields of any other type, such as short, char, lists or
     * nested beans, are left out of buildFieldNames and never set by setFieldValue.
     */
    public static final Class[] PRIMITIVE_TYPES = {
            int.class, Integer.class,
            long.class, Long.class,
            double.class, Double.class,
            float.class, Float.class,
            boolean.class, Boolean.class,
            String.class
    };

    /**
     * 需要解析的Model的 Class.
     */
    public Class<T> beanClass;
    /**
     * 需要解析的Model的 public Field 数组.
     */
    public Field[] beanFields;
    /**
     * 实例化一个传递进来的bean模板对象, 用于获取附加的URL参数
     */
    public T beanTemplate;

    /**
     * 构造
     *
     * @param beanClass bean类
     */
    public JsonBeanParser(Class<T> beanClass) {
        this.beanClass = beanClass;
        // getFields returns only public fields, inherited ones included, so private or protected
        // members are never filled.
        beanFields = beanClass.getFields();
        try {
            // Needs an accessible no-argument constructor; on failure the exception is only
            // printed and beanTemplate stays null, and only buildFieldNames with true reads it.
            beanTemplate = beanClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取bean的字段名称字符串
     * <p>
     * eg. name,bookTitle,...
     *
     * @return 字段名称字符串
     */
    public String getFieldNames() {
        return buildFieldNames(false);
    }

    /**
     * 根据对应字段的键值得到新的集合
     * <p>
     * data字段可以替换成Json对象中map对应的键值
     *
     * @param json  JSON对象
     * @param field 键值
     * @return 新的T类型集合
     */
    public ArrayList<T> parseListField(JSONObject json, String field) {
        // Returns null rather than an empty list when the child is absent; the child must itself
        // be an object holding a "data" array, e.g. {"page":{"data":[...]}} with field "page".
        if (json == null) {
            return null;
        }
        JSONObject listJson = json.optJSONObject(field);
        if (listJson == null) {
            return null;
        }
        return parseList(listJson);
    }

    /**
     * 根据data字段的内容得到新的集合
     *
     * @return 新的T类型集合
     */
    public ArrayList<T> parseList(JSONObject json) {
        if (json == null) {
            return null;
        }
        // A missing or non-array "data" value gives null, while an empty array gives an empty list
        // through parseArray, so callers can tell the two apart.
        JSONArray dataJson = json.optJSONArray("data");
        if (dataJson == null) {
            return null;
        }
        return parseArray(dataJson);
    }

    /**
     * 根据bean的字段名称构建字符串
     *
     * @return 字段名称组成的字符串
     */
    public String buildFieldNames(boolean appendSuffers) {
        StringBuilder sb = new StringBuilder();
        for (Field field : beanFields) {
            if (isPrimitiveField(field)) {
                sb.append(field.getName()).append(",");
            }
        }
        // No matching fields yields null rather than an empty string.
        if (sb.length() == 0) {
            return null;
        }
        // Drops the trailing comma: for fields id and name the builder holds "id,name," and this
        // leaves "id,name".
        sb.deleteCharAt(sb.length() - 1);
        if (appendSuffers) {
            // The template's parameters are appended directly after the last name with no
            // separator added here; null adds nothing.
            String parms = beanTemplate.appendUrlParms();
            if (parms != null) sb.append(parms);
        }
        return sb.toString();
    }

    /**
     * 解析JSON对象得到Bean的实体
     *
     * @param json JSON对象键值
     * @return 解析出来的bean实体
     */
    public T parseBean(JSONObject json) {
        if (json == null) {
            return null;
        }
        T bean = null;
        try {
            // A new instance per JSON object, so each parsed bean is separate from beanTemplate.
            bean = beanClass.newInstance();
            for (Field field : beanFields) {
                setFieldValue(bean, field, json);
            }
            // The typed fields are filled and the raw object attached before the bean's
            // parseJsonData runs.
            bean.setJsonData(json);
            bean.parseJsonData();
        } catch (Exception e) {
            // Any failure, including one in the bean's own methods, is only printed; the result is
            // null if construction failed, otherwise a possibly partly filled bean.
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 取data属性的第一条
     */
    public T parseFirst(JSONObject json) {
        List<T> list = parseList(json);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 解析JSON对象转成对应T类型的实体集合
     *
     * @param jsonArray JSON对象键值
     * @return 结果集
     */
    public ArrayList<T> parseArray(JSONArray jsonArray) {
        ArrayList<T> beans = new ArrayList<>();
        // Null or empty input yields an empty list, never null.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // Throws for an element that is not an object; that element is skipped and the
                    // loop goes on, so [{"id":1}, 5] gives a one-element list.
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    T bean = parseBean(jsonObj);
                    if (bean != null) {
                        beans.add(bean);
                        // Attaches the same object that parseBean already passed to setJsonData.
                        bean.setJsonData(jsonObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return beans;
    }

    /**
     * 通过字段来解析
     * <p>
     * 取json对象中field属性的<br>
     * data属性下面的第一条
     */
    public T parseFirstField(JSONObject json, String field) {
        if (json == null) {
            return null;
        }
        List<T> list = parseListField(json, field);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 检查Field是否为原始类型的字段，如int,long等
     *
     * @param field T类型的Field
     * @return true表示为原始类型，false表示为复杂类型
     */
    private boolean isPrimitiveField(Field field) {
        Class type = field.getType();
        for (Class primitiveType : PRIMITIVE_TYPES) {
            if (type == primitiveType) {
                return true;
            }
        }
        return false;
    }

    /**
     * 向T bean对象的某个Field填值.<br>
     * <p/>
     * field.set(Object param1, Object param2);<br>
     * param1: 此Field所属的Bean的Instance<br>
     * param2: 这个Field应该被赋的值.
     *
     * @param bean  实体类
     * @param field T类型的被填值的Field<br>
     *              T中可能有其它的元素是public, 但是不属于原始变量类型
     * @param json  服务器端返回的整个JSON数据<br>
     *              所有的参数名参考beanFields的name， 因为JSON中的key与beanFields中的值是一致的
     */
    private void setFieldValue(T bean, Field field, JSONObject json) {
        Class<?> type = field.getType();
        try {
            if (type == int.class || type == Integer.class) {
                // Missing or unconvertible keys fall back to 0, so an Integer field receives 0
                // rather than null.
                field.set(bean, json.optInt(field.getName(), 0));
            } else if (type == float.class || type == Float.class) {
                // org.json has no float getter, so the double is read and narrowed: 1.5 stays
                // 1.5f, while a value beyond float range becomes infinity.
                field.set(bean, (float) json.optDouble(field.getName(), 0));
            } else if (type == long.class || type == Long.class) {
                field.set(bean, json.optLong(field.getName(), 0));
            } else if (type == double.class || type == Double.class) {
                field.set(bean, json.optDouble(field.getName(), 0));
            } else if (type == boolean.class || type == Boolean.class) {
                // With no default given, a missing or non-boolean value yields false.
                field.set(bean, json.optBoolean(field.getName()));
            } else if (type == String.class) {
                // With no default given, a missing key yields an empty string rather than null.
                field.set(bean, json.optString(field.getName()));
            }
        } catch (IllegalArgumentException | IllegalAccessException e) {

        }
    }
}
