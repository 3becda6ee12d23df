/*
 * Gson adapter that keeps a value as raw JSON text: read returns the parsed value's JSON form, and
 * write emits the string unescaped, so it must already be valid JSON.
 */
package json.adapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;

import java.io.IOException;

public class StringAdapter extends TypeAdapter<String> {
    @Override
    public void write(JsonWriter out, String value) throws IOException {
        out.jsonValue(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        JsonParser jp = new JsonParser();
        // A JSON string "a" comes back with its quotes, and a JSON null comes back as the text
        // null.
        return jp.parse(in).toString();
    }
}
