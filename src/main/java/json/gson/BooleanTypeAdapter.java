/*
 * Gson adapter for booleans that reads through JsonCodec.readBoolean, accepting boolean, number
 * and string tokens, and writes the value unchanged.
 */
package json.gson;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import com.google.gson.TypeAdapter;

import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {
    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        out.value(value);
    }

    @Override
    public Boolean read(JsonReader in) {
        // Any exception, such as a reader I/O failure, is printed and turned into null instead of
        // aborting the parse.
        try {
            return JsonCodec.readBoolean(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
