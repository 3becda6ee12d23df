/*
 * Writes strings unchanged, with null as JSON null. Reads go through JsonCodec.readString, and any
 * exception there is printed and read as null instead of being thrown.
 */
package json.gson;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import com.google.gson.TypeAdapter;

import java.io.IOException;

public class StringTypeAdapter extends TypeAdapter<String> {

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        out.value(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        try {
            return JsonCodec.readString(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
