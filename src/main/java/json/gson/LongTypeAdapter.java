package json.gson;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import com.google.gson.TypeAdapter;

import java.io.IOException;

public class LongTypeAdapter extends TypeAdapter<Number> {

    @Override
    public void write(JsonWriter out, Number value) throws IOException {
        // The number is written as it is, as the number it is.
        out.value(value);
    }

    @Override
    public Number read(JsonReader in) throws IOException {
        try {
            return JsonCodec.readLong(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
