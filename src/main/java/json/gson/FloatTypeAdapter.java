/*
 * Gson adapter that reads floats through JsonCodec.readFloat from number or string tokens and
 * writes any Number as it is.
 */
package json.gson;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import com.google.gson.TypeAdapter;

import java.io.IOException;

public class FloatTypeAdapter extends TypeAdapter<Number> {

    @Override
    public void write(JsonWriter out, Number value) throws IOException {
        out.value(value);
    }

    @Override
    public Number read(JsonReader in) throws IOException {
        // Although read declares IOException, every exception here is printed and mapped to null.
        try {
            return JsonCodec.readFloat(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
