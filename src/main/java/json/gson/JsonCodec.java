/*
 * Static helpers for Gson's streaming JsonReader and JsonWriter that read loosely typed JSON. The
 * scalar readers accept a number or a numeric string. They turn blank or unparseable text into
 * null and skip tokens of the wrong kind, so the caller can go on to the next value.
 * readJsonObject and readJsonArray call each other recursively to turn a token stream into an
 * org.json tree. readString reduces any value, including nested objects and arrays, to a string.
 * The two list readers accept either a real array or a string holding JSON array text.
 */
package json.gson;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.net.util.NumberUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonCodec {

    /**
     * A null collection is written as JSON null, not as an empty array.
     */
    public static void writeStringCollection(JsonWriter writer, Collection<String> list) throws IOException {
        if (list == null) {
            writer.nullValue();
        } else {
            writer.beginArray();
            for (String item : list) {
                writer.value(item);
            }
            writer.endArray();
        }
    }

    /**
     * Numbers are read with nextString so the exact digits reach BigDecimal before any conversion.
     * Null members are consumed but never stored, so the result has no key for them. A failure
     * inside the object is logged, and the members read up to that point are still returned.
     */
    public static JSONObject readJsonObject(JsonReader reader) {
        JSONObject jsonObject = new JSONObject();
        // Set only after beginObject succeeds, so the recovery in the catch block only skips to
        // the closing brace of an object that was really opened.
        boolean begun = false;
        try {
            reader.beginObject();
            begun = true;
            while (reader.hasNext()) {
                String name = reader.nextName();
                JsonToken token = reader.peek();
                if (token == JsonToken.NULL) {
                    reader.nextNull();
                } else if (token == JsonToken.NUMBER) {
                    String value = reader.nextString();
                    BigDecimal bigDecimal = new BigDecimal(value);
                    if (NumberUtils.isInteger(bigDecimal.toPlainString())) {
                        try {
                            // A bitLength below 64 means the value fits in a signed long:
                            // 9223372036854775807 has bitLength 63 and is stored as a Long, while
                            // 9223372036854775808 has bitLength 64 and is stored as a BigInteger.
                            jsonObject.put(name, bigDecimal.toBigInteger().bitLength() < 64 ? (Object) bigDecimal.longValue() : bigDecimal.toBigInteger());
                        } catch (Exception e) {
                            // ignore
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // A value too large for a double, such as 1e400, becomes Infinity.
                            // org.json rejects non-finite numbers, so that put throws and the
                            // member is left out.
                            jsonObject.put(name, bigDecimal.doubleValue());
                        } catch (Exception e) {
                            // ignore
                            e.printStackTrace();
                        }
                    }
                } else if (token == JsonToken.STRING) {
                    jsonObject.put(name, reader.nextString());
                } else if (token == JsonToken.BOOLEAN) {
                    jsonObject.put(name, reader.nextBoolean());
                } else if (token == JsonToken.BEGIN_OBJECT) {
                    JSONObject object = readJsonObject(reader);
                    if (object != null) {
                        jsonObject.put(name, object);
                    }
                } else if (token == JsonToken.BEGIN_ARRAY) {
                    JSONArray object = readJsonArray(reader);
                    if (object != null) {
                        jsonObject.put(name, object);
                    }
                } else {
                    reader.skipValue();
                }
            }
            // When an error occurs this is skipped, and the rest of the object is skipped in the
            // catch below.
            reader.endObject();
        } catch (Exception e) {
            /// ignore
            e.printStackTrace();
            // Skips the members that are left and consumes the closing brace, so the enclosing
            // reader stays on the next value after a failed object.
            if (begun) {
                try {
                    while (reader.hasNext()) {
                        reader.skipValue();
                    }
                    reader.endObject();
                } catch (Exception ignored) {
                }
            }
        }
        return jsonObject;
    }

    /**
     * Only "true" (any case, after trimming) or "1" give true. The strings "false" and "0", and
     * any other text, give null rather than false, while a real boolean token false still gives
     * false. For example, the number token 1 gives true and 0 gives null.
     */
    public static Boolean readBoolean(JsonReader in) throws IOException {
        JsonToken peek = in.peek();
        if (peek == JsonToken.BOOLEAN) {
            return in.nextBoolean();
        } else if (peek == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else if (peek == JsonToken.STRING || peek == JsonToken.NUMBER) {
            try {
                String nextString = in.nextString();
                if (nextString == null || nextString.trim().equals("")) {
                    return null;
                }
                if (nextString.trim().equalsIgnoreCase("true") || nextString.trim().equals("1")) {
                    return true;
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }
        // Objects and arrays are skipped whole, so the reader moves past them and the result is
        // null.
        in.skipValue();
        return null;
    }

    /**
     * Trimmed text is parsed with BigDecimal, so " 3.5 " gives 3.5 and "1e2" gives 100.0. Text
     * such as "abc" throws inside the try and gives null. Magnitudes beyond the double range
     * become Infinity.
     */
    public static Number readDouble(JsonReader in) throws IOException {
        JsonToken peek = in.peek();
        if (peek == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else if (peek == JsonToken.NUMBER || peek == JsonToken.STRING) {
            try {
                String nextString = in.nextString();
                if (nextString == null || nextString.trim().equals("")) {
                    return null;
                }
                return new BigDecimal(nextString.trim()).doubleValue();
            } catch (Exception e) {
                return null;
            }
        }
        in.skipValue();
        return null;
    }

    public static Number readFloat(JsonReader in) throws IOException {
        JsonToken peek = in.peek();
        if (peek == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else if (peek == JsonToken.NUMBER || peek == JsonToken.STRING) {
            try {
                String nextString = in.nextString();
                if (nextString == null || nextString.trim().equals("")) {
                    return null;
                }
                // Goes through BigDecimal rather than parsing a float directly. A value beyond the
                // float range, such as 1e40, becomes Infinity.
                return new BigDecimal(nextString.trim()).floatValue();
            } catch (Exception e) {
                return null;
            }
        }
        in.skipValue();
        return null;
    }

    /**
     * Accepts the same inputs as readDouble, but the result is an Integer, or null when the text
     * does not fit the int range.
     */
    public static Number readInt(JsonReader in) throws IOException {
        JsonToken peek = in.peek();
        if (peek == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else if (peek == JsonToken.NUMBER || peek == JsonToken.STRING) {
            try {
                String nextString = in.nextString();
                if (nextString == null || nextString.trim().equals("")) {
                    return null;
                }
                // The fraction is truncated, so "3.9" gives 3; values outside the int range give null.
                return new BigDecimal(nextString.trim()).setScale(0, RoundingMode.DOWN).intValueExact();
            } catch (Exception e) {
                return null;
            }
        }
        in.skipValue();
        return null;
    }

    public static Number readLong(JsonReader in) throws IOException {
        JsonToken peek = in.peek();
        if (peek == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else if (peek == JsonToken.NUMBER || peek == JsonToken.STRING) {
            try {
                String nextString = in.nextString();
                if (nextString == null || nextString.trim().equals("")) {
                    return null;
                }
                // BigDecimal.longValue drops the fraction, and for a value outside the long range
                // it keeps only the low 64 bits instead of returning null as readInt does.
                return new BigDecimal(nextString.trim()).longValue();
            } catch (Exception e) {
                return null;
            }
        }
        in.skipValue();
        return null;
    }

    /**
     * Turns any token into text. Integer-valued numbers become plain digits. Other numbers pass
     * through double, so 0.10 gives "0.1" and 0.0001 gives "1.0E-4". Booleans become "true" or
     * "false", and objects and arrays are rebuilt through org.json and serialized, with their null
     * members dropped.
     */
    public static String readString(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        JsonToken peek = in.peek();
        if (peek == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else if (token == JsonToken.STRING) {
            return in.nextString();
        } else if (token == JsonToken.NUMBER) {
            BigDecimal bigDecimal = new BigDecimal(in.nextString());
            if (NumberUtils.isInteger(bigDecimal.toPlainString())) {
                try {
                    // A plain integer string avoids scientific notation, so 1E+3 gives "1000".
                    return bigDecimal.toBigInteger() + "";
                } catch (Exception e) {
                    // ignore
                    e.printStackTrace();
                    return null;
                }
            } else {
                try {
                    return bigDecimal.doubleValue() + "";
                } catch (Exception e) {
                    // ignore
                    e.printStackTrace();
                    return null;
                }
            }
        } else if (token == JsonToken.BOOLEAN) {
            return in.nextBoolean() + "";
        } else if (token == JsonToken.BEGIN_OBJECT) {
            JSONObject object = readJsonObject(in);
            if (object != null) {
                return object.toString();
            }
            return null;
        } else if (token == JsonToken.BEGIN_ARRAY) {
            JSONArray object = readJsonArray(in);
            if (object != null) {
                return object.toString();
            }
            return null;
        } else {
            in.skipValue();
        }
        return null;
    }

    /**
     * Null elements are dropped, so [1,null,2] becomes a two-element array and the positions after
     * the null shift down. On an exception the elements read so far are returned, and unlike
     * readJsonObject the rest of the array is not skipped.
     */
    public static JSONArray readJsonArray(JsonReader reader) {
        JSONArray jsonObject = new JSONArray();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (token == JsonToken.BEGIN_OBJECT) {
                    JSONObject object = readJsonObject(reader);
                    if (object != null) {
                        jsonObject.put(object);
                    }
                } else if (token == JsonToken.BEGIN_ARRAY) {
                    JSONArray object = readJsonArray(reader);
                    if (object != null) {
                        jsonObject.put(object);
                    }
                } else if (token == JsonToken.NULL) {
                    reader.nextNull();
                } else if (token == JsonToken.NUMBER) {
                    String value = reader.nextString();
                    BigDecimal bigDecimal = new BigDecimal(value);
                    if (NumberUtils.isInteger(bigDecimal.toPlainString())) {
                        try {
                            // Uses the same long-or-BigInteger rule as readJsonObject: a bitLength
                            // below 64 keeps a Long.
                            jsonObject.put(bigDecimal.toBigInteger().bitLength() < 64 ? (Object) bigDecimal.longValue() : bigDecimal.toBigInteger());
                        } catch (Exception e) {
                            // ignore
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            jsonObject.put(bigDecimal.doubleValue());
                        } catch (Exception e) {
                            // ignore
                            e.printStackTrace();
                        }
                    }
                } else if (token == JsonToken.STRING) {
                    jsonObject.put(reader.nextString());
                } else if (token == JsonToken.BOOLEAN) {
                    jsonObject.put(reader.nextBoolean());
                } else {
                    reader.skipValue();
                }
            }
            reader.endArray();
        } catch (Exception e) {
            /// ignore
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * An array keeps only its string elements, in order, so ["a",1,"b"] gives [a, b]. A string
     * value is parsed again as JSON with the given Gson, so the text ["x"] gives [x]. Any other
     * token is skipped and the result is null.
     */
    public static LinkedList<String> readStringLinkedList(JsonReader reader, Gson gson) throws IOException {
        LinkedList<String> list = null;
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            list = new LinkedList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                if (reader.peek() == JsonToken.STRING) {
                    list.add(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endArray();
        } else if (reader.peek() == JsonToken.STRING) {
            String json = reader.nextString();
            list = gson.fromJson(json, new TypeToken<LinkedList<String>>() {}.getType());
        } else {
            reader.skipValue();
        }
        return list;
    }

    /**
     * Works like readStringLinkedList but returns an ArrayList, again parsing a string value as
     * JSON array text.
     */
    public static ArrayList<String> readStringArrayList(JsonReader reader, Gson gson) throws IOException {
        ArrayList<String> list = null;
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            list = new ArrayList();
            reader.beginArray();
            while (reader.hasNext()) {
                if (reader.peek() == JsonToken.STRING) {
                    list.add(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endArray();
        } else if (reader.peek() == JsonToken.STRING) {
            String json = reader.nextString();
            list = gson.fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        } else {
            reader.skipValue();
        }
        return list;
    }
}
