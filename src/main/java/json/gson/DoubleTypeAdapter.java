/*
 * Gson adapter that reads doubles through JsonCodec.readDouble, so numeric strings such as "3.5"
 * also parse; writing passes the number through.
 */
package json.gson;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import com.google.gson.TypeAdapter;

import java.io.IOException;

public class DoubleTypeAdapter extends TypeAdapter<Number> {
    @Override
    public void write(JsonWriter out, Number value) throws IOException {
        out.value(value);
    }

    @Override
    public Number read(JsonReader in) {
        // Errors become null rather than propagating to Gson.
        try {
            return JsonCodec.readDouble(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
