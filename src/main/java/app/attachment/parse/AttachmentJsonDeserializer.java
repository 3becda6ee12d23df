/*
 * Builds an Attachment from JSON by copying each object key into the Attachment field declared
 * with exactly that name, converting the value through the Gson context; keys with no matching
 * field are ignored. A JSON primitive is first read as JSON text and parsed again, so a string
 * holding an object also works, and anything that is still not an object yields null.
 */
package app.attachment.parse;

import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.google.gson.JsonParseException;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AttachmentJsonDeserializer implements JsonDeserializer<Attachment> {
    @Override
    public Attachment deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // 先将其文本重新解析为json
        if (json.isJsonPrimitive()) {
            String jsonText = json.getAsString();
            json = new JsonParser().parse(jsonText);
            if (json == null) {
                return null;
            }
        }
        // 不是Object类型,那么直接return null;
        if (!json.isJsonObject()) {
            return null;
        }
        // 获取该jsonObject对象对应的键值对的set集合.
        Set<Map.Entry<String, JsonElement>> entrySet = json.getAsJsonObject().entrySet();
        // 创建要解析的对象
        Attachment attachment = new Attachment();
        // getDeclaredFields returns only fields declared on Attachment itself, so inherited fields
        // are not filled.
        Field[] fields = Attachment.class.getDeclaredFields();
        List<Field> fieldList = new ArrayList(Arrays.asList(fields));
        // 遍历输入参数entrySet,符合条件就对我们的对象entity赋值.
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            for (int j = 0; j < fieldList.size(); j++) {
                Field field = fieldList.get(j);
                // 这里判断entity字段名是否与key相同
                if (TextUtils.equals(entry.getKey(), field.getName())) {
                    JsonElement v = entry.getValue();
                    // 这里主要判断一下该字段下对应的json值,是否是null
                    if (v == null || v.isJsonNull()) {
                        // A JSON null leaves the field at its constructor value and keeps it in
                        // the list.
                        break;
                    }
                    Class<?> tClass = field.getType();
                    // The value is converted to the field's raw class, so the type arguments of a
                    // generic field type are not passed to Gson.
                    Object realObject = context.deserialize(v, tClass);
                    field.setAccessible(true);
                    try {
                        field.set(attachment, realObject);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // Removing the matched field shortens later scans, and the break right after
                    // it keeps the index loop from skipping an element.
                    fieldList.remove(j);
                    break;

                }
            }
        }
        return attachment;
    }
}
